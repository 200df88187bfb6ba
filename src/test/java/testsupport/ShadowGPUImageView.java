package testsupport;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewGroup;

/** Records what the app hands to GPUImageView.saveToPictures: this host draws no frame to save. */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    public static final List<String[]> saved = new ArrayList<>();
    public static final List<GPUImageView.OnPictureSavedListener> listeners = new ArrayList<>();

    @Implementation
    protected void saveToPictures(String folderName, String fileName, GPUImageView.OnPictureSavedListener listener) {
        saved.add(new String[] {folderName, fileName});
        listeners.add(listener);
    }

    @Implementation
    protected void saveToPictures(String folderName, String fileName, int width, int height,
            GPUImageView.OnPictureSavedListener listener) {
        saveToPictures(folderName, fileName, listener);
    }

    @Resetter
    public static void reset() {
        saved.clear();
        listeners.clear();
    }
}
