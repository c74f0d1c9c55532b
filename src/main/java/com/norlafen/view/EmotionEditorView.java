/*
 * Provides a reply bar with a text box, an emoji toggle, a send button and a swipeable emoji
 * panel. The constructor inflates the layout into this LinearLayout, looks up its children and
 * builds one seven-column grid per twenty emoji, each ending with a delete cell. It then puts the
 * grids in a ViewPager tied to a circle indicator. Tapping an emoji inserts its drawable and name
 * into the MentionsEditText, and the delete cell removes a character. Send passes the real string
 * and bound tag to an OnSendClickListener, and the show and hide methods switch the panel and soft
 * keyboard together.
 */
package com.norlafen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norlafen.R;
import com.norlafen.utils.Emotions;
import com.norlafen.utils.PhoneUtils;
import com.norlafen.view.viewpagerindicator.CirclePageIndicator;

import io.rong.imkit.veiw.MentionsEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionEditorView extends LinearLayout{

    /**
     * Emoji per page; with the delete cell a full page holds 21 cells, three full rows of seven.
     */
    private static final int PAGE_SIZE = 20;
    private Context mContext;
    private Emotions mEmotions;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private MentionsEditText menEditText;
    private ImageView imgEmotion;
    private Button btnSend;
    private FrameLayout mEmoBar;
    private LinearLayout mEditBar;

    private OnSendClickListener mSendClickListener;

    private LayoutInflater mLayoutIft;
    private List<GridView> mGridList;

    public EmotionEditorView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        mEmotions = Emotions.getInstance(mContext);
        initialize();
    }

    /**
     * Order matters: the layout must be inflated before the lookups, and mGridList must be filled
     * before the pager adapter wraps it.
     */
    private void initialize(){
        setInflateRes();

        initViews();
        initEmoGridView();
        initEmoViewPager();
    }

    private void setInflateRes() {
        mLayoutIft = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated children part of this view.
        mLayoutIft.inflate(R.layout.layout_reply_emotion_bar, this, true);
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.radio_group);
        menEditText = (MentionsEditText) findViewById(R.id.conversation_message_bar_edit);
        imgEmotion = (ImageView) findViewById(R.id.conversation_message_expression);
        btnSend = (Button) findViewById(R.id.conversation_message_bar_send_btn);
        mEmoBar = (FrameLayout) findViewById(R.id.inc_emotion_bar);
        mEditBar = (LinearLayout) findViewById(R.id.ly_edit_bar);

        imgEmotion.setOnClickListener(clickListener);
        btnSend.setOnClickListener(sendListener);
    }

    private void initEmoGridView() {
        mGridList = new ArrayList<>();
        List<Map<String, Integer>> emoDrawIdList = convertDrawableIds();
        // The page count is the ceiling of names over PAGE_SIZE: 45 names give 44/20+1 = 3 pages
        // of 20, 20 and 5, and 0 names still give one page holding only delete. The pages slice
        // the resource id list, so both Emotions arrays must have the same length.
        int num = (mEmotions.getEmoNames().length - 1) / PAGE_SIZE + 1;
        for(int i=0;i<num;i++){
            // Not attached here; the pager adapter adds each grid when its page is shown.
            GridView gridView = (GridView)mLayoutIft.inflate(R.layout.rc_emotion, EmotionEditorView.this, false);
            gridView.setNumColumns(7);
            List<Map<String, Integer>> dataList = new ArrayList<>();
            if(i<num-1){
                dataList.addAll(emoDrawIdList.subList(i*PAGE_SIZE, (i+1)*PAGE_SIZE));
            } else {
                dataList.addAll(emoDrawIdList.subList(i*PAGE_SIZE, emoDrawIdList.size()));
            }
            // The delete cell sits right after the page's last emoji, at position 20 on full
            // pages.
            Map<String, Integer> delMap = new HashMap<>();
            delMap.put(EMOTION_IMAGE,R.drawable.rc_ic_delete);
            dataList.add(delMap);
            SimpleAdapter adapter = new SimpleAdapter(mContext, dataList, R.layout.layout_emo_item, new String[]{EMOTION_IMAGE}, new int[]{R.id.iv_emotion});
            gridView.setAdapter(adapter);
            // The page index travels in the bind_data tag, so the click listener can turn a
            // position into a global emoji index.
            gridView.setTag(R.id.bind_data,i);
            gridView.setOnItemClickListener(itemClickListener);
            mGridList.add(gridView);
        }
    }

    private static final String EMOTION_IMAGE = "emotion_image";

    private List<Map<String, Integer>> convertDrawableIds(){
        List<Map<String, Integer>> resIdList = new ArrayList<>();
        for(int resId : mEmotions.getEmoResIds()){
            Map<String, Integer> resMap = new HashMap<>();
            resMap.put(EMOTION_IMAGE, resId);

            resIdList.add(resMap);
        }

        return resIdList;
    }

    private void initEmoViewPager() {
        EmoPagerAdapter adapter = new EmoPagerAdapter(mGridList);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        mIndicator.setViewPager(mViewPager, 0);
        mIndicator.setPageColor(Color.parseColor("#757575"));
        mIndicator.setFillColor(Color.WHITE);
    }


    private void toogleInputEdit(boolean isShowIM){
        if(isShowIM){
            PhoneUtils.showIM(mContext, menEditText);
        } else {
            PhoneUtils.hideIM(mContext, menEditText);
        }
    }

    private void showEmotionBar(boolean isShowIM){
        toogleInputEdit(isShowIM);
        mEmoBar.setVisibility(VISIBLE);
    }

    private void hideEmotionBar(boolean isShowIM){
        toogleInputEdit(isShowIM);
        mEmoBar.setVisibility(GONE);
    }

    /**
     * Leaves the emoji panel as it was; only the keyboard and this view change.
     */
    public void showEmotionEditorView(boolean isShowIM){
        toogleInputEdit(isShowIM);
        setVisibility(View.VISIBLE);
    }

    /**
     * Closes the emoji panel as well, so the view reappears without it.
     */
    public void hideEmotionEditorView(boolean isShowIM){
        hideEmotionBar(isShowIM);
        setVisibility(View.GONE);
    }

    /**
     * Expects screen coordinates, and the view's context must be an Activity. The kept region runs
     * from the panel's top-left to the screen's bottom-right corner. A touch outside it while the
     * panel is showing closes the panel without bringing up the keyboard. Example: with the panel
     * at (0, 1200) on a 1080x1920 screen, a touch at y 900 closes it and one at y 1500 does not.
     */
    public void handleOutsideTouchShow(int eventX, int eventY){
        int[] location = new int[2];
        mEmoBar.getLocationOnScreen(location);
        Rect hideInputEditData = new Rect(location[0],location[1], PhoneUtils.getScreenWidth((Activity)mContext)
                , PhoneUtils.getScreenHeight((Activity)mContext));
        if((!hideInputEditData.contains(eventX, eventY)) && mEmoBar.isShown()) {
            hideEmotionBar(false);
        }
    }

    /**
     * The tag is handed back unchanged with onSend.
     */
    public void bindData(Object tag, String hint){
        menEditText.setTag(tag);
        menEditText.setHint(hint);
    }

    /**
     * Sending does not clear the text; this is what empties it.
     */
    public void clearEditAll(){
        menEditText.clearStr();
    }

    public void setOnSendClickListener(OnSendClickListener sendClickListener){
        this.mSendClickListener = sendClickListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int containerId = (Integer)parent.getTag(R.id.bind_data);
            // Trace of the delete test below: page 1, position 20 gives itemPos 40; 40/20 is 2,
            // not 1, and 40%20 is 0, so it deletes. Page 0, position 0 gives 0/20 = 0, the same
            // page, so it inserts emoji 0. With 45 emoji, last-page position 5 gives itemPos 45,
            // equal to the name count, so it deletes.
            int itemPos = containerId*PAGE_SIZE + position;

            // the last item of each page is the delete button
            if((itemPos/PAGE_SIZE != containerId && itemPos%PAGE_SIZE == 0) ||
                    itemPos == mEmotions.getEmoNames().length){
                menEditText.deleteChar();
            } else {
                // The drawable gets square bounds of Emotions.emotionSize pixels, and the emoji
                // name goes in with it.
                Drawable drawable = mContext.getResources().getDrawable(mEmotions.getEmoResIds()[itemPos]);
                drawable.setBounds(0, 0, Emotions.emotionSize, Emotions.emotionSize);
                menEditText.insertImage(mEmotions.getEmoNames()[itemPos], drawable);
            }
        }
    };

    private OnClickListener sendListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty real text shows a toast and nothing is sent; with no listener set the tap does
            // nothing.
            if(TextUtils.isEmpty(menEditText.getRealString())){
                Toast.makeText(mContext, R.string.sharelist_null_content, Toast.LENGTH_SHORT).show();
            } else {
                if(mSendClickListener !=null) {
                    mSendClickListener.onSend(menEditText.getRealString(), menEditText.getTag());
                }
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isShowEmotion = false;
            if (v.getId() == R.id.conversation_message_expression) {
                // The panel's current visibility decides: opening it hides the keyboard and
                // closing it brings the keyboard back, so the panel and keyboard swap places.
                isShowEmotion = !mEmoBar.isShown();
                if (isShowEmotion) {
                    showEmotionBar(false);
                } else {
                    hideEmotionBar(true);
                }
            }
        }
    };

    /**
     * Only page selection is passed to the indicator; scroll events are dropped.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves the prebuilt grids. Each page's view is its own key, so isViewFromObject compares
     * identity, and destroyItem only detaches the grid, which the list keeps for reuse.
     */
    private class EmoPagerAdapter extends PagerAdapter {

        private List<GridView> mViewList;

        public EmoPagerAdapter(List<GridView> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position));
            return mViewList.get(position);
        }
    }


    /**
     * content is the edit text's real string, and tag is whatever bindData last set.
     */
    public interface OnSendClickListener{
        public void onSend(String content, Object tag);
    }
}
