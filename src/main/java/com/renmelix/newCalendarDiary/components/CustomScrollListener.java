/*
 * Re-aligns a RecyclerViewPager on its current page whenever scrolling stops; other RecyclerViews
 * and scroll events that arrive while still moving are ignored.
 */
package com.renmelix.newCalendarDiary.components;

import androidx.recyclerview.widget.RecyclerView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class CustomScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Per-step scroll offsets are not needed here; only the idle state matters.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Snap back onto the current page once scrolling has stopped
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && recyclerView instanceof RecyclerViewPager) {
            recyclerView.scrollToPosition(((RecyclerViewPager) recyclerView).getCurrentPosition());
        }
    }
}
