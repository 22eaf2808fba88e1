/*
 * Plain fields for a status code, a total count and image entries.
 */
package com.android.objects;

import java.util.ArrayList;

// Answer of device/getwalls
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
