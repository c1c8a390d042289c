/*
 * Keeps one lazily created instance that holds two system typefaces, and offers a static helper
 * that opens the privacy policy link in a browser. The typeface fields stay null until loadFonts
 * runs, so the getters return null if they are called before it.
 */
package com.renmelix.newCalendarDiary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import com.renmelix.newCalendarDiary.secretdiary.R;

/**
 * The app's two typefaces (system families) and the privacy policy link.
 */
public class BaseConst {

    private static BaseConst sInstance;

    private Typeface font1Light;
    private Typeface font2Regular;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static BaseConst getInstance() {
        if (sInstance == null)
            sInstance = new BaseConst();
        return sInstance;
    }

    /**
     * Both typefaces come from system font family names, so no font file or asset is read.
     */
    public void loadFonts(Context context) {
        font1Light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        font2Regular = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getFont1Light() {
        return font1Light;
    }

    public Typeface getFont2Regular() {
        return font2Regular;
    }

    /**
     * The link comes from a string resource and is opened with ACTION_VIEW. When no app can handle
     * it, startActivity throws ActivityNotFoundException and a short toast shows instead.
     */
    public static void onPrivacyPolicyClicked(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_browser_error, Toast.LENGTH_SHORT).show();
        }
    }
}
