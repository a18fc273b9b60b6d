/*
 * Passes pager scroll progress to an optional PageTransformer: for each child the layout manager
 * currently holds, it computes that page's offset from the scrolled position and hands the view
 * and the value to transformPage. Without a transformer, scroll events are ignored.
 */
package com.jalrevio.support.viewpager2.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

final class PageTransformerAdapter extends ViewPager2.OnPageChangeCallback {
    private final LinearLayoutManager layoutManager;
    private ViewPager2.PageTransformer pageTransformer;

    PageTransformerAdapter(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    ViewPager2.PageTransformer getPageTransformer() {
        return this.pageTransformer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageTransformer == null)
            return;
        float negatedOffset = -positionOffset;
        for (int index = 0; index < this.layoutManager.getChildCount(); index++) {
            View view = this.layoutManager.getChildAt(index);
            // A null child within getChildCount is reported as an IllegalStateException giving its
            // index and the child count.
            if (view == null)
                throw new IllegalStateException(String.format(Locale.US, "LayoutManager returned a null child at pos %d/%d while transforming pages", new Object[]{Integer.valueOf(index), Integer.valueOf(this.layoutManager.getChildCount())}));
            int pagePosition = this.layoutManager.getPosition(view);
            // With position 2 and positionOffset 0.25, the child at adapter position 3 gets 0.75
            // and the one at 2 gets -0.25; 0 means the page sits exactly at the current position.
            float relativePosition = (pagePosition - position) + negatedOffset;
            this.pageTransformer.transformPage(view, relativePosition);
        }
    }

    void setPageTransformer(ViewPager2.PageTransformer transformer) {
        this.pageTransformer = transformer;
    }
}
