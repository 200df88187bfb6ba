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
    public static String binocularsFolder = "Binoculars Hd Camera ";
    public static String gpsFolder = "Gps Compass camera ";
    private static PhotoGallery instance = null;
    public static String thermalFolder = "Thermal Camera ";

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

    public void addBinocularsPath(String str) {
        if (str != null) {
            Log.d("JohnDoe", "uri = " + str.toString());
            this.binocularsPaths.add(0, str.toString());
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

    public void addThermalPath(String str) {
        if (str != null) {
            Log.d("JohnDoe", "uri = " + str.toString());
            this.thermalPaths.add(0, str.toString());
            Log.d("JohnDoe", "uri = " + str.toString());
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

    public void addGpsPath(String str) {
        if (str != null) {
            Log.d("JohnDoe", "uri = " + str.toString());
            this.gpsPaths.add(0, str.toString());
            Log.d("JohnDoe", "uri = " + str.toString());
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

    public void removeItem(int i, int index) {
        this.changed = true;
        listFor(index).remove(i);
    }

    public ArrayList listFor(int index) {
        if (index == 0) {
            return this.thermalPaths;
        } else if (index == 1) {
            return this.binocularsPaths;
        } else {
            return this.gpsPaths;
        }
    }

    public int sizeOf(int index) {
        if (index == 0) {
            return this.thermalPaths.size();
        } else if (index == 1) {
            return this.binocularsPaths.size();
        } else {
            return this.gpsPaths.size();
        }
    }

    public String binocularsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + binocularsFolder;
    }

    public String latestThermalUri(int i2) {
        return uriForPosition(0, i2);
    }

    public String latestBinocularsUri(int i2) {
        return uriForPosition(0, i2);
    }

    public String getPath(int i, int i2) {
        ArrayList arrayList = new ArrayList();
        if (i2 == 0) {
            arrayList = this.thermalPaths;
        } else if (i2 == 1) {
            arrayList = this.binocularsPaths;
        } else {
            arrayList = this.gpsPaths;
        }
        if (arrayList.isEmpty() || arrayList.size() <= i) {
            return null;
        }
        return (String) arrayList.get(i);
    }

    public String thermalDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + thermalFolder;
    }

    public String gpsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + gpsFolder;
    }

    public String latestGpsUri(int i) {
        return uriForPosition(0, i);
    }

    public String uriForPosition(int i, int i2) {
        ArrayList arrayList = new ArrayList();
        if (i2 == 0) {
            arrayList = this.thermalPaths;
        } else if (i2 == 1) {
            arrayList = this.binocularsPaths;
        } else {
            arrayList = this.gpsPaths;
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        Log.e("TAG", "getUriForPosition: " + (arrayList.size() - 1));
        return "file:///" + ((String) arrayList.get(i));
    }

    public void loadBinoculars() {
        this.binocularsPaths.clear();
        File file = new File(binocularsDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    this.binocularsPaths.add(file2.getAbsolutePath());
                }
            }
            Collections.sort(this.binocularsPaths, Collections.reverseOrder());
        }
    }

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
                for (File file2 : listFiles) {
                    this.thermalPaths.add(file2.getAbsolutePath());
                }
            }
            Collections.sort(this.thermalPaths, Collections.reverseOrder());
        }
        Log.i("TAG1234", "initTelescope: " + this.thermalPaths);
    }

    public void loadGps() {
        this.gpsPaths.clear();
        File file = new File(gpsDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    this.gpsPaths.add(file2.getAbsolutePath());
                }
            }
            Collections.sort(this.gpsPaths, Collections.reverseOrder());
        }
    }
}
