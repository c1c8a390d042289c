/*
 * A fingerprint tab for the lock screen. Tapping the image starts FingerPrintHelper with a
 * callback. Success shows a message and, after 350 ms, stops listening. It then opens
 * MainActivityDiary or clears SecretDiaryApplication.shouldLock, the same way the PIN lock does,
 * and finishes the activity. Errors and failed matches show a message and swap the image for one
 * second. Messages and error signals reach the user only through a DiaryLockTabActivityDiary host.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.DiaryLockTabActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.FingerPrintHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;

public class TabFingerprintFragment extends Fragment {

    ImageView fingerprintI;

    /**
     * Default, success and error images. All three are set to the same drawable, so the swaps
     * below leave the picture unchanged.
     */
    int drawableResourceId, drawableSuccessResourceId, drawableErrorResourceId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fingerptint_fragment, container, false);
        drawableResourceId = R.drawable.fingerprint_area;
        drawableSuccessResourceId = R.drawable.fingerprint_area;
        drawableErrorResourceId = R.drawable.fingerprint_area;
        fingerprintI = view.findViewById(R.id.fingerprintI);
        fingerprintI.setImageResource(drawableResourceId);
        drawableResourceId = R.drawable.fingerprint_area;
        fingerprintI.setImageResource(R.drawable.fingerprint_area);
        // Listening starts only on a tap on the image, not when the view is created.
        fingerprintI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startListening();
            }
        });
        return view;
    }

    public void startListening() {
        // The helper instance is looked up by activity. It receives this fragment and reports
        // results through the callback below.
        FingerPrintHelper.getInstance(getActivity()).startListening(getActivity(), this, new FingerPrintHelper.Callback() {
            @Override
            public void onAuthenticationError(String errString) {
                // errString comes from the helper and is shown as the message.
                setError();
                showError(errString);
            }

            @Override
            public void onAuthenticationSucceeded() {
                if (drawableSuccessResourceId > 0) {
                    fingerprintI.setImageResource(drawableSuccessResourceId);
                }
                setMessage(getActivity().getString(R.string.on_success_pass));
                // A 350 ms delay so the success message is visible before the activity is left.
                // Only onFinish does work.
                new CountDownTimer(350, 350) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // Listening is stopped before the activity check, so it stops even if the
                        // fragment has already been detached.
                        FingerPrintHelper.getInstance(getActivity()).stopListening();
                        // Left (e.g. by back) before the timer ran out: nothing is left to finish.
                        if (getActivity() == null) return;
                        if (!SecretDiaryApplication.shouldLock) {
                            startActivity(new Intent(getActivity(), MainActivityDiary.class));
                        } else {
                            SecretDiaryApplication.shouldLock = false;
                        }
                        SecretDiaryApplication.isBack = true;
                        getActivity().finish();
                    }
                }.start();
            }

            @Override
            public void onAuthenticationFailed() {
                setError();
                showError(getString(R.string.on_wrong_fingerprint));
            }

        });
    }

    /**
     * Shows the message and the error image. After 1000 ms only the image is restored; the message
     * stays until something else replaces it.
     */
    private void showError(CharSequence error) {
        setMessage(error.toString());
        if (drawableErrorResourceId > 0) {
            fingerprintI.setImageResource(drawableErrorResourceId);
        }
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (drawableResourceId > 0) {
                    fingerprintI.setImageResource(drawableResourceId);
                }
            }
        }.start();
    }

    /**
     * Forwards the text to a DiaryLockTabActivityDiary host; under any other host nothing happens.
     */
    void setMessage(String message) {
        if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
            ((DiaryLockTabActivityDiary) getActivity()).setMessage(message);
        }
    }

    /**
     * Forwards the error signal under the same host check as setMessage.
     */
    void setError() {
        if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
            ((DiaryLockTabActivityDiary) getActivity()).setError();
        }
    }

}
