/*
 * Asks the user to confirm a deletion in a blurred dialog. Both buttons share the dialog's own
 * onClick, which tells them apart by view id. Yes calls deleteDiary on the host, which must be a
 * DiaryViewActivityDiary, and then dismisses. Cancel only dismisses.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.List;

public class LostAlertDialog extends BlurDialog implements View.OnClickListener {
    Activity mActivity;
    TextView btnCancel;
    TextView btnYes;

    public LostAlertDialog(Activity activity, int dialogLayoutResourceID) {
        super(activity, dialogLayoutResourceID);
        this.mActivity = activity;
    }
    public LostAlertDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha) {
        super(activity, dialogLayoutResourceID, dimmedBackgroundAlpha);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_lost);

        btnCancel = findViewById(R.id.btnCancel);
        btnYes = findViewById(R.id.btnYes);

        // The dialog itself is the click listener for both buttons, so all taps go through one
        // onClick.
        btnCancel.setOnClickListener(this);
        btnYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks from any other id fall through both branches and do nothing.
        if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.btnYes) {
            ((DiaryViewActivityDiary)mActivity).deleteDiary();
            // Dismisses only after deleteDiary has returned, so the host handles the deletion
            // while the dialog is still showing.
            dismiss();
        }

    }

    /**
     * Left empty, so no keyboard shortcut groups are offered.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }
}
