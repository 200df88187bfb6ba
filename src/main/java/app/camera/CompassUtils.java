/*
 * Maps a heading in degrees to one of eight compass labels, such as 90 to E and 350 to N.
 */
package app.camera;

public abstract class CompassUtils {
    public static String directionName(int i) {
        return (i >= 339 || i <= 22) ? "N" : (i <= 22 || i > 68) ? (i <= 68 || i > 113) ? (i <= 113 || i > 158) ? (i <= 158 || i > 203) ? (i <= 203 || i > 248) ? (i <= 248 || i > 293) ? (i <= 293 || i > 338) ? "" : "NW" : "W" : "SW" : "S" : "SE" : "E" : "NE";
    }
}
