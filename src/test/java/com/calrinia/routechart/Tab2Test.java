/*
 * Covers the second tab, which lists stored encounters in several views (encounters, graveyard,
 * team, all and lost) and opens a details popup for each row. setUp writes a fixed save through
 * Save: catches on routes 1 to 7 with catch numbers out of route order, two deaths with death
 * numbers, a nickname on Route 2 and a failed Route 8, and then launches MainActivity so every
 * test starts from that data. The helpers read rows through the list adapter, reopen a fresh Save
 * to check what was written, and popup taps a row and returns the dialog it shows.
 */
package com.calrinia.routechart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Tab2Test {

    /**
     * Some tests replace this through startMain to check what survives a relaunch; the helpers
     * read from whichever activity it holds.
     */
    private MainActivity main;

    @Before
    public void setUp() throws JSONException {
        createSave(0, "Ash");
        // Catch numbers 3, 1, 5, 4, 6 and death numbers 2 and 1 are out of route order, so the
        // sort checks can tell ordering by number from ordering by route.
        encounter("Route 1", "Pidgey", "alive", 3, -1);
        encounter("Route 2", "Rattata", "alive", 1, -1);
        encounter("Route 3", "Pikachu", "team", 5, -1);
        encounter("Route 4", "Ho-Oh", "team", 4, -1);
        encounter("Route 5", "Vulpix_alola", "team", 6, -1);
        encounter("Route 6", "Zubat", "dead", 2, 2);
        encounter("Route 7", "Onix", "dead", 7, 1);
        Save save = new Save(context(), "current");
        save.getRoute("Route 2");
        save.setRoutePkmnNickname("Ratty");
        // Route 8 gets only a failed status and no species, so it appears in the lost list alone.
        save.getRoute("Route 8");
        save.setRouteEncounterStatus("failed");
        save.setRouteFailNum(1);
        // Total deaths is set to match the two dead encounters, so a further death is expected to
        // bring it to 3.
        save.setTotalDeaths(2);
        save.saveFile();
        main = startMain();
    }

    private ListView list(int id) {
        return main.findViewById(id);
    }

    private View row(int listId, int i) {
        ListView list = list(listId);
        // Asks the adapter for a fresh row view instead of a ListView child, so rows that are not
        // laid out or not on screen can still be read.
        return list.getAdapter().getView(i, null, list);
    }

    private String text(int listId, int i, int viewId) {
        return ((TextView) row(listId, i).findViewById(viewId)).getText().toString();
    }

    private Save route(String route) throws JSONException {
        Save save = new Save(context(), "current");
        save.getRoute(route);
        return save;
    }

    /**
     * Taps the row and returns the details popup.
     */
    private AlertDialog popup(int listId, int i) {
        // Idles first so a list refreshed by an earlier action is rebuilt before the click picks a
        // row by position.
        idle();
        shadowOf(list(listId)).performItemClick(i);
        return latestDialog();
    }

    @Test
    public void listsAreOrderedByCatchDeathAndFailNumberWithTheirRowsAndBanner() {
        // Alive catches go by catch number, Rattata 1 before Pidgey 3; the dead go by death
        // number, Onix 1 before Zubat 2; the team goes Ho-Oh 4, Pikachu 5, Vulpix 6.
        String[] encounters = {"Route 2", "Route 1"};
        String[] graveyard = {"Route 7", "Route 6"};
        String[] team = {"Route 4", "Route 3", "Route 5"};
        // The all list is expected to be the team rows, then the alive rows, then the dead rows,
        // each in its own order, not one sort by catch number.
        String[] all = {"Route 4", "Route 3", "Route 5", "Route 2", "Route 1", "Route 7", "Route 6"};
        int[] lists = {R.id.encounters_listView, R.id.dead_listView, R.id.team_listView, R.id.caught_listView};
        String[][] orders = {encounters, graveyard, team, all};
        for (int l = 0; l < lists.length; l++) {
            assertEquals(orders[l].length, list(lists[l]).getCount());
            for (int i = 0; i < orders[l].length; i++)
                assertEquals(orders[l][i], text(lists[l], i, R.id.encounter_ui_route_tv));
        }
        // The lost list sits outside the loop because it holds the single failed route.
        assertEquals("Route 8", text(R.id.lost_listView, 0, R.id.encounter_ui_route_tv));

        assertEquals("Ho-Oh", text(R.id.team_listView, 0, R.id.encounter_ui_encuonter_tv));
        // Vulpix_alola is shown as Vulpix - A, the same short form the first tab shows for Raichu.
        assertEquals("Vulpix - A", text(R.id.team_listView, 2, R.id.encounter_ui_encuonter_tv));
        View ratty = row(R.id.encounters_listView, 0);
        assertEquals(View.VISIBLE, ratty.findViewById(R.id.encounter_ui_nickname_tv).getVisibility());
        assertEquals("Ratty", text(R.id.encounters_listView, 0, R.id.encounter_ui_nickname_tv));
        assertEquals("Red/Blue", text(R.id.encounters_listView, 0, R.id.encounter_ui_region_tv));
        // Row backgrounds are ColorDrawables holding a colour per encounter; Rattata's must be set
        // (not 0) and differ from Pidgey's.
        int rattataColor = ((ColorDrawable) ratty.getBackground()).getColor();
        int pidgeyColor = ((ColorDrawable) row(R.id.encounters_listView, 1).getBackground()).getColor();
        assertNotEquals(0, rattataColor);
        assertNotEquals(rattataColor, pidgeyColor);
        TextView dead = row(R.id.dead_listView, 0).findViewById(R.id.encounter_ui_route_tv);
        // Dead rows are expected to strike through the route name.
        assertTrue((dead.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Tab2_adView).getVisibility());
    }

    @Test
    public void eachRegionsEncountersAreInTheAllListOnce() throws JSONException {
        Save save = new Save(context(), "current");
        // Appends a second region straight into the save's JSON with one alive catch numbered 8,
        // to prove the all list takes in every region.
        save.getRegionsArray().put(new JSONObject().put("Region", "Johto").put("Routes", new JSONArray()
                .put(new JSONObject().put("Route", "Route 29").put("CatchNum", 8).put("PkmnCaught", "Sentret")
                        .put("PkmnState", "alive").put("EncounterStatus", "caught"))));
        save.saveFile();
        main = startMain();
        // Seven first-region catches plus Sentret give 8; Sentret's catch number 8 puts it after
        // Rattata 1 and Pidgey 3 in the alive part, at index 5 behind the three team rows.
        assertEquals(8, list(R.id.caught_listView).getCount());
        assertEquals("Route 29", text(R.id.caught_listView, 5, R.id.encounter_ui_route_tv));
    }

    @Test
    public void menuSwitchesTheListAndTheChoiceIsRememberedInTheTabTitle() {
        // Choosing a view in the menu is expected to show its list and hide the others.
        main.findViewById(R.id.menu_item_view_graveyard).performClick();
        assertEquals(View.VISIBLE, list(R.id.dead_listView).getVisibility());
        assertEquals(View.GONE, list(R.id.encounters_listView).getVisibility());
        // After the relaunch the chosen list must still be the visible one, and the tab title is
        // expected to name it.
        main = startMain();
        assertEquals(View.VISIBLE, list(R.id.dead_listView).getVisibility());
        assertEquals(View.GONE, list(R.id.encounters_listView).getVisibility());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Graveyard", tabs.getTabAt(1).getText().toString());
        main.findViewById(R.id.menu_item_view_caught).performClick();
        assertEquals(View.VISIBLE, list(R.id.caught_listView).getVisibility());
        assertEquals("All", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void detailsPopupShowsTheCardAndSavesNotesOnClose() throws JSONException {
        AlertDialog popup = popup(R.id.encounters_listView, 0);
        View view = popup.getWindow().getDecorView();
        assertEquals("Rattata", ((TextView) view.findViewById(R.id.pokemon)).getText().toString());
        assertEquals("Ratty", ((TextView) view.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Route 2", ((TextView) view.findViewById(R.id.route)).getText().toString());
        ((EditText) view.findViewById(R.id.details_notes)).setText("Met at dusk ");
        // Closing the popup is what stores the notes; the trailing space typed above is expected
        // to be trimmed away.
        popup.dismiss();
        idle();
        assertEquals("Met at dusk", route("Route 2").getRouteNotes());

        View pidgey = popup(R.id.encounters_listView, 1).getWindow().getDecorView();
        // Pidgey has no nickname, and for it the view with id the is expected to be gone.
        assertEquals(View.GONE, pidgey.findViewById(R.id.the).getVisibility());
    }

    @Test
    public void markAsDeadThenAlive() throws JSONException {
        // The popup's negative button marks Pidgey dead: it takes death number 3 after the two
        // existing deaths and the total goes from 2 to 3, putting Route 1 last in the graveyard at
        // index 2.
        click(popup(R.id.encounters_listView, 1), DialogInterface.BUTTON_NEGATIVE);
        Save pidgey = route("Route 1");
        assertEquals("dead", pidgey.getRoutePkmnState());
        assertEquals(3, pidgey.getRouteDeathNum());
        assertEquals(3, pidgey.getTotalDeaths());
        assertEquals("Route 1", text(R.id.dead_listView, 2, R.id.encounter_ui_route_tv));

        main.findViewById(R.id.menu_item_view_graveyard).performClick();
        // In the graveyard the same button brings it back to alive, so the encounters list holds
        // two rows again.
        click(popup(R.id.dead_listView, 2), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("alive", route("Route 1").getRoutePkmnState());
        assertEquals(2, list(R.id.encounters_listView).getCount());
    }

    @Test
    public void teamTakesAtMostSixAndMembersCanLeaveIt() throws JSONException {
        AlertDialog popup = popup(R.id.encounters_listView, 0);
        // The team button adds Rattata, making four team members with the three from setUp.
        popup.findViewById(R.id.team_button).performClick();
        assertEquals("team", route("Route 2").getRoutePkmnState());
        assertEquals(4, list(R.id.team_listView).getCount());

        // Two more team entries make six; the refresh button reloads the lists from the save so
        // the next popup sees them.
        encounter("Route 9", "Oddish", "team", 8, -1);
        encounter("Route 10", "Abra", "team", 9, -1);
        main.findViewById(R.id.refresh_tab_1_2).performClick();
        // Row 0 is now Pidgey, since Rattata left the alive list; adding it must fail with a toast
        // and leave Route 1 alive.
        popup(R.id.encounters_listView, 0).findViewById(R.id.team_button).performClick();
        assertEquals("Team already has 6 members", ShadowToast.getTextOfLatestToast());
        assertEquals("alive", route("Route 1").getRoutePkmnState());

        main.findViewById(R.id.menu_item_view_team).performClick();
        // Team row 0 is Rattata, catch number 1, the lowest on the team; opened from the team view
        // its button reads - Team and takes it off.
        Button minus = popup(R.id.team_listView, 0).findViewById(R.id.team_button);
        assertEquals("- Team", minus.getText().toString());
        minus.performClick();
        assertEquals("alive", route("Route 2").getRoutePkmnState());
    }

    @Test
    public void nicknameIsSetEditedAndRemoved() throws JSONException {
        String[] nicknames = {"Birdy", "Bird"};
        for (String nickname : nicknames) {
            // The popup's positive button opens the nickname dialog; the loop first sets a
            // nickname and then edits it, checking the save and the row each time.
            click(popup(R.id.encounters_listView, 1), DialogInterface.BUTTON_POSITIVE);
            AlertDialog dialog = latestDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(nickname);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(nickname, route("Route 1").getRoutePkmnNickname());
            assertEquals(nickname, text(R.id.encounters_listView, 1, R.id.encounter_ui_nickname_tv));
        }
        click(popup(R.id.encounters_listView, 1), DialogInterface.BUTTON_POSITIVE);
        // The nickname dialog's negative button removes it, which stores the string empty the save
        // uses for no value.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("empty", route("Route 1").getRoutePkmnNickname());
    }

    @Test
    public void evolveStoresTheNewSpeciesAndItsColour() throws JSONException {
        int before = route("Route 1").getRoutePkmnColor();
        popup(R.id.encounters_listView, 1).findViewById(R.id.evolve_button).performClick();
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), AutoCompleteTextView.class).setText("Raichu (Alolan)");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Save save = route("Route 1");
        assertEquals("Raichu_alola", save.getRoutePkmnCaught());
        // The colour is stored with the encounter, so evolving is expected to replace it with a
        // new, non-zero one along with the species.
        assertNotEquals(before, save.getRoutePkmnColor());
        assertNotEquals(0, save.getRoutePkmnColor());
        assertEquals("Raichu - A", text(R.id.encounters_listView, 1, R.id.encounter_ui_encuonter_tv));
    }

    @Test
    public void longPressRemovesTheEncounter() throws JSONException {
        ListView list = list(R.id.encounters_listView);
        // Calls the long-click listener directly for row 0, which is Rattata on Route 2.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Save save = route("Route 2");
        // Removal resets the route to its markers for no encounter, empty for the strings and -1
        // for the catch number and colour, so the encounters list drops to one row.
        assertEquals("empty", save.getRouteEncounterStatus());
        assertEquals("empty", save.getRoutePkmnCaught());
        assertEquals("empty", save.getRoutePkmnNickname());
        assertEquals(-1, save.getRouteCatchNum());
        assertEquals(-1, save.getRoutePkmnColor());
        assertEquals(1, list(R.id.encounters_listView).getCount());
    }

    @Test
    public void expandIconOpensTheDetailsScreen() throws JSONException {
        // Notes typed in an open popup are expected to be stored when the expand icon hands over
        // to DetailsActivity.
        AlertDialog popup = popup(R.id.encounters_listView, 0);
        ((EditText) popup.findViewById(R.id.details_notes)).setText("Fast");
        popup.findViewById(R.id.expand_icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Fast", route("Route 2").getRouteNotes());

        // DetailsActivity is built from the captured intent and is expected to show the same card,
        // with its background set to the encounter's stored colour.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Rattata", ((TextView) details.findViewById(R.id.details_pokemon)).getText().toString());
        assertEquals("Ratty", ((TextView) details.findViewById(R.id.details_nickname)).getText().toString());
        assertEquals("Route 2", ((TextView) details.findViewById(R.id.details_route)).getText().toString());
        assertEquals("Fast", ((TextView) details.findViewById(R.id.details_notes)).getText().toString());
        int color = ((ColorDrawable) details.findViewById(R.id.details_root).getBackground()).getColor();
        assertEquals(route("Route 2").getRoutePkmnColor(), color);
    }
}
