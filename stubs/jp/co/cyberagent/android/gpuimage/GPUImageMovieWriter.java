// Stand-in for the GPUImage movie writer (GL frames to an MP4), a renderer piece GPUImage 2.1.0 lacks: a
// pass-through filter at the end of a chain that notes where it was asked to record; it encodes no frames.
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMovieWriter extends GPUImageFilter {
    private String outputPath;
    private boolean recording;

    public void startRecording(String outputPath, int width, int height) {
        this.outputPath = outputPath;
        this.recording = true;
        Log.i("GPUImageMovieWriter", "recording " + width + "x" + height + " to " + outputPath + " (no frames encoded)");
    }

    public void stopRecording() {
        this.recording = false;
        Log.i("GPUImageMovieWriter", "stopped " + outputPath);
    }
}
