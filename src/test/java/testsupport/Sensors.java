package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The device's accelerometer and magnetometer, and a phone lying flat with its top pointing east. */
public final class Sensors {
    private Sensors() {
    }

    private static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void install() {
        // Must run before send, which looks these sensors up as the defaults.
        shadowOf(manager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Sends readings until the app's low-pass filters settle: gravity straight down, magnetic north to the left. */
    public static void lieFlatFacingEast() {
        // 400 pairs of readings give the filters time to settle on these values.
        for (int i = 0; i < 400; i++) {
            // Lying flat with the screen up, all of gravity is on z.
            send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            // North lies along -x, to the left of a top pointing east; the negative z part points
            // down into the ground.
            send(Sensor.TYPE_MAGNETIC_FIELD, -22f, 0f, -40f);
        }
    }

    private static void send(int type, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(manager().getDefaultSensor(type)).setValues(values).build();
        shadowOf(manager()).sendSensorEventToListeners(event);
    }
}
