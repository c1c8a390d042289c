/*
 * Finds drawables by name by reflecting over the public fields of the generated R.drawable class,
 * one field per drawable. The plain variants match any name that starts with the prefix. The
 * WithDigits variants also need a digit right after the prefix, so prefix "bg" takes bg1 and bg12
 * but not bg_blue. Ids are resolved again by name through getIdentifier, which returns 0 when
 * nothing matches. Results follow getFields order, which reflection does not sort.
 */
package com.renmelix.newCalendarDiary.helpers;

import android.content.Context;

import com.renmelix.newCalendarDiary.secretdiary.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourcesHelper {

    public static int countDrawableWithDigits(String source) {
        int count = 0;
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(source) && Character.isDigit(f.getName().charAt(source.length()))) {
                count++;
            }
        }
        return count;
    }

    public static int countDrawable(String source) {
        int count = 0;
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(source)) {
                count++;
            }
        }
        return count;
    }

    public static ArrayList<Integer> getResourcesIdsForPrefix(String prefix, Context context) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(prefix)) {
                // Looks the id up by name instead of reading the field value, giving the id the
                // running app's resources hold for that name.
                result.add(context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName()));
            }
        }
        return result;
    }

    public static ArrayList<Integer> getResourcesIdsForPrefixWithDigits(String prefix, Context context) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(prefix)) {
                if (Character.isDigit(f.getName().charAt(prefix.length()))) {
                    result.add(context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName()));
                }
            }
        }
        return result;
    }

    /**
     * Same filter as countDrawable, but returning the names, so callers can turn them into ids
     * later with getRes.
     */
    public static ArrayList<String> getNamesForPrefix(String prefix) {
        ArrayList<String> result = new ArrayList<String>();
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(prefix)) {
                result.add(f.getName());
            }
        }
        return result;
    }

    public static ArrayList<String> getNamesForPrefixWithDigits(String prefix) {
        ArrayList<String> result = new ArrayList<String>();
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(prefix)) {
                if (Character.isDigit(f.getName().charAt(prefix.length()))) {
                    result.add(f.getName());
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when no drawable has this name; isExist relies on that.
     */
    public static int getRes(String drawableName, Context context) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static boolean isExist(String drawableName, Context context) {
        return 0 != context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

}
