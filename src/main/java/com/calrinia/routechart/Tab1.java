/*
 * Lists every route of every region of the current save in one ListView, each row being the route
 * name plus the caught species or "Failed". Three lists kept beside the rows map a tapped position
 * back to its region, route and status. Tapping an empty route opens a dialog with species
 * autocomplete. recordEncounter converts the choice to stored form, numbers it after the highest
 * catch or fail number in the whole save, writes the file and clicks the activity's refresh button
 * so every tab rebuilds.
 */
package com.calrinia.routechart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * First tab: the routes of the "current" save with their encounters. Tapping a route with no
 * encounter records one, caught or failed.
 */
public class Tab1 extends Fragment {

    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab1_layout, container, false);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Before the first save exists the flag is still true, so no save is opened and the list
        // stays empty.
        if (!sharedPreferences.getBoolean("app_first_opening", true))
            setRoutes(v);
        return v;
    }

    private void setRoutes(View v) {
        ListView routesListView = v.findViewById(R.id.routes_listView);
        // regions, routes, statuses and rows share one index per route, which is how a tap finds
        // its route.
        final ArrayList<String> regions = new ArrayList<>();
        final ArrayList<String> routes = new ArrayList<>();
        final ArrayList<String> statuses = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();

        Save save = new Save(getContext(), "current");
        try {
            for (int i = 0; i < save.getRegionsSize(); i++) {
                // Selecting the region is what makes getRoutesSize and getRouteAt below act on its
                // routes.
                String region_name = save.getRegionAt(i);
                for (int j = 0; j < save.getRoutesSize(); j++) {
                    save.getRouteAt(j);
                    String status = save.getRouteEncounterStatus();
                    String row = save.getRouteName();
                    if (status.equals("caught"))
                        row += " - " + save.getRoutePkmnCaught().replace("_alola", " - A").replace("_", " ");
                    else if (status.equals("failed"))
                        row += " - Failed";
                    // All four adds run after every read for the row, so a JSONException part-way
                    // through adds nothing for that route and the lists stay aligned.
                    regions.add(region_name);
                    routes.add(save.getRouteName());
                    statuses.add(status);
                    rows.add(row);
                }
            }
        } catch (JSONException e) {
            // The rows gathered before the exception are still shown.
            e.printStackTrace();
        }

        routesListView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.regions_ui, R.id.region_TV, rows));
        routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A route holds one encounter; a recorded one is changed from the other tabs.
                if (statuses.get(i).equals("empty"))
                    encounterDialogueBox(regions.get(i), routes.get(i));
            }
        });
    }

    /**
     * Asks for the species met on the route. Caught and Failed both need a species.
     */
    private void encounterDialogueBox(final String region, final String route) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(route);

        final AutoCompleteTextView atv = new AutoCompleteTextView(getContext());
        // Words are capitalised so typed names match the case of the suggestion list.
        atv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        atv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        atv.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.PokemonNames)));
        builder.setView(atv);

        builder.setPositiveButton("Caught", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Any text is accepted, not only names from the list; a blank entry becomes "" and
                // closes the dialog without recording.
                String pkmn = storedName(atv.getText().toString().trim());
                if (!pkmn.equals(""))
                    recordEncounter(region, route, "caught", pkmn);
            }
        });
        builder.setNegativeButton("Failed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String pkmn = storedName(atv.getText().toString().trim());
                if (!pkmn.equals(""))
                    recordEncounter(region, route, "failed", pkmn);
            }
        });
        builder.show();
    }

    /**
     * The stored form of a picked name, as Tab2's evolve stores it: "Raichu (Alolan)" becomes
     * "Raichu_alola" and spaces become "_".
     */
    private String storedName(String pkmn) {
        // Example: "Raichu (Alolan)" returns "Raichu_alola" and stops there, so spaces elsewhere
        // in an Alolan name are kept.
        if (pkmn.contains(" (Alolan)"))
            return pkmn.replace(" (Alolan)", "_alola");
        return pkmn.replace(" ", "_");
    }

    /**
     * Records the encounter with the next catch or fail number of the whole save, then refreshes
     * the tabs.
     */
    private void recordEncounter(String region, String route, String status, String pkmn) {
        Save save = new Save(getContext(), "current");
        try {
            // Starting at 0 makes the first catch or fail number 1, and routes at the -1 default
            // never raise it. For example, catch numbers 1, 3 and -1 give last = 3, so the new
            // catch gets 4.
            int last = 0;
            for (int i = 0; i < save.getRegionsSize(); i++) {
                save.getRegionAt(i);
                for (int j = 0; j < save.getRoutesSize(); j++) {
                    save.getRouteAt(j);
                    // Catches and fails are numbered separately, and each sequence runs across the
                    // whole save.
                    last = Math.max(last, status.equals("caught") ? save.getRouteCatchNum() : save.getRouteFailNum());
                }
            }
            // The scan above moved the cursor to the last route, so the region and route are
            // selected again by name. A missing name throws, and nothing is written.
            save.getRegion(region);
            save.getRoute(route);
            save.setRouteEncounterStatus(status);
            save.setRoutePkmnCaught(pkmn);
            if (status.equals("caught")) {
                // Only a catch gets a state; a failed encounter keeps the "empty" default.
                save.setRoutePkmnState("alive");
                save.setRouteCatchNum(last + 1);
            } else {
                save.setRouteFailNum(last + 1);
            }
            save.saveFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // refresh the tabs
        View refresh_button = getActivity().findViewById(R.id.refresh_tab_1_2);
        // The refresh runs even when writing failed, so the tabs then show the file as it is.
        refresh_button.performClick();
    }
}
