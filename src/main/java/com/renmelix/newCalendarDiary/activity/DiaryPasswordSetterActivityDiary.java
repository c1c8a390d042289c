/*
 * Startup screen that decides where the app goes first. It records whether a password is stored.
 * If no age group is saved, it asks the user to pick one. It then runs the consent check, a
 * loading progress and an optional app-open ad. Control moves through callbacks: consent
 * completion starts the loader, an ad load speeds it up, and loading finish either shows the ad or
 * navigates. Failed load, failed show and dismissal of the ad each call startNextActivity.
 * isAppOpenShowed and isLoadingComplete stop later callbacks from speeding up or resuming a loader
 * that has already finished.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.adapters.AgeGroupAdapter;
import com.renmelix.newCalendarDiary.adapters.NeutralAgeGroup;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.LoadingManager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class DiaryPasswordSetterActivityDiary extends BaseActivityDiary implements SecretDiaryApplication.ConsentCompletedListener, LoadingManager.LoadingManagerListener {

    /**
     * Set by passSet from the stored "curpass" value; startNextActivity uses it to pick the
     * destination screen.
     */
    boolean isPassSet = false;
    /**
     * Read from preferences, updated each time the age list settles, saved when the user agrees,
     * and passed to the consent check.
     */
    private String neutralAgeGroupMark = "";

    /**
     * Set once loading finishes, so later ad-loaded or consent callbacks no longer speed up the
     * loader.
     */
    private boolean isAppOpenShowed = false;

    private LoadingManager loadingManager = new LoadingManager();

    /**
     * Once true, onResume no longer resumes the loader.
     */
    private boolean isLoadingComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        isLoadingComplete = false;
        // passSet must run before any path can reach startNextActivity, which reads isPassSet.
        passSet();

        // The consent check waits until the user has confirmed an age group, unless a non-empty
        // one is already saved.
        if (isNeutralAgeGroupNeedShow()) {
            showNeutralAgeGroup();
        } else {
            checkConsent();
        }
    }

    private void startNextActivity() {
        if (isPassSet) {
            Intent next = new Intent(this, BaseDiaryLockActivityDiary.class);
            // The extra tells the lock screen it was opened from app start.
            next.putExtra("isAppStarted", true);
            startActivity(next);
        } else {
            startActivity(new Intent(this, DiaryLockPasswordSetterActivityDiary.class));
        }
        // finish takes this screen off the back stack, so pressing back on the next screen does
        // not return to startup.
        finish();
    }

    private void passSet() {
        PreferencesManager pm = PreferencesManager.getInstance(this);
        // Any stored value counts as a set password, even an empty string. Only a missing key,
        // which yields the null default, means unset.
        String storedPassword = pm.getStringValue("curpass", null);
        if (storedPassword == null) {
            isPassSet = false;
        } else isPassSet = true;
    }

    private boolean isNeutralAgeGroupNeedShow() {
        SharedPreferences pref = getSharedPreferences(NeutralAgeGroup.SH_PR_AGE_GROUP, Context.MODE_PRIVATE);
        boolean isExist = pref.contains(NeutralAgeGroup.SH_PR_AGE_GROUP);
        neutralAgeGroupMark = pref.getString(NeutralAgeGroup.SH_PR_AGE_GROUP, "");
        // Example: key present with "" gives isExist true, then false, so the method returns true
        // and the picker is shown. A missing key also returns true. Only a present, non-empty mark
        // skips the picker.
        isExist = isExist ? !neutralAgeGroupMark.isEmpty() : false;
        return !isExist;
    }

    private void showNeutralAgeGroup() {
        ConstraintLayout layoutUnderAge = findViewById(R.id.layout_under_age);
        TextView tvAgeGroupClause = layoutUnderAge.findViewById(R.id.tv_by_clicking);
        tvAgeGroupClause.setMovementMethod(LinkMovementMethod.getInstance());

        RecyclerView rvAgeGroup = layoutUnderAge.findViewById(R.id.rv_age_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAgeGroup.setLayoutManager(linearLayoutManager);

        AgeGroupAdapter ageGroupAdapter = new AgeGroupAdapter();
        rvAgeGroup.setAdapter(ageGroupAdapter);

        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rvAgeGroup);

        // start in the middle of the endless list, then scroll a few items further
        rvAgeGroup.scrollToPosition(Integer.MAX_VALUE / 2);
        // The list is never left idle at its start, so the scroll listener always settles on a
        // centered item before the user can agree.
        rvAgeGroup.smoothScrollToPosition(Integer.MAX_VALUE / 2 + 5);

        TextView btnIAgree = layoutUnderAge.findViewById(R.id.btn_i_agree);
        // Agree stays disabled and dimmed until the list comes to rest on an item with a non-empty
        // mark.
        btnIAgree.setEnabled(false);
        btnIAgree.setAlpha(0.6F);

        rvAgeGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the view the snap helper has centered becomes the
                    // selection.
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    if (centerView != null) {
                        int pos = linearLayoutManager.getPosition(centerView);
                        ageGroupAdapter.getItemByIndex(pos);
                        ageGroupAdapter.setCenterItemPosition(pos);
                        // The centered item is marked and redrawn so it appears highlighted.
                        ageGroupAdapter.notifyItemChanged(pos);

                        neutralAgeGroupMark = ageGroupAdapter.getAgeGroupMark(pos);
                        // An empty mark means the centered item is not a selectable group, so
                        // Agree stays off.
                        if (!neutralAgeGroupMark.isEmpty()) {
                            btnIAgree.setEnabled(true);
                            btnIAgree.setAlpha(1F);
                        } else {
                            btnIAgree.setEnabled(false);
                            btnIAgree.setAlpha(0.6F);
                        }
                    }
                } else {
                    // Any movement turns Agree off and clears the highlight with -1, so a
                    // selection cannot be confirmed while the list is still moving.
                    if (btnIAgree.isEnabled()) {
                        btnIAgree.setEnabled(false);
                        btnIAgree.setAlpha(0.6F);
                    }

                    ageGroupAdapter.setCenterItemPosition(-1);
                }
            }
        });

        layoutUnderAge.setVisibility(View.VISIBLE);
        btnIAgree.setOnClickListener(view -> {
            // When the helper flags the click, nothing is saved and the picker stays visible.
            if (!HelperManager.INSTANCE.isCrazyTesterClickDetected()) {
                // The same name serves as both the preferences file and the key, matching
                // isNeutralAgeGroupNeedShow. On the next launch, that check returns false and the
                // picker is skipped.
                getSharedPreferences(NeutralAgeGroup.SH_PR_AGE_GROUP, Context.MODE_PRIVATE).edit().putString(NeutralAgeGroup.SH_PR_AGE_GROUP, neutralAgeGroupMark).apply();
                layoutUnderAge.setVisibility(View.GONE);

                checkConsent();
            }
        });
    }

    private void checkConsent() {
        // The progress bar is shown before the consent check starts, so it is already visible
        // while consent is pending.
        showLoadingProgress();
        // The saved or chosen mark goes to the base consent check, and this activity is registered
        // to receive onConsentCompleted.
        checkConsent(neutralAgeGroupMark, this);
    }

    @Override
    public void onConsentCompleted() {
        Log.d("AppOpenManager", "onConsentCompleted");
        // The loader starts here only when it does not report a paused timer. onPause and onResume
        // forward the lifecycle to it.
        if (!loadingManager.isTimerPaused()) {
            loadingManager.showLoading(DiaryPasswordSetterActivityDiary.this);
        }

        // If an ad is already available when consent completes, loading is shortened right away,
        // not only when onAppOpenLoaded fires.
        if (!isAppOpenShowed && getAppOpenManager().isAdAvailable()) {
            loadingManager.speedUpLoading();
        }
    }

    @Override
    public void onPause() {
        SecretDiaryApplication.isBack = true;
        SecretDiaryApplication.shouldLock = false;
        loadingManager.onPause();
        super.onPause();
    }

    private void showLoadingProgress() {
        loadingManager.initLoadingScreen(DiaryPasswordSetterActivityDiary.this);
        ProgressBar bar = findViewById(R.id.progress_bar);
        bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppOpenFailedToLoad() {
        super.onAppOpenFailedToLoad();
        // Each ad outcome moves on to the next screen, so startup does not get stuck when the ad
        // fails.
        startNextActivity();
    }

    @Override
    public void onAppOpenFailedToShow() {
        super.onAppOpenFailedToShow();
        startNextActivity();
    }

    @Override
    public void onAppOpenDismissed() {
        super.onAppOpenDismissed();
        startNextActivity();
    }

    @Override
    public void onAppOpenLoaded() {
        super.onAppOpenLoaded();
        // After loading has finished, an ad that loads late no longer affects the loader, because
        // onLoadingFinish has already decided what happens.
        if (!isAppOpenShowed) {
            loadingManager.speedUpLoading();
        }
    }

    @Override
    public void onLoadingFinish() {
        isLoadingComplete = true;
        Log.d("AppOpenManager", "onLoadingFinish");
        isAppOpenShowed = true;
        if (getAppOpenManager().isAdAvailable()) {
            // Navigation now waits for the ad's dismiss or failed-to-show callback, and both of
            // them call startNextActivity.
            getAppOpenManager().showAdIfAvailable(DiaryPasswordSetterActivityDiary.this, DiaryPasswordSetterActivityDiary.this);
        } else {
            startNextActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A finished loader is not resumed when the screen comes back to the front.
        if (!isLoadingComplete) loadingManager.onResume();
    }
}
