/*
 * Binds each photo uri to a full-screen ImageView page built in code. Each bind opens the uri
 * three times through the activity's ContentResolver: once for the size, once to decode it scaled
 * down, and once for its EXIF data. The decoded bitmap then goes to ExifUtil to be turned. The
 * list passed in is held by reference, so the pager sees changes to it only after the caller
 * notifies the adapter.
 */
package com.renmelix.newCalendarDiary.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.helpers.ExifUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pages of the photo pager: one full-size page per photo, turned by its EXIF orientation.
 */
public class DiaryPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mActivity;
    private final ArrayList<Uri> photos;

    public DiaryPhotosAdapter(Activity activity, ArrayList<Uri> photos) {
        this.mActivity = activity;
        this.photos = photos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView page = new ImageView(mActivity);
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new RecyclerView.ViewHolder(page) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView page = (ImageView) holder.itemView;
        // Clearing first stops a recycled page from showing the previous photo while this one
        // loads, or if it fails.
        page.setImageBitmap(null);
        ContentResolver resolver = mActivity.getContentResolver();
        Uri uri = photos.get(position);
        try {
            // Decoded at most about screen size, so large camera photos fit in memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int screen = Math.max(mActivity.getResources().getDisplayMetrics().widthPixels, mActivity.getResources().getDisplayMetrics().heightPixels);
            int sample = 1;
            // Doubles the sample while the halved longer side still reaches the screen size. For a
            // 4000px photo on a 1920px screen, 4000/2 = 2000 >= 1920 gives 2, then 4000/4 = 1000
            // stops, so the photo decodes at 2000px.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen)
                sample *= 2;
            // A fresh Options is needed: the old one still has inJustDecodeBounds set, and reusing
            // it would decode no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // Each earlier stream is already closed, so EXIF needs its own. rotateBitmap may
            // return a new bitmap and recycle the decoded one, or return null, which leaves the
            // page empty.
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = ExifUtil.rotateBitmap(new ExifInterface(in), bitmap);
            }
            page.setImageBitmap(bitmap);
        } catch (Exception e) {
            // a photo that can't be read leaves its page empty
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
