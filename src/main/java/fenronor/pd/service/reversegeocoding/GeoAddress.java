/*
 * Holds a reverse-geocoded address: public address lines and place names, private admin, contact
 * and locale fields, and the coordinates they belong to. toString joins the first seven address
 * fields with a separator built at run time from a masked character sequence.
 */
package fenronor.pd.service.reversegeocoding;

import android.text.TextUtils;

import java.io.Serializable;

public class GeoAddress  implements Serializable{
    private static long cipherKey = -1322386905714158818L;
    /**
     * Static state shared by every instance; each toString call rewrites lastSeed and cursor.
     */
    private static int lastSeed = 0;

    private static int cursor = 1;


    public String line1, line2;
    public String locality, subLocality;
    public String countryName;
    public String premises;
    public String thoroughfare, subThoroughfare;

    private String adminArea, postalCode, phone, url, locale, featureName;
    private GeoLocation location;

    public GeoAddress(String line1, String line2, String locality, String subLocality, String adminArea, String postalCode, String countryName, String featureName, String premises,
                      String thoroughfare, String subThoroughfare, String phone, String url, String locale, GeoLocation location) {
        this.line1 = line1;
        this.line2 = line2;
        this.locality = locality;
        this.subLocality = subLocality;
        this.adminArea = adminArea;
        this.postalCode = postalCode;
        this.countryName = countryName;
        this.featureName = featureName;
        this.premises = premises;
        this.thoroughfare = thoroughfare;
        this.subThoroughfare = subThoroughfare;
        this.phone = phone;
        this.url = url;
        this.locale = locale;
        this.location = location;
    }

    /**
     * Leaves every field null.
     */
    public GeoAddress() {
        super();
    }


    @Override
    public String toString() {
        lastSeed = (cursor + 91) % 128;
        // decode the separator: first char is the mask, the rest is XOR-encoded
        char[] encoded = "".toCharArray();
        char mask = encoded[0];
        char[] separator = new char[encoded.length - 1];
        for (int i = 1; i < encoded.length; i++) {
            cursor = (lastSeed + 69) % 128;
            separator[i - 1] = (char) (encoded[i] ^ (i * mask) ^ cipherKey);
        }

        // Only line1 through countryName are joined, in that order. Premises, thoroughfare,
        // subThoroughfare, featureName, phone, url, locale and location never appear in the text.
        return TextUtils.join(new String(separator).intern(), new String[]{line1, line2, locality, subLocality, adminArea, postalCode, countryName});
    }
}
