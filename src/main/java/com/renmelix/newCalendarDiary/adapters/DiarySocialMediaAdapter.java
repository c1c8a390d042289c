/*
 * Lists share targets, each a package name or a special key, as tappable icon and label rows and
 * reports the tapped one to the share screen. onCreateViewHolder picks one of four row layouts
 * from the shareScreenType string resource and also sets the typeface and text colour fields that
 * onBindViewHolder applies to every row. A tap passes the row's key, kept in the root view's tag,
 * to DiaryShareActivityDiary.onSocialMediaShareClick, so the adapter must be hosted by that
 * activity.
 */
package com.renmelix.newCalendarDiary.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiaryShareActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

import java.util.ArrayList;

public class DiarySocialMediaAdapter extends RecyclerView.Adapter<DiarySocialMediaAdapter.ViewHolder> {

    private LayoutInflater      mInflater;
    private Activity            mActivity;
    private ArrayList<String>   mArrayList;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, so binding depends on a holder
     * having been created first, which RecyclerView always does.
     */
    private Typeface typeface;
    private int color;


    public DiarySocialMediaAdapter(Activity activity, ArrayList<String> list) {

        mActivity   = activity;
        mArrayList  = list;
        mInflater   = LayoutInflater.from(mActivity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        int layoutID;
        // Values 1 and 2 use the light font in white; 3 and 4 use the regular font in pink.
        String shareScreenType = mActivity.getString(R.string.shareScreenType);

        switch (shareScreenType) {

            case "1":
                layoutID = R.layout.share_list_item1;
                view = mInflater.inflate(layoutID, parent, false);

                // Style 1 sizes each row from the list's height: with a 200 px tall list, rows
                // come out 180 px wide and 200 px tall.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.width = (int)(parent.getHeight() * 0.9);
                layoutParams.height = parent.getHeight();
                view.setLayoutParams(layoutParams);
                typeface = BaseConst.getInstance().getFont1Light();
                color = mActivity.getResources().getColor(R.color.calendarColorWhite);
                break;

            case "2":
                layoutID = R.layout.share_list_item2;
                view = mInflater.inflate(layoutID, parent, false);
                typeface = BaseConst.getInstance().getFont1Light();
                color = mActivity.getResources().getColor(R.color.calendarColorWhite);
                break;

            case "3":
                layoutID = R.layout.share_list_item3;
                view = mInflater.inflate(layoutID, parent, false);
                typeface = BaseConst.getInstance().getFont2Regular();
                color = mActivity.getResources().getColor(R.color.calendarColorPink);
                break;

            case "4":
                layoutID = R.layout.share_list_item4;
                view = mInflater.inflate(layoutID, parent, false);
                typeface = BaseConst.getInstance().getFont2Regular();
                color = mActivity.getResources().getColor(R.color.calendarColorPink);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Known keys map to a fixed label and icon; system_share and Gallery are special keys, and
        // the rest are Android package names of the target apps.
        String packageName = mArrayList.get(position);

        switch (packageName) {

            case "system_share":
                holder.text.setText(mActivity.getString(R.string.system_share));
                holder.icon.setImageResource(R.drawable.share_system);
                break;

            case "com.facebook.katana":
                holder.text.setText(mActivity.getString(R.string.facebook));
                holder.icon.setImageResource(R.drawable.share_facebook);
                break;

            case "com.twitter.android":
                holder.text.setText(mActivity.getString(R.string.twitter));
                holder.icon.setImageResource(R.drawable.share_twitter);
                break;

            case "com.facebook.orca":
                holder.text.setText(mActivity.getString(R.string.messenger));
                holder.icon.setImageResource(R.drawable.share_messenger);
                break;

            case "com.whatsapp":
                holder.text.setText(mActivity.getString(R.string.whatsapp));
                holder.icon.setImageResource(R.drawable.share_whatsapp);
                break;

            case "com.instagram.android":
                holder.text.setText(mActivity.getString(R.string.instagram));
                holder.icon.setImageResource(R.drawable.share_instagram);
                break;

            case "com.viber.voip":
                holder.text.setText(mActivity.getString(R.string.viber));
                holder.icon.setImageResource(R.drawable.share_viber);
                break;

            case "com.skype.raider":
                holder.text.setText(mActivity.getString(R.string.skype));
                holder.icon.setImageResource(R.drawable.share_skype);
                break;

            case "Gallery":
                holder.text.setText(mActivity.getString(R.string.gallery));
                holder.icon.setImageResource(R.drawable.share_gallery);
                break;

            // An unknown key leaves the label and icon as they were; typeface, colour, tag and
            // click listener are still set below.
            default:
                break;
        }

        holder.text.setTypeface(typeface);
        holder.text.setTextColor(color);
        // The tag carries the key to the click listener, so a reused holder always reports the key
        // of the row it currently shows.
        holder.root.setTag(packageName);
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((DiaryShareActivityDiary) mActivity).onSocialMediaShareClick((String) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up by id in whichever of the four layouts was inflated, so each layout has to
         * define root, icon and text.
         */
        ConstraintLayout root;
        ImageView   icon;
        TextView    text;

        ViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
}
