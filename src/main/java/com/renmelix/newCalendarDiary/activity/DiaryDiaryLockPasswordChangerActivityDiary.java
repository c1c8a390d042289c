/*
 * Shows a single setter page for a new PIN or a new pattern, chosen by the optional "isPinMode"
 * extra, and sets the matching prompt. The tabs are hidden because there is only one page.
 */
package com.renmelix.newCalendarDiary.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renmelix.newCalendarDiary.adapters.DiaryLockModeAdapter;
import com.renmelix.newCalendarDiary.fragments.PatternSetterFragment;
import com.renmelix.newCalendarDiary.fragments.PinSetterFragment;
import com.renmelix.newCalendarDiary.secretdiary.R;

public class DiaryDiaryLockPasswordChangerActivityDiary extends DiaryLockTabActivityDiary {
    /**
     * Stays true when the extra is absent, so the PIN setter is the default.
     */
    boolean isPinMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isPinMode")) {
                isPinMode = bundle.getBoolean("isPinMode");
            }
        }
        setupViewPager(viewPager);
    }

    /**
     * Takes the pager as a parameter and builds a fresh adapter with a single fragment each time
     * it is called.
     */
    void setupViewPager(ViewPager viewPager) {
        DiaryLockModeAdapter adapter = new DiaryLockModeAdapter(getSupportFragmentManager());
        if (isPinMode) {
            adapter.addFragment(new PinSetterFragment(), "");
            setMessage(getString(R.string.lock_new_password));
        }
        else {
            adapter.addFragment(new PatternSetterFragment(), "");
            setMessage(getString(R.string.lock_new_pattern));
        }
        tabLayout.setVisibility(View.INVISIBLE);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }
}
