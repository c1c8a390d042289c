/*
 * Lists the given social media entries in a vertical RecyclerView through DiarySocialMediaAdapter,
 * on top of BlurDialog's setup. A close button dismisses the dialog. The list is only read in
 * onCreate, so the entries must be supplied through the constructor before the dialog is first
 * shown.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.adapters.DiarySocialMediaAdapter;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BlurDialog {

    Activity mActivity;

    /**
     * Handed to the adapter together with the host activity when the view is created.
     */
    ArrayList<String> socialMedias;

    RecyclerView recyclerView;

    public ShareDialog(Activity a, int xmlResourceId, ArrayList<String> socialMedias) {
        super(a, xmlResourceId);
        mActivity = a;
        this.socialMedias = socialMedias;
    }

    public ShareDialog(Activity a, int xmlResourceId, float dimmedBackgroundAlpha, ArrayList<String> socialMedias) {
        super(a, xmlResourceId, dimmedBackgroundAlpha);
        mActivity = a;
        this.socialMedias = socialMedias;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_dialog_share);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        recyclerView = findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // Tells the RecyclerView that adapter changes do not alter its own size, letting it skip a
        // full layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new DiarySocialMediaAdapter(mActivity, socialMedias));

    }

    /**
     * Empty override, so this dialog contributes no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {}
}
