// Stand-in for lsjwzh's RecyclerViewPager on androidx: a RecyclerView that settles on one page at a time.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {
    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int current;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public int getCurrentPosition() {
        return current;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    private void setCurrent(int position) {
        int old = current;
        current = position;
        if (old != position) for (OnPageChangedListener l : listeners) l.OnPageChanged(old, position);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrent(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View page = state == SCROLL_STATE_IDLE && getLayoutManager() != null ? snapHelper.findSnapView(getLayoutManager()) : null;
        if (page != null && getChildAdapterPosition(page) != NO_POSITION) setCurrent(getChildAdapterPosition(page));
    }
}
