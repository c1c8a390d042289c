// Stand-in for the com.gallery photo grid library's ThumbPhotoAdapter: custom tiles, then photo thumbnails.
package com.gallery.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallery.model.Photo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid adapter whose positions list the custom drawable tiles first, then the photos. A photo tap
 * with max 0 calls itemClick; otherwise it toggles the uri in selected, or reports itemMaxReached
 * when the selection is full. The listener is the first context in the view's wrapper chain that
 * implements the interface. Thumbnails are decoded while binding, doubling the sample size until
 * the short side nears 256, so a 1024-pixel side gives a sample of 4.
 */
public class ThumbPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface IItemsListener {
        void itemClick(Object item);
        void itemSelected(Object item);
        void itemDeselected(Object item);
        void itemSingleClicked(Object item);
        void itemNumOverflow(Object item);
        void itemMaxReached(Object item);
        void allSelected();
        void allSelectedFromResources();
        void allSelectedFromGallery();
    }

    public interface ICustomComponentListener {
        void onCustomComponentClicked(int pos);
    }

    public final List<Object> custom = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final Set<Uri> selected = new HashSet<>();
    private final int max;

    /** max: how many photos may be selected; 0 makes a tap open the photo (itemClick) instead. */
    public ThumbPhotoAdapter(int max) {
        this.max = max;
    }

    @Override
    public int getItemCount() {
        return custom.size() + photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView v = new ImageView(parent.getContext()) {
            @Override
            protected void onMeasure(int w, int h) {
                super.onMeasure(w, w); // square tiles
            }
        };
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setPadding(2, 2, 2, 2);
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        ImageView v = (ImageView) h.itemView;
        Photo p = pos < custom.size() ? null : photos.get(pos - custom.size());
        if (p == null) v.setImageResource((Integer) custom.get(pos));
        else v.setImageBitmap(thumb(v.getContext(), p.getUri(), 256));
        if (p != null && selected.contains(p.getUri())) v.setColorFilter(0x802196F3);
        else v.clearColorFilter();
        v.setOnClickListener(x -> click(v.getContext(), h.getBindingAdapterPosition()));
    }

    private void click(Context c, int pos) {
        if (pos < 0) return;
        if (pos < custom.size()) {
            listener(c, ICustomComponentListener.class).onCustomComponentClicked(pos);
            return;
        }
        Photo p = photos.get(pos - custom.size());
        IItemsListener l = listener(c, IItemsListener.class);
        if (max <= 0) l.itemClick(p);
        else if (selected.remove(p.getUri())) l.itemDeselected(p);
        else if (selected.size() >= max) l.itemMaxReached(p);
        else {
            selected.add(p.getUri());
            l.itemSelected(p);
        }
        notifyItemChanged(pos);
    }

    /** The screen holding the grid is its listener: found through the view's context. */
    private static <T> T listener(Context c, Class<T> type) {
        while (!type.isInstance(c) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return type.isInstance(c) ? type.cast(c) : null;
    }

    /** Decodes the image at about size pixels on its short side; null when it can't be read. */
    private static Bitmap thumb(Context c, Uri uri, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        try {
            o.inJustDecodeBounds = true;
            try (InputStream in = c.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inJustDecodeBounds = false;
            for (o.inSampleSize = 1; Math.min(o.outWidth, o.outHeight) / 2 / o.inSampleSize >= size; ) o.inSampleSize *= 2;
            try (InputStream in = c.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
