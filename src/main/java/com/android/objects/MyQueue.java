package com.android.objects;

// A picture waiting to be downloaded, then set as wallpaper or shared
public class MyQueue {
    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
