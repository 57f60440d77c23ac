/*
 * Orders GeoPoint objects for sorting by one of three rules, chosen by its fields. Distance from
 * origin wins whenever origin is set; otherwise sortByTime selects id order, and the default is
 * name, then longitude, then latitude. order multiplies each result, so -1 reverses the sort.
 */
package app.navigator;

import java.util.Comparator;

public class GeoPointComparator implements Comparator<GeoPoint> {
    public int order = 1;
    public boolean sortByTime = false;
    public double[] origin = null;

    @Override
    public int compare(GeoPoint sp1, GeoPoint sp2) {
        if (origin != null) {
            return (compareDistance(sp1, sp2) * order);
        }
        if (sortByTime) {
            // Orders by id, not by timestamp.
            return (int) ((sp1.id - sp2.id) * order);
        }
        int t = sp1.name.compareTo(sp2.name);
        if (t != 0) {
            return (t * order);
        }
        if (sp1.longitude < sp2.longitude) {
            return (1 * order) * -1;
        } else if (sp1.longitude > sp2.longitude) {
            return (1 * order);
        }

        if (sp1.latitude < sp2.latitude) {
            return (1 * order) * -1;
        } else if (sp1.latitude > sp2.latitude) {
            return (1 * order);
        }

        return 0;
    }

    public int compareDistance(GeoPoint sp1, GeoPoint sp2) {
        // Distance from origin in whole metres; a point 120 m away sorts before one 300 m away,
        // giving -180.
        return GeoPoint.distanceMeters(origin, new double[]{sp1.latitude, sp1.longitude}) - GeoPoint.distanceMeters(origin, new double[]{sp2.latitude, sp2.longitude});
    }

    public void setSortByTime(boolean b) {
        sortByTime = b;
    }

    public void setOrder(boolean b) {
        // true gives descending order by negating every comparison.
        order = b ? -1 : 1;
    }

    public void setOrigin(double[] points) {
        origin = points;
    }
}
