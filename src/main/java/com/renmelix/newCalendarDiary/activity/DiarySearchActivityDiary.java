/*
 * Filters saved diary entries by title text and a date range, and lists the results with room for
 * one native ad slot. onCreate loads the diaries, builds the list with an ad placeholder, and sets
 * the date range to the current month. searchDiaries filters a fresh copy of the stored diaries,
 * sorts them newest first, and rebuilds the adapter list through setData. setDate takes a picked
 * date, and pickingStartDate tells it which end of the range to change. mObjectList is the list
 * instance the adapter holds, so it is cleared and refilled in place, and the ad callbacks add or
 * remove the placeholder at index 3.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.adapters.BaseAdapter;
import com.renmelix.newCalendarDiary.adapters.DiaryAdapter;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.popup.BlurDialog;
import com.renmelix.newCalendarDiary.popup.DiaryCalendarDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

public class DiarySearchActivityDiary extends BaseActivityDiary implements View.OnClickListener, BlurDialog.IBlurDialogAction {

    /**
     * Pattern used to show the chosen dates in the two date fields.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd";
    DiaryAdapter mRecyclerAdapter;
    RecyclerView mRecyclerView;
    ConstraintLayout titleCL;
    /**
     * True when the start field opened the calendar dialog, false for the end field; setDate reads
     * it.
     */
    boolean pickingStartDate;
    Date startDate;
    Date endDate;
    DiaryCalendarDialog calendarPopupDialog;
    /**
     * A copy of the helper's list, so removing items here leaves the stored list untouched.
     */
    ArrayList<MySecretDiary> myFilteredDiaries;
    EditText txtStartDate;
    EditText txtEndDate;
    EditText txtTitle;
    /**
     * This exact instance is handed to DiaryAdapter. Reassigning the field would leave the adapter
     * showing a stale list, so it is only changed in place.
     */
    ArrayList<Object> mObjectList = new ArrayList<>();
    ArrayList<Integer> nativePositions = new ArrayList<>();
    /**
     * Index where the ad placeholder is inserted, and also the minimum list size for inserting it.
     */
    private static final int NATIVE_POSITION = 3;
    /**
     * While true, setData leaves out the ad placeholder.
     */
    private boolean isNativeFailedToLoad = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mRecyclerView = findViewById(R.id.recycler);
        titleCL = findViewById(R.id.titleCL);
        ImageView btnCalendar = findViewById(R.id.btnCalendar);
        ImageView btnSearch = findViewById(R.id.btnSearch);
        ImageView btnSettings = findViewById(R.id.btnSettings);
        ImageView btnSearchTitle = findViewById(R.id.btnSearchTitle);
        ImageView btnReset = findViewById(R.id.btnReset);
        txtStartDate = findViewById(R.id.startDate);
        txtEndDate = findViewById(R.id.endDate);
        txtTitle = findViewById(R.id.txtTitle);

        txtStartDate.setTypeface(BaseConst.getInstance().getFont1Light());
        txtEndDate.setTypeface(BaseConst.getInstance().getFont1Light());
        txtTitle.setTypeface(BaseConst.getInstance().getFont1Light());

        txtStartDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtEndDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));

        
        txtEndDate.setOnClickListener(this);
        txtStartDate.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnSearchTitle.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        // initialize the content list for the Adapter
        MySecretDiaryHelper.getInstance().load(this);
        // ArrayList.clone gives a separate list holding the same diary objects.
        myFilteredDiaries = (ArrayList<MySecretDiary>) MySecretDiaryHelper.getInstance().getMyDiaries().clone();
        mObjectList.addAll(myFilteredDiaries);

        // Create the Adapter
        mRecyclerAdapter = new DiaryAdapter(this, mObjectList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter already exists at this point, so the padding is applied now.
        setNativeAdPadding();
        // The placeholder goes in before it is known whether an ad loads. onNativeNotLoaded
        // removes it if native ads are disabled or fail to load.
        setNative(mObjectList);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // popup dialog
        calendarPopupDialog = new DiaryCalendarDialog(this, R.layout.popup_dialog_calendar, 0.30f);
        calendarPopupDialog.setOnBlurDialogDismissedEvent(this);

        // initialize dates with current month
        Calendar calendar = Calendar.getInstance();
        // Example: in April, startDate becomes 1 April and endDate 30 April, both at midnight. For
        // February, getActualMaximum gives 28 or 29 depending on the year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = cleanTimeFromDate(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = cleanTimeFromDate(calendar.getTime());

        // Any value other than "NO" (in any case) keeps the field shown. INVISIBLE still keeps its
        // space in the layout.
        if (getString(R.string.isTitleSearchFieldVisible).equalsIgnoreCase("NO")) {
            // Title search filed not visible (you don't want to filter by title)
            titleCL.setVisibility(View.INVISIBLE);
        }

        // btnSearch gets no click listener here; it is only dimmed.
        btnSearch.setAlpha(0.5f);

        displayDates();

        initAds();
    }

    private void initAds() {
        initInterstitial(getString(R.string.interstitial_id));
        if (getResources().getBoolean(R.bool.banner_diary_search_enabled))
            initBanner();
        // When native ads are turned off, this is handled like a load failure, so the placeholder
        // added in onCreate is removed at once.
        if (getResources().getBoolean(R.bool.native_search_diary_enabled)) {
            initNative();
        } else {
            isNativeFailedToLoad = true;
            onNativeNotLoaded();
        }
    }

    private void setData() {
        // The list is cleared in place so the adapter keeps the same instance.
        mObjectList.clear();
        nativePositions.clear();

        mObjectList.addAll(myFilteredDiaries);

        // The placeholder comes back after a new search only while the native ad has not failed.
        if (!isNativeFailedToLoad) {
            setNative(mObjectList);
        }
    }

    private void setNativeAdPadding() {
        if (mRecyclerAdapter != null) {
            // Pixel sizes come from the sdp dimension resources, which scale with screen size.
            int scrollAvoid = (int) getResources().getDimension(com.intuit.sdp.R.dimen._15sdp);
            int noScrollAvoid = (int) getResources().getDimension(com.intuit.sdp.R.dimen._10sdp);
            mRecyclerAdapter.setNativePadding(noScrollAvoid, noScrollAvoid, scrollAvoid, scrollAvoid);
        }
    }


    private void setNative(ArrayList<Object> arrayList) {
        // Example: with 3 diaries the placeholder is added at index 3, the end of the list. With 2
        // diaries nothing is added. With 5 it sits between the third and fourth diary.
        if (arrayList.size() >= NATIVE_POSITION) {
            BaseAdapter.NativeAdItem nativeAdItem = new BaseAdapter.NativeAdItem();
            nativeAdItem.index = NATIVE_POSITION;
            arrayList.add(NATIVE_POSITION, nativeAdItem);
        }
    }

    private void removeNativeFromList() {
        // Index 3 has to exist, so the size must be above 3. The item is removed only if it is the
        // placeholder, so a diary at that index is never removed here.
        if (mObjectList.size() > NATIVE_POSITION) {
            Object item = mObjectList.get(NATIVE_POSITION);
            if (item instanceof BaseAdapter.NativeAdItem) {
                mObjectList.remove(NATIVE_POSITION);
            }
        }
    }


    /* search diaries using title and/or dates */
    private void searchDiaries() {
        String title = txtTitle.getText().toString();
        myFilteredDiaries = (ArrayList<MySecretDiary>) MySecretDiaryHelper.getInstance().getMyDiaries().clone();

        // filter by title
        if (!title.isEmpty()) {
            // Matching is a case-insensitive substring check. After a removal, the later items
            // shift down one, and i-- checks the new item at the same index. Example: removing
            // index 1 of [a, b, c] moves c to index 1, and the next pass checks it.
            for (int i = 0; i < myFilteredDiaries.size(); i++) {
                // if diary title does not contain filter title, remove the diary
                if (!myFilteredDiaries.get(i).getTitle().toLowerCase().contains(title.toLowerCase())) {
                    myFilteredDiaries.remove(i);
                    i--;
                }
            }
        }

        // filter by startDate
        if (startDate != null) {
            // Only diaries strictly before the start are removed; a diary dated exactly on
            // startDate stays.
            for (int i = 0; i < myFilteredDiaries.size(); i++) {
                // if diary date is before startDate, remove the diary
                if (myFilteredDiaries.get(i).getDate().compareTo(startDate) < 0) {
                    myFilteredDiaries.remove(i);
                    i--;
                }
            }
        }

        // filter by endDate
        if (endDate != null) {
            // Only diaries strictly after endDate are removed; one dated exactly on it stays.
            for (int i = 0; i < myFilteredDiaries.size(); i++) {
                // if diary date is after endDate, remove the diary
                if (myFilteredDiaries.get(i).getDate().compareTo(endDate) > 0) {
                    myFilteredDiaries.remove(i);
                    i--;
                }
            }
        }

        // sort filtered diaries by date newest-first
        Collections.sort(myFilteredDiaries, new Comparator<MySecretDiary>() {
            @Override
            public int compare(MySecretDiary o1, MySecretDiary o2) {
                // Comparing o2 against o1 reverses the natural order, so later dates come first.
                return o2.getDate().compareTo(o1.getDate());
            }
        });

        // setData rebuilds the shared list, and then the whole adapter is refreshed.
        setData();
        mRecyclerAdapter.notifyDataSetChanged();
    }


    /* set date for start or end date */
    public void setDate(Date date) {
        // The time is removed so the range checks compare whole days.
        date = cleanTimeFromDate(date);
        if (pickingStartDate) {
            // A start equal to the end is also rejected. Example: with an end of 30 April, picking
            // 30 April as the start shows the error and leaves startDate unchanged.
            if (endDate != null && date.compareTo(endDate) >= 0) {
                // chosen startDate is the later date, display error message
                Toast.makeText(this, R.string.startDate_after_endDate_error, Toast.LENGTH_SHORT).show();
            } else {
                startDate = date;
            }
        } else {
            if (startDate != null && date.compareTo(startDate) <= 0) {
                // chosen endDate is the earlier date, display error message
                Toast.makeText(this, R.string.endDate_before_startDate_error, Toast.LENGTH_SHORT).show();
            } else {
                endDate = date;
            }
        }

        // Dates are shown and the search runs again even after a rejected pick, in which case the
        // range is unchanged.
        displayDates();
        searchDiaries();
    }


    /* display chosen start and end date in date format */
    private void displayDates() {
        if (startDate != null) {
            txtStartDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(startDate));
        }

        if (endDate != null) {
            txtEndDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(endDate));
        }

    }


    /* removes hours/minutes/secs from date */
    private Date cleanTimeFromDate(Date date) {
        // LocalDate uses the default time zone, so toDate returns midnight at the start of that
        // day.
        LocalDate localDate = new LocalDate(date);
        return localDate.toDate();
    }

    /* handle clicks on the buttons and date fields */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCalendar:
                SecretDiaryApplication.isBack = true;
                // If showInterstitialForAction returns false, the screen closes at once. If it
                // returns true, this branch does not finish the screen.
                if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnReset:
                // With both dates null and the title empty, every diary is shown. They stay in
                // stored order, because no sort runs on this path.
                startDate = null;
                endDate = null;
                txtStartDate.setText("");
                txtEndDate.setText("");
                txtTitle.setText("");
                myFilteredDiaries = (ArrayList<MySecretDiary>) MySecretDiaryHelper.getInstance().getMyDiaries().clone();

                setData();
                mRecyclerAdapter.notifyDataSetChanged();
                break;
            case R.id.btnSearchTitle:
                searchDiaries();
                break;
            case R.id.btnSettings:
                SecretDiaryApplication.isBack = true;
                startActivity(new Intent(this, DiarySettingsActivityDiary.class));
                break;
            case R.id.startDate:
                // The dialog is not reopened while it is showing, so pickingStartDate cannot
                // change in the middle of a pick.
                if (!calendarPopupDialog.isShowing()) {
                    pickingStartDate = true;
                    calendarPopupDialog.show();
                }
                break;
            case R.id.endDate:
                if (!calendarPopupDialog.isShowing()) {
                    pickingStartDate = false;
                    calendarPopupDialog.show();
                }
                break;
            default:
        }
    }

    @Override
    public void isBack() {
        super.isBack();
        // Reloads from storage and re-runs the search on return, so the list matches what was saved.
        MySecretDiaryHelper.getInstance().load(this);
        searchDiaries();
    }

    @Override
    public void onBlurDialogDismissed(BlurDialog blurDialog) {
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout adContainer = findViewById(R.id.adView);
        // This container's visibility is not changed here; it keeps whatever the layout sets.
        adContainer.addView(adView);
    }

    @Override
    public void onAdLoaded(AdsHelper.AdType adType) {
        super.onAdLoaded(adType);
        if (adType == AdsHelper.AdType.NATIVE) {
            // The flag is reset so later setData calls insert the placeholder again.
            isNativeFailedToLoad = false;
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.setIsNativeLoadingEnabled(true);
                setNativeAdPadding();

                ArrayList<NativeAd> nativeAds = new ArrayList<>();
                // The adapter is given a single native ad.
                nativeAds.add(getAdsHelper().getNativeAd());
                mRecyclerAdapter.setNativeAds(nativeAds);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdsHelper.AdType adType) {
        super.onAdFailedToLoad(adType);
        if (adType == AdsHelper.AdType.NATIVE) {
            isNativeFailedToLoad = true;

            // The removal is posted to the main looper with a 50 ms delay, so it runs on the UI
            // thread after this callback has returned.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                onNativeNotLoaded();
            }, 50);
        }
    }

    private void onNativeNotLoaded() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setIsNativeLoadingEnabled(false);
            // The placeholder is removed from the shared list and the whole adapter is refreshed.
            removeNativeFromList();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }
}
