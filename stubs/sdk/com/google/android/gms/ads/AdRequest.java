// Stand-in for Google Mobile Ads' AdRequest: the request a load is made with (test devices change nothing here).
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored, unlike the real builder, which marks that device to get
            // test ads.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
