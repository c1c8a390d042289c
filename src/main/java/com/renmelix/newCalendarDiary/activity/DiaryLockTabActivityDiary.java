/*
 * Hosts the lock screen's tabbed pages. onCreate inflates the layout, styles the message label and
 * ties the tab strip to the swipe pager. It then requests a banner ad only if the resource flag
 * allows it, and attaches the ad view when it arrives. The public methods let callers turn swiping
 * on or off and replace the message text.
 */
package com.renmelix.newCalendarDiary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.renmelix.newCalendarDiary.DiaryAdsActivity;
import com.renmelix.newCalendarDiary.components.CustomViewPager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

public class DiaryLockTabActivityDiary extends DiaryAdsActivity {

    CustomViewPager viewPager;
    TabLayout tabLayout;

    TextView messageT;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_lock);

        // Initialize all views
        messageT = findViewById(R.id.messageT);
        messageT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        messageT.setTypeface(BaseConst.getInstance().getFont1Light());

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Passing true makes the tab strip refresh itself whenever the pager's adapter content
        // changes.
        tabLayout.setupWithViewPager(viewPager, true);

        initAds();
    }

    private void initAds() {
        // When the flag is false, no banner is requested, so onBannerLoaded has nothing to attach.
        if (getResources().getBoolean(R.bool.banner_diary_lock_enabled))
            initBanner();
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout adContainer = findViewById(R.id.adView);
        // The container is made visible only here, once an ad view exists to put in it.
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView);
    }

    void setupViewPager() {
    }

    // enable disable swapping of your tabs
    public void setPagingEnabled(boolean enabled) {
        // The check avoids a crash if this runs before onCreate has bound the pager.
        if (viewPager != null)
            viewPager.setPagingEnabled(enabled);

    }

    public void setMessage(String message) {
        // messageT is bound in onCreate and is not null-checked, so this must only be called after
        // onCreate.
        messageT.setText(message);
    }

    public void setError() {

    }

}
