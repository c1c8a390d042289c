/*
 * Sets a new pattern in two rounds: the first drawing of at least four dots is stored, and the
 * second must repeat it exactly. On a match the digit string goes to RecoveryQuestionSetter when
 * the host is DiaryLockPasswordSetterActivityDiary; otherwise it is saved to preferences with
 * RESULT_OK. In both cases the activity then finishes. A mismatch drops back to the first round.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renmelix.newCalendarDiary.activity.DiaryLockPasswordSetterActivityDiary;
import com.renmelix.newCalendarDiary.activity.RecoveryQuestionSetter;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import java.util.ArrayList;

public class PatternSetterFragment extends PatternFragment {
    /**
     * False while the first drawing is awaited, and true while its confirmation is awaited.
     */
    boolean comfirmationMode = false;
    /**
     * Dots of the first drawing, kept for the confirmation round.
     */
    ArrayList<Integer> combination = new ArrayList<>();

    @Override
    void onPatternEnteredFinishAnimationChild() {
        if (comfirmationMode)
            setMessage(getString(R.string.confirm_pattern));
        else
            setMessage(getString(R.string.lock_new_pattern));
    }

    @Override
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> result) {
        if (comfirmationMode) {

            if (checkCombination(combination, result)) {
                String pattern = "";
                for (int i = 0; i < combination.size(); i++) {
                    pattern = pattern + String.valueOf(combination.get(i));
                }
                if(getActivity() instanceof DiaryLockPasswordSetterActivityDiary){
                    Intent intent=new Intent(getActivity(), RecoveryQuestionSetter.class);
                    intent.putExtra("pattern",pattern);
                    startActivity(intent);
                }else {
                    // Outside the first-time setup, the pattern is saved directly and the caller
                    // is told it succeeded.
                    PreferencesManager.getInstance(getActivity()).setStringValue("pattern", pattern);
                    Toast.makeText(getActivity(), getString(R.string.pattern) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            } else {
                setMessage(getString(R.string.on_pattern_not_match));
                mConnectPatternView.setError(true);
                // Leaving confirmation mode means the next drawing starts a fresh first round.
                comfirmationMode = false;
            }

        } else {
            if (result.size() < 4) {
                setMessage(getString(R.string.on_min_pattern));
                mConnectPatternView.setError(true);
            } else {
                comfirmationMode = true;
                // The elements are copied into this fragment's own list instead of keeping the
                // result list.
                combination.clear();
                for (int i = 0; i < result.size(); i++) {
                    combination.add(result.get(i));
                }
                setMessage(getString(R.string.confirm_pattern));
            }
        }
    }

    boolean checkCombination(ArrayList<Integer> mInput, ArrayList<Integer> mResult) {
        // Different lengths fail at once; otherwise dots are compared position by position, so [1,
        // 2, 3, 4] and [4, 3, 2, 1] do not match.
        if (mInput.size() != mResult.size()) {
            return false;
        }
        for (int i = 0; i < mResult.size(); i++) {
            if (mInput.get(i) != mResult.get(i)) {
                return false;
            }
        }
        return true;
    }

}
