/*
 * Shows a dialog with Discard and Save buttons on top of BlurDialog's setup. Save calls saveDiary
 * on the host activity, so the activity passed in must be a DiaryViewActivityDiary or the cast
 * throws ClassCastException. Both buttons then dismiss the dialog.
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

public class SaveDialog extends BlurDialog implements View.OnClickListener {

    TextView btnDiscard, btnSave;

    Activity mActivity;

    public SaveDialog(Activity a, int xmlResourceId) {
        super(a, xmlResourceId);
        mActivity = a;
    }

    public SaveDialog(Activity a, int xmlResourceId, float dimmedBackgroundAlpha) {
        super(a, xmlResourceId, dimmedBackgroundAlpha);
        mActivity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_dialog_save);
        btnDiscard = findViewById(R.id.btnDiscard);
        btnSave = findViewById(R.id.btnSave);

        btnDiscard.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDiscard: dismiss();
                break;

            // saveDiary runs before dismiss, so the save happens while the dialog is still
            // attached.
            case R.id.btnSave: ((DiaryViewActivityDiary)mActivity).saveDiary();
                               dismiss();
                break;
        }
    }

    /**
     * Empty override, so this dialog contributes no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {}
}
