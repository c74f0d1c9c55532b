/*
 * Handles push broadcasts. Received notifications and custom messages both carry a JSON extra,
 * which is parsed into a Message and saved through MessageListDAO when it has a non-empty ID. A
 * tapped notification instead opens MainActivity, tagged as coming from a notification. Broadcasts
 * with any other action are only logged.
 */
package com.norlafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norlafen.bean.Message;
import com.norlafen.ui.MainActivity;
import com.norlafen.utils.GsonUtils;
import com.norlafen.utils.MessageListDAO;

public class JPushReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("chengjing", intent.getAction());

        // Both actions are handled alike: the JSON payload is in the same extra.
        if(TextUtils.equals(intent.getAction(), JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                ||TextUtils.equals(intent.getAction(), JPushInterface.ACTION_MESSAGE_RECEIVED)){
            String extra=intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            Log.d("chengjing", "push received:"+extra);
            // A null result or a missing or empty ID means the message is not stored.
            Message m = GsonUtils.fromJson(extra, Message.class);
            //判断是否有效数据，进行持久化操作
            if(m!=null&& !TextUtils.isEmpty(m.getId())) {
                MessageListDAO.getInstance(context).insertMessage(m);
            }
        }else if(TextUtils.equals(intent.getAction(), JPushInterface.ACTION_NOTIFICATION_OPENED)){
            Intent it = new Intent(context, MainActivity.class);
            it.putExtra(MainActivity.KEY_FROM, MainActivity.FROM_NOTIFICATION);//进入的时候传递int数据类型.
            // NEW_TASK is required because a receiver context is not an Activity; CLEAR_TOP reuses
            // an existing MainActivity in the task instead of stacking another.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(it);
        }
    }
}
