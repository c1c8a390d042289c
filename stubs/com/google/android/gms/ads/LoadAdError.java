// Stand-in for the Google Mobile Ads SDK: a load failure; here always "no fill", as no ad server is reached.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
