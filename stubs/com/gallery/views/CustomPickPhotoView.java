// Stand-in for the com.gallery photo grid library's CustomPickPhotoView: a grid of custom tiles and photos to pick.
package com.gallery.views;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;

import java.util.List;

public class CustomPickPhotoView extends RecyclerView {
    public enum TYPE { GALLERY_WITH_IMAGES, CUSTOM_IMAGES }

    public interface IProgressSetter {
        void startProgressBar();
        void stopProgressBar();
        void dataReady();
    }

    private TYPE type;
    private List<Uri> uris;
    private IProgressSetter progressSetter;
    private ThumbPhotoAdapter adapter;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * GALLERY_WITH_IMAGES shows the device's images, newest first; CUSTOM_IMAGES the given uris.
     * The settings after the pick limit (ad slots, spacing, animation) are not used here.
     */
    public void setup(TYPE type, List<Uri> uris, int unused, int columns, int pickMode, int max, Object... unusedSettings) {
        this.type = type;
        this.uris = uris;
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(adapter = new ThumbPhotoAdapter(pickMode == PickConfig.MODE_SINGLE_PICK ? Math.min(max, 1) : max));
        refreshAll();
    }

    /** Tiles shown before the photos (drawable ids); a tap goes to ICustomComponentListener. */
    public void insertCustomElements(List<?> elements) {
        adapter.custom.addAll(elements);
        adapter.notifyDataSetChanged();
    }

    public void select(Uri uri) {
        adapter.selected.add(uri);
        adapter.notifyDataSetChanged();
    }

    /** Reloads the photos, keeping the custom tiles and the selection. */
    public void refreshAll() {
        if (type == null) return;
        if (progressSetter != null) progressSetter.startProgressBar();
        adapter.photos.clear();
        if (type == TYPE.CUSTOM_IMAGES) {
            for (int i = 0; i < uris.size(); i++) adapter.photos.add(new Photo(uris.get(i), i));
        } else try (Cursor c = getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID}, null, null, Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext())
                adapter.photos.add(new Photo(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0)), c.getInt(0)));
        }
        adapter.notifyDataSetChanged();
        if (progressSetter != null) {
            progressSetter.stopProgressBar();
            progressSetter.dataReady();
        }
    }

    /** Loading is done at once in refreshAll, so there is nothing to stop. */
    public void stop() {
    }

    public boolean isGalleryAlbumEmpty() {
        return getNumberOfPhotos() == 0;
    }

    public int getNumberOfPhotos() {
        return adapter == null ? 0 : adapter.photos.size();
    }

    /** Native ad tiles are not placed in this stand-in's grid. */
    public void setNativeAds(List<?> nativeAds) {
    }

    public void refreshNativeAds(boolean loaded, String unused) {
    }
}
