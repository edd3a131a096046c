package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

public class GeoLocation implements Serializable {

    private double  latitude = -1000; //init with invalid value
    private double longitude = -1000; //init with invalid value

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
