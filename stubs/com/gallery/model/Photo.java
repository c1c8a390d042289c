// Stand-in for the com.gallery photo grid library's Photo: one image of the grid, its uri and id.
package com.gallery.model;

import android.net.Uri;

public class Photo {
    private final Uri uri;
    private final int id;

    public Photo(Uri uri, int id) {
        this.uri = uri;
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    /** The MediaStore id, or for given uris the index in their list. */
    public int getId() {
        return id;
    }
}
