/*
 * Checks a completed four-digit entry against the string stored under the "pin" preference. On a
 * match it shows success and stops fingerprint listening. It then either opens MainActivityDiary
 * or only clears SecretDiaryApplication.shouldLock, sets isBack, and finishes the activity. On a
 * mismatch it shows the error state, keeps the keypad disabled for 500 ms, then clears the entry
 * and prompts again.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.content.Intent;
import android.os.CountDownTimer;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.FingerPrintHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class PinLockFragment extends PinFragment {

    void forPinEnter() {
        if (curentNumberCombination.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pin", "")))
        {
            setMessage(getString(R.string.on_success_pass));
            FingerPrintHelper.getInstance(getActivity()).stopListening();
            numberOfEnterPin = 0;
            curentNumberCombination = "";
            enable = true;
            // When shouldLock is false a fresh MainActivityDiary is started. When it is true the
            // flag is only cleared, and finishing this activity is all that happens.
            if (!SecretDiaryApplication.shouldLock) {
                startActivity(new Intent(getActivity(), MainActivityDiary.class));
            } else {
                SecretDiaryApplication.shouldLock = false;
            }
            SecretDiaryApplication.isBack = true;
            getActivity().finish();
        } else {
            setError();
            setErrorPinImage();
            setMessage(getString(R.string.on_wrong_pin));
            // A single 500 ms countdown used as a delay: onTick does nothing and only onFinish
            // matters. enable stays false until it fires, so keys are ignored while the error is
            // shown.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    numberOfEnterPin = 0;
                    curentNumberCombination = "";
                    setPinImage();
                    enable = true;
                    setMessage(getString(R.string.enter_pin));
                }
            }.start();
        }
    }

}
