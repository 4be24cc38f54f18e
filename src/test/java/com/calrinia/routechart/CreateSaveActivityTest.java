/*
 * Robolectric tests that drive CreateSaveActivity through its views and dialogs, then check the
 * save files, the save-name registry in SAVE_NAME_PREFS and the "current_save" preferences left
 * behind. Each test reads a created save back through Save under the name "save_" plus the save
 * name plus "__" plus DATE plus ".json". Helpers and fixtures come from the static Fixtures
 * import. The import test also writes a file into Constants.external_dir and deletes it
 * afterwards.
 */
package com.calrinia.routechart;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateSaveActivityTest {

    /**
     * Formatted as yyyy-MM-dd to match the date part of the created file names that the tests
     * check.
     */
    private static final String DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private SharedPreferences prefs() {
        return context().getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray regions(String name) throws JSONException {
        // Reading through Save means an unreadable or missing file makes getRegionsArray throw
        // JSONException, which fails the test.
        return new Save(context(), "save_" + name + "__" + DATE + ".json").getRegionsArray();
    }

    /**
     * Picks CUSTOM, types the new game's name and checks blank or import, with the game to import.
     */
    private CreateSaveActivity custom(String gameName, int radio, int importGame) {
        CreateSaveActivity activity = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        Spinner games = activity.findViewById(R.id.choose_game_spinner);
        // The last spinner position is the CUSTOM choice, and "Misty" is the save name for every
        // custom save below.
        fillIn(activity, games.getCount() - 1, "Misty");
        assertTrue(latestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_options).getVisibility());
        ((EditText) activity.findViewById(R.id.custom_game_name)).setText(gameName);
        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(radio);
        ((Spinner) activity.findViewById(R.id.custom_import_spinner)).setSelection(importGame);
        return activity;
    }

    @Test
    public void builtInGameSaveHoldsThatGameAloneAndBecomesCurrentOnFirstRun() throws JSONException {
        // Spinner position 15 is the game whose region is asserted below.
        CreateSaveActivity activity = createSave(15, "Ash");
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String file = "save_Ash__" + DATE + ".json";
        JSONArray regions = regions("Ash");
        assertEquals(1, regions.length());
        assertEquals("Ultra Sun/Ultra Moon", regions.getJSONObject(0).getString("Region"));
        // A new save is recorded in the registry with the value "ongoing", keyed by its full file
        // name.
        assertEquals("ongoing", context().getSharedPreferences(Constants.SAVE_NAME_PREFS, 0).getString(file, null));
        assertEquals(file, prefs().getString("current_save_full", null));
        assertFalse(prefs().getBoolean("app_first_opening", true));

        // A later save leaves the current one as it is.
        createSave(0, "Brock");
        assertEquals("Red/Blue", regions("Brock").getJSONObject(0).getString("Region"));
        assertEquals(file, prefs().getString("current_save_full", null));
    }

    @Test
    public void refusesEmptyUnderscoreUsedNamesAndMissingCustomInformation() {
        createSave(0, "Ash");
        CreateSaveActivity activity = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        View saveButton = activity.findViewById(R.id.save_button);
        // The button stays disabled until a name is entered, and a name of spaces alone counts as
        // empty.
        assertFalse(saveButton.isEnabled());
        fillIn(activity, 0, "   ");
        assertFalse(saveButton.isEnabled());

        String[] names = {"Gary_Oak", "Ash"};
        String[] messages = {"Name cannot contain \"_\"", "Ash already exists as a save"};
        for (int i = 0; i < names.length; i++) {
            ((EditText) activity.findViewById(R.id.save_name_input)).setText(names[i]);
            assertTrue(saveButton.isEnabled());
            saveButton.performClick();
            idle();
            TextView message = latestDialog().findViewById(android.R.id.message);
            assertEquals(messages[i], message.getText().toString());
        }
        // Only Ash's file exists, so neither refused name wrote anything.
        assertEquals(1, context().fileList().length);

        // A blank custom game without a game name is refused with the message below.
        CreateSaveActivity noGameName = custom("", R.id.rb_blank, 0);
        save(noGameName);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("Error: Missing Information or new game name already exists", message.getText().toString());
        assertEquals(1, context().fileList().length);
    }

    @Test
    public void customBlankGameHasOneRegionWithNoRoutesOrBadges() throws JSONException {
        save(custom("Orange Islands", R.id.rb_blank, 0));
        JSONArray regions = regions("Misty");
        assertEquals(1, regions.length());
        JSONObject region = regions.getJSONObject(0);
        assertEquals("Orange Islands", region.getString("Region"));
        assertEquals(0, region.getJSONArray("Routes").length());
        // A blank custom game gets an empty "Routes" array and no "Badges" key at all.
        assertFalse(region.has("Badges"));
    }

    @Test
    public void customImportGameRenamesTheImportedGameAndCanBeUsedAgain() throws JSONException {
        // A first try as a blank game without its name is refused, and the import then counts.
        CreateSaveActivity activity = custom("", R.id.rb_blank, 2);
        // The same activity is reused after the refusal, so its fields keep what was entered.
        save(activity);
        ((EditText) activity.findViewById(R.id.custom_game_name)).setText("Kanto Plus");
        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.rb_import);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_import_spinner).getVisibility());
        save(activity);
        JSONArray regions = regions("Misty");
        assertEquals(1, regions.length());
        assertEquals("Kanto Plus", regions.getJSONObject(0).getString("Region"));
        // The imported game's routes are copied, 26 here, under the new game's name.
        assertEquals(26, regions.getJSONObject(0).getJSONArray("Routes").length());

        // A caught encounter in that save is not carried into a new save for the custom game.
        Fixtures.encounter("Route 1", "Pidgey", "alive", 1, -1);
        CreateSaveActivity next = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        Spinner games = next.findViewById(R.id.choose_game_spinner);
        // The new custom game adds one spinner entry at 16, just before the CUSTOM entry at the
        // end.
        assertEquals(18, games.getCount());
        assertEquals("Kanto Plus", games.getItemAtPosition(16));
        fillIn(next, 16, "Tracey");
        save(next);
        regions = regions("Tracey");
        assertEquals(1, regions.length());
        assertEquals("Kanto Plus", regions.getJSONObject(0).getString("Region"));
        Save tracey = new Save(context(), "save_Tracey__" + DATE + ".json");
        assertEquals(26, tracey.getRoutesSize());
        // Tracey's routes come from the "Kanto Plus" template at their empty values, so Route 1
        // reads the defaults despite the caught encounter recorded earlier.
        tracey.getRoute("Route 1");
        assertEquals("empty", tracey.getRoutePkmnCaught());
        assertEquals(-1, tracey.getRouteCatchNum());
    }

    @Test
    public void importsExternalSavesOnceStorageIsGranted() throws Exception {
        // The name matches SAVE_NAME_PATTERN, which is what lets MyUtils list the file as an
        // external save.
        File external = new File(Constants.external_dir, "save_Red__2020-01-01.json");
        Constants.external_dir.mkdirs();
        FileOutputStream out = new FileOutputStream(external);
        out.write("{\"Save\": {\"Version\": 2.0, \"Regions\": [{\"Region\": \"Yellow\", \"Routes\": []}]}}".getBytes());
        out.close();
        try {
            CreateSaveActivity activity = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
            View importButton = activity.findViewById(R.id.import_button);
            // The import stays hidden until the storage permission is granted.
            assertEquals(View.GONE, importButton.getVisibility());
            // Closing the welcome dialog asks for the permission; the grant shows the import.
            latestDialog().cancel();
            idle();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Robolectric does not deliver the grant by itself, so the result is passed to the
            // activity directly.
            activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            assertEquals(View.VISIBLE, importButton.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.saves_detected_tv).getVisibility());

            importButton.performClick();
            assertTrue(activity.isFinishing());
            // On a first-opening import the save name comes from group 2 of the file name, so
            // "Red" becomes the current save.
            assertEquals("Red", prefs().getString("current_save", null));
            assertEquals("Yellow", new Save(context(), "current").getRegionAt(0));
            assertTrue(context().getSharedPreferences(Constants.SAVE_NAME_PREFS, 0).contains(external.getName()));
            assertFalse(prefs().getBoolean("app_first_opening", true));
        } finally {
            // The external file is deleted even when an assertion fails, so other tests find no
            // external saves.
            external.delete();
        }
    }

    @Test
    public void backOnTheFirstOpeningClosesTheApp() {
        CreateSaveActivity activity = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        // With no save made yet, back finishes the activity instead of leaving the app without a
        // save.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
