/*
 * Lists saved diary entries as rows with an emoticon, title and date, and opens the entry viewer
 * on tap. It extends BaseAdapter, so ad and empty entries in the same list are handled there and
 * only plain entries reach createViewHolder and bind here. The row layout is fixed once in the
 * constructor from a string resource.
 */
package com.renmelix.newCalendarDiary.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DiaryAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The same list object passed to the base as mData, so positions match between the two.
     */
    private ArrayList<Object> objectArrayList;
    private final int layoutID;

    public DiaryAdapter(Activity context, ArrayList<Object> objectArrayList){

        super(context, objectArrayList);

        this.context = context;
        this.objectArrayList = objectArrayList;

        // YES in any letter case selects the first layout; any other value selects the second.
        String isEmoticonOnRightSideOfCell = context.getString(R.string.isEmoticonOnRightSideOfCell);
        if(isEmoticonOnRightSideOfCell.equalsIgnoreCase("YES"))
            layoutID = R.layout.diary_list_item1;
        else
            layoutID = R.layout.diary_list_item2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new DiaryItemHolder(inflater.inflate(layoutID, parent, false));
    }

    @Override
    public void bind(@NonNull RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);

        DiaryItemHolder myholder = (DiaryItemHolder) holder;

        // Only plain entries get here, so the cast relies on every non-ad, non-empty entry being a
        // MySecretDiary.
        final MySecretDiary mySecretDiary = (MySecretDiary) objectArrayList.get(position);

        // The entry stores a drawable name; getIdentifier turns it into a resource id, returning 0
        // when no drawable has that name.
        int emoticonID = context.getResources().getIdentifier(mySecretDiary.getEmoticon(), "drawable", context.getPackageName());
        myholder.imgEmoticon.setImageResource(emoticonID);
        myholder.txtTitle.setText(mySecretDiary.getTitle());
        // Dates render year first, then month and day, joined by hyphens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        myholder.txtDate.setText(format.format(mySecretDiary.getDate()));
        myholder.txtTitle.setTypeface(BaseConst.getInstance().getFont2Regular());
        myholder.txtDate.setTypeface(BaseConst.getInstance().getFont1Light());
        myholder.txtTitle.setTextColor(context.getResources().getColor(R.color.search_title));
        myholder.txtDate.setTextColor(context.getResources().getColor(R.color.search_date));

        myholder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The Intent carries no extras; the tapped entry is handed over only through the
                // shared helper, which is set before the activity starts.
                MySecretDiaryHelper.getInstance().setCurrentDiary(mySecretDiary);
                SecretDiaryApplication.isBack = true;
                Intent intent = new Intent(context, DiaryViewActivityDiary.class);
                context.startActivity(intent);
            }
        });
    }

    private class DiaryItemHolder extends RecyclerView.ViewHolder {

        ConstraintLayout root;
        ImageView imgEmoticon;
        TextView txtTitle, txtDate;

        public DiaryItemHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            imgEmoticon = itemView.findViewById(R.id.imgEmoticon);
        }
    }
}
