package com.renmelix.newCalendarDiary.models;

import android.net.Uri;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;

/**
 * One diary a day. Kept as plain values (date in millis, photos as uri strings) so that Gson
 * stores and restores it exactly.
 */
public class MySecretDiary {

    private long date;
    private String title = "";
    private String text = "";
    private String emoticon = "emoticon_1";
    private ArrayList<String> images = new ArrayList<>();

    public Date getDate() {
        return new Date(date);
    }

    public void setDate(Date date) {
        this.date = date.getTime();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    /**
     * A new list on every call; changing it does not change the diary.
     */
    public ArrayList<Uri> getImages() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String image : images)
            uris.add(Uri.parse(image));
        return uris;
    }

    public void putImage(Uri uri) {
        images.add(uri.toString());
    }

    public void removeImage(int position) {
        images.remove(position);
    }

    // one diary a day: two diaries are equal when they fall on the same day
    @Override
    public boolean equals(Object o) {
        return o instanceof MySecretDiary && new LocalDate(date).equals(new LocalDate(((MySecretDiary) o).date));
    }

    @Override
    public int hashCode() {
        return new LocalDate(date).hashCode();
    }
}
