// Stand-in for Facebook Audience Network's AdError: why an ad did not load.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    /**
     * Only a message here; the library's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
