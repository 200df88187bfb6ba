/*
 * Keeps three in-memory lists of photo file paths, one per gallery: index 0 is thermal, 1 is
 * binoculars, and any other index is GPS. Each list is filled by scanning its folder under the
 * public Pictures directory and sorting the paths in reverse order. New photos are pushed to the
 * front, so position 0 holds the latest addition. One shared instance is created lazily, callers
 * read paths by position and gallery index, and removeItem sets the changed flag.
 */
package app.camera;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoGallery {

    private final ArrayList pendingList;

    private final ArrayList gpsPaths;

    private final ArrayList binocularsPaths;

    private final ArrayList thermalPaths;
    /**
     * The trailing space in each folder name becomes part of the directory path.
     */
    public static String binocularsFolder = "Binoculars Hd Camera ";
    public static String gpsFolder = "Gps Compass camera ";
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static PhotoGallery instance = null;
    public static String thermalFolder = "Thermal Camera ";

    /**
     * Set to true by removeItem; nothing in this class resets it.
     */
    public boolean changed;

    public PhotoGallery() {
        this.changed = false;
        this.pendingList = new ArrayList<>();
        this.thermalPaths = new ArrayList<>();
        this.gpsPaths = new ArrayList<>();
        this.binocularsPaths = new ArrayList<>();
    }

    public static PhotoGallery getInstance() {
        if (instance == null) {
            instance = new PhotoGallery();
        }
        return instance;
    }

    /**
     * A non-null path goes to index 0 so the newest entry comes first. Null instead triggers a
     * full rescan of the folder. The other add methods follow the same rule.
     */
    public void addBinocularsPath(String path) {
        if (path != null) {
            Log.d("JohnDoe", "uri = " + path);
            this.binocularsPaths.add(0, path);
            return;
        }
        loadBinoculars();
    }

    public void addBinocularsFile(File file) {
        if (file != null) {
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            this.binocularsPaths.add(0, file.getAbsolutePath());
            return;
        }
        loadBinoculars();
    }

    public void addThermalPath(String path) {
        if (path != null) {
            Log.d("JohnDoe", "uri = " + path);
            this.thermalPaths.add(0, path);
            Log.d("JohnDoe", "uri = " + path);
            return;
        }
        loadThermal();
    }

    public void addThermalFile(File file) {
        if (file != null) {
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            this.thermalPaths.add(0, file.getAbsolutePath());
            return;
        }
        loadThermal();
    }

    public void addGpsPath(String path) {
        if (path != null) {
            Log.d("JohnDoe", "uri = " + path);
            this.gpsPaths.add(0, path);
            Log.d("JohnDoe", "uri = " + path);
            return;
        }
        loadGps();
    }

    public void addGpsFile(File file) {
        if (file != null) {
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            Log.d("JohnDoe", "uri = " + file.getAbsolutePath());
            this.gpsPaths.add(0, file.getAbsolutePath());
            return;
        }
        loadGps();
    }

    /**
     * remove(int) removes by index and throws IndexOutOfBoundsException when position is outside
     * the list.
     */
    public void removeItem(int position, int galleryIndex) {
        this.changed = true;
        listFor(galleryIndex).remove(position);
    }

    /**
     * Returns the live list, so changes made by callers alter the gallery. Any index other than 0
     * or 1, for example 2 or -1, selects the GPS list.
     */
    public ArrayList listFor(int galleryIndex) {
        if (galleryIndex == 0) {
            return this.thermalPaths;
        } else if (galleryIndex == 1) {
            return this.binocularsPaths;
        } else {
            return this.gpsPaths;
        }
    }

    public int sizeOf(int galleryIndex) {
        if (galleryIndex == 0) {
            return this.thermalPaths.size();
        } else if (galleryIndex == 1) {
            return this.binocularsPaths.size();
        } else {
            return this.gpsPaths.size();
        }
    }

    public String binocularsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + binocularsFolder;
    }

    /**
     * Like latestBinocularsUri and latestGpsUri, this returns position 0 of whichever list
     * galleryIndex selects, whatever the method name says.
     */
    public String latestThermalUri(int galleryIndex) {
        return uriForPosition(0, galleryIndex);
    }

    public String latestBinocularsUri(int galleryIndex) {
        return uriForPosition(0, galleryIndex);
    }

    public String getPath(int position, int galleryIndex) {
        ArrayList arrayList;
        if (galleryIndex == 0) {
            arrayList = this.thermalPaths;
        } else if (galleryIndex == 1) {
            arrayList = this.binocularsPaths;
        } else {
            arrayList = this.gpsPaths;
        }
        // A position at or past the end returns null instead of throwing.
        if (arrayList.isEmpty() || arrayList.size() <= position) {
            return null;
        }
        return (String) arrayList.get(position);
    }

    public String thermalDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + thermalFolder;
    }

    public String gpsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + gpsFolder;
    }

    public String latestGpsUri(int galleryIndex) {
        return uriForPosition(0, galleryIndex);
    }

    public String uriForPosition(int position, int galleryIndex) {
        ArrayList arrayList;
        if (galleryIndex == 0) {
            arrayList = this.thermalPaths;
        } else if (galleryIndex == 1) {
            arrayList = this.binocularsPaths;
        } else {
            arrayList = this.gpsPaths;
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        Log.e("TAG", "getUriForPosition: " + (arrayList.size() - 1));
        return "file:///" + ((String) arrayList.get(position));
    }

    public void loadBinoculars() {
        // Clearing first makes a rescan replace the list rather than append to it.
        this.binocularsPaths.clear();
        File file = new File(binocularsDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        // Checked again after mkdirs, so a folder that could not be created is skipped and the
        // list stays empty.
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path is not a directory or on an I/O error, which
            // leaves the list empty.
            if (listFiles != null) {
                for (File photo : listFiles) {
                    this.binocularsPaths.add(photo.getAbsolutePath());
                }
            }
            // Reverse string order on full paths, so "b.jpg" comes before "a.jpg".
            Collections.sort(this.binocularsPaths, Collections.reverseOrder());
        }
    }

    /**
     * Same scan as loadBinoculars against the thermal folder, with log lines traced around the
     * steps.
     */
    public void loadThermal() {
        Log.i("TAG1234", "initTelescope:1 ");
        this.thermalPaths.clear();
        Log.i("TAG1234", "initTelescope:1.5 ");
        File file = new File(thermalDirectory());
        Log.i("TAG1234", "initTelescope:2 ");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File photo : listFiles) {
                    this.thermalPaths.add(photo.getAbsolutePath());
                }
            }
            Collections.sort(this.thermalPaths, Collections.reverseOrder());
        }
        Log.i("TAG1234", "initTelescope: " + this.thermalPaths);
    }

    /**
     * Same scan as loadBinoculars against the GPS folder.
     */
    public void loadGps() {
        this.gpsPaths.clear();
        File file = new File(gpsDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File photo : listFiles) {
                    this.gpsPaths.add(photo.getAbsolutePath());
                }
            }
            Collections.sort(this.gpsPaths, Collections.reverseOrder());
        }
    }
}
