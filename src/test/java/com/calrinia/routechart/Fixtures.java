package com.calrinia.routechart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test helpers: saves made through CreateSaveActivity as a user makes them, and encounters written
 * through Save.
 */
class Fixtures {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Picks the game at the given index of the game spinner, types the name and confirms. The
     * storage dialog shown at start is dismissed first.
     */
    static CreateSaveActivity createSave(int game, String name) {
        ActivityController<CreateSaveActivity> controller = Robolectric.buildActivity(CreateSaveActivity.class).setup();
        CreateSaveActivity activity = controller.get();
        fillIn(activity, game, name);
        save(activity);
        return activity;
    }

    /**
     * Clicks Save and confirms the dialog that then shows.
     */
    static void save(CreateSaveActivity activity) {
        activity.findViewById(R.id.save_button).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void fillIn(CreateSaveActivity activity, int game, String name) {
        ((Spinner) activity.findViewById(R.id.choose_game_spinner)).setSelection(game);
        idle();
        ((EditText) activity.findViewById(R.id.save_name_input)).setText(name);
    }

    /**
     * Writes an encounter on a route of the current save's first region.
     */
    static void encounter(String route, String pkmn, String state, int catchNum, int deathNum) throws JSONException {
        Save save = new Save(context(), "current");
        save.getRoute(route);
        save.setRouteEncounterStatus("caught");
        save.setRoutePkmnCaught(pkmn);
        save.setRoutePkmnState(state);
        save.setRouteCatchNum(catchNum);
        save.setRouteDeathNum(deathNum);
        save.saveFile();
    }

    /**
     * The first view of that class under root, such as the text field a dialog holds.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
