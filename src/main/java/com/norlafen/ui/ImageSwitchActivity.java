/*
 * Full-screen pager over the image urls passed in the intent. onCreate reads the urls and the
 * start index, then binds an inner PagerAdapter. That adapter builds one ImageView per page, loads
 * it through the shared ImageLoader and removes the view when the pager drops the page.
 */
package com.norlafen.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlafen.R;

/**
 * Pages through a share's photos. Extras: "extra_image_url" (String[] of urls) and
 * "extra_postion" (the index shown first).
 */
public class ImageSwitchActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_URL = "extra_image_url";
    public static final String EXTRA_POSITION = "extra_postion";

    private ViewPager mViewPager;
    private String[] mUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_switch);
        mUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URL);
        if (mUrls == null) {
            // A missing array becomes empty, so getCount returns 0 and the pager shows nothing
            // instead of failing.
            mUrls = new String[0];
        }
        // Without the extra the first page is shown.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mViewPager = (ViewPager) findViewById(R.id.image_switch_viewpager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setCurrentItem(position);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches a
            // page only when it is that very object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made for every page with no recycling; destroyItem takes it out of the
            // container again.
            ImageView imageView = new ImageView(ImageSwitchActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(mUrls[position], imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
