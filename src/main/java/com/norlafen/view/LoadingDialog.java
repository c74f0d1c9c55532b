/*
 * Wraps a Dialog that shows a waiting layout with one text line, and exposes setters for that text
 * along with show, isShowing and dismiss. The constructor requires an Activity context, because it
 * casts the context to read the display width. It sizes the content to 70% of that width, so a
 * 1080-pixel display gives 756, and it turns off dismissal by touching outside the dialog.
 */
package com.norlafen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.R;

public class LoadingDialog {

    private Dialog mDialog = null;

    private TextView mContentTv = null;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context, R.style.updateDialog);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_base_waitting_layout, null);
        mContentTv = (TextView) view.findViewById(R.id.base_dialog_content_text);

        mDialog.setCanceledOnTouchOutside(false);
        int dialogWidth = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(view, params);
    }

    /**
     * msg is a string resource id, not a number to display.
     */
    public void setContentText(int msg) {
        if (mContentTv != null) {
            mContentTv.setText(msg);
        }
    }

    public void setContentText(String msg) {
        if (mContentTv != null) {
            mContentTv.setText(msg);
        }
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        if (mDialog == null) {
            return false;
        }
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

}
