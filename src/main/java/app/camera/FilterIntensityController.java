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
    private final FilterAdjuster adjuster;

    private abstract class FilterAdjuster {
        private GPUImageFilter target;

        public abstract void applyValue(int i);

        public GPUImageFilter getTarget() {
            return this.target;
        }

        public FilterAdjuster bind(GPUImageFilter GPUImageFilter) {
            this.target = GPUImageFilter;
            return this;
        }

        protected float interpolate(int percent, float startValue, float endValue) {
            return ((endValue - startValue) * percent / 100.0f) + startValue;
        }
    }

    private class ScaleAdjuster extends FilterAdjuster {
        private ScaleAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageContrastFilter) getTarget()).setContrast(interpolate(value, 0.0f, 4.0f));
        }
    }

    private class ThreeStepAdjuster extends FilterAdjuster {
        private ThreeStepAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageGammaFilter) getTarget()).setGamma(interpolate(value, 0.0f, 3.0f));
        }
    }

    private class UnitAdjuster extends FilterAdjuster {
        private UnitAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((TintFilter) getTarget()).setIntensity(interpolate(value, 0.0f, 1.0f));
        }
    }

    private class FiveStepAdjuster extends FilterAdjuster {
        private FiveStepAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageExposureFilter) getTarget()).setExposure(interpolate(value, 0.0f, 5.0f));
        }
    }

    private class RotationAdjuster extends FilterAdjuster {
        private RotationAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            int degrees = (value * 360) / 100;
            float[] fArr = new float[16];
            Matrix.setRotateM(fArr, 0, degrees, 0.0f, 0.0f, 1.0f);
            ((GPUImageTransformFilter) getTarget()).setTransform3D(fArr);
        }
    }

    private class SymmetricAdjuster extends FilterAdjuster {
        private SymmetricAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageBrightnessFilter) getTarget()).setBrightness(interpolate(value, -1.0f, 1.0f));
        }
    }

    private class HueAdjuster extends FilterAdjuster {
        private HueAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageHueFilter) getTarget()).setHue(interpolate(value, 0.0f, 360.0f));
        }
    }

    private class TwoStepAdjuster extends FilterAdjuster {
        private TwoStepAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((GPUImageSaturationFilter) getTarget()).setSaturation(interpolate(value, 0.0f, 2.0f));
        }
    }

    public void applyIntensity(int value) {
        FilterAdjuster filterAdjuster = this.adjuster;
        if (filterAdjuster != null) {
            filterAdjuster.applyValue(value);
        }
    }

    public FilterIntensityController(GPUImageFilter GPUImageFilter2) {
        if (GPUImageFilter2 instanceof GPUImageContrastFilter) {
            this.adjuster = new ScaleAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof GPUImageGammaFilter) {
            this.adjuster = new ThreeStepAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof GPUImageBrightnessFilter) {
            this.adjuster = new SymmetricAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof GPUImageHueFilter) {
            this.adjuster = new HueAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof GPUImageSaturationFilter) {
            this.adjuster = new TwoStepAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof GPUImageExposureFilter) {
            this.adjuster = new FiveStepAdjuster().bind(GPUImageFilter2);
        } else if (GPUImageFilter2 instanceof TintFilter) {
            this.adjuster = new UnitAdjuster().bind(GPUImageFilter2);
        } else if (GPUImageFilter2 instanceof GPUImageTransformFilter) {
            this.adjuster = new RotationAdjuster().bind(GPUImageFilter2);
        } else {
            this.adjuster = null;
        }
    }
}
