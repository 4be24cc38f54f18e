/*
 * Creates a new save. The user types a name, picks a game, and for a custom game chooses a blank
 * game or one copied from another game. saveClick checks the input and stores the choice in the
 * isCustom, isBlank, isImport, toImport and customName fields. checkUsedNames rejects bad or taken
 * names, and a confirmation dialog then calls writeNewSave. writeNewSave trims the bundled
 * blueprint JSON to the chosen region and writes it to app-private storage, recording the date in
 * saveDate. The dialog handler reads that date to register the file name in preferences, then
 * finishes with RESULT_OK. On first opening, the screen also offers to import existing external
 * saves.
 */
package com.calrinia.routechart;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSaveActivity extends AppCompatActivity {

    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;
    /**
     * Replaced by populateSpinner with every entry of the game spinner. saveClick uses it to
     * reject custom names already present and to judge, by position, whether a game is custom.
     */
    ArrayList<String> default_custom_games_list = new ArrayList<>();
    /**
     * The mode flags, toImport and customName are set by saveClick before the confirmation dialog,
     * and writeNewSave reads them when the user confirms.
     */
    boolean isCustom = false;
    boolean isBlank = false;
    boolean isImport = false;
    String toImport = null;
    String customName = null;
    /**
     * Set by writeNewSave and read right after it by the confirmation handler, so the registered
     * key matches the written file name.
     */
    String saveDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_save);

        // This spinner lists only the bundled Games array, so an imported custom game can copy
        // only a bundled game.
        Spinner customSpinner = findViewById(R.id.custom_import_spinner);
        String[] spinnerItems = getResources().getStringArray(R.array.Games);
        ArrayAdapter<String> spinAdapter =
              new ArrayAdapter<>(this, R.layout.regions_ui,
                    R.id.region_TV, spinnerItems);
        customSpinner.setAdapter(spinAdapter);

        editTextListener();
        // populateSpinner must run before any saveClick, because it fills
        // default_custom_games_list.
        populateSpinner();
        setRadioButtons();
        setImportButton();
    }

    @Override
    public void onBackPressed() {
        // The flag defaults to true when unset. While no save has been created yet, back closes
        // this activity and every activity below it in the task, not just this screen.
        super.onBackPressed();
        SharedPreferences appPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        boolean app_first_opening = appPrefs
              .getBoolean("app_first_opening", true);
        if(app_first_opening) {
            finishAffinity();
        }
    }

    /**
     * Only a granted WRITE_EXTERNAL_STORAGE request made with REQ_CODE_CLEAN_IMPORT_PERMISSION
     * reruns setImportButton. That run sees the permission and can reveal the import button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(int j = 0; j < permissions.length; j++) {
            String permission = permissions[j];
            int grantResult = grantResults[j];
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case Constants.REQ_CODE_CLEAN_IMPORT_PERMISSION: {
                            setImportButton();
                        }
                    }
                }
            }
        }
    }

    private void setImportButton()
    {
        final SharedPreferences appPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        final boolean app_first_opening = appPrefs
                .getBoolean("app_first_opening", true);

        final MyUtils myUtils = new MyUtils(getApplicationContext());
        // Without storage permission, closing this dialog asks for it with
        // REQ_CODE_CLEAN_IMPORT_PERMISSION; the grant result then calls this method again.
        if(!myUtils.checkPermissionForWriteExternalStorage()) {
            AlertDialog.Builder importBuilder = new AlertDialog.Builder(CreateSaveActivity.this);
            importBuilder.setTitle("Welcome to Route Chart :)");
            importBuilder.setMessage("Storage permission will be prompted in order to check for existing save files.");
            // The dialog has no buttons, so it can only be cancelled, which fires the listener
            // below.
            AlertDialog importExportDialog = importBuilder.create();
            importExportDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Checked again because the permission may have been granted while the dialog
                    // was open.
                    if (!myUtils.checkPermissionForWriteExternalStorage()) {
                        myUtils.requestPermissionForWriteExternalStorage(CreateSaveActivity.this, Constants.REQ_CODE_CLEAN_IMPORT_PERMISSION);
                    }
                }
            });
            importExportDialog.show();
        }

        // The import option appears only on first opening when external saves are found. Importing
        // in "clean" mode clears the first-opening flag and returns RESULT_OK without creating a
        // new save.
        if(app_first_opening && myUtils.externalSavesExist()) {

            Button importSaves = findViewById(R.id.import_button);
            TextView savesDetected = findViewById(R.id.saves_detected_tv);

            importSaves.setVisibility(View.VISIBLE);
            savesDetected.setVisibility(View.VISIBLE);

            importSaves.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyUtils(getApplicationContext()).importSaves("clean");
                    SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

                    appPrefsEditor.putBoolean("app_first_opening", false);
                    appPrefsEditor.apply();
                    setResult(Activity.RESULT_OK, new Intent());
                    CreateSaveActivity.this.finish();
                }
            });
        }
    }

    public void saveClick(View view) {
        EditText saveNameInput = findViewById(R.id.save_name_input);
        String saveName = saveNameInput.getText().toString().trim();

        EditText customNameInput = findViewById(R.id.custom_game_name);
        String cName = customNameInput.getText().toString().trim();

        LinearLayout custom_options = findViewById(R.id.custom_options);
        RadioGroup radioGroup = findViewById(R.id.radio_group);
        Spinner custom_import = findViewById(R.id.custom_import_spinner);
        Spinner choose_game = findViewById(R.id.choose_game_spinner);
        // Set to 0 when the custom-game input is incomplete or clashes with an existing name.
        int good = 1;

        // The custom options are visible only while CUSTOM is selected in the game spinner, so
        // their visibility decides which branch runs.
        if(custom_options.getVisibility() == View.VISIBLE) {
            isCustom = true;
            isBlank = isImport = false; // an earlier refused try's choice doesn't carry over

            if (radioGroup.getCheckedRadioButtonId() == R.id.rb_blank) {
                isBlank = true;

                // The name must be non-empty and must not equal any spinner entry. For example,
                // "CUSTOM" itself is rejected because populateSpinner adds it to the list.
                if (cName.length() > 0 && !default_custom_games_list.contains(cName))
                    customName = cName;
                else
                    good = 0;
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_import) {
                isImport = true;
                if (cName.length() > 0 && !default_custom_games_list.contains(cName)) {
                    customName = cName;
                    // The import spinner is visible only while rb_import is checked, and a
                    // selected entry is also required.
                    if (custom_import.getVisibility() == View.VISIBLE &&custom_import.getSelectedItem().toString().trim().length() > 0) {
                        toImport = custom_import.getSelectedItem().toString().trim();
                    } else {
                        good = 0;
                    }
                } else {
                    good = 0;
                }
            } else {
                // Neither radio button is checked.
                good = 0;
            }
        } else {
            String gameName = choose_game.getSelectedItem().toString();
            // Positions 0 to 15 count as built-in games. Any later position sets isCustom, and so
            // does CUSTOM itself if it lands there. indexOf returns -1 for a missing name, which
            // counts as built-in.
            if(default_custom_games_list.indexOf(gameName) > 15)
                isCustom = true;
            else
                isCustom = false;
            // Clears custom-only state left by an earlier attempt, so writeNewSave filters the
            // blueprint as a built-in game.
            isBlank = false;
            customName = null;
            isImport = false;
            toImport = null;
        }

        if(good == 0) {
            setDialogueBox("Error: Missing Information or new game name already exists",
                    null, "OK", null, 0);
        }

        // checkUsedNames runs first in this condition, so it is evaluated even when good is 0, and
        // its own dialog can appear on top of the error dialog.
        if(!checkUsedNames(saveName) && good != 0) {
            setDialogueBox("Call this Nuzlocke " + saveName + "?",
                  saveName, "Yes", "Cancel", 1);
        }
    }

    /**
     * Keeps the save button enabled only while the trimmed input is non-empty. beforeTextChanged
     * sees the old text and onTextChanged the new, so the final state follows the new text.
     */
    private void editTextListener() {
        EditText save_box = findViewById(R.id.save_name_input);
        final Button save_btn = findViewById(R.id.save_button);

        save_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String name = s.toString().trim();
                if(name.length() == 0)
                    save_btn.setEnabled(false);
                else
                    save_btn.setEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                if(name.length() == 0)
                    save_btn.setEnabled(false);
                else
                    save_btn.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Mode 0 shows a message whose button just closes it. Mode 1 is the confirmation whose
     * positive button creates the save. A negative button is added only when negativeButton is
     * given.
     */
    private void setDialogueBox(String message, final String saveName, String positiveButton, String negativeButton, final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateSaveActivity.this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mode == 0)
                            dialog.cancel();
                        else if(mode == 1) {
                            // writeNewSave returns 1 only when openFileOutput rejects the file
                            // name. It returns 0 on success and also after a
                            // FileNotFoundException.
                            if (writeNewSave(saveName) == 0) {
                                String date = saveDate;
                                SharedPreferences appPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

                                SharedPreferences saveNames = getSharedPreferences(Constants.SAVE_NAME_PREFS, MODE_PRIVATE);
                                SharedPreferences.Editor editor = saveNames.edit();
                                // The key must equal the file name written by writeNewSave, and
                                // checkUsedNames matches against these keys. The date is the one
                                // writeNewSave put in that file name.
                                editor.putString("save_" + saveName + "__" + date + ".json", "ongoing");
                                editor.apply();

                                boolean app_first_opening = appPrefs
                                        .getBoolean("app_first_opening", true);
                                // The first save created becomes the current one: current_save
                                // holds the bare name and current_save_full the file name.
                                if (app_first_opening) {
                                    SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
                                    appPrefsEditor.putBoolean("app_first_opening", false);
                                    appPrefsEditor.putString("current_save", saveName);
                                    appPrefsEditor.putString("current_save_full", "save_" + saveName + "__" + date + ".json");
                                    appPrefsEditor.apply();
                                }

                                // Tells the caller a save was created.
                                setResult(Activity.RESULT_OK, new Intent());
                                CreateSaveActivity.this.finish();
                            }
                        }
                    }
                });
        if(negativeButton != null) {
            builder.setNegativeButton(
                    negativeButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dates the save as yyyy-MM-dd and keeps that date in saveDate. A save called "Run" becomes
     * "save_Run__" followed by the date and ".json".
     */
    private int writeNewSave(String saveName) {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = saveDate = df.format(c);
        String json = "";

        try {
            // Lines are joined with no separator, which still parses as JSON because newlines
            // between tokens are only whitespace. hasNext stops once only whitespace remains.
            Scanner blueprint = new Scanner(getResources().openRawResource(R.raw.save_blueprint));
            while (blueprint.hasNext()) {
                json = json.concat(blueprint.nextLine());
            }

            Spinner gameSpinner = findViewById(R.id.choose_game_spinner);

            try {
                JSONObject obj = new JSONObject(json);
                JSONObject save_obj = obj.getJSONObject("Save");
                JSONArray regions_arr = save_obj.getJSONArray("Regions");
                String r_name = gameSpinner.getSelectedItem().toString();
                int size = regions_arr.length();
                // Removes each region not named like the chosen game, and i-- offsets the shift
                // after each removal. Traced for regions [A,B,C] with B chosen: A goes, B stays, C
                // goes, leaving [B]. The loop stops once one region is left, so if no name
                // matches, the last region is kept.
                if(!isCustom) {
                    for (int i = 0; i < size; i++) {
                        if (!regions_arr.getJSONObject(i).getString("Region").equals(r_name)) {
                            regions_arr.remove(i);
                            i--;

                            if(regions_arr.length() == 1)
                                break;
                        }
                    }
                }
                else {
                    // A blank game reuses the first blueprint region as a shell: Badges are
                    // dropped, the region takes customName and its routes are emptied.
                    if(isBlank) {
                        JSONObject specific_game_obj = regions_arr.getJSONObject(0);
                        specific_game_obj.remove("Badges");
                        specific_game_obj.put("Region", customName);
                        JSONArray specific_routes_arr = specific_game_obj.getJSONArray("Routes");

                        int routeCount = specific_routes_arr.length();
                        // routeCount is never decremented; the loop ends only through the break once
                        // the array is empty, so an empty Routes array never enters it.
                        while(routeCount > 0) {
                            specific_routes_arr.remove(0);
                            if(specific_routes_arr.length() == 0) {
                                specific_game_obj.put("Routes", specific_routes_arr);
                                break;
                            }
                        }

                        // Each pass removes one region and size counts down with the array, so the
                        // array empties on the last pass. The emptied shell is then put back as
                        // the only region.
                        while(size > 0) {
                            regions_arr.remove(0);
                            if(regions_arr.length() == 0) {
                                regions_arr.put(0, specific_game_obj);
                                break;
                            }
                            size--;
                        }
                    }
                    else if(isImport && !toImport.equals(null)) {
                        for (int i = 0; i < size; i++) {
                            JSONObject specific_game_obj = regions_arr.getJSONObject(i);
                            if (!specific_game_obj.getString("Region").equals(toImport)) {
                                regions_arr.remove(i);
                                i--;

                                if(regions_arr.length() == 1) {
                                    JSONObject rem = regions_arr.getJSONObject(0);
                                    if(rem.getString("Region").equals(toImport))
                                        rem.put("Region", customName);
                                    break;
                                }
                            } else {
                                specific_game_obj.put("Region", customName);
                            }
                        }
                    } else if (isCustom && !isImport && !isBlank) {
                        // A previously created custom game: copy its region from the template save
                        String[] saves = getFilesDir().list();
                        boolean found = false;

                        for (int i = 0; i < saves.length; i++) {
                            if (saves[i].contains(".json")) {
                                Save templateSave = new Save(this, saves[i]);
                                int regionsSize = templateSave.getRegionsSize();

                                try {
                                    for (int k = 0; k < regionsSize; k++) {
                                        if (templateSave.getRegionAt(k).equals(r_name) && templateSave.isTemplate()) {
                                            int rem = regions_arr.length();
                                            while (rem > 0) {
                                                regions_arr.remove(0);
                                                if (regions_arr.length() == 0) {
                                                    break;
                                                }
                                            }
                                            JSONArray sv_regions_arr = templateSave.getRegionsArray();
                                            JSONObject sv_region_obj = sv_regions_arr.getJSONObject(k);
                                            sv_region_obj = templateSave.resetRegionRoutes(sv_region_obj);
                                            regions_arr.put(sv_region_obj);
                                            found = true;
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            if (found)
                                break;
                        }
                    }
                }

                // If a JSONException is thrown above, this step is skipped and json still holds
                // the unmodified blueprint text, which is then written as the save.
                save_obj.put("Regions", regions_arr);
                obj.put("Save", save_obj);
                json = obj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            blueprint.close();

            Scanner fin = new Scanner(json);
            try {
                // openFileOutput in MODE_PRIVATE replaces any file of the same name. It throws
                // IllegalArgumentException for a name containing a path separator, which is caught
                // below.
                PrintStream fout = new PrintStream(openFileOutput("save_" + saveName + "__" + date + ".json", MODE_PRIVATE));
                while (fin.hasNext()) {
                    String line = fin.nextLine();
                    fout.print(line);
                }
                fout.close();
                return 0;
            }
            catch (IllegalArgumentException e) {
                setDialogueBox("Error creating a file with this name :(",
                        null, "OK", null, 0);
                return 1;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true when the name is refused, after showing its own dialog. An underscore is banned
     * because it would blur the "__" between name and date in the file name.
     */
    private boolean checkUsedNames(String saveName) {
        if(saveName.contains("_")) {
            setDialogueBox("Name cannot contain \"_\"",
                  null, "OK", null, 0);
            return true;
        }
        SharedPreferences saveNames = getSharedPreferences(Constants.SAVE_NAME_PREFS, MODE_PRIVATE);

        // Pattern.quote makes characters such as "." or "(" in the name match literally. So "Run"
        // matches "save_Run__…json" but not "save_Run2__…json".
        String saves_pattern = "(^save_)"+Pattern.quote(saveName)+"(__)(.*)(.json)";

        try {
            // Only the keys matter. They are the file names registered by the confirmation
            // handler, and their values are ignored.
            Map<String, ?> saves = saveNames.getAll();
            Set<String> saveSet = saves.keySet();
            for (String save : saveSet)
            {
                if(save.matches(saves_pattern))
                {
                    setDialogueBox(saveName + " already exists as a save",
                            null, "OK", null, 0);
                    return true;
                }
            }
        }
        catch (PatternSyntaxException e) {
            setDialogueBox("Error creating a file with this name :(",
                    null, "OK", null, 0);
            return true;
        }

        return false;
    }

    /**
     * Builds the game list from the bundled Games array, then template regions from stored saves
     * that are not yet listed, then "CUSTOM" last. The same list object becomes
     * default_custom_games_list and backs the spinner.
     */
    private void populateSpinner() {
        Spinner gameSpinner = findViewById(R.id.choose_game_spinner);
        ArrayList<String> games = new ArrayList<String>();
        String[] spinnerItems = getResources().getStringArray(R.array.Games);

        for(int i = 0; i < spinnerItems.length; i++) {
            games.add(spinnerItems[i]);
        }

        String [] files = getFilesDir().list();
        for(int i = 0; i < files.length; i++) {
            if(files[i].contains(".json")) {
                Save temp_save = new Save(this, files[i]);
                try {
                    for (int k = 0; k < temp_save.getRegionsSize(); k++) {
                        temp_save.getRegionAt(k);
                        // A template region is added if it is deletable, or if its save version is
                        // at least 2.0. The contains checks stop a region name from being added
                        // twice.
                        if ( (temp_save.isDeletable() && temp_save.isTemplate()
                                && !games.contains(temp_save.getRegionName()))
                                || (temp_save.isTemplate() && !games.contains(temp_save.getRegionName())
                                && temp_save.getSaveVersion() >= 2.0) )
                        {
                            games.add(temp_save.getRegionName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        games.add("CUSTOM");
        default_custom_games_list = games;

        gameSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.regions_ui,
                R.id.region_TV, games));

        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LinearLayout custom_options = findViewById(R.id.custom_options);
                Spinner custom_import = findViewById(R.id.custom_import_spinner);
                RadioGroup rb_group = findViewById(R.id.radio_group);

                // The reference comparison holds because the selected item is the "CUSTOM" literal
                // added above, and toString on a String returns the same object.
                if(gameSpinner.getSelectedItem().toString() == "CUSTOM") {
                    // Cancelling this dialog sets the selection back to position 0, which fires
                    // this listener again and hides the custom options.
                    CustomGameDialogueBox("Creating a custom game gives you the option of creating a new default" +
                            " (re-usable) game by either importing another game's routes and modifying them, or starting a blank game and" +
                          " adding all areas individually.", "OK");
                    custom_options.setVisibility(View.VISIBLE);
                    // The import spinner follows whichever radio button is already checked.
                    if(rb_group.getCheckedRadioButtonId() == R.id.rb_import)
                        custom_import.setVisibility(View.VISIBLE);
                    else
                        custom_import.setVisibility(View.GONE);
                }
                else {
                    custom_options.setVisibility(View.GONE);
                    custom_import.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Showing or hiding the import spinner matters beyond looks: saveClick refuses an import
     * unless the spinner is visible.
     */
    private void setRadioButtons() {
        final Spinner import_options = findViewById(R.id.custom_import_spinner);
        RadioGroup rb_group = findViewById(R.id.radio_group);

        rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId == R.id.rb_blank)
                    import_options.setVisibility(View.GONE);
                else if(checkedId == R.id.rb_import)
                    import_options.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * OK has no listener and just closes the dialog. Cancel moves the game spinner back to its
     * first entry, which makes onItemSelected hide the custom options again.
     */
    private void CustomGameDialogueBox(String message, String positiveButton)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateSaveActivity.this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveButton, null);
        builder.setNeutralButton("Cancel",
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      Spinner choose_game = findViewById(R.id.choose_game_spinner);
                      choose_game.setSelection(0);
                      dialog.cancel();
                  }
              });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
