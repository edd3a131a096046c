package fenronor.pd.service.api.common;

import fenronor.mobility.internal.BoundingBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon of lat/lon vertices.
 */
public class Polygon implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Point> vertices;

    private transient BoundingBox boundingBox;

    private Polygon(ArrayList<Point> vertices) {
        this.vertices = vertices;
    }

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Whether the point lies inside the polygon (even-odd rule, lat/lon taken as plane coordinates).
     */
    public boolean contains(Point point) {
        if (vertices.isEmpty() || !getBoundingBox().contains(point)) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            Point a = vertices.get(i);
            Point b = vertices.get(j);
            if ((a.getLat() > point.getLat()) != (b.getLat() > point.getLat())
                    && point.getLon() < (b.getLon() - a.getLon()) * (point.getLat() - a.getLat()) / (b.getLat() - a.getLat()) + a.getLon()) {
                inside = !inside;
            }
        }
        return inside;
    }

    private BoundingBox getBoundingBox() {
        if (boundingBox == null) {
            double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE;
            double maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
            for (Point vertex : vertices) {
                minLat = Math.min(minLat, vertex.getLat());
                minLon = Math.min(minLon, vertex.getLon());
                maxLat = Math.max(maxLat, vertex.getLat());
                maxLon = Math.max(maxLon, vertex.getLon());
            }
            BoundingBox box = new BoundingBox();
            box.min = new Point(minLat, minLon);
            box.max = new Point(maxLat, maxLon);
            boundingBox = box;
        }
        return boundingBox;
    }

    public static final class Builder {

        private final ArrayList<Point> vertices = new ArrayList<>();

        public Builder addVerticesArray(List<Point> points) {
            vertices.addAll(points);
            return this;
        }

        /**
         * Ends the ring on its first vertex.
         */
        public Builder close() {
            if (!vertices.isEmpty()) {
                Point first = vertices.get(0);
                Point last = vertices.get(vertices.size() - 1);
                if (first.getLat() != last.getLat() || first.getLon() != last.getLon()) {
                    vertices.add(first);
                }
            }
            return this;
        }

        public Polygon build() {
            return new Polygon(new ArrayList<>(vertices));
        }
    }
}
