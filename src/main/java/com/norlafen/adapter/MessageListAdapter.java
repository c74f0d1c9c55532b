/*
 * Shows a list of Message objects, one row each with the text and a formatted time. The list
 * passed in is kept as the same reference, not copied, so a caller that changes it must call
 * notifyDataSetChanged itself. updateData swaps in a new list and refreshes in one step. Rows are
 * reused: new views are inflated only when the ListView has none to recycle.
 */
package com.norlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlafen.R;
import com.norlafen.bean.Message;
import com.norlafen.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of message text and time for the message list.
 */
public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Message> mMessages;

    public MessageListAdapter(Context context, List<Message> messages) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getItem never touch null.
        mMessages = messages != null ? messages : new ArrayList<Message>();
    }

    /**
     * Replaces the shown list and refreshes the view.
     */
    public void updateData(List<Message> messages) {
        mMessages = messages != null ? messages : new ArrayList<Message>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params from the list
            // while leaving the adding of the row to the ListView.
            convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
        }
        TextView tvContent = (TextView) convertView.findViewById(R.id.message_item_content);
        TextView tvTime = (TextView) convertView.findViewById(R.id.message_item_time);
        // A recycled row still holds the previous item's text, so both fields are set on every
        // call.
        Message m = getItem(position);
        tvContent.setText(m.getMessage());
        tvTime.setText(formatTime(m.getReportTime()));
        return convertView;
    }

    /**
     * reportTime is milliseconds as text; other text is shown as it is.
     */
    private String formatTime(String reportTime) {
        try {
            // Example: "1500000000000" parses to a long and goes to DateUtils with the YMD_HM
            // pattern; "" or null makes parseLong throw NumberFormatException, and the raw value
            // is returned.
            return DateUtils.convertTimeFromMillis(Long.parseLong(reportTime), DateUtils.YMD_HM);
        } catch (NumberFormatException e) {
            return reportTime;
        }
    }
}
