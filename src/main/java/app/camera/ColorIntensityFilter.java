/*
 * A GPUImage filter whose fragment shader recolours each pixel by its average brightness. Darker
 * pixels (average below 0.5) blend from blue to yellow, and brighter ones from yellow to red,
 * which gives a heat-map look. The constructor stores an intensity and an RGBA colour, and onInit
 * looks up two uniform locations in the compiled program.
 */
package app.camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ColorIntensityFilter extends GPUImageFilter {
    private int filterColorLocation;
    private int intensityLocation;
    private float intensity;
    private float[] filterColor;

    @Override
    public void onInit() {
        // The program only exists once super.onInit has compiled and linked it, so the uniform
        // lookups must come after this call.
        super.onInit();
        this.intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        this.filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public ColorIntensityFilter() {
        this(1.0F, new float[]{0.6F, 0.45F, 0.3F, 1.0F});
    }

    public ColorIntensityFilter(float intensity, float[] filterColor) {
        // Traced through the fragment shader: an average of 0.75 picks ix 1 with weight 0.5,
        // mixing yellow and red into orange (1, 0.5, 0). An average of 0.25 mixes blue and yellow
        // into (0.5, 0.5, 0.5).
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    lowp vec3 tc = vec3(1.0, 0.0, 0.0);\n\n    lowp vec3 pixcol = texture2D(inputImageTexture, textureCoordinate).rgb;\n    lowp vec3 colors[3];\n    colors[0] = vec3(0.0, 0.0, 1.0);\n    colors[1] = vec3(1.0, 1.0, 0.0);\n    colors[2] = vec3(1.0, 0.0, 0.0);\n    mediump float lum = (pixcol.r + pixcol.g + pixcol.b) / 3.0;\n    int ix = (lum < 0.5)? 0:1;\n    tc = mix(colors[ix], colors[ix + 1], (lum - float(ix) * 0.5) / 0.5);\n\n    gl_FragColor = vec4(tc, 1.0);\n}");
        this.intensity = intensity;
        this.filterColor = filterColor;
    }
}
