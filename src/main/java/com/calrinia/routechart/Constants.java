/*
 * Gathers shared values: preference file names, the external folder for saves, version numbers
 * with the update notice text, a regex for save file names, and request codes for permission
 * prompts and one activity result. Declaring them in an interface lets other classes read each one
 * as Constants.NAME.
 */
package com.calrinia.routechart;

import android.os.Environment;

import java.io.File;

public interface Constants
{
    String MY_PREFS_NAME = "com.calrinia.yourtravel";
    String SAVE_NAME_PREFS = "com.calrinia.routechart.savenames";
    String EXPORTED_NAME_PREFS = "com.calrinia.routechart.exportednames";

    /**
     * Built once, when the interface is first initialized, from the external storage root plus a
     * fixed subfolder.
     */
    File external_dir = new File(Environment.getExternalStorageDirectory() + "/RouteChart/");

    int CURRENT_VERSION = 219;
    int PREV_VERSION = 218;
    String CURRENT_VERSION_RIGHT = "2.19";
    String UPDATE_MESSAGE_TITLE = "What's New In " + CURRENT_VERSION_RIGHT;
    String UPDATE_MESSAGE = "- Removed full-screen ads :)" +
          "\n\n\n\n- Thank you for using Route Chart for your Nuzlocke!" +
          "\n- Route Chart Pro in the play store contains no ads and you can transfer all your saves from the free version!" +
          "\n- Please consider rating this app if you enjoy it:)" +
          "\n- Contact me at support@mail.example for feedback/suggestions.";

    /**
     * Five groups: the "save_" prefix, the save name, the "__" separator, the date part, and the
     * extension. This is the shape CreateSaveActivity gives new files: "save_" + name + "__" +
     * date + ".json".
     */
    String SAVE_NAME_PATTERN = "(^save_)(.*)(__)(.*)(.json)";

    int REQ_CODE_SINGLE_EXPORT_PERMISSION = 4;
    int REQ_CODE_SINGLE_IMPORT_PERMISSION = 5;
    int REQ_CODE_FULL_EXPORT_PERMISSION = 6;
    int REQ_CODE_FULL_IMPORT_PERMISSION = 7;
    int REQ_CODE_CLEAN_IMPORT_PERMISSION = 8;

    int REQ_CODE_ENCOUNTER_DETAILS = 9;
}
