/*
 * Shows an emoticon picker in a blurred dialog, with a close button and a styled title. onCreate
 * calls setData before it builds the adapter. setData counts the drawable resources whose names
 * carry the emoticon_ prefix and stores one row index per four emoticons. DiaryEmoticonAdapter
 * then receives that same list and shows the rows vertically through a LinearLayoutManager.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.adapters.DiaryEmoticonAdapter;
import com.renmelix.newCalendarDiary.helpers.ResourcesHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

import java.util.ArrayList;
import java.util.List;

public class DiaryEmoticonDialog extends BlurDialog {
    Activity mActivity;

    /**
     * Holds Integer row indices 0 to nRow-1. The list is passed to the adapter as the same
     * reference, so its contents are the rows the adapter shows.
     */
    ArrayList<Object> mObjectList = new ArrayList<>();
    RecyclerView mRecyclerView;
    DiaryEmoticonAdapter mRecyclerAdapter;

    public DiaryEmoticonDialog(Activity activity, int dialogLayoutResourceID) {
        super(activity, dialogLayoutResourceID);
        this.mActivity = activity;
    }
    public DiaryEmoticonDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha) {
        super(activity, dialogLayoutResourceID, dimmedBackgroundAlpha);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_emoticon);

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView txtSet = findViewById(R.id.txtSetEmoticon);
        txtSet.setTypeface(BaseConst.getInstance().getFont2Regular());
        txtSet.setTextColor(mActivity.getResources().getColor(R.color.calendarColorPurple));

        // Must run before the adapter is created, so the adapter starts with the full row list.
        setData();

        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerAdapter = new DiaryEmoticonAdapter(mActivity, mObjectList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    // one list row per four emoticons
    private void setData() {
        // Clearing first keeps a repeated call from adding a second set of row indices.
        if (mObjectList != null) mObjectList.clear();
        int nEmo = ResourcesHelper.countDrawableWithDigits("emoticon_");
        // Dividing by 4.0 keeps the fraction for ceil. For example, 10 emoticons give 2.5 and
        // round up to 3 rows, the last only half full. Integer division would give 2 and drop two
        // emoticons. A count of 0 gives no rows.
        int nRow = (int) Math.ceil(nEmo / 4.0);
        for (int i = 0 ; i < nRow ; i++) {
            // The row index is autoboxed to Integer, and the adapter gets only the index, not the
            // emoticons themselves.
            mObjectList.add(i);
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

}
