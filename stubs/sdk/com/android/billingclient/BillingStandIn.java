// Stand-in for Google Play Billing: there is no store here, so nothing is ever bought. A purchase fails and
// changes nothing; only a test's own call to setPurchased marks a product as bought.
package com.android.billingclient;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingStandIn {

    public static final String SKU_PHOTO_IDEAS = "photo_ideas_unlock";

    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(Context context, String sku) {
        return purchased.contains(sku);
    }

    public static boolean purchase(Activity activity, String sku) {
        Log.d("BillingStandIn", "purchase of " + sku + " failed: no store");
        return false;
    }

    // Only tests call this.
    public static synchronized void setPurchased(String sku, boolean bought) {
        if (bought) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
