/*
 * Calendar home screen that marks each day having a stored entry and opens the entry screen for a
 * tapped day or for today. A custom selection manager never reports a day as selected and turns
 * each tap into openDiary. openDiary sets the helper's current diary to the stored entry for that
 * day, or to a new one, before starting DiaryViewActivityDiary. addDays reloads entries from
 * storage and rebuilds the marked days whenever isBack is called. Ads fill a banner, a native slot
 * that swaps places with the logo, and an interstitial.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.OrientationHelper;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class MainActivityDiary extends BaseActivityDiary implements View.OnClickListener {

    int logoID;
    ImageView logoBg;
    CalendarView calendarView;
    ImageView imgLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only "1" and "2" select a layout, and each one pairs the layout with its own logo
        // drawable.
        switch (getString(R.string.homeScreenType)) {
            case "1":
                setContentView(R.layout.activity_calendar1);
                logoID = R.drawable.logo_icon_2;

                break;
            case "2":
                setContentView(R.layout.activity_calendar2);
                logoID = R.drawable.logo_icon;
                break;
        }

        // Ad counters start from zero each time the home screen is created.
        getAdsCounter().resetCounters();
        init();
        initAds();

    }

    private void initAds() {
        if (getResources().getBoolean(R.bool.banner_calendar_screen_enabled)) {
            initBanner();
        }

        if (getResources().getBoolean(R.bool.native_calendar_screen_enabled)) {
            initNative();
        } else {
            // With native ads disabled, the container is hidden and the logo shown straight away,
            // as after a failed load.
            onNativeNotLoaded();
        }

        initInterstitial(getString(R.string.interstitial_id));
    }

    private void init() {

        ImageView btnCalendar = findViewById(R.id.btnCalendar);
        ImageView btnSearchTitle = findViewById(R.id.btnSearchTitle);
        ImageView btnToday = findViewById(R.id.btnToday);
        ImageView btnSettings = findViewById(R.id.btnSettings);

        btnSearchTitle.setOnClickListener(this);
        btnToday.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        imgLogo = findViewById(R.id.imgLogo);
        logoBg = findViewById(R.id.logoBg);


        calendarView = findViewById(R.id.calendarView);

        calendarView.setCalendarOrientation(OrientationHelper.HORIZONTAL);
        calendarView.setSelectionType(3);
        calendarView.setCalendarBackgroundColor(Color.TRANSPARENT);
        calendarView.setWeekendDayTextColor(getResources().getColor(R.color.calendarColorPink));
        calendarView.setDayTextColor(getResources().getColor(R.color.calendarColorPink));
        calendarView.setWeekDayTitleTextColor(getResources().getColor(R.color.calendarColorPurple));
        calendarView.setMonthTextColor(getResources().getColor(R.color.calendarColorGray));
        calendarView.setCurrentDayTextColor(getResources().getColor(R.color.calendarColorYellow));

        calendarView.setCurrentDayIconRes(0);
        calendarView.setConnectedDayIconRes(R.drawable.rounded_rect);
        calendarView.setPreviousMonthIconRes(R.drawable.previous_month);
        calendarView.setNextMonthIconRes(R.drawable.next_month);

        // No day is ever drawn as selected, so a tap only opens that day's entry. clearSelections
        // has nothing to clear.
        calendarView.setSelectionManager(new BaseSelectionManager() {
            @Override
            public boolean isDaySelected(Day day) {
                return false;
            }

            @Override
            public void toggleDay(Day day) {
                openDiary(day.getCalendar().getTime());
            }

            @Override
            public void clearSelections() {

            }
        });


        // The calendar button gets no listener and is drawn at half opacity.
        btnCalendar.setAlpha(0.5f);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnSearchTitle:

                SecretDiaryApplication.isBack =true;
                startActivity(new Intent(MainActivityDiary.this, DiarySearchActivityDiary.class));
                break;

            case R.id.btnToday:
                openDiary(new Date());
                break;

            case R.id.btnSettings:
                SecretDiaryApplication.isBack =true;
                startActivity(new Intent(MainActivityDiary.this, DiarySettingsActivityDiary.class));
                break;

        }
    }

    @Override
    public void isBack() {
        super.isBack();
        addDays();

    }

    @Override
    public void onBackPressed() {
        // shouldLock is cleared so that leaving from the home screen does not set it.
        SecretDiaryApplication.isBack = true;
        SecretDiaryApplication.shouldLock = false;
        finish();
    }


    private void addDays(){
        // A TreeSet keeps the timestamps sorted and collapses entries with the same instant into
        // one.
        Set<Long> daysList = new TreeSet<>();
        // Entries are reloaded from storage each time, so saves and deletes made on other screens
        // are reflected.
        MySecretDiaryHelper.getInstance().load(MainActivityDiary.this);

        ArrayList<MySecretDiary> myDiaries = MySecretDiaryHelper.getInstance().getMyDiaries();
        for (int i = 0; i < myDiaries.size(); i++) {
            daysList.add(myDiaries.get(i).getDate().getTime());
        }

        ConnectedDays connectedDays = new ConnectedDays(daysList, getResources().getColor(R.color.calendarColorPink));

        // Clearing the previous list first makes days whose entries were deleted lose their mark
        // before update redraws.
        calendarView.getConnectedDaysManager().setConnectedDaysList(null);
        calendarView.addConnectedDays(connectedDays);
        calendarView.update();

    }

    private void openDiary(Date date) {

        // Joda's LocalDate drops the time of day, and toDate gives midnight in the default zone,
        // so every tap on one day builds the same date.
        LocalDate localDate = new LocalDate(date);
        MySecretDiary mySecretDiary = new MySecretDiary();

        mySecretDiary.setDate(localDate.toDate());

        ArrayList<MySecretDiary> myDiaries = MySecretDiaryHelper.getInstance().getMyDiaries();

        // The lookup relies on MySecretDiary's equals. A match reuses the stored entry; otherwise
        // a new entry with only the date is opened.
        if (myDiaries.contains(mySecretDiary)) {
            mySecretDiary = myDiaries.get(myDiaries.indexOf(mySecretDiary));
        }

        MySecretDiaryHelper.getInstance().setCurrentDiary(mySecretDiary);

        SecretDiaryApplication.isBack = true;
        startActivity(new Intent(MainActivityDiary.this, DiaryViewActivityDiary.class));
    }

    @Override
    public void onBannerLoaded(AdView adView) {

        RelativeLayout layout = findViewById(R.id.adView);
        layout.addView(adView);
    }

    public void onNativeLoaded(NativeAd nativeAd) {

        // The null checks allow for a layout that lacks the native container or the logo.
        RelativeLayout layout = findViewById(R.id.nativeContainer);

        if (imgLogo != null) {
            imgLogo.setVisibility(View.GONE);
        }

        if (layout != null) {
            layout.addView(getAdsHelper().populateNativeAdView(MainActivityDiary.this, nativeAd));
        }
    }

    @Override
    public void onAdLoaded(AdsHelper.AdType type) {
        super.onAdLoaded(type);

        if (type == AdsHelper.AdType.NATIVE) {
            NativeAd nativeAd = getAdsHelper().getNativeAd();
            if (nativeAd != null) {
                onNativeLoaded(nativeAd);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdsHelper.AdType type) {
        super.onAdFailedToLoad(type);

        if (type == AdsHelper.AdType.NATIVE ) {

            // After a native load failure, the logo comes back 200 ms later on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> onNativeNotLoaded(), 200);
        }
    }
    private void onNativeNotLoaded() {

        RelativeLayout layout = findViewById(R.id.nativeContainer);

        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        if (imgLogo != null) {
            imgLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
