/*
 * Drives MainActivity under Robolectric, with saves made through the Fixtures helpers as a user
 * would make them. A first launch with no save is expected to hand off to CreateSaveActivity, and
 * that activity's result is fed back so the main screen builds its three tabs from the new save.
 * Later launches check the one-time update dialog, the intents the menu starts, and the saves menu
 * switching the current save without changing the file of the one it leaves.
 */
package com.calrinia.routechart;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstOpeningCreatesSaveThenShowsItsTabs() {
        MainActivity main = startMain();
        // With no save stored, startup is expected to request CreateSaveActivity instead of a
        // dialog; the intent is kept so a result can be returned against it below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateSaveActivity.class.getName(), next.getComponent().getClassName());
        assertNull(latestDialog());

        createSave(0, "Ash");
        // The save is made in a separate activity, so its result has to be delivered by hand;
        // idling then lets main rebuild its title and tabs from that save.
        shadowOf(main).receiveResult(next, android.app.Activity.RESULT_OK, new Intent());
        idle();

        assertEquals("Ash", main.getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        TextView first = main.findViewById(R.id.region_TV);
        assertEquals("Starter", first.getText().toString());
        TextView captured = main.findViewById(R.id.captured_stat_TV);
        assertEquals("Captured: 0", captured.getText().toString());
    }

    @Test
    public void laterOpeningShowsWhatsNewOnceAndTheMenuOpensNewSaveAndTemplates() {
        createSave(0, "Ash");
        // Clears the dialogs left over from createSave so latestDialog can only return what this
        // launch shows.
        ShadowDialog.reset();
        MainActivity main = startMain();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog whatsNew = latestDialog();
        TextView message = whatsNew.findViewById(android.R.id.message);
        assertEquals(Constants.UPDATE_MESSAGE, message.getText().toString());
        ShadowDialog.reset();
        // The second launch is expected to show no dialog at all, so the update message appears
        // once.
        main = startMain();
        assertNull(latestDialog());

        shadowOf(main).clickMenuItem(R.id.action_new_save);
        assertEquals(CreateSaveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_templates);
        Intent templates = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), templates.getComponent().getClassName());
        // The templates screen is expected to receive the current save's region name as the Region
        // extra, here the one game 0 starts with.
        assertEquals("Red/Blue", templates.getStringExtra("Region"));
    }

    @Test
    public void savesMenuMakesAnotherSaveCurrentAndTitlesTheLauncher() throws Exception {
        createSave(0, "Ash");
        createSave(3, "Misty");
        MainActivity main = startMain();
        assertEquals("Ash", main.getTitle().toString());
        File ash = new File(context().getFilesDir(), context().getSharedPreferences(Constants.MY_PREFS_NAME, 0).getString("current_save_full", ""));
        byte[] before = Files.readAllBytes(ash.toPath());

        shadowOf(main).clickMenuItem(R.id.action_saves);
        ListView saves = latestDialog().getListView();
        assertEquals("Ash", saves.getItemAtPosition(0));
        // The saves dialog lists Ash at position 0, so position 1 picks Misty.
        shadowOf(saves).performItemClick(1);
        idle();

        assertEquals("Misty", main.getTitle().toString());
        ListView routes = main.findViewById(R.id.routes_listView);
        // Row 1 reading Route 29 shows the route list was rebuilt from the newly current save, not
        // kept from Ash's.
        assertEquals("Route 29", routes.getItemAtPosition(1));
        assertArrayEquals(before, Files.readAllBytes(ash.toPath()));
    }
}
