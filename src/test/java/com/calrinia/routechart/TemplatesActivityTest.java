/*
 * Checks that applying a route template from the templates screen adds its routes to the current
 * save while keeping that save's custom region name, and that the main screen's route list
 * reflects the change. The test builds a blank custom save, then opens the templates screen from
 * the main menu, picks the "X/Y" entry, confirms the dialog, and inspects the stored save before
 * handing the result back to main.
 */
package com.calrinia.routechart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calrinia.routechart.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {

    @Test
    public void copiesTemplateRoutesIntoTheCurrentSaveRegion() throws JSONException {
        CreateSaveActivity custom = Robolectric.buildActivity(CreateSaveActivity.class).setup().get();
        fillIn(custom, 16, "Misty");
        ((TextView) custom.findViewById(R.id.custom_game_name)).setText("Orange Islands");
        custom.findViewById(R.id.rb_blank).performClick();
        save(custom);
        createSave(13, "Serena");

        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_templates);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TemplatesActivity templates = Robolectric.buildActivity(TemplatesActivity.class, intent).setup().get();
        ListView list = templates.findViewById(R.id.templates_listView);
        assertEquals(2, list.getCount());
        // The list order is not assumed, so the "X/Y" position is looked up rather than
        // hard-coded.
        int xy = list.getItemAtPosition(0).equals("X/Y") ? 0 : 1;
        shadowOf(list).performItemClick(xy);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(templates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        Save save = new Save(context(), "current");
        assertEquals("Orange Islands", save.getRegionAt(0));
        assertEquals(23, save.getRoutesSize());
        // The return value is ignored; the assertion reads the route name after this call asks for
        // index 22, the last of the 23 routes.
        save.getRouteAt(22);
        assertEquals("Route 22", save.getRouteName());

        // Robolectric does not deliver activity results on its own, so the result is passed to
        // main by hand.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        idle();
        ListView routes = main.findViewById(R.id.routes_listView);
        assertEquals(23, routes.getCount());
    }
}
