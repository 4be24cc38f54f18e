/*
 * Checks the route list on the first tab: tapping a route with no encounter opens a dialog with a
 * name field, whose positive button records a catch and whose negative button records a failure.
 * record drives one such dialog per call, then the test reopens the save to read what was stored
 * and checks the other lists and counters that show the same encounters.
 */
package com.calrinia.routechart;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Tab1Test {

    private void record(MainActivity main, int row, String pkmn, int button) {
        // The shadow calls the list's item click listener directly, so no layout or touch event is
        // needed to open the route dialog.
        ListView routes = main.findViewById(R.id.routes_listView);
        shadowOf(routes).performItemClick(row);
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), AutoCompleteTextView.class).setText(pkmn);
        click(dialog, button);
    }

    @Test
    public void recordsCaughtAndFailedEncountersThatEveryTabShows() throws JSONException {
        createSave(0, "Ash");
        MainActivity main = startMain();
        // A blank name is expected to store nothing, leaving Route 1 empty so the Pidgey entry
        // right after still records as catch number 1.
        record(main, 1, "  ", DialogInterface.BUTTON_POSITIVE);
        record(main, 1, "Pidgey", DialogInterface.BUTTON_POSITIVE);
        // An empty name on the negative button is likewise not stored: row 2 still reads plain
        // Route 2, and the Rattata failure after it gets fail number 1.
        record(main, 2, "", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Route 2", ((ListView) main.findViewById(R.id.routes_listView)).getItemAtPosition(2));
        record(main, 2, "Rattata", DialogInterface.BUTTON_NEGATIVE);
        // Names are stored in another form than typed: Raichu (Alolan) becomes Raichu_alola and
        // Tapu Koko becomes Tapu_Koko, while the route row shows Raichu - A.
        record(main, 3, "Raichu (Alolan)", DialogInterface.BUTTON_POSITIVE);
        // Catch and fail numbers are counted separately, so this failure takes fail number 2 and
        // Route 4 keeps catch number -1, the value for none.
        record(main, 4, "Tapu Koko", DialogInterface.BUTTON_NEGATIVE);

        Save save = new Save(context(), "current");
        save.getRoute("Route 1");
        assertEquals("caught", save.getRouteEncounterStatus());
        assertEquals("Pidgey", save.getRoutePkmnCaught());
        assertEquals("alive", save.getRoutePkmnState());
        assertEquals(1, save.getRouteCatchNum());
        save.getRoute("Route 2");
        assertEquals("failed", save.getRouteEncounterStatus());
        assertEquals("Rattata", save.getRoutePkmnCaught());
        assertEquals(1, save.getRouteFailNum());
        save.getRoute("Route 3");
        assertEquals("Raichu_alola", save.getRoutePkmnCaught());
        assertEquals(2, save.getRouteCatchNum());
        save.getRoute("Route 4");
        assertEquals("Tapu_Koko", save.getRoutePkmnCaught());
        assertEquals(2, save.getRouteFailNum());
        assertEquals(-1, save.getRouteCatchNum());

        ListView routes = main.findViewById(R.id.routes_listView);
        assertEquals("Route 1 - Pidgey", routes.getItemAtPosition(1));
        assertEquals("Route 3 - Raichu - A", routes.getItemAtPosition(3));
        // A route that holds an encounter opens no dialog.
        AlertDialog last = latestDialog();
        shadowOf(routes).performItemClick(1);
        // Compares instances rather than checking for null, because earlier record calls left
        // their dialogs behind.
        assertSame(last, latestDialog());

        // Two catches and two failures give two rows in each tab list, matching the two stat lines
        // below.
        assertEquals(2, ((ListView) main.findViewById(R.id.encounters_listView)).getCount());
        assertEquals(2, ((ListView) main.findViewById(R.id.lost_listView)).getCount());
        assertEquals("Captured: 2", ((TextView) main.findViewById(R.id.captured_stat_TV)).getText().toString());
        assertEquals("Failed: 2", ((TextView) main.findViewById(R.id.lost_stat_TV)).getText().toString());
    }
}
