/*
 * Resolves app storage folders and maps gallery uris to file paths. getAppDirectory picks a folder
 * named after the app on external storage when it is mounted, else the app's internal files dir.
 * getDownloadDir and getImageDir add a subfolder to it and create that subfolder when missing.
 * getRealPathFromURI_API19 takes the row id from a document id and asks MediaStore for that
 * image's file path.
 */
package com.norlafen.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norlafen.R;

import java.io.File;

public class FilePathUtils {

    public static final String DOWNLOAD = "/download/";
    public static final String IMAGE = "/image/";

    private FilePathUtils() {
    }

    private static File getAppDirectory(Context context) {
        // 还需要判断是否有SDCARD权限
        File dir = null;
        // Returns null when the app name string is empty, before any storage is checked.
        if (TextUtils.isEmpty(context.getString(R.string.app_name))) {
            return null;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
                // mkdirs does nothing when the folder already exists.
                dir.mkdirs();
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        return dir;
    }

    // 下载目录
    public static File getDownloadDir(Context context) {
        // File drops the trailing slash of DOWNLOAD, giving the path <app dir>/download.
        File tempFile = new File(getAppDirectory(context), DOWNLOAD);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    // 图片目录
    public static File getImageDir(Context context) {
        File tempFile = new File(getAppDirectory(context), IMAGE);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    // 从uri获取图片的路径（API 19适配）
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // getDocumentId accepts only document uris, such as those from the document picker, and
        // throws IllegalArgumentException for others.
        String wholeID = DocumentsContract.getDocumentId(uri);
        // An id without ':', such as a plain downloads id, names no image row.
        String[] split = wholeID.split(":");
        if (split.length < 2) {
            return filePath;
        }
        // For an id such as "image:42", id is "42", which is matched against the images table's
        // _ID.
        String id = split[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);
        if (cursor == null) {
            return filePath;
        }
        int columnIndex = cursor.getColumnIndex(column[0]);
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        // "" when no image row matches or the images table can't be queried.
        return filePath;
    }
}
