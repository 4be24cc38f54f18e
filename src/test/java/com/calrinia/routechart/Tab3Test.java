/*
 * Tests the third tab: the stat counters, the badge buttons backed by the badge map of the save's
 * first region, the pictures of team, boxed and dead catches, and the button that leads to the
 * store page. Saves come from createSave or from customGame, which makes a custom game through
 * CreateSaveActivity either blank or imported from another game, so the badge lookup has to work
 * from the badge names stored in the save. badges reopens the save on each call, so every check
 * reads what was written to the file.
 */
package com.calrinia.routechart;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.clans.fab.FloatingActionButton;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Tab3Test {

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Map<String, String> badges() throws JSONException {
        return new Save(context(), "current").getBadges();
    }

    /**
     * A custom game made from the game at that index: its name is none that Tab3 knows.
     */
    private void customGame(int game, String name) {
        CreateSaveActivity custom = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        Spinner games = custom.findViewById(R.id.choose_game_spinner);
        // The last spinner entry is picked as the custom game, so the custom name and the blank or
        // import choice can be set before saving.
        fillIn(custom, games.getCount() - 1, name);
        ((TextView) custom.findViewById(R.id.custom_game_name)).setText("Homebrew " + name);
        // A negative game index picks a blank game; otherwise the import spinner chooses the game
        // to copy, and Math.max keeps the selection at 0 or above for the blank case.
        custom.findViewById(game < 0 ? R.id.rb_blank : R.id.rb_import).performClick();
        ((Spinner) custom.findViewById(R.id.custom_import_spinner)).setSelection(Math.max(game, 0));
        save(custom);
    }

    @Test
    public void statsCountCapturedFailedDeathsAndAlive() throws JSONException {
        createSave(0, "Ash");
        // Captured counts all three catches whatever their state, Deaths counts the dead one and
        // Alive counts the alive and team ones together, giving 2; Route 4 supplies Failed: 1.
        encounter("Route 1", "Pidgey", "alive", 1, -1);
        encounter("Route 2", "Pikachu", "team", 2, -1);
        encounter("Route 3", "Zubat", "dead", 3, 1);
        Save save = new Save(context(), "current");
        save.getRoute("Route 4");
        save.setRouteEncounterStatus("failed");
        save.setRouteFailNum(1);
        save.saveFile();
        MainActivity main = startMain();
        assertEquals("Captured: 3", text(main, R.id.captured_stat_TV));
        assertEquals("Failed: 1", text(main, R.id.lost_stat_TV));
        assertEquals("Deaths: 1", text(main, R.id.dead_stat_TV));
        assertEquals("Alive: 2", text(main, R.id.alive_stat_TV));
    }

    @Test
    public void badgesOfTheGameAreSeededWhenMissingAndToggledInTheSave() throws JSONException {
        createSave(3, "Ethan");
        Save save = new Save(context(), "current");
        // Removing the stored badges makes startup seed them again from the game's own list: 16
        // entries, zephyr first, none on.
        save.getRegionsArray().getJSONObject(0).remove("Badges");
        save.saveFile();
        MainActivity main = startMain();
        Map<String, String> badges = badges();
        assertEquals(16, badges.size());
        assertEquals("zephyr", badges.keySet().iterator().next());
        assertFalse(badges.containsValue("on"));

        // badge_9 is tied to boulder for this game; a second click turns it back off in the save.
        main.findViewById(R.id.badge_9).performClick();
        assertEquals("on", badges().get("boulder"));
        main.findViewById(R.id.badge_9).performClick();
        assertEquals("off", badges().get("boulder"));
    }

    @Test
    public void unknownGamePicksItsBadgesFromTheStoredNames() throws JSONException {
        // A blank custom game has no badges to pick from.
        customGame(-1, "Lillie");
        MainActivity main = startMain();
        // With no badges to pick from, the buttons at both ends of the grid are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.badge_1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.badge_16).getVisibility());

        customGame(14, "Gladion");
        // Two saves now exist, so the current save is pointed at Gladion's file by hand, taking
        // whichever of the first two stored files has that name.
        context().getSharedPreferences(Constants.MY_PREFS_NAME, 0).edit()
                .putString("current_save_full", context().fileList()[0].contains("Gladion")
                        ? context().fileList()[0] : context().fileList()[1]).commit();
        main = startMain();
        // The imported game's badges fill only part of the grid: badge_8 stays hidden while
        // badge_9 is tied to hala.
        assertEquals(View.GONE, main.findViewById(R.id.badge_8).getVisibility());
        main.findViewById(R.id.badge_9).performClick();
        assertEquals("on", badges().get("hala"));

        // A first region whose name can't be read takes the same edge case.
        Save save = new Save(context(), "current");
        save.getRegionsArray().getJSONObject(0).remove("Region");
        save.saveFile();
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.badge_1).getVisibility());
    }

    @Test
    public void storedButBadgeBecomesBug() throws JSONException {
        createSave(13, "Serena");
        Save save = new Save(context(), "current");
        // Stores the name but in place of bug; clicking badge_1 must then write the state under
        // bug and drop but from the map.
        save.replaceBadge("bug", "but");
        save.saveFile();
        MainActivity main = startMain();
        main.findViewById(R.id.badge_1).performClick();
        assertEquals("on", badges().get("bug"));
        assertFalse(badges().containsKey("but"));
    }

    @Test
    public void teamBoxedAndGraveyardPicturesSixToARow() throws JSONException {
        createSave(0, "Ash");
        for (int i = 1; i <= 19; i++) {
            // Routes 1 and 2 go to the team, 3 to 11 are alive and 12 to 19 dead with death
            // numbers 1 to 8, so 9 boxed pictures fill rows of 6 and 3 and 8 dead ones fill rows
            // of 6 and 2.
            String state = i <= 2 ? "team" : i <= 11 ? "alive" : "dead";
            encounter("Route " + i, i == 3 ? "Ho-Oh" : "Pidgey", state, i, i > 11 ? i - 11 : -1);
        }
        MainActivity main = startMain();
        LinearLayout team = main.findViewById(R.id.tab3_team_image_view_array);
        LinearLayout boxed = main.findViewById(R.id.tab3_boxed_parent);
        LinearLayout graveyard = main.findViewById(R.id.tab3_graveyard_parent);
        // The team layout is expected to hold its two pictures directly, without rows.
        assertEquals(2, team.getChildCount());
        assertEquals(2, boxed.getChildCount());
        // The first boxed row also holds the hidden example picture.
        assertEquals(7, ((LinearLayout) boxed.getChildAt(0)).getChildCount());
        assertEquals(3, ((LinearLayout) boxed.getChildAt(1)).getChildCount());
        assertEquals(2, graveyard.getChildCount());
        assertEquals(6, ((LinearLayout) graveyard.getChildAt(0)).getChildCount());
        assertEquals(2, ((LinearLayout) graveyard.getChildAt(1)).getChildCount());
    }

    @Test
    public void proButtonOpensTheStorePageAfterItsDialog() {
        createSave(0, "Ash");
        MainActivity main = startMain();
        // The floating button sits inside the pro_version_button view, so find walks down to it
        // before clicking.
        find(main.findViewById(R.id.pro_version_button), FloatingActionButton.class).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog is expected to start a view intent aimed at the store app package,
        // with the pro package's store page as its data.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.calrinia.routechartpro", store.getDataString());
    }
}
