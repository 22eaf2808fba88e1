// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (-1 full width, -2 automatic height).
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
