/*
 * The constructor fixes the dim amount and installs a dismiss listener that forwards to
 * IBlurDialogAction. onCreate styles the window. Subclasses call super.onCreate before
 * setContentView, because requestWindowFeature is accepted only before content is added.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: a full-screen window over the screen behind, dimmed by
 * dimmedBackgroundAlpha. The listener hears of every dismiss. Each dialog sets its layout, the one
 * its callers pass as dialogLayoutResourceID, in its own onCreate.
 */
public class BlurDialog extends Dialog {

    private final float dimmedBackgroundAlpha;
    private IBlurDialogAction blurDialogAction;

    public BlurDialog(Activity activity, int dialogLayoutResourceID) {
        // Callers without a dim value get 0.3.
        this(activity, dialogLayoutResourceID, 0.3f);
    }

    public BlurDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha) {
        super(activity);
        this.dimmedBackgroundAlpha = dimmedBackgroundAlpha;
        // Set in the constructor: a later setOnDismissListener by a caller would replace it, so
        // dismiss notice goes through setOnBlurDialogDismissedEvent instead.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (blurDialogAction != null)
                    blurDialogAction.onBlurDialogDismissed(BlurDialog.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // The transparent background removes the default frame so the layout can fill the screen.
        // The darkening comes from FLAG_DIM_BEHIND with the dim amount, where 0 is none and 1 is
        // black.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimmedBackgroundAlpha);
    }

    public void setOnBlurDialogDismissedEvent(IBlurDialogAction blurDialogAction) {
        this.blurDialogAction = blurDialogAction;
    }

    public interface IBlurDialogAction {
        void onBlurDialogDismissed(BlurDialog blurDialog);
    }
}
