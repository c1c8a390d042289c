// Stand-in for the Google UMP consent SDK: a consent request.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
