/*
 * The mode index selects the title from NAMES and, for modes 0 and 1, the preference key from
 * KEYS. Change opens the password changer with isPinMode. Turn off edits PreferencesManager. Every
 * button dismisses the dialog except a refused turn-off, which leaves it open.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.DiaryDiaryLockPasswordChangerActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

/**
 * Change or turn off a lock mode that is set: 0 PIN, 1 pattern, 2 fingerprint (turn off only).
 * The last of PIN and pattern can't be turned off.
 */
public class ChooseActionDialog extends BlurDialog implements View.OnClickListener {

    /**
     * Indexed only by modes 0 and 1; the fingerprint branch returns before any KEYS lookup.
     */
    private static final String[] KEYS = {"pin", "pattern"};
    private static final int[] NAMES = {R.string.pin, R.string.pattern, R.string.finger};

    Activity mActivity;
    int mode;

    public ChooseActionDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha, int mode) {
        super(activity, dialogLayoutResourceID, dimmedBackgroundAlpha);
        this.mActivity = activity;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_choose_action);
        ((TextView) findViewById(R.id.txtTitle)).setText(NAMES[mode]);
        View btnChange = findViewById(R.id.btnChange);
        // Fingerprint has no change screen, only turn off.
        if (mode == 2)
            btnChange.setVisibility(View.GONE);
        btnChange.setOnClickListener(this);
        findViewById(R.id.btnTurnOff).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnChange) {
            // Marks the move as in-app navigation, so BaseActivityDiary.onPause does not lock the
            // app.
            SecretDiaryApplication.isBack = true;
            mActivity.startActivity(new Intent(mActivity, DiaryDiaryLockPasswordChangerActivityDiary.class).putExtra("isPinMode", mode == 0));
        } else if (id == R.id.btnTurnOff) {
            PreferencesManager pm = PreferencesManager.getInstance(mActivity);
            if (mode == 2) {
                pm.setBooleanValue("cfinger", false);
            } else if (pm.getStringValue(KEYS[1 - mode], null) == null) {
                Toast.makeText(mActivity, R.string.only_lock_error, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Removes the key rather than storing null.
                pm.getPref().edit().remove(KEYS[mode]).apply();
            }
            // The toast is the mode's name, a space, then the disabled text.
            Toast.makeText(mActivity, mActivity.getString(NAMES[mode]) + " " + mActivity.getString(R.string.disabled), Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }
}
