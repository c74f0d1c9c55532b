package com.norlafen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.norlafen.R;

import java.io.File;

/**
 * Lets the user take a photo or pick one from the gallery for an activity, and turns the answer
 * into a file path. The activity passes its onActivityResult for requests
 * Constants.EXTRA.ACTIVITY_REQ_IMAGE_CAMERA (17) and ACTIVITY_REQ_IMAGE_GALLERY (18) to result.
 */
public class ImageSelectHelper {

    private static final String TAG = "ImageSelectHelper";

    private Activity mActivity;

    /**
     * Where the camera was asked to save its photo.
     */
    private String mCameraPath;

    public ImageSelectHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the chooser: camera or gallery. type is not used here: the caller keeps it for the
     * upload.
     */
    public void show(int type) {
        String[] items = new String[] {
                mActivity.getString(R.string.image_select_camera),
                mActivity.getString(R.string.image_select_gallery) };
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.image_select_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    private void openCamera() {
        File file = new File(FilePathUtils.getImageDir(mActivity), "camera_" + System.currentTimeMillis() + ".jpg");
        mCameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, Constants.EXTRA.ACTIVITY_REQ_IMAGE_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, Constants.EXTRA.ACTIVITY_REQ_IMAGE_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity for " + intent);
        }
    }

    /**
     * The picked image's file path, or null when nothing was picked or the request is not ours.
     */
    public String result(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == Constants.EXTRA.ACTIVITY_REQ_IMAGE_CAMERA) {
            return mCameraPath;
        }
        if (requestCode != Constants.EXTRA.ACTIVITY_REQ_IMAGE_GALLERY || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mActivity, uri)) {
            return FilePathUtils.getRealPathFromURI_API19(mActivity, uri);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryDataColumn(uri);
    }

    private String queryDataColumn(Uri uri) {
        String path = null;
        String[] column = { MediaStore.Images.Media.DATA };
        Cursor cursor = mActivity.getContentResolver().query(uri, column, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(column[0]));
            }
            cursor.close();
        }
        return path;
    }
}
