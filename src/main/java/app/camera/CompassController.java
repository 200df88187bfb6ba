/*
 * Turns accelerometer and magnetometer readings into a compass azimuth in degrees and pushes it to
 * an optional CompassView_sw and an optional TextView. start registers this listener for both
 * sensors, and stop unregisters it. Each sensor event smooths the matching vector, derives the
 * azimuth from both smoothed vectors, and refreshes whichever views are set. Views can be attached
 * at any time because each update checks them for null.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.valdavex.telescopehdcamera.utils.CompassView_sw;

import java.util.Locale;

public class CompassController implements SensorEventListener {
    private TextView degreesLabel;
    /**
     * When true, the label appends the CompassUtils direction name after the degrees.
     */
    private boolean showDirection = false;
    private CompassView_sw compassView;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest heading in degrees, kept within [0, 360).
     */
    private float azimuth = 0.0f;
    private float lastHeading = 0.0f;
    /**
     * The smoothed vectors start at zero and carry over from one event to the next.
     */
    private float[] geomagnetic = new float[3];
    private float[] gravity = new float[3];
    private SensorManager sensorManager;

    public CompassController(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void updateCompassView() {
        if (this.compassView != null) {
            this.compassView.setDegrees(this.azimuth);
        }
    }

    private void updateLabel() {
        if (this.degreesLabel != null) {
            if (this.showDirection) {
                // The cast truncates, so 359.8 shows as 359.
                String directionName = CompassUtils.directionName((int) this.azimuth);

                this.degreesLabel.setText(String.format(
                        Locale.US,
                        "%d\u00B0%s",
                        (int) this.azimuth,
                        directionName
                ));
            } else {
                this.degreesLabel.setText(String.format(
                        Locale.US,
                        "%d\u00B0",
                        (int) this.azimuth
                ));
            }
        }
    }

    public void setCompassView(CompassView_sw compassView) {
        this.compassView = compassView;
    }

    public void setLabel(TextView degreesLabel, boolean showDirection) {
        this.showDirection = showDirection;
        this.degreesLabel = degreesLabel;
    }

    public void start() {
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Holds this object's lock while the shared vectors and the azimuth are updated.
        synchronized (this) {
            // Low-pass filter on the raw sensor readings
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Exponential smoothing with weights 0.97 and about 0.03, which sum to 1. Starting
                // from zero, a steady 9.81 reading gives about 0.29 after one event and approaches
                // 9.81 over many events.
                this.gravity[0] = this.gravity[0] * 0.97f + event.values[0] * 0.029999971f;
                this.gravity[1] = this.gravity[1] * 0.97f + event.values[1] * 0.029999971f;
                this.gravity[2] = this.gravity[2] * 0.97f + event.values[2] * 0.029999971f;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.geomagnetic[0] = this.geomagnetic[0] * 0.97f + event.values[0] * 0.029999971f;
                this.geomagnetic[1] = this.geomagnetic[1] * 0.97f + event.values[1] * 0.029999971f;
                this.geomagnetic[2] = this.geomagnetic[2] * 0.97f + event.values[2] * 0.029999971f;
            }

            float[] rotationMatrix = new float[9];
            float[] angleChangeMatrix = new float[9];

            // Returns false while the vectors cannot give an orientation, such as at start when
            // one is still all zero; in that case nothing is updated.
            if (SensorManager.getRotationMatrix(rotationMatrix, angleChangeMatrix, this.gravity, this.geomagnetic)) {
                float[] displacementMatrix = new float[3];

                SensorManager.getOrientation(rotationMatrix, displacementMatrix);

                // getOrientation gives the azimuth in radians within [-π, π]. Adding 360 and
                // taking the remainder maps -90 to 270 and leaves 45 at 45.
                this.azimuth = (360.0f + (float) Math.toDegrees(displacementMatrix[0])) % 360.0f;

                updateCompassView();
                updateLabel();
            }
        }
    }
}
