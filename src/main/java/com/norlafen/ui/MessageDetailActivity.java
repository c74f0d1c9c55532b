/*
 * Shows one Message passed in the intent under KEY_MESSAGE, with its report time formatted as a
 * date and its text.
 */
package com.norlafen.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.norlafen.R;
import com.norlafen.bean.Message;

import java.text.SimpleDateFormat;

public class MessageDetailActivity extends BaseActivity {

	public static final String KEY_MESSAGE = "key_message";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		TextView tvTime = (TextView) findViewById(R.id.time);
		TextView tvContent = (TextView) findViewById(R.id.content);
		Message m = (Message) getIntent().getSerializableExtra(KEY_MESSAGE);
		// With no message, the screen stays blank and the back button gets no listener.
		if (m != null) {
			// getReportTime must hold epoch milliseconds as decimal text; Long.parseLong throws on
			// anything else.
			tvTime.setText("时间："
					+ new SimpleDateFormat("yyyy年MM月dd日 HH：mm").format(Long
							.parseLong(m.getReportTime())));
			tvContent.setText(m.getMessage());

			findViewById(R.id.back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
		}
	}
}
