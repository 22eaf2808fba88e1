/*
 * A status code with the list of entries it carries.
 */
package com.android.objects;

import java.util.ArrayList;

// Answer of story/storyListRandom
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}
