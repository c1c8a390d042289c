// Stand-in for the Google Mobile Ads SDK: a load failure (code 3 is no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
