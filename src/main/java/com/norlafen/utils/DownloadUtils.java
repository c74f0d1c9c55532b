/*
 * Keeps a list of download records as one string in the "yk_download" preferences. setDownloadInfo
 * reads the current string and appends a record, getDownloadInfo returns the whole string ("" when
 * none is stored), and updateDownloadInfo overwrites it.
 */
package com.norlafen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class DownloadUtils {

	private static final String DOWNLOAD_ID = "download_id";

	private static final String NAME = "yk_download";
	private static final String TAG = "DownloadUtils";

	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 设置下载信息到本地，格式为id,serverID,downloadType。
	 * */
	public static void setDownloadInfo(Context context, String downloadID, String serverID, String downloadType) {
		SharedPreferences preferences = getPreference(context);
		String id = getDownloadInfo(context);

		// Records are separated by ";" and fields by ",". Appending downloadID 8, serverID b and
		// type img to "7,a,apk" stores "7,a,apk;8,b,img"; the first record gets no leading ";".
		// Null arguments are appended as "null".
		StringBuffer stringBuffer = new StringBuffer(id);
		if (!TextUtils.isEmpty(stringBuffer)) {
			stringBuffer.append(";");
		}
		stringBuffer.append(downloadID);
		stringBuffer.append(",");
		stringBuffer.append(serverID);
		stringBuffer.append(",");
		stringBuffer.append(downloadType);
		Log.d(TAG, "setDownloadInfo = " + stringBuffer.toString());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getDownloadInfo already sees the new string.
		preferences.edit().putString(DOWNLOAD_ID, stringBuffer.toString()).apply();
	}

	/**
	 * 更新现在下载的ID。
	 * */
	public static void updateDownloadInfo(Context context, String newId) {
		Log.d(TAG, "updateDownloadInfo = " + newId);
		SharedPreferences preferences = getPreference(context);
		// Replaces the whole stored list, so newId must be the complete string in the same record
		// format.
		preferences.edit().putString(DOWNLOAD_ID, newId).apply();
	}

	/**
	 * 获取id。
	 * */
	public static String getDownloadInfo(Context context) {
		SharedPreferences preferences = getPreference(context);
		Log.d(TAG, "getDownloadInfo = " + preferences.getString(DOWNLOAD_ID, ""));
		return preferences.getString(DOWNLOAD_ID, "");
	}

}
