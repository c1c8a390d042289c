// Stand-in for the com.gallery photo grid library's PickConfig: the pick modes.
package com.gallery;

public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
}
