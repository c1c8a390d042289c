/*
 * Shows the emoticon picker as rows of four emoticons and writes the chosen one into the current
 * diary. The constructor counts the drawables named emoticon_ followed by digits and resolves
 * emoticon_1 up to that count into resource ids, so list index i holds emoticon_(i+1). Each plain
 * entry in the data list is an Integer row number that bind maps to four consecutive indexes,
 * tagging each cell with its index. A tap turns the tag back into a drawable name, marks the diary
 * changed and closes the host activity's popup.
 */
package com.renmelix.newCalendarDiary.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ResourcesHelper;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.ArrayList;

public class DiaryEmoticonAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Resource ids in drawable-number order, zero-based: emoticon_1 sits at index 0.
     */
    private ArrayList<Integer> emoticonsList;
    private final static String EMOTICON_PREFIX = "emoticon_";

    public DiaryEmoticonAdapter(Activity context, ArrayList<Object> myDataset) {
        super(context, myDataset);

        this.context = context;

        // Ids are then resolved for emoticon_1 through emoticon_count in turn; a count of 0 leaves
        // the list empty and every cell blank.
        int count = ResourcesHelper.countDrawableWithDigits(EMOTICON_PREFIX);

        emoticonsList = new ArrayList<>();

        for (int i = 1; i <= count; i++) {
            emoticonsList.add(context.getResources().getIdentifier(EMOTICON_PREFIX + i, "drawable", context.getPackageName()));
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new EmoticonsItemHolder(inflater.inflate(R.layout.photo_x_4_list_item, parent, false));
    }

    @Override
    public void bind(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.bind(holder, position);

        EmoticonsItemHolder h = (EmoticonsItemHolder) holder;

        // Plain entries are boxed row numbers, unboxed by this cast; ad and empty entries never
        // reach bind.
        int item = (int) mData.get(position);

        // One listener serves all four cells and tells them apart only by the view tag set in the
        // branches below; its cast of context means this adapter must be hosted by
        // DiaryViewActivityDiary.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // emoticon drawable names are numbered from 1
                int index = ((int) v.getTag()) + 1;
                MySecretDiaryHelper.getInstance().getCurrentDiary().setEmoticon(EMOTICON_PREFIX + index);
                MySecretDiaryHelper.getInstance().setChanged(true);

                ((DiaryViewActivityDiary) context).emoticonPopupDialog.dismiss();
            }
        };

        // each row shows four emoticons
        int pos = item*4;
        // The last row may be partial. With 10 emoticons, row 2 covers indexes 8 to 11: cells 8
        // and 9 are filled and the other two get resource 0 and no click listener.
        if (pos < emoticonsList.size()) {
            h.photo1.setImageResource(emoticonsList.get(pos));
            h.photo1.setTag(pos);
            h.photo1.setOnClickListener(listener);
        } else {
            // Clearing both image and listener matters because holders are recycled: an empty cell
            // would otherwise keep the emoticon and tap action of a row it showed before.
            h.photo1.setImageResource(0);
            h.photo1.setOnClickListener(null);
        }

        pos = item*4 + 1;
        if (pos < emoticonsList.size()) {
            h.photo2.setImageResource(emoticonsList.get(pos));
            h.photo2.setTag(pos);
            h.photo2.setOnClickListener(listener);
        } else {
            h.photo2.setImageResource(0);
            h.photo2.setOnClickListener(null);
        }

        pos = item*4 + 2;
        if (pos < emoticonsList.size()) {
            h.photo3.setImageResource(emoticonsList.get(pos));
            h.photo3.setTag(pos);
            h.photo3.setOnClickListener(listener);
        } else {
            h.photo3.setImageResource(0);
            h.photo3.setOnClickListener(null);
        }

        pos = item*4 + 3;
        if (pos < emoticonsList.size()) {
            h.photo4.setImageResource(emoticonsList.get(pos));
            h.photo4.setTag(pos);
            h.photo4.setOnClickListener(listener);
        } else {
            h.photo4.setImageResource(0);
            h.photo4.setOnClickListener(null);
        }
    }

    public class EmoticonsItemHolder extends RecyclerView.ViewHolder {

        /**
         * Four cells per row, matching the item*4 to item*4+3 indexes used in bind.
         */
        ImageView photo1, photo2, photo3, photo4;

        public EmoticonsItemHolder(@NonNull View itemView) {
            super(itemView);

            photo1 = itemView.findViewById(R.id.photo1);
            photo2 = itemView.findViewById(R.id.photo2);
            photo3 = itemView.findViewById(R.id.photo3);
            photo4 = itemView.findViewById(R.id.photo4);

        }
    }
}
