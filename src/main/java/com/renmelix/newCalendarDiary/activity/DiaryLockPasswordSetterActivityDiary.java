/*
 * Walks a new user through creating a lock, with a pattern setter on page 0 and a PIN setter on
 * page 1. The page listener switches the prompt to match whichever page is selected. onCreate
 * builds the pages first and then sets the pattern prompt directly, because page 0 is what shows
 * first.
 */
package com.renmelix.newCalendarDiary.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.renmelix.newCalendarDiary.adapters.DiaryLockModeAdapter;
import com.renmelix.newCalendarDiary.fragments.PatternSetterFragment;
import com.renmelix.newCalendarDiary.fragments.PinSetterFragment;
import com.renmelix.newCalendarDiary.secretdiary.R;

public class DiaryLockPasswordSetterActivityDiary extends DiaryLockTabActivityDiary {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // These positions depend on the order in which setupViewPager adds fragments:
                // pattern first, then PIN. Changing one means changing the other.
                switch (position) {
                    case 0:
                        setMessage(getString(R.string.lock_new_pattern));
                        break;
                    case 1:
                        setMessage(getString(R.string.lock_new_password));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the prompt for the first page, the pattern setter, directly.
        messageT.setText(getString(R.string.lock_new_pattern));
    }

    /**
     * Builds a new two-page adapter on each call. A limit of 3 keeps both setter fragments alive
     * while the user swipes between them.
     */
    void setupViewPager(ViewPager viewPager) {
        DiaryLockModeAdapter adapter = new DiaryLockModeAdapter(getSupportFragmentManager());
        adapter.addFragment(new PatternSetterFragment(), "");
        adapter.addFragment(new PinSetterFragment(), "");
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }
}
