package com.calrinia.routechart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The storage permission, and the saves kept on external storage in Constants.external_dir.
 */
public class MyUtils {

    private Context context;

    public MyUtils(Context context) {
        this.context = context;
    }

    public boolean checkPermissionForWriteExternalStorage() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes back to the activity's onRequestPermissionsResult with requestCode.
     */
    public void requestPermissionForWriteExternalStorage(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Without the storage permission the external saves can't be read, so none exist.
     */
    public boolean externalSavesExist() {
        return checkPermissionForWriteExternalStorage() && externalSaves().length > 0;
    }

    /**
     * Copies the external saves into the app's files and records each name as a save. A "clean"
     * import is the first opening's, so the last save copied also becomes the current save.
     */
    public void importSaves(String mode) {
        SharedPreferences.Editor saveNames = context.getSharedPreferences(Constants.SAVE_NAME_PREFS, Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor appPrefsEditor = context.getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (File save : externalSaves()) {
            try {
                InputStream in = new FileInputStream(save);
                OutputStream out = context.openFileOutput(save.getName(), Context.MODE_PRIVATE);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                saveNames.putString(save.getName(), "ongoing");
                if (mode.equals("clean")) {
                    appPrefsEditor.putString("current_save", save.getName().replaceAll(Constants.SAVE_NAME_PATTERN, "$2"));
                    appPrefsEditor.putString("current_save_full", save.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        saveNames.apply();
        appPrefsEditor.apply();
    }

    private File[] externalSaves() {
        File[] saves = Constants.external_dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.matches(Constants.SAVE_NAME_PATTERN);
            }
        });
        return saves == null ? new File[0] : saves;
    }
}
