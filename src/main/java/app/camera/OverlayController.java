/*
 * Drives a compass overlay from accelerometer and magnetometer readings. Each sensor event smooths
 * both vectors, derives a heading in degrees, rotates the compass image with a short animation and
 * updates the labels. Once updateSunAndMoon has computed azimuths for a location, each event also
 * places the pointer and ring views around a constraint circle and rotates the sun and moon icons
 * against the heading. Views are attached through setters, and start and stop control the sensor
 * registration.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class OverlayController implements SensorEventListener {
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Current device heading in degrees, within [0, 360).
     */
    private float heading = 0.0f;
    private ConstraintLayout.LayoutParams pointerParams;
    private View ringView;
    private View moonIcon;
    private View sunIcon;
    private ConstraintLayout.LayoutParams ringParams;
    private TextView directionLabel;
    private TextView degreesLabel;
    private ImageView compassImage;
    /**
     * End angle of the last compass animation, so the next animation starts where that one ended.
     */
    public float compassAngle = 0.0f;
    public View pointerView;
    /**
     * Like compassAngle, these hold the end angles of the last sun and moon icon animations.
     */
    public float sunIconAngle = 0.0f;
    public float moonIconAngle = 0.0f;
    public float sunAzimuth;
    public float moonAzimuth;
    /**
     * Set only after an azimuth computation succeeds; it gates the sun and moon branch.
     */
    private boolean hasSunAndMoon = false;
    private float[] geomagnetic = new float[3];
    private float[] gravity = new float[3];
    private SensorManager sensorManager;
    /**
     * Set by the first non-null location, so the delayed ActionRunnable is posted only once.
     */
    private boolean locationSet = false;

    public OverlayController(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Does nothing until setCompassImage has run. The sun and moon branch also uses the pointer,
     * ring and icon views, so their setters must have run before updateSunAndMoon first succeeds.
     */
    private void updateRotationAnimations() {
        if (this.compassImage != null) {
            if (this.hasSunAndMoon) {
                // circleAngle places each view at the body's bearing relative to the heading; with
                // the sun at 120 and a heading of 30, the pointer sits at 90. requestLayout
                // applies the new angle.
                this.pointerParams.circleAngle = this.sunAzimuth - this.heading;
                this.ringParams.circleAngle = this.moonAzimuth - this.heading;

                this.pointerView.requestLayout();
                this.ringView.requestLayout();

                // Starting from the stored angle and filling after lets each 500 ms animation
                // continue from the previous end instead of snapping back to 0.
                RotateAnimation sunRotation = new RotateAnimation(
                        this.sunIconAngle,
                        this.heading - this.sunAzimuth,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                );

                sunRotation.setDuration(500L);
                sunRotation.setRepeatCount(0);
                sunRotation.setFillAfter(true);

                this.sunIcon.startAnimation(sunRotation);

                this.sunIconAngle = this.heading - this.sunAzimuth;

                RotateAnimation moonRotation = new RotateAnimation(
                        this.moonIconAngle,
                        this.heading - this.moonAzimuth,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                );

                this.moonIconAngle = this.heading - this.moonAzimuth;

                moonRotation.setDuration(500L);
                moonRotation.setRepeatCount(0);
                moonRotation.setFillAfter(true);

                this.moonIcon.startAnimation(moonRotation);
            }

            // The dial turns by minus the heading so its north mark stays on north; with a heading
            // of 30 it ends rotated -30 degrees about its centre.
            RotateAnimation compassRotation = new RotateAnimation(
                    -this.compassAngle,
                    -this.heading,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            );

            this.compassAngle = this.heading;

            compassRotation.setDuration(500L);
            compassRotation.setRepeatCount(0);
            compassRotation.setFillAfter(true);

            this.compassImage.startAnimation(compassRotation);
        }
    }

    private void updateLabels() {
        // directionLabel is set together with degreesLabel in setLabels, so checking one covers
        // both.
        if (this.degreesLabel != null) {
            String directionName = CompassUtils.directionName((int) this.heading);
            String degreesText = String.format(Locale.US, "%d\u00B0", (int) this.heading);

            this.degreesLabel.setText(degreesText);
            this.directionLabel.setText(directionName);
        }
    }

    public void setCompassImage(ImageView compassImage) {
        this.compassImage = compassImage;
    }

    public void setLabels(TextView compassDegrees, TextView compassDirection) {
        this.directionLabel = compassDirection;
        this.degreesLabel = compassDegrees;
    }

    public void updateSunAndMoon(Location location) {
        // A null location before the first fix returns at once. The first non-null location posts
        // an ActionRunnable built with this controller, delayed by 600000 ms, on a Handler for the
        // calling thread's looper.
        if (!this.locationSet) {
            if (location == null) {
                return;
            }

            this.locationSet = true;

            new Handler().postDelayed(new ActionRunnable(this), 600000L);
        }

        try {
            // Any failure here, including a null location after the first fix, is swallowed, and
            // the previous azimuths and hasSunAndMoon stay as they were.
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Time is taken in UTC, and Calendar.MONTH is zero-based, hence the +1. Longitude and
            // latitude are converted from degrees to radians.
            AstronomyCalculator calculator = new AstronomyCalculator(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    Math.PI * location.getLongitude() / 180.0,
                    Math.PI * location.getLatitude() / 180.0
            );

            calculator.calculate();

            // 57.29577951308232 is 180/π; it turns the calculator's radian azimuths into degrees
            // to match the heading.
            this.sunAzimuth = (float) (calculator.sun.azimuth * 57.29577951308232);
            this.moonAzimuth = (float) (calculator.moon.azimuth * 57.29577951308232);

            this.hasSunAndMoon = true;
        } catch (Exception exception) {
        }
    }

    public void setRingView(View ringView) {
        this.ringView = ringView;
        this.ringParams = (ConstraintLayout.LayoutParams) ringView.getLayoutParams();
    }

    public void setSunMoonIcons(View sunIcon, View moonIcon) {
        this.sunIcon = sunIcon;
        this.moonIcon = moonIcon;
    }

    public void setPointerView(View pointerView) {
        this.pointerView = pointerView;
        this.pointerParams = (ConstraintLayout.LayoutParams) pointerView.getLayoutParams();
    }

    public void start() {
        try {
            // A NullPointerException during registration is swallowed, leaving the overlay without
            // sensor updates.
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
            this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME);
        } catch (NullPointerException nullPointerException) {
        }
    }

    public void stop() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Low-pass filter on the raw sensor readings
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Same smoothing as CompassController: 0.97 of the old value plus about 0.03 of the
            // new reading. Unlike there, this handler takes no lock.
            this.gravity[0] = this.gravity[0] * 0.97f + event.values[0] * 0.02999997f;
            this.gravity[1] = this.gravity[1] * 0.97f + event.values[1] * 0.02999997f;
            this.gravity[2] = this.gravity[2] * 0.97f + event.values[2] * 0.02999997f;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.geomagnetic[0] = this.geomagnetic[0] * 0.97f + event.values[0] * 0.02999997f;
            this.geomagnetic[1] = this.geomagnetic[1] * 0.97f + event.values[1] * 0.02999997f;
            this.geomagnetic[2] = this.geomagnetic[2] * 0.97f + event.values[2] * 0.02999997f;
        }

        float[] rotationMatrix = new float[9];
        float[] angleChangeMatrix = new float[9];

        if (SensorManager.getRotationMatrix(rotationMatrix, angleChangeMatrix, this.gravity, this.geomagnetic)) {
            float[] displacementMatrix = new float[3];

            SensorManager.getOrientation(rotationMatrix, displacementMatrix);

            // Maps the azimuth from [-180, 180] to [0, 360); for example, -90 becomes 270.
            this.heading = (360.0f + (float) Math.toDegrees(displacementMatrix[0])) % 360.0f;

            updateRotationAnimations();
            updateLabels();
        }
    }
}
