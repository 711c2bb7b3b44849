/*
 * Keeps a row of equal-width tabs inside a horizontal scroll view in step with a ViewPager.
 * setViewPager rebuilds the tabs from the pager's adapter and installs an internal page listener.
 * That listener moves the indicator, scrolls the chosen tab into view, and then forwards each
 * callback to the optional outside listener. The inner TabStrip only remembers a page position and
 * scroll fraction and paints the bar from them. setCustomTabView must be called before
 * setViewPager, since tabs are built only there.
 */
package com.garderio.voiceping.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter, a bar under the selected one,
 * and a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mStrip;
    private int mTabLayoutId;
    private int mTabTextViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The listener actually registered on the pager, kept so the next setViewPager call can
     * unregister it from the old pager.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, which lets the
        // zero-width, weight-1 tabs share the full width.
        setFillViewport(true);
        mStrip = new TabStrip(context);
        addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Each tab is inflated from layoutResId and titled through its TextView textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabLayoutId = layoutResId;
        mTabTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only colors[0] is used, so the call needs at least one color.
        mStrip.mPaint.setColor(colors[0]);
        mStrip.invalidate();
    }

    /** Page changes are passed on to this listener as well. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mStrip.removeAllViews();
        if (mViewPager != null && mPageListener != null) {
            // Without this, the previous pager would keep driving this strip's indicator and
            // scroll position.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        // A null pager leaves the strip empty with no listener attached.
        if (viewPager == null) {
            return;
        }
        mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                mStrip.onPageScrolled(position, offset);
                if (mListener != null) mListener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A selection snaps the bar fully onto the chosen tab with offset 0.
                mStrip.onPageScrolled(position, 0f);
                View tab = mStrip.getChildAt(position);
                // Scrolls so the selected tab's left edge meets the scroll view's left edge;
                // getChildAt returns null when the position has no tab.
                if (tab != null) smoothScrollTo(tab.getLeft(), 0);
                if (mListener != null) mListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) mListener.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(mPageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have its adapter, because the tab count and titles are read from
        // it here.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            // An id of 0 means no custom layout was set, so the tab is a bare TextView.
            if (mTabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, mStrip, false);
                title = (TextView) tab.findViewById(mTabTextViewId);
            } else {
                title = new TextView(getContext());
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            // A final copy of the index is needed for the click listener to capture.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            mStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Draws the bar under the pager's current page before any scroll event arrives.
        mStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private static class TabStrip extends LinearLayout {
        final Paint mPaint = new Paint();
        private final int mThickness;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so the indicator would never be painted
            // without this call.
            setWillNotDraw(false);
            // Three density-independent pixels; for example, a density of 2.0 gives 6 px.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
            mPaint.setColor(0xFF33B5E5);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mPosition);
            // There is no tab at this position, for example before any tabs are built, so nothing
            // is drawn.
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // The bar moves from the current tab toward the next one. For example, with tab 0 at
            // 0–100, tab 1 at 100–200 and an offset of 0.25, the bar spans 25 to 125.
            if (next != null && mOffset > 0f) {
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            // The bar fills the bottom mThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
