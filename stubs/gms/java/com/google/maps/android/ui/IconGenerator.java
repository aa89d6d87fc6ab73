// Stand-in for this project (whc.synnwang.com): stands for android-maps-utils' IconGenerator.
// Written from the app's calls only; the app sets a style but never renders an icon.
package com.google.maps.android.ui;

import android.content.Context;

public class IconGenerator {
    public static final int STYLE_RED = 1;
    public static final int STYLE_GREEN = 2;
    public static final int STYLE_PURPLE = 3;

    private int style;

    public IconGenerator(Context context) {
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
