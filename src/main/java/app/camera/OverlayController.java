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
    private float heading = 0.0f;
    private ConstraintLayout.LayoutParams compassParams;
    private View ringView;
    private View dialView;
    private View needleView;
    private ConstraintLayout.LayoutParams ringParams;
    private TextView directionLabel;
    private TextView degreesLabel;
    private ImageView compassImage;
    public float dialAngle = 0.0f;
    public View pointerView;
    public float pointerAngle = 0.0f;
    public float needleAngle = 0.0f;
    public float sunriseDegrees;
    public float sunsetDegrees;
    private boolean hasSunTimes = false;
    private float[] geomagnetic = new float[3];
    private float[] gravity = new float[3];
    private SensorManager sensorManager;
    private boolean locationSet = false;

    public OverlayController(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService("sensor");

        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        this.magnetometer = this.sensorManager.getDefaultSensor(2);
    }

    private void updateRotationAnimations() {
        if (this.compassImage != null) {
            if (this.hasSunTimes) {
                this.compassParams.circleAngle = this.sunriseDegrees - this.heading;
                this.ringParams.circleAngle = this.sunsetDegrees - this.heading;

                this.pointerView.requestLayout();
                this.ringView.requestLayout();

                RotateAnimation sunriseRotation = new RotateAnimation(
                        this.pointerAngle,
                        this.heading - this.sunriseDegrees,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                );

                sunriseRotation.setDuration(500L);
                sunriseRotation.setRepeatCount(0);
                sunriseRotation.setFillAfter(true);

                this.needleView.startAnimation(sunriseRotation);

                this.pointerAngle = this.heading - this.sunriseDegrees;

                RotateAnimation sunsetRotation = new RotateAnimation(
                        this.needleAngle,
                        this.heading - this.sunsetDegrees,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                );

                this.needleAngle = this.heading - this.sunsetDegrees;

                sunsetRotation.setDuration(500L);
                sunsetRotation.setRepeatCount(0);
                sunsetRotation.setFillAfter(true);

                this.dialView.startAnimation(sunsetRotation);
            }

            RotateAnimation compassRotation = new RotateAnimation(
                    -this.dialAngle,
                    -this.heading,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            );

            this.dialAngle = this.heading;

            compassRotation.setDuration(500L);
            compassRotation.setRepeatCount(0);
            compassRotation.setFillAfter(true);

            this.compassImage.startAnimation(compassRotation);
        }
    }

    private void updateLabels() {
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

    public void updateSunTimes(Location location) {
        if (!this.locationSet) {
            if (location == null) {
                return;
            }

            this.locationSet = true;

            new Handler().postDelayed(new ActionRunnable(this), 600000L);
        }

        try {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

            AstronomyCalculator calculator = new AstronomyCalculator(
                    calendar.get(1),
                    calendar.get(2) + 1,
                    calendar.get(5),
                    calendar.get(11),
                    calendar.get(12),
                    calendar.get(13),
                    3.141592653589793 * location.getLongitude() / 180.0,
                    3.141592653589793 * location.getLatitude() / 180.0
            );

            calculator.calculate();

            this.sunriseDegrees = (float) (calculator.sun.azimuth * 57.29577951308232);
            this.sunsetDegrees = (float) (calculator.moon.azimuth * 57.29577951308232);

            this.hasSunTimes = true;
        } catch (Exception exception) {
        }
    }

    public void setRingView(View ringView) {
        this.ringView = ringView;
        this.ringParams = (ConstraintLayout.LayoutParams) ringView.getLayoutParams();
    }

    public void setDialViews(View needleView, View dialView) {
        this.needleView = needleView;
        this.dialView = dialView;
    }

    public void setPointerView(View pointerView) {
        this.pointerView = pointerView;
        this.compassParams = (ConstraintLayout.LayoutParams) pointerView.getLayoutParams();
    }

    public void start() {
        try {
            this.sensorManager.registerListener(this, this.accelerometer, 1);
            this.sensorManager.registerListener(this, this.magnetometer, 1);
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
        if (event.sensor.getType() == 1) {
            this.gravity[0] = this.gravity[0] * 0.97f + event.values[0] * 0.02999997f;
            this.gravity[1] = this.gravity[1] * 0.97f + event.values[1] * 0.02999997f;
            this.gravity[2] = this.gravity[2] * 0.97f + event.values[2] * 0.02999997f;
        }

        if (event.sensor.getType() == 2) {
            this.geomagnetic[0] = this.geomagnetic[0] * 0.97f + event.values[0] * 0.02999997f;
            this.geomagnetic[1] = this.geomagnetic[1] * 0.97f + event.values[1] * 0.02999997f;
            this.geomagnetic[2] = this.geomagnetic[2] * 0.97f + event.values[2] * 0.02999997f;
        }

        float[] rotationMatrix = new float[9];
        float[] angleChangeMatrix = new float[9];

        if (SensorManager.getRotationMatrix(rotationMatrix, angleChangeMatrix, this.gravity, this.geomagnetic)) {
            float[] displacementMatrix = new float[3];

            SensorManager.getOrientation(rotationMatrix, displacementMatrix);

            this.heading = (360.0f + (float) Math.toDegrees(displacementMatrix[0])) % 360.0f;

            updateRotationAnimations();
            updateLabels();
        }
    }
}
