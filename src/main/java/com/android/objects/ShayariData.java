/*
 * One entry, which carries only its title text.
 */
package com.android.objects;

public class ShayariData {
    public String title;
}
