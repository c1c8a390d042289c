/*
 * Base RecyclerView adapter that mixes native ad slots and empty spacer rows into a list of plain
 * items, choosing a row type from the runtime class of each entry in the data list. NativeAdItem
 * entries become NativeHolder rows that show a loading layout until ads arrive through
 * setNativeAds. EmptyItem entries become blank RelativeLayout rows, and every other entry is left
 * to subclasses through the createViewHolder and bind hooks. The ad list, loading flag and padding
 * are adapter state read when rows are created or bound, so changes reach visible rows only on
 * their next bind.
 */
package com.renmelix.newCalendarDiary.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.models.Padding;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.ArrayList;

public class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    ArrayList<Object> mData;
    private final int ITEM         = 0;
    private final int EMPTY        = 2;
    private final int AD           = 1;
    private final Padding nativePadding = new Padding();


    /**
     * Ads are reused across slots by taking index modulo this list's size; setNativeAds replaces
     * its contents, not the list reference.
     */
    ArrayList<NativeAd> nativeAds = new ArrayList<>();
    /**
     * When false and no ads are present, ad slots hide their loading placeholder instead of
     * showing it.
     */
    private boolean isNativeLoadingEnabled = true;

    /**
     * Copies the given ads into this adapter's own list and rebinds every row, so waiting ad slots
     * can pick them up.
     */
    public void setNativeAds(ArrayList<NativeAd> nativeAds) {
        this.nativeAds.clear();
        this.nativeAds.addAll(nativeAds);
        notifyDataSetChanged();
    }

    public void setIsNativeLoadingEnabled(boolean nativeLoadingEnabled) {
        isNativeLoadingEnabled = nativeLoadingEnabled;
    }

    BaseAdapter(Activity activity, ArrayList<Object> myDataset) {
        mActivity   = activity;
        mData       = myDataset;
    }

    /**
     * The entry's class decides the type: NativeAdItem gives AD, EmptyItem gives EMPTY, and
     * anything else falls through to getItem, which yields ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position) instanceof NativeAdItem) {
            return AD;
        } else if (mData.get(position) instanceof EmptyItem) {
            return EMPTY;
        }
        return getItem(position);
    }

    private int getItem(int position) {
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setNativePadding(int left, int right, int top, int bottom) {
        nativePadding.setLeft(left);
        nativePadding.setRight(right);
        nativePadding.setTop(top);
        nativePadding.setBottom(bottom);
    }

    /**
     * Hook for subclasses to build the holder for ITEM rows; the base version returns null, so an
     * adapter whose list holds plain items has to override it.
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) { return null; }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v;
        if (viewType == AD) {
            v = new NativeHolder(getNativeHolderLayout());
            ((NativeHolder) v).setPadding();
        } else if (viewType == EMPTY) {
            v = new EmptyHolder(new RelativeLayout(mActivity));
        } else {
            v = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }
        return v;
    }

    /**
     * Hook for subclasses to fill ITEM rows; onBindViewHolder never calls it for ad or empty rows.
     */
    public void bind(@NonNull RecyclerView.ViewHolder holder, int position) { }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == AD) {
            if (mData.get(position) instanceof NativeAdItem) {
                RelativeLayout holderView = (RelativeLayout) holder.itemView;
                // The placeholder is made visible on every bind because a recycled holder may have
                // had it hidden by an earlier bind.
                holderView.findViewById(R.id.cl_native_loading_holder).setVisibility(View.VISIBLE);

                NativeAdItem nativeAdItem = (NativeAdItem) mData.get(position);

                if (!nativeAds.isEmpty()) {
                    // Slots cycle through the loaded ads: with index 5 and two ads, 5 % 2 = 1
                    // picks the second ad.
                    int index = nativeAdItem.index % nativeAds.size();
                    NativeAd ad = nativeAds.get(index);
                    NativeHolder nativeHolder = (NativeHolder) holder;
                    nativeHolder.setNativeAd(ad);
                } else if(!isNativeLoadingEnabled) {
                    // Reached only when no ads are loaded and loading is turned off, so the slot
                    // collapses its placeholder.
                    holderView.findViewById(R.id.cl_native_loading_holder).setVisibility(View.GONE);
                }
            }
        } else if (getItemViewType(position) != EMPTY) {
            bind(holder, position);
        }
    }

    /**
     * Marker entry for an ad slot; index chooses which loaded ad it shows, wrapping by the number
     * of ads.
     */
    public static class NativeAdItem {
        public int index = 0;
    }

    /**
     * Marker entry that renders as an empty RelativeLayout and is never bound.
     */
    public static class EmptyItem { }

    public class NativeHolder extends RecyclerView.ViewHolder {

        private AdsHelper adsHelper = new AdsHelper();

        NativeHolder(View v) {
            super(v);
        }

        public void setNativeAd(NativeAd ad) {
            NativeAdView adView = adsHelper.populateNativeAdView(mActivity, ad);
            RelativeLayout holder = (RelativeLayout) this.itemView;
            // Clearing and re-adding a fresh loading layout keeps ad views from stacking when a
            // holder is rebound to another ad; the ad view is added last so it sits above the
            // placeholder.
            holder.removeAllViews();
            holder.addView(getNativeHolderLayout());
            setPadding();
            holder.addView(adView);
        }

        /**
         * Reads the adapter's current nativePadding, so padding set later applies only when this
         * runs again, at creation or in setNativeAd.
         */
        public void setPadding() {
            ((RelativeLayout) this.itemView).setPadding(nativePadding.getLeft(), nativePadding.getTop(), nativePadding.getRight(), nativePadding.getBottom());
        }
    }

    /**
     * Builds a new RelativeLayout and inflates the loading layout into it as a child; the bind
     * code finds the placeholder by id inside this tree.
     */
    private RelativeLayout getNativeHolderLayout() {
        RelativeLayout holder = new RelativeLayout(mActivity);
        mActivity.getLayoutInflater().inflate(R.layout.native_loading, holder);
        return holder;
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View v) {
            super(v);
        }
    }
}
