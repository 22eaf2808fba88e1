/*
 * A category's id and name, each kept as a string.
 */
package com.android.objects;

public class ShayariCategoryData {
    public String id;
    public String name;
}
