// Stand-in for the Google UMP consent SDK: a consent error.
package com.google.android.ump;

public abstract class FormError {
    public abstract int getErrorCode();

    public abstract String getMessage();
}
