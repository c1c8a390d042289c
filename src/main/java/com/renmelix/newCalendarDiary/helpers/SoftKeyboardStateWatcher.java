/*
 * Registers itself on the root view's tree observer as soon as it is built. On each layout pass it
 * compares the root height with the visible frame. Listeners hear only changes of state, not every
 * layout.
 */
package com.renmelix.newCalendarDiary.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Tells its listeners when the soft keyboard opens or closes, from the root view's visible height.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final ArrayList<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * Starts false, so a keyboard already open at creation is reported on the first layout.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = activityRootView.getRootView().getHeight();
        // With a root 2000px high and 1200px visible, the difference of 800 exceeds 400, so the
        // keyboard counts as open. The height reported is 800, including any bars.
        int heightDiff = rootHeight - visible.height();
        // More than a fifth of the window hidden is the keyboard; bars alone hide less.
        boolean opened = heightDiff > rootHeight / 5;
        if (opened == isSoftKeyboardOpened)
            return;
        isSoftKeyboardOpened = opened;
        for (SoftKeyboardStateListener listener : listeners) {
            if (opened)
                listener.onSoftKeyboardOpened(heightDiff);
            else
                listener.onSoftKeyboardClosed();
        }
    }
}
