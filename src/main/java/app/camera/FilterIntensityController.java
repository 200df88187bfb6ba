package app.camera;

import android.opengl.Matrix;

public class FilterIntensityController {
    private final FilterAdjuster adjuster;

    private abstract class FilterAdjuster {
        private k9.e_2 target;

        public abstract void applyValue(int i);

        public k9.e_2 getTarget() {
            return this.target;
        }

        public FilterAdjuster bind(k9.e_2 GPUImageFilter) {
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
            ((k9.c_2) getTarget()).r(interpolate(value, 0.0f, 4.0f));
        }
    }

    private class ThreeStepAdjuster extends FilterAdjuster {
        private ThreeStepAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((k9.g_2) getTarget()).r(interpolate(value, 0.0f, 3.0f));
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
            ((k9.d_2) getTarget()).r(interpolate(value, 0.0f, 5.0f));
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
            ((k9.l_2) getTarget()).r(fArr);
        }
    }

    private class SymmetricAdjuster extends FilterAdjuster {
        private SymmetricAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((k9.b_2) getTarget()).r(interpolate(value, -1.0f, 1.0f));
        }
    }

    private class HueAdjuster extends FilterAdjuster {
        private HueAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((k9.h_2) getTarget()).r(interpolate(value, 0.0f, 360.0f));
        }
    }

    private class TwoStepAdjuster extends FilterAdjuster {
        private TwoStepAdjuster() {
            super();
        }

        @Override // app.camera.FilterIntensityController.FilterAdjuster
        public void applyValue(int value) {
            ((k9.k_2) getTarget()).r(interpolate(value, 0.0f, 2.0f));
        }
    }

    public void applyIntensity(int value) {
        FilterAdjuster filterAdjuster = this.adjuster;
        if (filterAdjuster != null) {
            filterAdjuster.applyValue(value);
        }
    }

    public FilterIntensityController(k9.e_2 GPUImageFilter2) {
        if (GPUImageFilter2 instanceof k9.c_2) {
            this.adjuster = new ScaleAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof k9.g_2) {
            this.adjuster = new ThreeStepAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof k9.b_2) {
            this.adjuster = new SymmetricAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof k9.h_2) {
            this.adjuster = new HueAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof k9.k_2) {
            this.adjuster = new TwoStepAdjuster().bind(GPUImageFilter2);
            return;
        }
        if (GPUImageFilter2 instanceof k9.d_2) {
            this.adjuster = new FiveStepAdjuster().bind(GPUImageFilter2);
        } else if (GPUImageFilter2 instanceof TintFilter) {
            this.adjuster = new UnitAdjuster().bind(GPUImageFilter2);
        } else if (GPUImageFilter2 instanceof k9.l_2) {
            this.adjuster = new RotationAdjuster().bind(GPUImageFilter2);
        } else {
            this.adjuster = null;
        }
    }
}
