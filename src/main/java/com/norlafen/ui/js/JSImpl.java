/*
 * Bridges a web page to the app: each @JavascriptInterface method can be called from page
 * JavaScript, and it either forwards to the JSListener given at construction or acts on an
 * activity directly. Login and logout set the static YkApplication user state, save the user id
 * and resume or stop JPush. They use MainActivity.activityContext rather than the constructor's
 * context.
 */
package com.norlafen.ui.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.norlafen.YkApplication;
import com.norlafen.ui.MainActivity;
import com.norlafen.ui.MessageListActivity;
import com.norlafen.utils.IntentHelper;
import com.norlafen.utils.JPushUtils;
import com.norlafen.utils.SharedPreferenceUtils;

import zxing.CaptureActivity;

public class JSImpl {
    private static final String TAG = "JSImpl";

    private Context mContext = null;
    private JSListener mListener = null;

    /**
     * mContext must be an Activity, because scanCode casts it. mListener must be non-null, because
     * most methods forward to it without a check.
     */
    public JSImpl(Context context, JSListener listener) {
        mContext = context;
        mListener = listener;
    }

    private void lg(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * JavaScript interface methods run on a WebView background thread, not the UI thread. The scan
     * result comes back to that activity's onActivityResult under IntentHelper.ACTIVITY_REQ_QCODE.
     */
    @JavascriptInterface
    public void scanCode() {
        lg("[JavaScriptObject] scanCode");

        ((Activity) mContext).startActivityForResult(
                new Intent(mContext, CaptureActivity.class),
                IntentHelper.ACTIVITY_REQ_QCODE);
    }

    @JavascriptInterface
    public void jPushLogin(String userId) {
        onLogin(userId);
    }

    /**
     * The userId argument is ignored; logout does not depend on which user the page names.
     */
    @JavascriptInterface
    public void jPushLogout(String userId) {
        onLogout();
    }

    @JavascriptInterface
    public void back() {
        lg("[JavaScriptObject] back");
        mListener.onBack2Guide();
    }

    @JavascriptInterface
    public void uploadImg(int flag) {
        lg("[JavaScriptObject] jPushLogout uploadImg(" + flag + ").");
        mListener.onUploadImg(flag);
    }

    /**
     * Reuses uploadImg with the fixed flag 1000, so it reaches the listener's onUploadImg the same
     * way as any other upload.
     */
    @JavascriptInterface
    public void uploadIDCard() {
        lg("[JavaScriptObject] jPushLogout uploadIDCard.");
        this.uploadImg(1000);
    }

    @JavascriptInterface
    public void exitApp() {
        lg("[JavaScriptObject] exitApp().");
        mListener.onExitApp();
    }

    @JavascriptInterface
    public void checkVersion() {
        lg("[JavaScriptObject] checkVersion().");
        // Requests from the page are manual, so their outcome is always toasted.
        mListener.onCheckVersion(true);
    }

    @JavascriptInterface
    public void toWorkCircle() {
        lg("[JavaScriptObject] toWorkCircle().");
        mListener.toWorkCircle();
    }

    @JavascriptInterface
    public void getCurrentVersion() {
        lg("[JavaScriptObject] getCurrentVersion().");
        mListener.onGetCurrentVersion();
    }

    @JavascriptInterface
    public void download(String downPath, String downID, String downType) {
        lg("[JavaScriptObject] download. \n downPath = " + downPath + ", downID = " + downID);
        mListener.download(downPath, downID, downType);
    }

    /**
     * Starts the list from the static MainActivity.activityContext rather than mContext, and does
     * nothing while that is null.
     */
    @JavascriptInterface
    public void goToMessageList() {
        Log.d("chengjing", "goToMessageList:" + MainActivity.activityContext);
        if (MainActivity.activityContext == null) {
            return;
        }
        MainActivity.activityContext.startActivity(new Intent(MainActivity.activityContext, MessageListActivity.class));
    }

    @JavascriptInterface
    public void onLogin(String userId) {
        Log.d("chengjing", "userId:" + userId);
        // userId is stored and handed to the listener before the checks, so it is kept even when
        // no activity exists and the saving and push setup are skipped.
        YkApplication.userId = userId;
        mListener.loginSuccess(userId);
        // The second check fails only when the page passed null. In that case YkApplication.userId
        // has already been cleared and loginSuccess still called.
        if (MainActivity.activityContext == null || YkApplication.userId == null) {
            return;
        }
        SharedPreferenceUtils.saveUserId(MainActivity.activityContext, userId);
        JPushInterface.resumePush(MainActivity.activityContext);
        JPushUtils.setAlias(MainActivity.activityContext);
        // isLogin becomes true only after the id is saved and push is set up; an early return
        // leaves it unchanged.
        YkApplication.isLogin = true;
    }

    @JavascriptInterface
    public void onLogout() {
        // Logout acts only while a user id is recorded. It does not clear YkApplication.userId, so
        // a later logout without a new login stops push again.
        if (MainActivity.activityContext == null || YkApplication.userId == null) {
            return;
        }
        JPushInterface.stopPush(MainActivity.activityContext);
        YkApplication.isLogin = false;

    }

}
