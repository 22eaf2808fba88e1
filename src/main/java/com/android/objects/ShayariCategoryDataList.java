/*
 * A status code with the list of categories it carries.
 */
package com.android.objects;

import java.util.ArrayList;

// Answer of category/categoriesList
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}
