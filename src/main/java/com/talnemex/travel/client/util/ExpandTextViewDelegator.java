/*
 * Collapses a text view to a set number of lines and expands or collapses it when the show-more
 * area is tapped. The constructor looks up the text, the show-more container and two arrow images
 * inside the given layout, so that layout must contain those ids. Each tap flips mState between
 * the two states and swaps which arrow image is visible.
 */
package com.talnemex.travel.client.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnemex.travel.client.R;

public class ExpandTextViewDelegator implements View.OnClickListener {
    private Context mContext;
    //中间部分的内容
    private TextView mContentText;
    //最底部显示更多的内容
    private RelativeLayout mShowMore;
    //使用的布局
    private View mLayout;


    /**
     * The constructor argument always replaces this default.
     */
    private int mLineCount = 4;

    // ImageView
    private ImageView mImageSpread;
    private ImageView mImageShrinkUp;

    //当前状态
    private int mState = SHRINK_UP_STATE;
    //默认闭合
    private static final int SHRINK_UP_STATE = 1;
    //展开状态
    private static final int SPREAD_STATE = 2;

    /**
     * lineCount is the collapsed height in lines; it is applied once here and again each time the
     * text collapses.
     */
    public ExpandTextViewDelegator(Context context, View layout, int lineCount) {
        mContext = context;
        mLayout = layout;
        mLineCount = lineCount;

        initView();
    }

    public void setText(String text) {
        mContentText.setText(text);
    }

    private void initView() {

        mContentText = (TextView) mLayout.findViewById(R.id.text_content);
        mShowMore = (RelativeLayout) mLayout.findViewById(R.id.show_more);
        mImageSpread = (ImageView) mLayout.findViewById(R.id.spread);
        mImageShrinkUp = (ImageView) mLayout.findViewById(R.id.shrink_up);

        mShowMore.setOnClickListener(this);

        // 初始设置显示行数
        mContentText.setMaxLines(mLineCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_more:
                //闭合
                if (mState == SPREAD_STATE) {
                    mContentText.setMaxLines(mLineCount);
                    mContentText.requestLayout();
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    mState = SHRINK_UP_STATE;
                } else if (mState == SHRINK_UP_STATE) {
                    //展开
                    mContentText.setMaxLines(Integer.MAX_VALUE);
                    // With Integer.MAX_VALUE as the maximum there is no line limit, so the whole
                    // text shows, and requestLayout makes the view measure itself again at the new
                    // height.
                    mContentText.requestLayout();
                    mImageShrinkUp.setVisibility(View.VISIBLE);
                    mImageSpread.setVisibility(View.GONE);
                    mState = SPREAD_STATE;
                }
                break;
        }
    }
}
