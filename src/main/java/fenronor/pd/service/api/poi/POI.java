package fenronor.pd.service.api.poi;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;

import java.io.Serializable;

/**
 * A point of interest from the POI server: its area, centre and tag/value kind. Equal by id.
 */
public class POI implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;
    private final String address;
    private final String country;
    private final String tag;
    private final String value;
    private final Polygon polygon;
    private final Point center;
    private final boolean active;
    private final int layerId;

    public POI(long id, String name, String address, String country, String tag, String value,
               Polygon polygon, Point center, boolean active, int layerId) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.country = country;
        this.tag = tag;
        this.value = value;
        this.polygon = polygon;
        this.center = center;
        this.active = active;
        this.layerId = layerId;
    }

    public long getId() {
        return id;
    }

    public boolean isEmptyPoi() {
        return false;
    }

    /** The kind of place, the value of the POI's tag. */
    public String getType() {
        return value;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof POI && ((POI) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return id + " " + name + " " + tag + "=" + value;
    }
}
