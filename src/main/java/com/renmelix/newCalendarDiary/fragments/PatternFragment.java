/*
 * Builds the pattern-lock screen that the lock and setter fragments share: it inflates the layout,
 * styles the ConnectPatternView with line colors and dot drawables, then starts its entry
 * animation. The view's listener turns the host's paging off while a dot is pressed and back on
 * once a pattern is entered. It also forwards the entered pattern, and the end of the entry
 * animation, to two empty hooks that subclasses override. Every call into the host activity is
 * skipped unless it is a DiaryLockTabActivityDiary.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.renmelix.newCalendarDiary.activity.DiaryLockTabActivityDiary;
import com.renmelix.newCalendarDiary.components.ConnectPatternView;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.ArrayList;

public class PatternFragment extends Fragment {
    ConnectPatternView mConnectPatternView;

    /**
     * Holds each dot drawable's resource id in turn while the view is configured; it has no use
     * after onCreateView.
     */
    int drawableResourceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_pattern_fragment, container, false);
        mConnectPatternView = view.findViewById(R.id.connect);

        mConnectPatternView.setLineColor(getContext().getResources().getColor(R.color.lockPatternLineColor));
        mConnectPatternView.setLineErrorColor(getContext().getResources().getColor(R.color.lockPatternLineErrorColor));

        // Three dot states are set in turn: unselected, correctly selected and error.
        drawableResourceId = R.drawable.pattern_dot_unselected;
        mConnectPatternView.setDrawable(ResourcesCompat.getDrawable(getResources(), drawableResourceId, null));

        drawableResourceId = R.drawable.pattern_dot_selected_correct;
        mConnectPatternView.setDrawableSelect(ResourcesCompat.getDrawable(getResources(), drawableResourceId, null));

        drawableResourceId = R.drawable.pattern_dot_selected_uncorrect;
        mConnectPatternView.setDrawableError(ResourcesCompat.getDrawable(getResources(), drawableResourceId, null));

        mConnectPatternView.animateIn();
        mConnectPatternView.setOnConnectPatternListener(new ConnectPatternView.OnConnectPatternListener() {
            @Override
            public void onPatternEnteredStartAnimation(ArrayList<Integer> result) {
                // Swiping between tabs is enabled again now that drawing is over, and then the dot
                // sequence is handed to the subclass.
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                    ((DiaryLockTabActivityDiary) getActivity()).setPagingEnabled(true);
                    onPatternEnteredStartAnimationChild(result);
                }
            }

            @Override
            public void animateInStart() {

            }

            @Override
            public void animateInEnd() {

            }

            @Override
            public void animateOutStart() {


            }

            @Override
            public void onPatternEnteredFinishAnimation() {
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {

                    onPatternEnteredFinishAnimationChild();
                }

            }

            // Paging is switched off while a dot is held, so the pager does not take the drag as a
            // page swipe.
            @Override
            public void onPaternItemDown() {
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                    ((DiaryLockTabActivityDiary) getActivity()).setPagingEnabled(false);

                    setMessage(getString(R.string.on_pattern_down));

                }
            }

            // After the out-animation the grid is hidden, and its entry animation replays one
            // second (1000 ms) later.
            @Override
            public void animateOutEnd() {
                mConnectPatternView.setVisibility(View.GONE);
                mConnectPatternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mConnectPatternView.animateIn();

                    }
                }, 1000);

            }
        });

        return view;
    }

    /**
     * Messages and errors are shown by the host activity; with any other host these calls do
     * nothing.
     */
    void setMessage(String message) {
        if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
            ((DiaryLockTabActivityDiary) getActivity()).setMessage(message);
        }
    }

    void setError() {
        if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
            ((DiaryLockTabActivityDiary) getActivity()).setError();
        }
    }

    /**
     * Hook that receives the entered dot indices once the host check passes; it is empty here, so
     * the base fragment only toggles paging.
     */
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> result) {

    }

    void onPatternEnteredFinishAnimationChild() {

    }
}
