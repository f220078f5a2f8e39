/*
 * Shows a swipeable gallery of images whose paths arrive in the launching intent's "imgPaths"
 * string list, opening at the "index" extra. onCreate reads the list and builds a pager adapter
 * that makes one ImageFragment per path, and onPageSelected keeps a "current/total" counter in
 * step. The shown page survives pausing through mCurrentIndex, which onPause writes and onResume
 * applies. It survives recreation through the "index" key that onSaveInstanceState writes and
 * onCreate reads back. An empty or absent list closes the screen at once.
 */
package com.talnemex.travel.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /** 当前的位置 */
    private int mCurrentIndex;
    /** 需要浏览的图片 */
    private List<String> mImgPathList = new ArrayList<>();
    private ViewPager mPager;
    private TextView mTextPageNumber;
    /** ViewPager的适配器 */
    private ImageFragmentPagerAdapter mAdapter;
    private static final String TAG = "ImageGalleryActivity";

    private ImageView mBack;

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_layout);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mTextPageNumber = (TextView) findViewById(R.id.image_number);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("查看图片");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            mImgPathList = intent.getStringArrayListExtra("imgPaths");
            if (mImgPathList != null && mImgPathList.size() > 0) {
                // A saved state wins over the intent, so a recreated screen reopens on the page
                // last shown rather than the page first asked for.
                mCurrentIndex = savedInstanceState == null ? intent.getIntExtra("index", 0) : savedInstanceState.getInt("index");

            } else {
                finish();
                return;
            }
        }
        mAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // The counter always starts at page 1, and onPageSelected rewrites it as the pager moves;
        // for example, position 2 of 5 shows "3/5".
        mTextPageNumber.setText("1/" + mImgPathList.size());
    }

    @Override
    protected void onResume() {
        // This restores the page that onPause saved. On first start it is the "index" extra, on a
        // recreated screen (e.g. after rotation) the page onSaveInstanceState kept.
        mPager.setCurrentItem(mCurrentIndex);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mCurrentIndex = mPager.getCurrentItem();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mPager.getCurrentItem());
    }

    /**
     * ViewPager的适配器
     */
    private class ImageFragmentPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;

        public ImageFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fm = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            Log.i(TAG, "getItem  position = " + position);
            return ImageFragment.newInstance(mImgPathList.get(position));
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount  mImgPathList.size() = " + mImgPathList.size());
            return mImgPathList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild its page fragments whenever the
            // adapter reports a data change, instead of keeping the old ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected position= " + position);
        mTextPageNumber.setText((position + 1) + "/" + mImgPathList.size());
    }

}
