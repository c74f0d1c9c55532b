/*
 * Lists stored push messages for the current user in two tabs, unread and read, loaded from
 * MessageListDAO. One adapter is reused and switched between the two lists according to selection.
 * A local "message_data_changed" broadcast triggers a reload of both lists. The receiver is
 * registered in onCreate and unregistered in onDestroy. Opening the screen clears all
 * notifications shown by the push library.
 */
package com.norlafen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.norlafen.R;
import com.norlafen.YkApplication;
import com.norlafen.adapter.MessageListAdapter;
import com.norlafen.bean.Message;
import com.norlafen.utils.MessageListDAO;

import java.util.List;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int SEL_READ = 1;
	private static final int SEL_UNREAD  = 2;

	private View tabRead;
	private View tabUnread;
	private View vBack;
	private ListView lvMessages;
	private MessageListAdapter adapter;

	private List<Message> readMessages;
	private List<Message> unReadMessages;

	/**
	 * The unread tab is the default, which is why the adapter is first built with the unread list.
	 */
	private int selection = SEL_UNREAD;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("devtag", "MessageListActivity");
		setContentView(R.layout.message_list);
		initView();
		updateData();
		registerReceiver();
	}

	private void initView() {
		tabRead = findViewById(R.id.tab_read);
		tabUnread= findViewById(R.id.tab_unread);
		vBack = findViewById(R.id.back);
		lvMessages = (ListView) findViewById(R.id.messages);

		vBack.setOnClickListener(this);
		tabRead.setOnClickListener(this);
		tabUnread.setOnClickListener(this);
		lvMessages.setOnItemClickListener(this);
		JPushInterface.clearAllNotifications(this);
	}

	/**
	 * Reloads both lists for YkApplication.userId; the second argument selects read (true) or
	 * unread (false). On later calls, the existing adapter is given whichever list matches the
	 * current tab.
	 */
	private void updateData() {
		unReadMessages = MessageListDAO.getInstance(this).getMessageList(YkApplication.userId, false);
		readMessages = MessageListDAO.getInstance(this).getMessageList(YkApplication.userId, true);
		if (adapter == null) {
			adapter = new MessageListAdapter(this, unReadMessages);
			lvMessages.setAdapter(adapter);
		} else {
			if (selection == SEL_READ)
				adapter.updateData(readMessages);
			else if (selection == SEL_UNREAD)
				adapter.updateData(unReadMessages);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("message_data_changed");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tab_read:
			// Only a real tab change recolors the tabs and swaps the adapter's data; tapping the
			// current tab does nothing.
			if (selection != SEL_READ) {
				tabRead.setBackgroundColor(getResources().getColor(
						R.color.color_message_tab_selected));
				tabUnread.setBackgroundColor(getResources().getColor(
						R.color.color_message_tab_unselected));
				selection = SEL_READ;
				adapter.updateData(readMessages);
			}
			break;
		case R.id.tab_unread:
			if (selection != SEL_UNREAD) {
				tabRead.setBackgroundColor(getResources().getColor(
						R.color.color_message_tab_unselected));
				tabUnread.setBackgroundColor(getResources().getColor(
						R.color.color_message_tab_selected));
				selection = SEL_UNREAD;
				adapter.updateData(unReadMessages);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Message m;
		if (selection == SEL_UNREAD) {
			m = unReadMessages.get(i);
			MessageListDAO.getInstance(this).setRead(m.getId());
		} else
			m = readMessages.get(i);
		Intent it = new Intent(this, MessageDetailActivity.class);
		it.putExtra(MessageDetailActivity.KEY_MESSAGE, m);
		startActivity(it);
	}
}
