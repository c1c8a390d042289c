/*
 * Keeps the diary list in memory and persists it as one JSON array under the preference key
 * "MyDiaries". load replaces the list from storage, and each delete, deleteAll or add rewrites the
 * whole array. load should therefore come first: changing the list before it saves a list without
 * the stored diaries. Separately, it tracks the diary being edited and a sticky changed flag for
 * it.
 */
package com.renmelix.newCalendarDiary.helpers;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MySecretDiaryHelper {

    private ArrayList<MySecretDiary> myDiaries = new ArrayList<>();

    Gson gson;
    String json;

    public MySecretDiaryHelper() {
    }

    private static MySecretDiaryHelper sInstance;

    public static MySecretDiaryHelper getInstance() {
        if (sInstance == null)
            sInstance = new MySecretDiaryHelper();

        return sInstance;
    }


    private MySecretDiary currentDiary;

    private boolean changed = false;

    public ArrayList<MySecretDiary> load(Context context) {
        gson = new Gson();
        json = PreferencesManager.getInstance(context).getStringValue("MyDiaries", "");
        // With nothing stored the list starts empty. Otherwise Gson rebuilds it through the
        // TypeToken, whose generic type makes the elements MySecretDiary objects.
        if (json.isEmpty()) {
            myDiaries = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<MySecretDiary>>() {
            }.getType();
            myDiaries = gson.fromJson(json, type);
        }
        return myDiaries;
    }

    private void save(Context context) {
        gson = new Gson();
        json = gson.toJson(myDiaries);
        PreferencesManager.getInstance(context).setStringValue("MyDiaries", json);
    }

    public void delete(MySecretDiary mySecretDiary, Context mContext) {
        myDiaries.remove(mySecretDiary);
        save(mContext);
    }

    public void deleteAll(Context mContext) {
        myDiaries.clear();
        save(mContext);
    }

    public void add(MySecretDiary mySecretDiary, Context mContext) {

        // The first entry equal to it (by MySecretDiary's equals) is taken out, so re-adding an
        // existing diary moves it to the end instead of storing a second copy.
        if (myDiaries.contains(mySecretDiary)) {
            myDiaries.remove(mySecretDiary);
        }

        myDiaries.add(mySecretDiary);
        save(mContext);
    }

    public boolean checkPhotos(Context mContext) {
        boolean photosErrors = false;
        // Requires a current diary. Each image Uri that no longer resolves is removed from it, and
        // nothing is saved here.
        ArrayList<Uri> images = currentDiary.getImages();
        int index = 0;
        // The index advances only past kept images. With [a, b, c] and b missing, index 1 drops b,
        // stays at 1 and then checks c.
        while (index < images.size()) {
            if (!HelperManager.INSTANCE.isUriExist(mContext, images.get(index))) {
                currentDiary.removeImage(index);
                images.remove(index);
                photosErrors = true;
                // the next image has moved to the same index
                continue;
            }
            index++;
        }
        return photosErrors;
    }

    public ArrayList<MySecretDiary> getMyDiaries() {
        return myDiaries;
    }

    public MySecretDiary getCurrentDiary() {
        return currentDiary;
    }

    public void setCurrentDiary(MySecretDiary currentDiary) {
        this.currentDiary = currentDiary;
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        // Sticky: once true it stays true. setChanged(true) followed by setChanged(false) still
        // reports a change until setCurrentDiary resets it.
        this.changed = this.changed || changed;
    }
}
