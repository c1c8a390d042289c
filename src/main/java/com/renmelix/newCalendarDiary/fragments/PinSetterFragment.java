/*
 * Sets a new PIN by asking for it twice. The first four digits are kept in numberCombination and
 * the fragment switches to confirmation mode. The second four are compared with them. A match
 * either passes the PIN to RecoveryQuestionSetter as the "pin" extra, when the host is
 * DiaryLockPasswordSetterActivityDiary, or saves it to preferences with RESULT_OK; the activity
 * finishes either way. A mismatch shows the error slots and, after a delay, returns to the first
 * pass.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.renmelix.newCalendarDiary.activity.DiaryLockPasswordSetterActivityDiary;
import com.renmelix.newCalendarDiary.activity.RecoveryQuestionSetter;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class PinSetterFragment extends PinFragment {

    /**
     * False while the first entry is typed, true while the confirming entry is typed.
     */
    boolean comfirmationMode = false;
    /**
     * Delay before the keypad is cleared: animationTime (800 ms) after a mismatch, 100 ms after a
     * first entry.
     */
    private int animationTime = 800, currentAnimationTime;
    /**
     * The first entry, kept for comparison during confirmation.
     */
    String numberCombination = "";

    @Override
    void forPinEnter() {
        if (comfirmationMode) {
            if (curentNumberCombination.equalsIgnoreCase(numberCombination)) {
                setMessage(getString(R.string.on_success_pass));
                if (getActivity() instanceof DiaryLockPasswordSetterActivityDiary) {
                    Intent intent = new Intent(getActivity(), RecoveryQuestionSetter.class);
                    intent.putExtra("pin", curentNumberCombination);
                    startActivity(intent);
                } else {
                    PreferencesManager.getInstance(getActivity()).setStringValue("pin", curentNumberCombination);
                    Toast.makeText(getActivity(), getString(R.string.pin) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
                // Returning skips the reset timer, so the keypad stays disabled while the activity
                // finishes.
                return;
            } else {
                setErrorPinImage();
                setMessage(getString(R.string.on_pins_not_match));
                currentAnimationTime = animationTime;
                // A mismatch drops the first entry too, so the user must type the new PIN twice
                // again.
                comfirmationMode = false;
            }
        } else {
            comfirmationMode = true;
            numberCombination = curentNumberCombination;
            currentAnimationTime = 100;
        }
        // Example: typing 1234 sets confirmation mode and, after 100 ms, clears the slots and asks
        // to confirm. Typing 1243 next is a mismatch; after 800 ms the mode is back to first entry
        // and the new-password prompt shows.
        new CountDownTimer(currentAnimationTime, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                numberOfEnterPin = 0;
                curentNumberCombination = "";
                setPinImage();
                enable = true;
                // The prompt is chosen from the mode as it stands when the timer ends.
                if (comfirmationMode)
                    setMessage(getString(R.string.confirm_pin));
                else
                    setMessage(getString(R.string.lock_new_password));
            }
        }.start();

    }

}
