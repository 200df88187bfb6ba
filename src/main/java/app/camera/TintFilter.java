package app.camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

/**
 * A monochrome tint that keeps the intensity and colour it was given: GPUImageMonochromeFilter resets both to
 * full sepia when it is initialised.
 */
public class TintFilter extends GPUImageMonochromeFilter {
    private float intensity;
    private float[] color;

    public TintFilter() {
        // Full intensity with a warm brown RGBA tint.
        this(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
    }

    public TintFilter(float intensity, float[] color) {
        super(intensity, color);
        this.intensity = intensity;
        // The colour array is kept by reference, so changing it later changes what is applied
        // again on the next initialisation.
        this.color = color;
    }

    @Override
    public void onInitialized() {
        // Read before super.onInitialized, which can reset both through the overridden setters and
        // overwrite these fields.
        float keptIntensity = intensity;
        float[] keptColor = color;
        super.onInitialized();
        setIntensity(keptIntensity);
        setColor(keptColor);
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        super.setIntensity(intensity);
    }

    @Override
    public void setColor(float[] color) {
        this.color = color;
        super.setColor(color);
    }
}
