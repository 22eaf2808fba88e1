/*
 * Holds text as package-private static byte arrays, each byte a character code with the shift from
 * the class comment applied, so code in this package must undo that shift before use. The arrays
 * fall into groups: a service address with endpoint paths, an image address with its path, request
 * parameter names and values, and spare texts. Nothing in the class reads or converts the arrays;
 * it only holds data for the rest of the package.
 */
package com.valratro.gaudesigns.api;

// Every character is stored shifted up by 4
public class EncodedStrings
{
    /**
     * Not final, so any class in this package may swap in a new array; the same holds for every
     * field down to fifthSpareText and for deviceIdParamName.
     */
    static byte[] serviceUrlStart = {108, 120, 120, 116, 62, 51, 51, 103, 115, 113, 113, 115, 114, 50, 118, 105, 112, 101, 120, 109,
            115, 114, 119, 108, 109, 116, 119, 117, 121, 115, 120, 105, 50, 103, 115, 50, 109, 114, 51, 101, 116, 109,
            51};
    static byte[] secondEndpointPath = {104, 105, 122, 109, 103, 105, 51, 112, 115, 107, 109, 114};
    static byte[] imageUrlStart = {108, 120, 120, 116, 62, 51, 51, 123, 123, 123, 50, 118, 105, 112, 101, 120, 109, 115, 114, 119,
            108, 109, 116, 119, 117, 121, 115, 120, 105, 50, 103, 115, 50, 109, 114, 51};
    /**
     * Its first seven bytes match those of secondEndpointPath and thirdEndpointPath, so all three
     * paths share a common prefix once converted.
     */
    static byte[] firstEndpointPath = {104, 105, 122, 109, 103, 105, 51, 107, 105, 120, 123, 101, 112, 112, 119};
    static byte[] imageUrlPath = {109, 113, 101, 107, 105};
    static byte[] thirdEndpointPath = {104, 105, 122, 109, 103, 105, 51, 103, 118, 101, 119, 108, 118, 105, 116, 115, 118, 120};
    static byte[] fourthEndpointPath = {103, 101, 120, 105, 107, 115, 118, 125, 51, 103, 101, 120, 105, 107, 115, 118, 109, 105, 119, 80,
            109, 119, 120};
    static byte[] fifthEndpointPath = {119, 120, 115, 118, 125, 51, 119, 120, 115, 118, 125, 80, 109, 119, 120, 86, 101, 114, 104, 115,
            113};
    static byte[] secondSpareText = {69, 121, 120, 108};
    static byte[] thirdSpareText = {87, 120, 101, 120, 109, 103};
    static byte[] fourthSpareText = {88, 115, 111, 105, 114};
    static byte[] firstSpareText = {84, 101, 103, 111, 101, 107, 105};
    static byte[] fifthSpareText = {72, 105, 122, 109, 103, 105};

    /**
     * From here on most fields are final, which fixes the reference but not the contents: writing
     * into an element still changes the text for every reader.
     */
    static final byte[] packageParamName = {103, 101, 120, 105, 107, 115, 118, 125, 99, 109, 104};
    static final byte[] fixedParamName = {120, 125, 116, 105};
    static final byte[] typeParamName = {112, 105, 114};
    static final byte[] categoryParamName = {119, 120, 101, 118, 120};
    static final byte[] originParamName = {120, 109, 113, 105};
    static final byte[] loadedImagesParamName = {114, 115, 120, 99, 109, 114, 99, 109, 104, 119};

    static final byte[] extraText = {111, 105, 125};
    static final byte[] fixedParamValue = {118, 101, 114, 104, 115, 113};
    static final byte[] originParamValue = {101, 112, 112};
    static final byte[] identityParamName = {116, 101, 118, 105, 114, 120, 99, 109, 104};
    static final byte[] appNumberParamName = {101, 116, 116, 99, 109, 104};
    static final byte[] appNameParamName = {101, 116, 116, 99, 114, 101, 113, 105};
    static final byte[] sixthSpareText = {104, 105, 122, 109, 103, 105, 99, 109, 104};

    /**
     * Shares its first seven bytes with sixthSpareText, deviceDetailsParamName and tokenParamName,
     * so these texts begin the same way.
     */
    static final byte[] seventhSpareText = {104, 105, 122, 109, 103, 105, 99, 114, 101, 113, 105};
    static final byte[] eighthSpareText = {119, 120, 101, 103, 111, 120, 118, 101, 103, 105};
    static final byte[] appVersionParamName = {101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] ninthSpareText = {115, 119};
    static final byte[] tenthSpareText = {119, 104, 111};
    static final byte[] storeParamName = {101, 116, 116, 99, 119, 120, 115, 118, 105};
    /**
     * Unlike its neighbours this field is not final, and its bytes match sixthSpareText element
     * for element, so two separate arrays hold the same text and replacing or editing one leaves
     * the other unchanged.
     */
    static byte[] deviceIdParamName = {104, 105, 122, 109, 103, 105, 99, 109, 104};
    static final byte[] osVersionParamName = {115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] deviceDetailsParamName = {104, 105, 122, 109, 103, 105, 99, 120, 125, 116, 105};
    static final byte[] notificationCountParamName = {114, 115, 120, 109, 106, 125, 99, 103, 115, 121, 114, 120};
    static final byte[] notificationOpenParamName = {114, 115, 120, 109, 106, 125, 99, 115, 116, 105, 114};
    static final byte[] tokenParamName = {104, 105, 122, 109, 103, 105, 99, 120, 115, 111, 105, 114};
}
