/*
 * Builds the unlock screen from whichever lock modes the user has set up, with one tab each for
 * fingerprint, pattern and PIN, and keeps the prompt text in step with the page shown. onCreate
 * creates the adapter and a page listener, and onResume rebuilds the pages through setupViewPager
 * each time the screen returns. The mPages list runs parallel to the adapter's pages and holds a
 * code per page that both the listener and setupViewPager turn into a prompt. Failed attempts are
 * counted in setError, and every third one opens the reset-password screen. Pressing back closes
 * the whole task.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.adapters.DiaryLockModeAdapter;
import com.renmelix.newCalendarDiary.fragments.PatternLockFragment;
import com.renmelix.newCalendarDiary.fragments.PinLockFragment;
import com.renmelix.newCalendarDiary.fragments.TabFingerprintFragment;
import com.renmelix.newCalendarDiary.helpers.FingerPrintHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import java.util.ArrayList;

public class BaseDiaryLockActivityDiary extends DiaryLockTabActivityDiary {
    DiaryLockModeAdapter adapter;
    /**
     * One code per adapter page, in the same order: 0 is pattern, 1 is PIN and 2 is fingerprint.
     * The listener and setupViewPager both read it to pick the prompt.
     */
    ArrayList<Integer> mPages = new ArrayList<>();
    /**
     * Counts failed unlock attempts for this activity instance. It is not cleared when
     * setupViewPager runs, so failures count across onResume rebuilds.
     */
    int numberOfErrorAtemp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DiaryActivityOrder", "BaseDiaryLockActivityDiary");
        adapter = new DiaryLockModeAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Guards against a position the list does not hold, for example while
                // setupViewPager has cleared mPages before the new adapter is attached.
                if (mPages.size() > position)
                    switch (mPages.get(position)) {
                        case 0:
                            setMessage(getString(R.string.draw_pattern));
                            break;
                        case 1:
                            setMessage(getString(R.string.enter_pin));
                            break;
                        case 2:
                            setMessage(getString(R.string.fingerprint_message));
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
    }

    @Override
    void setupViewPager() {
        // Detaches the adapter before it is emptied, so the pager does not read an adapter whose
        // pages are being removed.
        viewPager.setAdapter(null);
        adapter.clearAll();
        adapter.notifyDataSetChanged();
        mPages.clear();

        // Any exception from the fingerprint check is swallowed, and the fingerprint page is then
        // left out. The fingerprint page appears only when hardware auth is available and the
        // "cfinger" preference is true, which defaults to true.
        try {
            if (FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this)
                    && PreferencesManager.getInstance(this).getBooleanValue("cfinger", true)) {
                adapter.addFragment(new TabFingerprintFragment(), "");
                mPages.add(2);
            }
        } catch (Exception ex) {
        }
        // Pages are added in a fixed order: fingerprint, then pattern, then PIN. With all three
        // set up, mPages becomes [2, 0, 1] and the first page is fingerprint.
        if (PreferencesManager.getInstance(this).getStringValue("pattern", null) != null) {
            adapter.addFragment(new PatternLockFragment(), "");
            mPages.add(0);
        }
        if (PreferencesManager.getInstance(this).getStringValue("pin", null) != null) {
            adapter.addFragment(new PinLockFragment(), "");
            mPages.add(1);
        }
        // Sets the prompt for the first page directly from mPages.get(0). When no mode is set up,
        // the list is empty and no message is set.
        if (mPages.size() > 0)
            switch (mPages.get(0)) {
                case 0:
                    setMessage(getString(R.string.draw_pattern));
                    break;
                case 1:
                    setMessage(getString(R.string.enter_pin));
                    break;
                case 2:
                    setMessage(getString(R.string.fingerprint_message));
                    break;
            }
        tabLayout.setVisibility(View.VISIBLE);
        // With only one mode there is nothing to switch between, so the tabs are hidden but still
        // keep their space (INVISIBLE, not GONE).
        if (mPages.size() == 1) {
            tabLayout.setVisibility(View.INVISIBLE);
            if (mPages.get(0) == 2){
                if (!FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this)){
                    Toast.makeText(this, getString(R.string.please_setup_fingerprint_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        viewPager.setAdapter(adapter);
        // A limit of 3 covers the most pages this screen adds, so every lock fragment stays alive
        // while the user swipes.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void setError() {
        numberOfErrorAtemp++;
        // On the third failure the counter restarts at 0, so the reset screen opens again after
        // failures 6, 9 and so on.
        if (numberOfErrorAtemp == 3) {
            numberOfErrorAtemp = 0;
            Intent resetIntent = new Intent(this, ResetPasswordActivityDiary.class);
            startActivity(resetIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up lock modes added or removed while the screen was
        // away.
        setupViewPager();
        checkIsAppOpenReadyForShowing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fingerprint listener while the screen is not in the foreground.
        FingerPrintHelper.getInstance(this).stopListening();
    }

    @Override
    public void onBackPressed() {
        // Clears both application flags, then finishAffinity closes this activity and every
        // activity below it in the same task.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        finishAffinity();
    }

    @Override
    public void onAppOpenDismissed() {
        super.onAppOpenDismissed();
    }

    @Override
    public void onAppOpenLoaded() {
        super.onAppOpenLoaded();
    }

    @Override
    public void onAppOpenFailedToLoad() {
        super.onAppOpenFailedToLoad();
    }

    @Override
    public void onAppOpenFailedToShow() {
        super.onAppOpenFailedToShow();
    }
}
