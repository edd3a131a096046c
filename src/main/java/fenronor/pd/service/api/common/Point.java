package fenronor.pd.service.api.common;

import java.io.Serializable;

/**
 * A latitude/longitude pair in degrees; -1000 marks an unset point.
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    public double Lat = -1000;

    public double Long = -1000;

    public Point() {
    }

    public Point(double lat, double lon) {
        this.Lat = lat;
        this.Long = lon;
    }

    public double getLat() {
        return Lat;
    }

    public double getLon() {
        return Long;
    }
}
