/*
 * Screen for editing the server host. The field starts with UrlUtils.HOST; on button press the
 * trimmed text is stored as the debug host, UrlUtils.init is rerun, and the app moves on. It goes
 * to the guide screen, or straight to MainActivity when the doctor-special flag is set. This
 * screen then finishes.
 */
package com.norlafen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlafen.R;
import com.norlafen.utils.GuideUtils;
import com.norlafen.utils.UrlUtils;

public class HostEditActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_edit);
        final EditText editText = (EditText) findViewById(R.id.hostedit_edittext);
        editText.setText(UrlUtils.HOST);
        Button button = (Button) findViewById(R.id.hostedit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops spaces typed around the host, and init runs only after the new
                // value is stored.
                UrlUtils.setDebugHost(HostEditActivity.this, editText.getText().toString().trim());
                UrlUtils.init(HostEditActivity.this);
                nextActivity();
            }
        });
    }

    private void nextActivity() {
        Intent intent = new Intent(this, GuideAcctivity.class);
        // Doctor-special builds skip the guide and go straight to MainActivity.
        if (GuideUtils.isDoctorSpecial(this)) {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
