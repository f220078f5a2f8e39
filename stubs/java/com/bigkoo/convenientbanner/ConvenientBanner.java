// Stand-in for the ConvenientBanner library (not served): a ViewPager of holder-made pages, a dot row, turning every period.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    public enum Transformer {
        TabletTransformer, DepthPageTransformer
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    private List<T> data;
    private int[] dotRes;
    private long period;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (data != null && data.size() > 0) {
                // After the last page this goes back to page 0 with a plain setCurrentItem, so the
                // pager scrolls back across every page. The library instead loops endlessly. A
                // touch does not pause turning here, while the library stops turning on touch down
                // and resumes on release.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            }
            postDelayed(this, period);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> creator, final List<T> data) {
        this.data = data;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = creator.createHolder();
                View page = holder.createView(getContext());
                holder.updateUI(getContext(), position, data.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setPageIndicator(dotRes);
        return this;
    }

    /** dotRes: {other pages' dot, current page's dot}. */
    public ConvenientBanner setPageIndicator(int[] dotRes) {
        this.dotRes = dotRes;
        dots.removeAllViews();
        if (dotRes != null && data != null) {
            for (int i = 0; i < data.size(); i++) {
                ImageView dot = new ImageView(getContext());
                dot.setPadding(5, 0, 5, 10);
                dots.addView(dot);
            }
            updateDots();
        }
        return this;
    }

    private void updateDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(dotRes[i == pager.getCurrentItem() ? 1 : 0]);
        }
    }

    public ConvenientBanner setPageTransformer(Transformer transformer) {
        if (transformer == Transformer.TabletTransformer) {
            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotationY(position * -30f);
                }
            });
        } else {
            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float scale = position > 0 ? Math.max(0.75f, 1 - position * 0.25f) : 1f;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(position > 0 ? Math.max(0f, 1 - position) : 1f);
                }
            });
        }
        return this;
    }

    public void startTurning(long period) {
        this.period = period;
        removeCallbacks(turn);
        postDelayed(turn, period);
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }
}
