/*
 * Composes a share and posts it. Picking starts in ImageSelectHelper.show from the grid's add
 * cell, and the result comes back through onActivityResult. uploadImage then sends the file, and
 * only a non-empty herfUrl in the answer adds the photo to both lists and the grid. send reads the
 * text and the collected herfUrls and posts them. One LoadingDialog is shared by uploads and the
 * send, each showing it on start and hiding it on either outcome.
 */
package com.norlafen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlafen.R;
import com.norlafen.http.HttpClient;
import com.norlafen.utils.Constants;
import com.norlafen.utils.ImageSelectHelper;
import com.norlafen.utils.ImageUtils;
import com.norlafen.utils.JsonUtils;
import com.norlafen.utils.PhoneUtils;
import com.norlafen.utils.UrlUtils;
import com.norlafen.view.EmotionShareView;
import com.norlafen.view.LoadingDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.veiw.MentionsEditText;

/**
 * Writes a share: text with emotions and @, plus photos from the camera or the gallery, each
 * uploaded as soon as it is picked. Extra Constants.EXTRA.DATA is the user id. A sent share ends
 * the screen with RESULT_OK.
 */
public class SharePhotoActivity extends BaseActivity {

    private static final String TAG = "sharePhoto";

    /**
     * Null when the extra is missing; JSONObject.put with a null value removes the key, so userId
     * is then left out of the post.
     */
    private String mCurUserId;
    private MentionsEditText mEditText;
    private EmotionShareView mEmotionView;
    private GridView mGridView;
    private PhotoAdapter mPhotoAdapter;
    private ImageSelectHelper mImageSelectHelper;
    private LoadingDialog mDialog;

    /**
     * The picked files, shown in the grid, and the server's urls for them, sent with the share;
     * the same index in both.
     */
    private final List<String> mLocalPaths = new ArrayList<String>();
    /**
     * Entries are only added, always in pairs in uploadImage's success path, and never removed, so
     * index i in both lists is the same photo.
     */
    private final List<String> mHerfUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);
        mCurUserId = getIntent().getStringExtra(Constants.EXTRA.DATA);
        mImageSelectHelper = new ImageSelectHelper(this);
        mDialog = new LoadingDialog(this);

        mEditText = (MentionsEditText) findViewById(R.id.share_photo_edit);
        mEmotionView = (EmotionShareView) findViewById(R.id.share_photo_emotion);
        mEmotionView.bindEditText(mEditText);
        mEmotionView.setOnAtListener(new EmotionShareView.OnAtListener() {
            @Override
            public void onAt(View view) {
                // getSelectionStart returns -1 when the field has no selection; clamping to 0 puts
                // the "@" at the start instead of throwing.
                int start = Math.max(mEditText.getSelectionStart(), 0);
                mEditText.getText().insert(start, "@");
            }
        });

        mGridView = (GridView) findViewById(R.id.share_photo_grid);
        mPhotoAdapter = new PhotoAdapter();
        mGridView.setAdapter(mPhotoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the "add" cell.
                if (position == mLocalPaths.size()) {
                    // The type argument is not read by the helper; the chosen image comes back
                    // through onActivityResult below.
                    mImageSelectHelper.show(0);
                }
            }
        });

        findViewById(R.id.share_photo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share_photo_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is first passed to the emotion view with raw screen coordinates; the result
        // of normal dispatch is returned unchanged, so nothing is consumed here.
        mEmotionView.handleOutsideTouchShow((int) ev.getRawX(), (int) ev.getRawY());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera and gallery requests are handled; other results are left to the base
        // class.
        if (requestCode == Constants.EXTRA.ACTIVITY_REQ_IMAGE_CAMERA
                || requestCode == Constants.EXTRA.ACTIVITY_REQ_IMAGE_GALLERY) {
            String path = mImageSelectHelper.result(requestCode, resultCode, data);
            // result gives null when the user cancels or no path can be found, and then nothing is
            // uploaded.
            if (!TextUtils.isEmpty(path)) {
                uploadImage(path);
            }
        }
    }

    /**
     * Uploads the photo; its herfUrl from the answer joins the share and the photo joins the grid.
     */
    private void uploadImage(final String path) {
        ImageUtils.compressAndUploadImage(this, UrlUtils.HOST + UrlUtils.URL_UPLOAD_IMG, path,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog opens when the upload starts and is dismissed in both
                        // onSuccess and onFailure.
                        showDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        lg("[upload] result = " + responseInfo.result);
                        // toJson never returns null, so an unparsable answer gives "" here and
                        // falls to the failure toast. Example: {"herfUrl":"u1"} adds the local
                        // path and "u1" at the same index.
                        String herfUrl = JsonUtils.toJson(responseInfo.result).optString("herfUrl");
                        if (TextUtils.isEmpty(herfUrl)) {
                            showToast(R.string.share_photo_upload_fail);
                        } else {
                            mLocalPaths.add(path);
                            mHerfUrls.add(herfUrl);
                            // The grid gains one photo cell and the add cell moves to the end.
                            mPhotoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissDialog();
                        lg("[upload] onFailure = " + s);
                        showToast(R.string.share_photo_upload_fail);
                    }
                });
    }

    /**
     * Posts the share as the "params" field: {userId, shareContent, photoImage (urls joined by
     * ",")}. With neither text nor photos only a toast shows.
     */
    private void send() {
        String content = mEditText.getRealString();
        // Text alone or photos alone are enough to send.
        if (TextUtils.isEmpty(content) && mHerfUrls.isEmpty()) {
            showToast(R.string.sharelist_null_content);
            return;
        }
        JSONObject json = new JSONObject();
        JsonUtils.optPut(json, "userId", mCurUserId);
        JsonUtils.optPut(json, "shareContent", content);
        // Example: urls "a" and "b" give "a,b"; with no photos the field is an empty string.
        JsonUtils.optPut(json, "photoImage", TextUtils.join(",", mHerfUrls));
        RequestParams params = new RequestParams();
        // The whole JSON object goes as one form field named "params".
        params.addBodyParameter("params", json.toString());
        lg("[send] params = " + json.toString());
        showDialog();
        HttpClient.getInstance().post(UrlUtils.HOST + UrlUtils.URL_SHARE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                lg("[send] result = " + responseInfo.result);
                // Only state "1" counts as sent; a body that is not JSON parses to an empty
                // object, gives "", and shows the failure toast.
                if ("1".equals(JsonUtils.toJson(responseInfo.result).optString("state"))) {
                    // RESULT_OK tells the starting screen that a share was posted.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.share_photo_send_fail);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                lg("[send] onFailure = " + s);
                showToast(R.string.share_photo_send_fail);
            }
        });
    }

    private void showDialog() {
        // The isShowing checks let uploads and the send show and hide the dialog in any order
        // without showing it twice or dismissing it when hidden.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void lg(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The picked photos followed by one "add" cell.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for "add"; with no photos the grid holds only that cell.
            return mLocalPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item.
            return position < mLocalPaths.size() ? mLocalPaths.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is an ImageView made below, so a recycled view can be cast directly.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(SharePhotoActivity.this);
                // 80dp tall; example: at density 2.0, dip2px gives 160 pixels.
                int size = PhoneUtils.dip2px(SharePhotoActivity.this, 80);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (position < mLocalPaths.size()) {
                ImageLoader.getInstance().displayImage("file://" + mLocalPaths.get(position), imageView);
            } else {
                // A recycled cell may still be loading a photo; cancelling stops that photo from
                // being drawn over the add icon when it arrives.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageResource(android.R.drawable.ic_input_add);
            }
            return imageView;
        }
    }
}
