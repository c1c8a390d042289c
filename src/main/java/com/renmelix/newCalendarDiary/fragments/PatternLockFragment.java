/*
 * Unlocks the diary when the drawn pattern matches the one stored under the "pattern" preference;
 * patterns that are too short or do not match are shown as errors.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.content.Intent;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.FingerPrintHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import java.util.ArrayList;

public class PatternLockFragment extends PatternFragment {
    String pattern;

    @Override
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> result) {
        pattern = "";
        // A pattern of fewer than four dots is rejected before any comparison, and pattern stays
        // empty.
        if (result.size() < 4) {
            setMessage(getString(R.string.on_min_pattern));
            mConnectPatternView.setError(true);

        } else {


            // Dot indices are joined with no separator, so [0, 1, 2, 5] becomes "0125", the same
            // form the setter stores.
            for (int i = 0; i < result.size(); i++) {
                pattern = pattern + String.valueOf(result.get(i));
            }
            if (pattern.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pattern", ""))) {
                FingerPrintHelper.getInstance(getActivity()).stopListening();

                // If shouldLock is clear, the main screen is opened; if it is set, the flag is
                // only reset and no new screen is started.
                if (!SecretDiaryApplication.shouldLock)

                    startActivity(new Intent(getActivity(), MainActivityDiary.class));
                else
                    SecretDiaryApplication.shouldLock = false;

                SecretDiaryApplication.isBack = true;
                getActivity().finish();
            } else {
                setMessage(getString(R.string.on_wrong_pattern));
                setError();
                mConnectPatternView.setError(true);
            }
        }
    }

    @Override
    void onPatternEnteredFinishAnimationChild() {
        // Once the error animation ends, a pattern that does not match brings back the draw
        // prompt.
        if (!pattern.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pattern", "")))
            setMessage(getString(R.string.draw_pattern));
    }


}
