/*
 * Wraps the AndroidX biometric prompt for strong biometrics and turns its results into a small
 * Callback. Availability is decided from BiometricManager status codes before any prompt is built.
 * startListening creates a prompt bound to a fragment, plus a CancellationSignal whose cancel
 * closes that prompt. stopListening sets mSelfCancelled before cancelling, so errors the prompt
 * reports after that cancel are not forwarded. stopListening does nothing unless a session was
 * started, and each start replaces the previous prompt and signal.
 */
package com.renmelix.newCalendarDiary.helpers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

public class FingerPrintHelper {

    public FingerPrintHelper(Context context) {
        biometricManager = BiometricManager.from(context);
    }

    private static FingerPrintHelper sInstance;

    /**
     * Lazy singleton: the first caller's context supplies the BiometricManager, and later contexts
     * are ignored. The constructor stays public, so separate instances can still be made.
     */
    public static synchronized FingerPrintHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FingerPrintHelper(context);

        return sInstance;
    }

    BiometricPrompt biometricPrompt;
    BiometricManager biometricManager;
    BiometricPrompt.PromptInfo promptInfo;

    /**
     * Results handed back to callers: error carries the prompt's message text, failed means one
     * attempt was not recognised while the prompt stays open, and succeeded means a match.
     */
    public interface Callback {
        void onAuthenticationError(String error);

        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }

    /**
     * Async-compatible object to operate the fingerprint sensor
     */
    private CancellationSignal mCancellationSignal;

    /**
     * Used to know if authentication has been cancelled
     */
    private boolean mSelfCancelled;

    /**
     * Check is fingerprint is available
     *
     * @param context Activity Context
     * @return Boolean
     * true --- usable fingreprint
     * false --- can`t use
     */
    public boolean isFingerprintAuthAvailable(Context context) {
        // Any exception from the status checks counts as unavailable instead of being passed on.
        boolean available = false;
        try {
            available = isHardwareDetected(context) && hasEnrolledFingerprints();
        } catch (Exception exception) {
        }
        return available;
    }


    public boolean isHardwareDetected(Context context) {
        // Every status other than no-hardware counts as detected, including busy hardware or
        // hardware with nothing enrolled. Whether it can actually be used is left to
        // hasEnrolledFingerprints.
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        if (canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasEnrolledFingerprints() {
        // Only BIOMETRIC_SUCCESS passes, so this is also false when hardware is missing,
        // unavailable or has no strong biometric enrolled.
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    public void startListening(Context appContext, final Fragment fragment, final Callback mCallback) {
        // When unavailable the call returns without invoking any callback, so callers must check
        // availability themselves to show a reason.
        if (!isFingerprintAuthAvailable(appContext))
            return;

        mCancellationSignal = new CancellationSignal();
        // Reset so that errors from this new prompt reach the caller even after an earlier session
        // was stopped.
        mSelfCancelled = false;

        biometricPrompt = new BiometricPrompt(fragment, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Suppressed after stopListening, so closing the prompt from code is not reported
                // as an error.
                if (!mSelfCancelled) {
                    if (mCallback != null) {
                        mCallback.onAuthenticationError(errString.toString());
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (mCallback != null) {
                    mCallback.onAuthenticationSucceeded();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                if (mCallback != null) {
                    mCallback.onAuthenticationFailed();
                }
            }
        });

        // A negative button is required here because device credentials are not among the allowed
        // authenticators; building without one throws.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setNegativeButtonText("Cancel")
                .build();

        // Cancelling the signal (stopListening) closes this prompt.
        mCancellationSignal.setOnCancelListener(biometricPrompt::cancelAuthentication);
        biometricPrompt.authenticate(promptInfo);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            // Let go of the prompt, and with it the fragment, once it is closed.
            biometricPrompt = null;
        }
    }
}
