// Stand-in for the Google Mobile Ads SDK: the result of initialize.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus { }
