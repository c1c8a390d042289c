/*
 * Each button ends the dialog in its own way. Save hands control to saveAndCloseAlert, which
 * decides whether to dismiss. The cast there means the dialog must be shown from a
 * DiaryShareActivityDiary.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.DiaryShareActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

/**
 * The share screen's question before Home with unsaved changes: save and go home, go home
 * without saving (result 10, as Home without changes), or stay.
 */
public class DiaryAlertDialog extends BlurDialog implements View.OnClickListener {

    Activity mActivity;

    public DiaryAlertDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha) {
        super(activity, dialogLayoutResourceID, dimmedBackgroundAlpha);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_home);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnDiscard).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            ((DiaryShareActivityDiary) mActivity).saveAndCloseAlert();
        } else if (id == R.id.btnDiscard) {
            // Dismissed before finish, so the dialog is not left attached to a finishing activity.
            dismiss();
            mActivity.setResult(10);
            // Lets the screen resumed next run its isBack() hook instead of showing the lock.
            SecretDiaryApplication.isBack = true;
            mActivity.finish();
        } else {
            dismiss();
        }
    }
}
