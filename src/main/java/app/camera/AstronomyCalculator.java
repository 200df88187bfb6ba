package app.camera;

/**
 * Sun and moon azimuth and rise / transit / set times for a date and time (UTC) and a place (longitude, east
 * positive, and latitude, both in radians), from low-precision series for the two bodies' positions.
 * Times are Julian days (UTC) of the events nearest the given time; azimuths are radians from north through east.
 */
public class AstronomyCalculator {

    public static class Ephemeris {
        public double azimuth;
        public double rise;
        public double transit;
        public double set;
    }

    /**
     * Julian day of the J2000.0 epoch; the series below count days n from it.
     */
    private static final double J2000 = 2451545.0;
    private static final double DEG = Math.PI / 180.0;

    public final Ephemeris sun = new Ephemeris();
    public final Ephemeris moon = new Ephemeris();

    private final double julianDay;
    private final double longitude;
    private final double latitude;

    public AstronomyCalculator(int year, int month, int day, int hour, int minute, int second,
                               double longitude, double latitude) {
        // Time of day as a fraction of a day, e.g. 12:30:00 gives (12 + 30/60) / 24 = 0.520833.
        this.julianDay = julianDay(year, month, day) + (hour + (minute + second / 60.0) / 60.0) / 24.0;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void calculate() {
        // The sun's upper limb with refraction; the moon's centre with its parallax, refraction and semidiameter.
        compute(sun, true, -0.833 * DEG, 1.0);
        // The moon comes back to the meridian about every 1.035 days (24 h 50 min), so its events
        // step on that scale.
        compute(moon, false, 0.125 * DEG, 1.035);
    }

    /** {year, month, day, hour, minute, second} in UTC of a Julian day. */
    public static int[] toIntArray(double julianDay) {
        // Julian days start at noon, so the half day moves the split to midnight; rounding to
        // whole seconds first lets 23:59:59.6 carry into the next day instead of showing 60
        // seconds.
        long total = Math.round((julianDay + 0.5) * 86400.0);
        long z = Math.floorDiv(total, 86400L);
        long seconds = total - z * 86400L;
        long a = z;
        // Day numbers from 2299161 on are Gregorian-calendar dates; earlier ones are read in the
        // Julian calendar.
        if (z >= 2299161L) {
            long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - alpha / 4;
        }
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);
        int day = (int) (b - d - (long) Math.floor(30.6001 * e));
        // e of 14 or 15 is January or February, counted as months 13 and 14 of the year before,
        // hence the year adjustment below.
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day, (int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60)};
    }

    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        // Gregorian correction, applied to every date; e.g. 1999: a = 19, b = 2 - 19 + 4 = -13.
        int b = 2 - a + a / 4;
        // E.g. 2000-01-01 (year 1999, month 13): 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5,
        // midnight, half a day before J2000.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private void compute(Ephemeris body, boolean isSun, double horizon, double dayLength) {
        double[] position = position(isSun, julianDay);
        double hourAngle = hourAngle(julianDay, position[0]);
        // atan2 gives the azimuth from south, westward; adding pi measures it from north through
        // east, in 0 to 2pi.
        double azimuth = Math.atan2(Math.sin(hourAngle),
                Math.cos(hourAngle) * Math.sin(latitude) - Math.tan(position[1]) * Math.cos(latitude)) + Math.PI;
        // The remainder only turns exactly 2pi into 0.
        body.azimuth = azimuth % (2 * Math.PI);
        body.rise = event(isSun, -1, horizon, dayLength);
        body.transit = event(isSun, 0, horizon, dayLength);
        body.set = event(isSun, 1, horizon, dayLength);
    }

    /**
     * The time nearest the given one at which the body crosses the meridian (side 0), or the horizon while rising
     * (side -1) or setting (side 1); NaN where it stays above or below the horizon that day.
     */
    private double event(boolean isSun, int side, double horizon, double dayLength) {
        double time = julianDay;
        // Six correction steps; the position is worked out again at each new time, because the
        // body moves meanwhile, most of all the moon.
        for (int i = 0; i < 6; i++) {
            double[] position = position(isSun, time);
            double target = 0;
            if (side != 0) {
                // Hour angle at which the body is at the horizon altitude: cos H = (sin h0 - sin
                // lat sin dec) / (cos lat cos dec).
                double cosTarget = (Math.sin(horizon) - Math.sin(latitude) * Math.sin(position[1]))
                        / (Math.cos(latitude) * Math.cos(position[1]));
                // Outside -1..1 the body never reaches that altitude on that day.
                if (cosTarget < -1 || cosTarget > 1) {
                    return Double.NaN;
                }
                // Rising is at a negative hour angle, east of the meridian, and setting at a
                // positive one.
                target = side * Math.acos(cosTarget);
            }
            // IEEEremainder keeps the gap within -pi..pi, so each step goes to the nearest event,
            // back or forward; e.g. 3pi/2 becomes -pi/2.
            double change = Math.IEEEremainder(target - hourAngle(time, position[0]), 2 * Math.PI);
            // A full turn of hour angle takes dayLength days, e.g. a gap of pi/2 for the moon
            // moves 0.259 days.
            time += change / (2 * Math.PI) * dayLength;
        }
        return time;
    }

    private double hourAngle(double time, double rightAscension) {
        // Greenwich mean sidereal time in degrees, left unreduced, since only sines, cosines and
        // IEEEremainder use it.
        double siderealDegrees = 280.46061837 + 360.98564736629 * (time - J2000);
        return siderealDegrees * DEG + longitude - rightAscension;
    }

    /** Geocentric {right ascension, declination} in radians. */
    private static double[] position(boolean isSun, double time) {
        double n = time - J2000;
        double longitude;
        double latitude = 0;
        if (isSun) {
            // Low-precision solar series in degrees; the sines and cosines absorb whole turns.
            double anomaly = (357.528 + 0.9856003 * n) * DEG;
            longitude = 280.460 + 0.9856474 * n + 1.915 * Math.sin(anomaly) + 0.020 * Math.sin(2 * anomaly);
        } else {
            // Mean elements of the moon in degrees; the terms below add the main periodic
            // corrections to its longitude and latitude.
            double meanLongitude = 218.316 + 13.176396 * n;
            double anomaly = (134.963 + 13.064993 * n) * DEG;
            double argument = (93.272 + 13.229350 * n) * DEG;
            double elongation = (297.850 + 12.190749 * n) * DEG;
            double sunAnomaly = (357.529 + 0.98560028 * n) * DEG;
            longitude = meanLongitude + 6.289 * Math.sin(anomaly) + 1.274 * Math.sin(2 * elongation - anomaly)
                    + 0.658 * Math.sin(2 * elongation) + 0.214 * Math.sin(2 * anomaly)
                    - 0.186 * Math.sin(sunAnomaly) - 0.114 * Math.sin(2 * argument);
            latitude = 5.128 * Math.sin(argument) + 0.281 * Math.sin(anomaly + argument)
                    + 0.278 * Math.sin(anomaly - argument) + 0.173 * Math.sin(2 * elongation - argument);
        }
        double lambda = longitude * DEG;
        double beta = latitude * DEG;
        // Ecliptic to equatorial through the obliquity, which shrinks slowly with n.
        double obliquity = (23.439 - 0.0000004 * n) * DEG;
        // atan2 keeps right ascension in the right quadrant, within -pi..pi.
        double rightAscension = Math.atan2(Math.sin(lambda) * Math.cos(obliquity) - Math.tan(beta) * Math.sin(obliquity),
                Math.cos(lambda));
        double declination = Math.asin(Math.sin(beta) * Math.cos(obliquity)
                + Math.cos(beta) * Math.sin(obliquity) * Math.sin(lambda));
        return new double[]{rightAscension, declination};
    }
}
