/*
 * Turns a 0 to 100 slider value into a parameter for a single GPUImage filter. The constructor
 * checks the filter's class once, picks the matching adjuster subclass and binds the filter to it.
 * applyIntensity then forwards each value to that adjuster, which casts its bound filter back to
 * the concrete class and sets the parameter on a linear scale. Filters of any other class get no
 * adjuster, so applyIntensity ignores them.
 */
package app.camera;

import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

public class FilterIntensityController {
    /**
     * Null when the filter's class had no matching adjuster; it is fixed for the life of the
     * controller.
     */
    private final FilterAdjuster adjuster;

    /**
     * Each subclass maps the same int range onto one filter's parameter. bind must run before
     * applyValue, because getTarget returns null until it does.
     */
    private abstract class FilterAdjuster {
        private GPUImageFilter target;

        public abstract void applyValue(int value);

        public GPUImageFilter getTarget() {
            return this.target;
        }

        /**
         * Returns this so that building and binding fit in one expression.
         */
        public FilterAdjuster bind(GPUImageFilter filter) {
            this.target = filter;
            return this;
        }

        /**
         * A linear map with float division: 50 between -1 and 1 gives 0.0, and 25 gives -0.5.
         * Values outside 0 to 100 extrapolate past the ends instead of being clamped.
         */
        protected float interpolate(int percent, float startValue, float endValue) {
            return ((endValue - startValue) * percent / 100.0f) + startValue;
        }
    }

    private class ContrastAdjuster extends FilterAdjuster {
        private ContrastAdjuster() {
            super();
        }

        @Override
        public void applyValue(int value) {
            ((GPUImageContrastFilter) getTarget()).setContrast(interpolate(value, 0.0f, 4.0f));
        }
    }

    private class GammaAdjuster extends FilterAdjuster {
        private GammaAdjuster() {
            super();
        }

        @Override
        public void applyValue(int value) {
            ((GPUImageGammaFilter) getTarget()).setGamma(interpolate(value, 0.0f, 3.0f));
        }
    }

    private class TintAdjuster extends FilterAdjuster {
        private TintAdjuster() {
            super();
        }

        /**
         * Maps 0 to 100 onto an intensity from 0 to 1.
         */
        @Override
        public void applyValue(int value) {
            ((TintFilter) getTarget()).setIntensity(interpolate(value, 0.0f, 1.0f));
        }
    }

    private class ExposureAdjuster extends FilterAdjuster {
        private ExposureAdjuster() {
            super();
        }

        @Override
        public void applyValue(int value) {
            ((GPUImageExposureFilter) getTarget()).setExposure(interpolate(value, 0.0f, 5.0f));
        }
    }

    private class RotationAdjuster extends FilterAdjuster {
        private RotationAdjuster() {
            super();
        }

        @Override
        public void applyValue(int value) {
            // Integer math truncates before the matrix is built: 50 gives 180 degrees, 33 gives
            // 118 (11880 / 100), and 100 gives a full turn, the same as 0.
            int degrees = (value * 360) / 100;
            float[] matrix = new float[16];
            // Rotates about the z axis, so the image turns within its own plane; setRotateM fills
            // all 16 entries.
            Matrix.setRotateM(matrix, 0, degrees, 0.0f, 0.0f, 1.0f);
            ((GPUImageTransformFilter) getTarget()).setTransform3D(matrix);
        }
    }

    private class BrightnessAdjuster extends FilterAdjuster {
        private BrightnessAdjuster() {
            super();
        }

        /**
         * Centred range: 50 gives brightness 0.0, 0 gives -1 and 100 gives 1.
         */
        @Override
        public void applyValue(int value) {
            ((GPUImageBrightnessFilter) getTarget()).setBrightness(interpolate(value, -1.0f, 1.0f));
        }
    }

    private class HueAdjuster extends FilterAdjuster {
        private HueAdjuster() {
            super();
        }

        /**
         * Maps onto a full circle of hue; 25 gives 90.
         */
        @Override
        public void applyValue(int value) {
            ((GPUImageHueFilter) getTarget()).setHue(interpolate(value, 0.0f, 360.0f));
        }
    }

    private class SaturationAdjuster extends FilterAdjuster {
        private SaturationAdjuster() {
            super();
        }

        @Override
        public void applyValue(int value) {
            ((GPUImageSaturationFilter) getTarget()).setSaturation(interpolate(value, 0.0f, 2.0f));
        }
    }

    public void applyIntensity(int value) {
        if (this.adjuster != null) {
            this.adjuster.applyValue(value);
        }
    }

    public FilterIntensityController(GPUImageFilter filter) {
        // The checks run in order and the first match wins, so a filter that is an instance of
        // several of these classes gets the earliest adjuster.
        if (filter instanceof GPUImageContrastFilter) {
            this.adjuster = new ContrastAdjuster().bind(filter);
            return;
        }
        if (filter instanceof GPUImageGammaFilter) {
            this.adjuster = new GammaAdjuster().bind(filter);
            return;
        }
        if (filter instanceof GPUImageBrightnessFilter) {
            this.adjuster = new BrightnessAdjuster().bind(filter);
            return;
        }
        if (filter instanceof GPUImageHueFilter) {
            this.adjuster = new HueAdjuster().bind(filter);
            return;
        }
        if (filter instanceof GPUImageSaturationFilter) {
            this.adjuster = new SaturationAdjuster().bind(filter);
            return;
        }
        if (filter instanceof GPUImageExposureFilter) {
            this.adjuster = new ExposureAdjuster().bind(filter);
        } else if (filter instanceof TintFilter) {
            this.adjuster = new TintAdjuster().bind(filter);
        } else if (filter instanceof GPUImageTransformFilter) {
            this.adjuster = new RotationAdjuster().bind(filter);
        } else {
            // Unmatched classes, and a null filter, since instanceof is false for null, leave no
            // adjuster.
            this.adjuster = null;
        }
    }
}
