/*
 * Callbacks through which JSImpl passes requests from the web page to its host; JSImpl calls every
 * one of them, and onCheckVersion always gets true.
 */
package com.norlafen.ui.js;

/**
 * 事件监听
 *
 *
 */
public interface JSListener {

    public void loginSuccess(String data);

    public void onBack2Guide();

    public void onUploadImg(int flag);

    public void onCheckVersion(boolean isManual);

    public void onExitApp();

    public void toWorkCircle();

    public void onGetCurrentVersion();

    public void download(String downPath, String downID, String downType);
}
