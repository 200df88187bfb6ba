package testsupport;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

/** Records what the app hands to GPUImageView.saveToPictures: this host draws no frame to save. */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    private final List<String[]> saved = new ArrayList<>();
    private GPUImageView.OnPictureSavedListener lastListener;

    @Implementation
    protected void saveToPictures(String folderName, String fileName, GPUImageView.OnPictureSavedListener listener) {
        // Only records the call; nothing is written, and the listener is not called here.
        saved.add(new String[] {folderName, fileName});
        lastListener = listener;
    }

    @Implementation
    protected void saveToPictures(String folderName, String fileName, int width, int height,
            GPUImageView.OnPictureSavedListener listener) {
        // The sized form is recorded like the other one; width and height are dropped.
        saveToPictures(folderName, fileName, listener);
    }

    /** {folder, file name} of the frame last handed to this view's saveToPictures; fails when there is none. */
    public static String[] lastSavedBy(Object view) {
        List<String[]> saved = ((ShadowGPUImageView) Shadow.extract(view)).saved;
        // Throws IndexOutOfBoundsException when nothing was saved.
        return saved.get(saved.size() - 1);
    }

    /** The listener the app handed to this view's last saveToPictures, to tell it the frame was saved. */
    public static GPUImageView.OnPictureSavedListener lastListenerOf(Object view) {
        // Null when saveToPictures was never called.
        return ((ShadowGPUImageView) Shadow.extract(view)).lastListener;
    }

    public static int countSavedBy(Object view) {
        return ((ShadowGPUImageView) Shadow.extract(view)).saved.size();
    }
}
