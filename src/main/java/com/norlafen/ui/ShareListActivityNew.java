/*
 * Shows a paged, pull-to-refreshable feed of shared posts for the user id passed in the launching
 * intent, and lets that user comment on posts, reply to comments and praise posts. The list,
 * comment and praise requests send a JSON string as the form field "params" through HttpClient and
 * take a response "state" of "1" as success. The inner ShareListBuilder binds each ShareListBean
 * to a cached row holder, lays out its photo grid or link card, and routes taps on a row back to
 * the activity. A tap on a comment bar or a comment line stores that row's holder in mViewHolder
 * and opens the emotion editor with a ShareComment tag. The editor's send callback passes that tag
 * to submitComment, which appends the new comment to the stored row. mPage is shared by refresh
 * and load-more: it is reset to 1 before a full reload and advanced after each non-empty page.
 */
package com.norlafen.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norlafen.R;
import com.norlafen.adapter.CommonAdapter;
import com.norlafen.adapter.ImageViewBuilder;
import com.norlafen.bean.BaseListField;
import com.norlafen.bean.ShareComment;
import com.norlafen.bean.ShareListBean;
import com.norlafen.http.HttpClient;
import com.norlafen.utils.CircleHeadLoader;
import com.norlafen.utils.Constants;
import com.norlafen.utils.DateUtils;
import com.norlafen.utils.Emotions;
import com.norlafen.utils.GsonUtils;
import com.norlafen.utils.JsonUtils;
import com.norlafen.utils.PhoneUtils;
import com.norlafen.utils.UrlUtils;
import com.norlafen.view.EmotionEditorView;
import com.norlafen.view.LoadingDialog;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShareListActivityNew extends BaseActivity {

    /**
     * The list, comment and praise endpoints are built on UrlUtils.HOST; each takes a form body
     * whose field "params" carries a JSON string.
     */
    private static final String URL_SHARE_LIST = UrlUtils.HOST
            + "/Yunk/MobileInterface/ios.mb?method=getOwShareListV1ForAndroid";
    private static final String URL_PINGLUN = UrlUtils.HOST + "/Yunk/MobileInterface/ios.mb?method=shareComments";
    private static final String URL_PRAISE = UrlUtils.HOST + "/Yunk/MobileInterface/ios.mb?method=updatePraise";
    /**
     * Gap in dp between photo grid cells; it is converted with PhoneUtils.dip2px both for the grid
     * height and for the cell width.
     */
    private static final int IMAGE_MARGIN = 5;

    private CommonAdapter<ShareListBean> mAdapter = null;
    private PullToRefreshListView mPullRefreshListView = null;
    private EmotionEditorView mEditorView = null;
    private ImageView mTopLeft = null;
    private TextView mTopTitle = null;
    private ImageView mTopRight = null;
    private LoadingDialog mDialog = null;

    /**
     * Next page to request. It starts at 1, is reset to 1 before each full reload, and is
     * incremented only when a page returns at least one item, so an empty load-more leaves it
     * unchanged and the same page is requested next time.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * mType and mTypeId are sent unchanged with every list request; nothing in this class assigns
     * them again.
     */
    private String mType = "0";
    private String mTypeId = "";
    /**
     * Current user's id from the Constants.EXTRA.DATA extra, or null if that extra is absent; it
     * goes into every request and becomes the author of new comments and replies.
     */
    private String mCurUserId;

    /**
     * Holder of the row most recently tapped for commenting, replying or praising; submitComment
     * reads it when the response arrives, so it must be set before the editor sends.
     */
    private ShareListViewHolder mViewHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharelist);
        if (getIntent() != null) {
            mCurUserId = getIntent().getStringExtra(Constants.EXTRA.DATA);
        }
        mDialog = new LoadingDialog(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.sharelist_pull_refresh_listview);
        mAdapter = new CommonAdapter<>(getLayoutInflater(), new ShareListBuilder(this, mCurUserId));
        mPullRefreshListView.setAdapter(mAdapter);

        mTopLeft = (ImageView) findViewById(R.id.base_topbar_left);
        mTopRight = (ImageView) findViewById(R.id.base_topbar_right);
        mEditorView = (EmotionEditorView) findViewById(R.id.view_emo);
        // Only sends that carry a ShareComment tag reach submitComment; with a null tag nothing is
        // sent.
        mEditorView.setOnSendClickListener(new EmotionEditorView.OnSendClickListener() {
            @Override
            public void onSend(String content, Object tag) {
                if (tag != null) {
                    ShareComment reply = (ShareComment) tag;
                    submitComment(reply, content);
                }
            }
        });
        // A pull from the top resets to page 1 and replaces the list; a pull from the end requests
        // the current mPage and appends the result.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPage = 1;
                    loadData(false);
                } else {
                    loadData(true);
                }
            }
        });
        mTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Request code 189 is matched in onActivityResult, where RESULT_OK triggers a reload from
        // page 1.
        mTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareListActivityNew.this, SharePhotoActivity.class);
                intent.putExtra(Constants.EXTRA.DATA, mCurUserId);
                startActivityForResult(intent, 189);
            }
        });
        // The dialog covers the first load and is dismissed in either loadData callback.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        loadData(false);
    }

    /**
     * isMore picks append versus replace. Example: after pages 1 and 2 have loaded, mPage is 3; a
     * pull from the end requests page 3 and appends, while a pull from the top sets mPage to 1,
     * replaces the list with page 1, then advances mPage to 2.
     */
    private void loadData(final boolean isMore) {
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();

        JsonUtils.optPut(json, "userId", mCurUserId);
        JsonUtils.optPut(json, "type", mType);
        JsonUtils.optPut(json, "typeId", mTypeId);
        // Page numbers are sent as strings, not JSON numbers.
        JsonUtils.optPut(json, "page", String.valueOf(mPage));
        JsonUtils.optPut(json, "pageSize", String.valueOf(mPageSize));

        params.addBodyParameter("params", json.toString());
        lg("sharelis params = " + json.toString());

        HttpClient.getInstance().post(URL_SHARE_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json = JsonUtils.toJson(responseInfo.result);
                lg("sharelist = " + responseInfo.result);
                // Any state other than "1" leaves the adapter data as it was, but the code below
                // still ends the refresh and dismisses the dialog.
                if ("1".equals(json.optString("state"))) {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // ShareListBean elements instead of untyped maps.
                    Type type = new TypeToken<BaseListField<ShareListBean>>() {
                    }.getType();
                    BaseListField<ShareListBean> baseField = GsonUtils.fromJson(responseInfo.result, type);
                    if (!isMore) {
                        mAdapter.updateDatas(baseField.result);
                    } else {
                        mAdapter.addData(baseField.result);
                    }
                    if (baseField.result.size() > 0) {
                        mPage++;
                    }
                }
                // Runs on every success path, so the pull header is reset even when state is not
                // "1".
                mAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                lg("[loadData] onFailure = " + s);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // PullToRefresh stays in its refreshing state until onRefreshComplete is called,
                // so the failure path needs it as well.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }


    /**
     * Empty content only shows a toast and sends nothing. On success the passed ShareComment is
     * filled in and appended to the row held in mViewHolder and to its bean, without reloading
     * the list.
     */
    private void submitComment(final ShareComment share, final String shareComment) {
        if (TextUtils.isEmpty(shareComment)) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            JSONObject json = new JSONObject();
            JsonUtils.optPut(json, "userId", mCurUserId);
            JsonUtils.optPut(json, "shareComment", shareComment);
            // shareId and replyUserId come from the tag: a top-level comment built in onClick has
            // only shareId set, while a reply built in addMsgView carries the original author as
            // replyUserId.
            JsonUtils.optPut(json, "shareId", share.shareId);
            JsonUtils.optPut(json, "replyUserId", share.replyUserId);

            RequestParams params = new RequestParams();
            params.addBodyParameter("params", json.toString());
            // The editor is hidden as soon as the request goes out, before any response.
            mEditorView.hideEmotionEditorView(false);
            lg("[pl] params = " + json.toString());
            HttpClient.getInstance().post(URL_PINGLUN, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    lg("[pl] responseInfo.result = " + responseInfo.result);
                    JSONObject jsonObject = JsonUtils.toJson(responseInfo.result);
                    if ("1".equals(jsonObject.optString("state"))) {
                        Toast.makeText(ShareListActivityNew.this, R.string.sharelist_pl_success, Toast.LENGTH_SHORT).show();
                        mEditorView.clearEditAll();
                        JSONObject resultJson = JsonUtils.toJson(jsonObject.optString("result"));

                        // The shown date is the device's current time in this format, not a value
                        // from the response.
                        String replyDate = DateUtils.getToday("yyyy-MM-dd HH:mm:ss");

                        share.commentDate = replyDate;
                        share.shareComment = shareComment;
                        // Author id and name are read from the "result" object in the response.
                        share.commentUserId = resultJson.optString("commentUserId");
                        share.commentUserName = resultJson.optString("commentUserName");
                        // The bean is found through the R.id.bind_data tag that onUpdateView set
                        // on the comment bar of the stored row.
                        ShareListBean bean = (ShareListBean) mViewHolder.lyCommentBar.getTag(R.id.bind_data);
                        // Adding the comment to the bean as well as to the view means a later
                        // rebind through showShareComments still shows it.
                        if (bean.shareComments == null) {
                            bean.shareComments = new ArrayList<>();
                        }
                        bean.shareComments.add(share);
                        mViewHolder.lyComments.setVisibility(View.VISIBLE);
                        // Appends a single view instead of rebuilding the row's whole comment
                        // block.
                        mViewHolder.lyComments.addView(addMsgView(mViewHolder, share));
                    } else {
                        Toast.makeText(ShareListActivityNew.this, R.string.sharelist_pl_faile, Toast.LENGTH_SHORT).show();
                    }
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(ShareListActivityNew.this, R.string.sharelist_pl_faile, Toast.LENGTH_SHORT).show();
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Only sends the request; onClick has already updated the row's praise text and isPraise
     * before this runs. A failed state or request only shows a toast.
     */
    private void doPraise(final String shareId) {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        JSONObject json = new JSONObject();
        JsonUtils.optPut(json, "userId", mCurUserId);
        JsonUtils.optPut(json, "shareId", shareId);

        RequestParams params = new RequestParams();
        params.addBodyParameter("params", json.toString());
        lg("[pl] params = " + json.toString());

        HttpClient.getInstance().post(URL_PRAISE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JsonUtils.toJson(responseInfo.result);
                lg("responseInfo.result = " + responseInfo.result);
                if (!"1".equals(jsonObject.optString("state"))) {
                    showToast(R.string.sharelist_praise_faile);
                }
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast(R.string.sharelist_praise_faile);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 189 is the request code used when opening SharePhotoActivity.
        if (requestCode == 189 && resultCode == RESULT_OK) {
            mPage = 1;
            loadData(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event's screen coordinates go to the editor before normal dispatch, so it can
        // handle touches outside itself; returning super's result keeps normal handling.
        mEditorView.handleOutsideTouchShow((int) ev.getRawX(), (int) ev.getRawY());
        return super.dispatchTouchEvent(ev);
    }

    private void lg(String msg) {
        Log.d("shareList", msg);
    }

    /**
     * Number of names printed in a praise line before a total-count suffix is used instead of the
     * rest.
     */
    private static final int PRAISE_SHOW_MAX_COUNT = 5;

    /**
     * Views of one list row, found once in onCreateView and stored as the row view's tag; the
     * clickable bars also carry it as their plain tag so onClick can get the row back.
     */
    class ShareListViewHolder {
        GridView gvSharePhoto;
        TextView tvSource;
        TextView tvDeptName;
        ImageView ivLike;
        TextView tvShareName;
        TextView tvShareContent;
        TextView tvShareDate;
        ImageView ivHead;
        TextView tvGoodhits;
        LinearLayout lyGoodHits;
        LinearLayout lyComments;
        LinearLayout lyZfBar;
        LinearLayout lyPraiseBar;
        LinearLayout lyCommentBar;
        TextView tvSay;
        TextView tvPraise;
        TextView tvToShareName;
        TextView tvLoc;
        LinearLayout lyLink;
        ImageView imgLink;
        TextView tvLink;
    }

    /**
     * praiseUsers is one string of names joined by '、'. Up to five names are shown as given; with
     * more, the first five are joined again and the praise_multi_person_desc text, formatted with
     * the total, is appended in black. Example: seven names give "a、b、c、d、e" followed by that text
     * formatted with 7.
     */
    private void showPraiseInfo(View lyPraise, TextView tvGoodHits, String praiseUsers) {
        if (!TextUtils.isEmpty(praiseUsers)) {
            lyPraise.setVisibility(View.VISIBLE);
            String[] p = praiseUsers.split("、");
            if (p.length > PRAISE_SHOW_MAX_COUNT) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < PRAISE_SHOW_MAX_COUNT; i++) {
                    // The fifth kept name gets no trailing separator.
                    if (i < (PRAISE_SHOW_MAX_COUNT - 1)) {
                        sb.append(p[i]).append("、");
                    } else {
                        sb.append(p[i]);
                    }
                }
                // Marks where the count suffix starts, so only the suffix is colored.
                int lastIndex = sb.length();
                sb.append(getString(R.string.praise_multi_person_desc, p.length));
                SpannableString ss = new SpannableString(sb);
                ss.setSpan(new ForegroundColorSpan(Color.BLACK), lastIndex, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvGoodHits.setText(ss);
            } else {
                tvGoodHits.setText(praiseUsers);
            }
        } else {
            // Clearing the text matters because row views are reused for other beans.
            tvGoodHits.setText("");
            lyPraise.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and binds rows for CommonAdapter: onCreateView inflates a row and caches its views,
     * onUpdateView fills them from a bean, and onClick handles the comment and praise bars of all
     * rows.
     */
    class ShareListBuilder extends ImageViewBuilder<ShareListBean> implements View.OnClickListener {

        private Context mContext = null;
        private String mCurUserId;
        /**
         * Edge length in pixels of the source icon; 32 until the constructor replaces it with 16
         * dp converted to pixels.
         */
        private int mobileSize = 32;

        public ShareListBuilder(Context context, String userId) {
            mContext = context;
            mCurUserId = userId;
            mobileSize = PhoneUtils.dip2px(mContext, 16);
        }

        private void lg(String msg) {
            Log.d("ShareListBuilder", msg);
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, final int position, ShareListBean data) {
            View convertView = layoutInflater.inflate(R.layout.layout_sharelist_item, null);
            ShareListViewHolder holder = new ShareListViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.photoShareCase_head_iv);
            holder.gvSharePhoto = (GridView) convertView.findViewById(R.id.photoShareCase_gridView);
            holder.lyGoodHits = (LinearLayout) convertView.findViewById(R.id.ly_goodhits);
            holder.lyComments = (LinearLayout) convertView.findViewById(R.id.ly_comments);

            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvDeptName = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.tvShareName = (TextView) convertView.findViewById(R.id.photoShareCase_name_tv);
            holder.tvShareContent = (TextView) convertView.findViewById(R.id.photoShareCase_shareContent_tv);
            holder.tvShareDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvGoodhits = (TextView) convertView.findViewById(R.id.tv_goodhit);

            holder.lyZfBar = (LinearLayout) convertView.findViewById(R.id.ly_pc_bar);
            holder.lyPraiseBar = (LinearLayout) convertView.findViewById(R.id.ly_praise_bar);
            holder.lyCommentBar = (LinearLayout) convertView.findViewById(R.id.ly_comment_bar);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.tvSay = (TextView) convertView.findViewById(R.id.tv_say);
            holder.tvLoc = (TextView) convertView.findViewById(R.id.tv_loc_addr);

            holder.lyLink = (LinearLayout) convertView.findViewById(R.id.ly_link_content);
            holder.tvLink = (TextView) convertView.findViewById(R.id.tv_link);
            holder.imgLink = (ImageView) convertView.findViewById(R.id.iv_link);

            // Stored as the view's tag so onUpdateView can get the holder back from a reused view.
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void onUpdateView(View view, final int position, final ShareListBean data) {
            final ShareListViewHolder holder = (ShareListViewHolder) view.getTag();

            // The grid's adapter is created once per row view and kept in the grid's tag, then
            // given new image arrays on each rebind.
            final GridViewsAdapter adapter;
            if (holder.gvSharePhoto.getTag() == null) {
                adapter = new GridViewsAdapter();
                holder.gvSharePhoto.setTag(adapter);
                holder.gvSharePhoto.setAdapter(adapter);
            } else {
                adapter = (GridViewsAdapter) holder.gvSharePhoto.getTag();
            }

            // With an empty photoImage the adapter keeps the previous bean's images, so the
            // non-link branch below sets the grid height to 0.
            final boolean noPhoto = TextUtils.isEmpty(data.photoImage);
            if (!noPhoto) {
                // Image URLs are comma-separated in photoImage.
                adapter.setImages(data.photoImage.split(","));
                adapter.notifyDataSetChanged();
            }
            String shareType = data.shareContentType;
            // shareContentType "1" shows the link card and hides the photo grid; any other value,
            // null included, shows the grid.
            if ("1".equals(shareType)) {
                // 链接
                holder.lyLink.setVisibility(View.VISIBLE);
                holder.gvSharePhoto.setVisibility(View.GONE);
                holder.lyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If no app can open the link, the ActivityNotFoundException is caught and
                        // the tap does nothing.
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.shareLink));
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });

                JSONObject jsonObject = new JSONObject();
                JsonUtils.optPut(jsonObject, "url", data.shareLink);
                RequestParams params = new RequestParams();
                params.addBodyParameter("params", jsonObject.toString());
                HttpClient.getInstance().post("", null, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject data = JsonUtils.toJson(responseInfo.result);
                        if("1".equals(data.optString("state"))) {
                            holder.tvLink.setText(data.optString("title"));
                            loadImage(holder.imgLink, data.optString("img"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            } else {
                holder.lyLink.setVisibility(View.GONE);
                holder.gvSharePhoto.setVisibility(View.VISIBLE);
                // Posting delays the height calculation until the grid has been laid out, since
                // getWidth returns 0 before layout.
                holder.gvSharePhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.gvSharePhoto.getLayoutParams();
                        // Cell height is a third of the grid width, giving square cells in three
                        // columns.
                        int itemHeight = holder.gvSharePhoto.getWidth() / 3;
                        if (noPhoto) {
                            lp.height = 0;
                        } else {
                            // Rows needed for n images in three columns are (n - 1) / 3 + 1.
                            // Example: 4 images give 3 / 3 + 1 = 2 rows, so the height is 2 *
                            // itemHeight plus one gap; 3 images give 1 row and no gap.
                            int lines = ((data.photoImage.split(",").length - 1) / 3) + 1;
                            lp.height = itemHeight * lines + (lines - 1) * PhoneUtils.dip2px(mContext, IMAGE_MARGIN);
                        }
                        holder.gvSharePhoto.setLayoutParams(lp);
                    }
                });
            }

            holder.tvShareName.setText(data.shareUserName);
            holder.tvShareDate.setText(DateUtils.dateToStr(data.shareDate));
            String shareContent = data.shareContent;
            if (TextUtils.isEmpty(shareContent)) {
                holder.tvShareContent.setVisibility(View.GONE);
            } else {
                // Emotion codes become spans first; the @-name styling below is added to the same
                // SpannableString.
                SpannableString spanStr = Emotions.getInstance(mContext).handleEmotionsText(shareContent);


                holder.tvShareContent.setVisibility(View.VISIBLE);
                holder.tvShareContent.setMovementMethod(LinkMovementMethod.getInstance());

                // remindUserId and remindUserName are parallel comma-separated lists; both must be
                // non-null because split is called on them, but only the names are matched against
                // the text.
                String[] atIds = data.remindUserId.split(",");
                String[] atNames = data.remindUserName.split(",");
                if (atNames.length > 0 && atIds.length > 0) {
                    for (int i = 0; i < atNames.length; i++) {
                        if (!TextUtils.isEmpty(atNames[i])) {
                            // Only the first occurrence of each name in the text is styled.
                            int index = shareContent.indexOf(atNames[i]);
                            if (index > -1) {
                                // The range starts one character before the name so the character
                                // just before it is styled too. Example: in "hi @Ann" the name is
                                // at index 4, so 3 to 7 covers "@Ann". A name at index 0 gives
                                // start -1; setSpan throws and the helper catches it, leaving that
                                // name plain.
                                setTextForeBold(spanStr, index - 1, atNames[i].length() + index);
                                setTextForeColor(spanStr, index - 1, atNames[i].length() + index);
                                setTextLinkStyle(spanStr, index - 1, atNames[i].length() + index, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        lg("photoShareCase_shareContent_tv");
                                    }
                                });
                            }
                        }
                    }
                }
                holder.tvShareContent.setText(spanStr);
            }

            holder.tvDeptName.setText("(" + data.deptOrgName + ")");

            // An empty mobileType hides the source label; one specific value gets the icon_dq
            // drawable and any other value gets icon_mobile, both mobileSize square.
            String source = data.mobileType;
            if (TextUtils.isEmpty(source)) {
                holder.tvSource.setVisibility(View.GONE);
            } else if ("网页".equals(source)) {
                holder.tvSource.setVisibility(View.VISIBLE);
                Drawable mobileDraw = mContext.getResources().getDrawable(R.drawable.icon_dq);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first.
                mobileDraw.setBounds(0, 0, mobileSize, mobileSize);
                holder.tvSource.setCompoundDrawables(mobileDraw, null, null, null);
                holder.tvSource.setText(source);
            } else {
                holder.tvSource.setVisibility(View.VISIBLE);
                Drawable mobileDraw = mContext.getResources().getDrawable(R.drawable.icon_mobile);
                mobileDraw.setBounds(0, 0, mobileSize, mobileSize);
                holder.tvSource.setCompoundDrawables(mobileDraw, null, null, null);
                holder.tvSource.setText(source);
            }

            // 地理位置
            if (!TextUtils.isEmpty(data.shareAddr)) {
                holder.tvLoc.setVisibility(View.VISIBLE);
                holder.tvLoc.setText(data.shareAddr);
            } else {
                holder.tvLoc.setVisibility(View.GONE);
            }

            CircleHeadLoader.getInstance(mContext).loadHeadPicture(holder.ivHead, data.userImg, data.shareUserName);
            showPraiseInfo(holder.lyGoodHits, holder.tvGoodhits, data.praiseUsers);
            // isPraise and shareId are passed in, but showShareComments reads only the holder and
            // the bean.
            showShareComments(holder, data.isPraise, data.shareId, data);
            // Holder and bean go on every bar as tags so the shared onClick can find both; lyZfBar
            // gets the tags but no listener here.
            holder.tvSay.setTag(holder);
            holder.tvSay.setTag(R.id.bind_data, data);
            holder.lyZfBar.setTag(holder);
            holder.lyZfBar.setTag(R.id.bind_data, data);
            holder.lyPraiseBar.setTag(holder);
            holder.lyPraiseBar.setTag(R.id.bind_data, data);
            holder.lyCommentBar.setTag(holder);
            holder.lyCommentBar.setTag(R.id.bind_data, data);
            holder.tvSay.setOnClickListener(this);
            holder.lyPraiseBar.setOnClickListener(this);
            holder.lyCommentBar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Views without a bean tag are ignored.
            final ShareListBean data = (ShareListBean) v.getTag(R.id.bind_data);
            if (data != null) {
                // Stored for submitComment and for the praise update below.
                mViewHolder = (ShareListViewHolder) v.getTag();
                int i = v.getId();
                if (i == R.id.tv_say || i == R.id.ly_comment_bar) {
                    lg("ly_comment_bar");
                    // A new ShareComment with only shareId set stands for a top-level comment; the
                    // editor gets an empty second argument instead of the reply prefix used in
                    // addMsgView.
                    ShareComment shareComment = new ShareComment();
                    shareComment.shareId = data.shareId;
                    mEditorView.bindData(shareComment, "");
                    mEditorView.showEmotionEditorView(true);
                } else if (i == R.id.ly_praise_bar) {
                    lg("ly_praise_bar");
                    // isPraise 2 marks a post this user has already praised. Otherwise the request
                    // is sent and the row is updated at once without waiting for the response.
                    // Example: praiseUsers "a、b" becomes "a、b、" followed by mCurUserId.
                    if (data.isPraise == 2) {
                        showToast(R.string.sharelist_praised);
                    } else {
                        doPraise(data.shareId);
                        mViewHolder.lyGoodHits.setVisibility(View.VISIBLE);
                        data.praiseUsers = TextUtils.isEmpty(data.praiseUsers) ? mCurUserId : data.praiseUsers + "、" + mCurUserId;
                        showPraiseInfo(mViewHolder.lyGoodHits, mViewHolder.tvGoodhits, data.praiseUsers);
                        // Set here so a second tap on the same bean shows the already-praised
                        // toast instead of sending again.
                        data.isPraise = 2;
                    }
                }
            }
        }

        /**
         * Rebuilds the comment block from scratch on each bind because the row view may be reused;
         * a null or empty list hides the block.
         */
        public void showShareComments(ShareListViewHolder viewHolder, int isPraise, String shareId, ShareListBean data) {
            if (data.shareComments == null || data.shareComments.size() <= 0) {
                viewHolder.lyComments.setVisibility(View.GONE);

            } else {
                viewHolder.lyComments.setVisibility(View.VISIBLE);
                viewHolder.lyComments.removeAllViews();
                for (int i = 0; i < data.shareComments.size(); i++) {
                    ShareComment bean = data.shareComments.get(i);
                    // Each comment gets its post's id so a reply built from it in addMsgView
                    // targets the right post.
                    bean.shareId = data.shareId;
                    View v = addMsgView(viewHolder, bean);
                    viewHolder.lyComments.addView(v);
                }
            }
        }

        /**
         * Supplies image URLs to the photo grid; it starts with an empty array, so getCount
         * returns 0 until setImages is called.
         */
        class GridViewsAdapter extends BaseAdapter {
            private String[] images = new String[0];

            public GridViewsAdapter() {
                super();
            }

            public void setImages(String[] images) {
                this.images = images;
            }

            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object getItem(int position) {
                return images[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // A cell is reused only if it already has a real width; zero-size placeholders
                // made before measurement are replaced.
                if (convertView == null || convertView.getLayoutParams().width == 0) {
                    convertView = new ImageView(mContext);
                    if (parent.getMeasuredWidth() != 0) {
                        // Three columns share the measured width minus two gaps of IMAGE_MARGIN
                        // dp. Example: at 3x density the gaps are dip2px(10) = 30 px, so a 1080 px
                        // grid gives (1080 - 30) / 3 = 350 px square cells.
                        int width = (parent.getMeasuredWidth() - PhoneUtils.dip2px(mContext, IMAGE_MARGIN * 2)) / 3;
                        convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                        ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((ImageView) convertView).setImageResource(R.drawable.ic_default_picture);
                    } else {
                        // Before the parent is measured there is no width to divide, so the cell
                        // is created at 0 x 0 and made again at the next call with a width.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    }

                }
                loadImage((ImageView) convertView, images[position]);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageSwitchActivity.class);
                        // The viewer gets the whole URL array and the tapped index, so it can open
                        // at that image.
                        intent.putExtra(ImageSwitchActivity.EXTRA_IMAGE_URL, images);
                        intent.putExtra(ImageSwitchActivity.EXTRA_POSITION, position);
                        mContext.startActivity(intent);
                    }
                });
                return convertView;
            }
        }
    }

    /**
     * Inflates one comment line. Its text is "author:comment" for a top-level comment, or the
     * author, a fixed joining word, the reply target and a colon before the comment text, with
     * that name prefix colored. Tapping a comment by anyone other than the current user opens the
     * editor to reply to its author.
     */
    private View addMsgView(ShareListViewHolder viewHolder, final ShareComment shareComment) {
        View msgView = LayoutInflater.from(ShareListActivityNew.this).inflate(R.layout.inbox_msg, null);
        msgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Comments by the current user do not open the reply editor; mCurUserId must be
                // non-null here.
                if (!mCurUserId.equals(shareComment.commentUserId)) {
                    // The row is captured so the reply lands in this row's comment block.
                    mViewHolder = viewHolder;
                    // A copy is filled so the shown comment stays unchanged; then the comment's
                    // author becomes the reply target and the current user becomes the author.
                    ShareComment temp = new ShareComment();
                    temp.shareId = shareComment.shareId;
                    temp.commentDate = shareComment.commentDate;
                    temp.shareComment = shareComment.shareComment;
                    temp.replyUserId = shareComment.replyUserId;
                    temp.replyUserName = shareComment.replyUserName;
                    temp.commentUserId = shareComment.commentUserId;
                    temp.commentUserName = shareComment.commentUserName;
                    temp.replyUserId = temp.commentUserId;
                    temp.replyUserName = temp.commentUserName;
                    temp.commentUserId = mCurUserId;
                    mEditorView.bindData(temp, String.format("回复%s:", shareComment.commentUserName));
                    mEditorView.showEmotionEditorView(true);
                }
            }
        });

        TextView msg_time = (TextView) msgView.findViewById(R.id.inbox_msg_time_tv);
        TextView msg_msg = (TextView) msgView.findViewById(R.id.inbox_msg_msg_tv);
        // An empty replyUserId or the literal string "null" marks a top-level comment.
        if (TextUtils.isEmpty(shareComment.replyUserId) || "null".equals(shareComment.replyUserId)) {
            String replyMsg = shareComment.commentUserName + ":" + shareComment.shareComment;
            SpannableString spanStr = Emotions.getInstance(this).handleEmotionsText(replyMsg);
            // Only the "name:" prefix is colored. Example: for "Ann:hi" the range 0 to 4 covers
            // "Ann:".
            setTextForeColor(spanStr, 0, (shareComment.commentUserName + ":").length());
            msg_msg.setText(spanStr);

        } else {
            String nameStr = shareComment.commentUserName + "回复" + shareComment.replyUserName + ":";
            String replyMsg = nameStr + shareComment.shareComment;
            SpannableString spanStr = Emotions.getInstance(this).handleEmotionsText(replyMsg);
            setTextForeColor(spanStr, 0, nameStr.length());
            msg_msg.setText(spanStr);
        }
        String date = DateUtils.dateToStr(shareComment.commentDate);
        msg_time.setText(date);
        return msgView;
    }

    /**
     * Each span helper catches exceptions from setSpan, such as the one thrown for a start of -1
     * in the @-name search; the span is then skipped and the stack trace is printed.
     */
    private void setTextForeColor(SpannableString spanStr, int start, int end) {
        try {
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sharelist_item_text_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextForeBold(SpannableString spanStr, int start, int end) {
        try {
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a clickable span that forwards taps to clickListener; tvShareContent's
     * LinkMovementMethod is what delivers those taps.
     */
    private void setTextLinkStyle(SpannableString spanStr, int start, int end, final View.OnClickListener clickListener) {
        try {
            spanStr.setSpan(new ClickableSpan() {


                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the clickable name without an underline and in the same item text
                    // color that setTextForeColor uses.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.sharelist_item_text_color));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
