/*
 * Shows the current diary's images in a horizontal pager, starting at the index passed as
 * "photo_num" (0 when the intent has no extras), and lets the user close the viewer or delete the
 * image on screen. The page listener keeps position in step with swipes. Delete removes that image
 * from the current diary, marks the diary helper as changed and finishes.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.adapters.DiaryPhotosAdapter;
import com.renmelix.newCalendarDiary.components.CustomScrollListener;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.secretdiary.R;

public class PhotoViewActivityDiary extends BaseActivityDiary implements View.OnClickListener {

    /**
     * Index into the current diary's image list. It is set from the intent, updated by page
     * changes and read by delete.
     */
    int position;
    RecyclerViewPager photoPager;
    ImageView btnClose;
    ImageView btnDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        btnClose = findViewById(R.id.btnClose);
        btnDelete = findViewById(R.id.btnDelete);

        btnClose.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            position = intent.getExtras().getInt("photo_num");
        } else {
            position = 0;
        }
        photoPager = findViewById(R.id.recyclerViewPager);
        photoPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoPager.setPadding(0, 0, 0, 0);
        photoPager.setAdapter(new DiaryPhotosAdapter(PhotoViewActivityDiary.this, MySecretDiaryHelper.getInstance().getCurrentDiary().getImages()));
        photoPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Tracking the new page makes delete remove the visible image rather than the one
                // first opened.
                position = newPosition;
            }
        });
        photoPager.addOnScrollListener(new CustomScrollListener());
        // Called after the adapter is set, so the pager jumps straight to the requested image
        // without animating.
        photoPager.scrollToPosition(position);
        initAds();
    }

    private void initAds() {
        if(getResources().getBoolean(R.bool.banner_photo_view_enabled))
            initBanner();
        initInterstitial(getString(R.string.interstitial_id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                SecretDiaryApplication.isBack = true;
                finish();
                break;
            case R.id.btnDelete:
                // The pager position is used directly as the list index, which matches the list
                // handed to the adapter.
                MySecretDiaryHelper.getInstance().getCurrentDiary().removeImage(position);
                MySecretDiaryHelper.getInstance().setChanged(true);
                SecretDiaryApplication.isBack = true;
                finish();
                break;
        }
    }

    @Override
    public void isBack() {
        super.isBack();
        // When checkPhotos returns true, the user sees an error toast and the pager redraws from
        // the image list.
        if (MySecretDiaryHelper.getInstance().checkPhotos(this)) {
            Toast.makeText(this, R.string.photo_deleted_error, Toast.LENGTH_SHORT).show();
            photoPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        // If an interstitial is shown for BACK the activity stays open, otherwise it finishes now.
        if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }
}
