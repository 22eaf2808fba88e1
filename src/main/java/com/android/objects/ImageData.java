/*
 * One image's id, name, hash, width and height, all kept as strings.
 */
package com.android.objects;

public class ImageData {
    public String id;
    public String name;
    public String hash;
    public String width;
    public String height;
}
