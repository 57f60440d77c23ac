/*
 * Holds a named, labelled coordinate and supplies static helpers that turn pairs of coordinates
 * into distances and bearings. The helpers also turn a bearing relative to the user's heading into
 * a spoken direction string or a queued tone. Distances and bearings come from
 * Location.distanceBetween. A bearing is first made relative with relativeBearing, then mapped to
 * one of the direction tables below. Which table is used depends on setting S_10140.
 */
package app.navigator;

import android.content.res.Resources;
import android.location.Location;

import java.io.Serializable;

import app.core2.AppContext;
import app.core2.ToneGenerator2;

import sk.rentario.corvus.R;

public class GeoPoint implements Serializable {

    public String name;
    public String label;
    public double latitude;
    public double longitude;
    public long timestamp;
    public long id;
    /**
     * FRONT_DIRECTIONS and COMPASS_DIRECTIONS have 8 entries, one per 45° sector, and
     * CLOCK_DIRECTIONS has 12, one per 30° sector. In each table index 0 means straight ahead.
     */
    public static final int[] FRONT_DIRECTIONS = new int[]{R.string.msg_directionfront, R.string.msg_directionfrontright, R.string.msg_directionright, R.string.msg_directionbehindright, R.string.msg_directionbehind, R.string.msg_directionbehindleft, R.string.msg_directionleft, R.string.msg_directionfrontleft};
    public static final int[] CLOCK_DIRECTIONS = new int[]{R.string.msg_directionon12, R.string.msg_directionon1, R.string.msg_directionon2, R.string.msg_directionon3, R.string.msg_directionon4, R.string.msg_directionon5, R.string.msg_directionon6, R.string.msg_directionon7, R.string.msg_directionon8, R.string.msg_directionon9, R.string.msg_directionon10, R.string.msg_directionon11};
    public static final int[] COMPASS_DIRECTIONS = new int[]{R.string.msg_direction_north, R.string.msg_direction_northeast, R.string.msg_direction_east, R.string.msg_direction_southeast, R.string.msg_direction_south, R.string.msg_direction_southwest, R.string.msg_direction_west, R.string.msg_direction_northwest};

    public GeoPoint(String name, String label, double latitude, double longitude, long timestamp, long id) {
        this.name = name;
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.id = id;
    }

    public int distanceTo(GeoPoint p) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, p.latitude, p.longitude, results);
        float distance = results[0];
        // Fractional metres are dropped by the cast, so 12.9 m becomes 12.
        return (int) distance;
    }

    public static int distanceMeters(double[] sp, double[] ep) {
        float[] results = new float[1];
        Location.distanceBetween(sp[0], sp[1], ep[0], ep[1], results);
        return (int) results[0];
    }


    public static double bearingBetween(double[] sp, double[] ep) {
        float[] results = new float[2];
        Location.distanceBetween(sp[0], sp[1], ep[0], ep[1], results);
        // distanceBetween gives the initial bearing in the range -180 to 180; negative values are
        // shifted into 0 to 360, so -90 becomes 270.
        if (results[1] >= 0) {
            return results[1];
        }
        return 360.0f + results[1];
    }


    public static double relativeBearing(double bearing, double azimuth) {
        // Gives azimuth minus bearing, wrapped into 0 to 360. For example, bearing 90 and azimuth
        // 30 give (30 + 270) % 360 = 300.
        return (azimuth + (360.0 - bearing)) % 360.0;
    }

    public static int frontDirectionRes(double relativeBearing) {
        int i = (int) (relativeBearing / 45.0);
        // Rounds to the nearest sector. For 30°, 30/45 gives 0, and the remainder 30 > 22.5 bumps
        // it to 1 (front right). For 350°, the index reaches 8 and wraps to 0 (front).
        if (relativeBearing % 45.0 > 22.5) {
            i++;
        }
        if (i > 7) {
            i = 0;
        }
        return FRONT_DIRECTIONS[i];
    }

    public static int clockDirectionRes(double relativeBearing) {
        int i = (int) (relativeBearing / 30.0);
        // For 350°, 350/30 gives 11, and the remainder 20 > 15 bumps it to 12, which wraps to the
        // 12 o'clock entry.
        if (relativeBearing % 30.0 > 15.0) {
            i++;
        }
        if (i > 11) {
            i = 0;
        }
        return CLOCK_DIRECTIONS[i];
    }

    public static int compassDirectionRes(double relativeBearing) {
        int i = (int) (relativeBearing / 45.0);
        if (relativeBearing % 45.0 > 22.5) {
            i++;
        }
        if (i > 7) {
            i = 0;
        }
        return COMPASS_DIRECTIONS[i];
    }

    public static void drawCompassArrow(double relativeBearing, ToneGenerator2 tg) {
        int tt = 10000 / 6;
        int f = 440;
        int time = 0;
        // Bearings in the front half use 880 Hz and bearings in the back half use 440 Hz. The last
        // two queueTone values always add up to six units of tt (1666). For 0°: 0+90 gives time 3
        // and value 3. For 120°: (120-90)/30 gives 1 and time 5.
        if (relativeBearing >= 270.0 || relativeBearing <= 90.0) {
            f = 880;
            relativeBearing += 90.0;
            if (relativeBearing >= 360.0) {
                relativeBearing -= 360.0;
            }
            time = (int) relativeBearing / 30;
            relativeBearing = 6 - time;
        } else {
            relativeBearing -= 90.0;
            relativeBearing = (int) relativeBearing / 30;
            time = 6 - (int) relativeBearing;
        }
        tg.queueTone(f, 300, (int) relativeBearing * tt, (int) time * tt);
    }

    public static String directionText(double relativeBearing) {
        AppContext host = AppContext.instance;
        Resources r = host.context.getResources();
        // The setting picks the wording: 0 gives degrees right or left, 1 gives the eight
        // front-relative directions, and any other value gives clock positions.
        int directionVoice = host.settings.getInt("S_10140", 1);
        switch (directionVoice) {
            case 0:
                if (relativeBearing <= 180) {
                    return (int) relativeBearing + " " + r.getString(R.string.msg_directionright);
                } else {
                    return (int) (180.0 - (relativeBearing - 180.0)) + "\ufffd" + " " + r.getString(R.string.msg_directionleft);
                }
            case 1:
                return r.getString(frontDirectionRes(relativeBearing));
            default:
                return r.getString(clockDirectionRes(relativeBearing));
        }
    }


}
