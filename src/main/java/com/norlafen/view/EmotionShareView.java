/*
 * Builds an input bar with an "@" button, an emotion toggle button and a paged emotion picker, and
 * ties that picker to a MentionsEditText. The constructor inflates the layout, slices the emotion
 * images into grid pages of twenty plus a delete cell, and puts those grids into a ViewPager with
 * a circle indicator. Tapping a cell either inserts that emotion into the bound editor or deletes
 * a character. Showing and hiding the emotion bar also shows or hides the soft keyboard.
 * bindEditText must be called before any cell is tapped or requestEditFocus is used, since both
 * use the editor without a null check.
 */
package com.norlafen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.norlafen.R;
import com.norlafen.utils.Emotions;
import com.norlafen.utils.PhoneUtils;
import com.norlafen.view.viewpagerindicator.CirclePageIndicator;

import io.rong.imkit.veiw.MentionsEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionShareView extends LinearLayout {

    private static final String EMOTION_IMAGE = "emotion_image";
    /**
     * Emotions per grid page; each page also gets a trailing delete cell, so a full page holds 21
     * cells, three rows of seven.
     */
    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private LayoutInflater mLayoutIft;

    /**
     * Stays null until bindEditText; toogleInputEdit and clearEditAll skip work while it is null.
     */
    private MentionsEditText cEditor;

    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    private ImageView imgAt;
    private ImageView imgEmotion;

    private FrameLayout mEmoBar;
    private LinearLayout mShareBar;

    //Emotion related views
    private List<GridView> mGridList;
    private Emotions mEmotions;

    private OnAtListener mAtListener;

    public EmotionShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEmotions = Emotions.getInstance(mContext);
        initialize();
    }

    /**
     * Order matters: the layout must be inflated before findViewById works, and the grids must
     * exist before the pager adapter takes mGridList.
     */
    private void initialize() {
        setInflateRes();
        initViews();
        initEmoGridView();
        initEmoViewPager();
    }

    private void setInflateRes() {
        mLayoutIft = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutIft.inflate(R.layout.layout_emo_share_bar, this, true);
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.radio_group);

        imgAt = (ImageView) findViewById(R.id.conversation_message_at);
        imgEmotion = (ImageView) findViewById(R.id.conversation_message_expression);
        mEmoBar = (FrameLayout) findViewById(R.id.inc_emotion_bar);
        mShareBar = (LinearLayout) findViewById(R.id.ly_share_bar);

        imgEmotion.setOnClickListener(clickListener);
        imgAt.setOnClickListener(clickListener);
    }

    private void initEmoGridView() {
        mGridList = new ArrayList<GridView>();
        List<Map<String, Integer>> emoDrawIdList = convertDrawableIds();
        // Ceiling division on the name count: 45 names give 44 / 20 + 1 = 3 pages, and 40 names
        // give 39 / 20 + 1 = 2. An empty array still yields one page, because -1 / 20 is 0 in
        // Java.
        final int numPagers = (mEmotions.getEmoNames().length-1) / PAGE_SIZE + 1;
        for (int i = 0; i < numPagers; i++) {
            // Passing this with attachToRoot false supplies layout params without adding the grid
            // here; the pager adapter attaches it later.
            GridView gridView = (GridView) mLayoutIft.inflate(R.layout.rc_emotion, this, false);
            gridView.setNumColumns(7);
            List<Map<String, Integer>> dataList = new ArrayList<Map<String, Integer>>();
            // Every page but the last takes exactly PAGE_SIZE entries, and the last takes the
            // rest, so 45 emotions split into 20, 20 and 5. The resource-id list must be at least
            // as long as the name array, or subList throws.
            if (i < numPagers - 1) {
                dataList.addAll(emoDrawIdList.subList(i * PAGE_SIZE, (i + 1) * PAGE_SIZE));
            } else {
                dataList.addAll(emoDrawIdList.subList(i * PAGE_SIZE, emoDrawIdList.size()));
            }

            // The delete icon always goes after the page's emotions, so it sits at position 20 on
            // a full page and at position 5 on a five-emotion last page.
            Map<String, Integer> delMap = new HashMap<>();
            delMap.put(EMOTION_IMAGE, R.drawable.rc_ic_delete);
            dataList.add(delMap);
            SimpleAdapter adapter = new SimpleAdapter(
                    mContext,
                    dataList,
                    R.layout.layout_emo_item,
                    new String[]{EMOTION_IMAGE},
                    new int[]{R.id.iv_emotion}
            );
            gridView.setAdapter(adapter);
            // The page index stored here is what the item-click listener reads back to turn a cell
            // position into a global emotion index.
            gridView.setTag(R.id.bind_data, i);
            gridView.setOnItemClickListener(itemClickListener);
            mGridList.add(gridView);
        }
    }

    private List<Map<String, Integer>> convertDrawableIds() {
        List<Map<String, Integer>> resIdList = new ArrayList<Map<String, Integer>>();
        for (Integer resId : mEmotions.getEmoResIds()) {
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

        //step to modify the style of page indicator
        mIndicator.setPageColor(Color.parseColor("#757575"));
        mIndicator.setFillColor(Color.WHITE);
    }

    /**
     * Below are for internal logic!!!
     */
    private void toogleInputEdit(boolean isShowIM) {
        // This does nothing until an editor is bound.
        if (cEditor != null) {
            if (isShowIM) {
                PhoneUtils.showIM(mContext, cEditor);
            } else {
                PhoneUtils.hideIM(mContext, cEditor);
            }

        }

    }

    private void showEmotionBar(boolean isShowIM) {
        toogleInputEdit(isShowIM);
        mEmoBar.setVisibility(View.VISIBLE);
    }

    private void hideEmotionBar(boolean isShowIM) {
        toogleInputEdit(isShowIM);
        mEmoBar.setVisibility(View.GONE);
    }

    public void bindEditText(MentionsEditText editor) {
        cEditor = editor;
    }

    /**
     * Only the whole view becomes visible; the emotion bar keeps whatever visibility it had.
     */
    public void showShareView(boolean isShowIM) {
        toogleInputEdit(isShowIM);
        setVisibility(View.VISIBLE);
    }

    /**
     * The emotion bar is hidden first, so the next showShareView starts without it.
     */
    public void hideShareView(boolean isShowIM) {
        hideEmotionBar(isShowIM);
        setVisibility(View.GONE);
    }

    public void requestEditFocus() {
        cEditor.requestFocus();
    }

    /**
     * Hides only the emotion bar, and leaves the keyboard hidden, when a touch falls outside the
     * rectangle from the share bar's top-left corner on screen to the bottom-right of the screen.
     * mContext must be an Activity or the casts throw.
     */
    public void handleOutsideTouchShow(int x, int y) {
        int[] location = new int[2];
        mShareBar.getLocationOnScreen(location);
        Rect emoRect = new Rect(location[0], location[1],
                PhoneUtils.getScreenWidth((Activity) mContext),
                PhoneUtils.getScreenHeight((Activity) mContext));
        if (!emoRect.contains(x, y) && mEmoBar.isShown()) {
            hideEmotionBar(false);
        }
    }

    public void clearEditAll() {
        if (cEditor != null) {
            cEditor.clearStr();
        }
    }

    public void setOnAtListener(OnAtListener atListener) {
        mAtListener = atListener;
    }

    /**
     * Below are the listener methods.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag was set in initEmoGridView.
            int pageNo = (int) parent.getTag(R.id.bind_data);
            final int entirePos = pageNo * PAGE_SIZE + position;
            // && binds tighter than ||. With 45 emotions, page 1 position 20 gives 40, where 40 /
            // 20 = 2 ≠ 1 and 40 % 20 = 0, so it deletes. Page 2 position 5 gives 45, which equals
            // the name count, so it also deletes. Page 1 position 3 gives 23 and inserts emotion
            // 23.
            if (entirePos / PAGE_SIZE != pageNo && entirePos % PAGE_SIZE == 0
                    || entirePos == mEmotions.getEmoNames().length) {
                cEditor.deleteChar();
            } else {
                Drawable drawable = mContext.getResources().
                        getDrawable(mEmotions.getEmoResIds()[entirePos]);
                // The drawable is sized to an Emotions.emotionSize square so it lines up with the
                // text.
                drawable.setBounds(0, 0, Emotions.emotionSize, Emotions.emotionSize);
                cEditor.insertImage(mEmotions.getEmoNames()[entirePos], drawable);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.conversation_message_expression:
                    // isShown is false whenever the bar or any ancestor is not visible, so a
                    // hidden share view also counts as closed. Opening the bar hides the keyboard,
                    // and closing it shows the keyboard again.
                    boolean toogleShown = !mEmoBar.isShown();
                    if (toogleShown) {
                        showEmotionBar(false);
                    } else {
                        hideEmotionBar(true);
                    }
                    break;
                case R.id.conversation_message_at:
                    if (mAtListener != null) {
                        mAtListener.onAt(view);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page selection is passed on so the indicator's highlighted dot follows the pager.
            mIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Serves the prebuilt grids rather than creating views, so each page object is the grid itself
     * and isViewFromObject can compare by identity.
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

    public interface OnAtListener {
        public void onAt(View view);
    }
}
