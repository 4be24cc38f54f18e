/*
 * Shows the current run's recorded encounters as five switchable lists (alive, dead, lost, team,
 * and a combined one), built from the route-by-route data held by Save. jsonEncounters walks every
 * region and route, sorts each encountered route into numbered slots, and binds the lists to
 * encounterArrayAdapter rows, which pick an icon drawable from the stored name. Tapping a row
 * opens a details dialog whose buttons change state, nickname, species, team membership or notes
 * through fresh Save objects. Each change then either rebuilds the lists directly or clicks the
 * activity's refresh button. The floating menu keeps the list being shown in shared preferences
 * under "encounters_shown", and onCreateView restores it.
 */
package com.calrinia.routechart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

public class Tab2 extends Fragment{
    /**
     * Name of the shared preferences file that holds both the first-opening flag and the
     * "encounters_shown" choice, which are read and written below.
     */
    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;
    /**
     * Banner ad view found in onCreateView. It is made visible and given a request on each view
     * creation, whether or not the lists are filled.
     */
    private AdView tab2_AdView;
    
    /**
     * Inflates the layout. Only when "app_first_opening" is false does it fill the lists, wire the
     * floating menu and restore the last list shown. The flag defaults to true, so with no stored
     * value the lists stay empty and only the ad loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab2_layout, container, false);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        boolean is_first_opening = sharedPreferences.getBoolean("app_first_opening", true);

        if(!is_first_opening){
            // fill and show the main Encounters ListView
            jsonEncounters(v);
            setFab(v);

            // find the listviews
            ListView encountersListView = v.findViewById(R.id.encounters_listView);
            ListView graveListView = v.findViewById(R.id.dead_listView);
            ListView lostListView = v.findViewById(R.id.lost_listView);
            ListView teamListView = v.findViewById(R.id.team_listView);
            ListView caughtListView = v.findViewById(R.id.caught_listView);

            //reopen on the last shown part of encounters/graveyard scheme
            String last_shown = sharedPreferences.getString("encounters_shown", "");
            // The title of the tab at index 1 names whichever list is showing. The tab layout is
            // looked up on the activity, not on this fragment's view.
            TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
            // Each case shows one of the five lists and hides the rest. "alive" only retitles the
            // tab and leaves the visibility the layout sets. An empty or unknown value changes
            // nothing.
            switch (last_shown) {
                case "team":
                    encountersListView.setVisibility(View.GONE);
                    lostListView.setVisibility(View.GONE);
                    graveListView.setVisibility(View.GONE);
                    teamListView.setVisibility(View.VISIBLE);
                    caughtListView.setVisibility(View.GONE);
                    tabLayout.getTabAt(1).setText("Team");
                    break;
                case "failed":
                    encountersListView.setVisibility(View.GONE);
                    lostListView.setVisibility(View.VISIBLE);
                    graveListView.setVisibility(View.GONE);
                    teamListView.setVisibility(View.GONE);
                    caughtListView.setVisibility(View.GONE);
                    tabLayout.getTabAt(1).setText("Lost Encounters");
                    break;
                case "dead":
                    encountersListView.setVisibility(View.GONE);
                    lostListView.setVisibility(View.GONE);
                    graveListView.setVisibility(View.VISIBLE);
                    teamListView.setVisibility(View.GONE);
                    caughtListView.setVisibility(View.GONE);
                    tabLayout.getTabAt(1).setText("Graveyard");
                    break;
                case "alive":
                    tabLayout.getTabAt(1).setText("Encounters");
                    break;
                case "caught":
                    encountersListView.setVisibility(View.GONE);
                    lostListView.setVisibility(View.GONE);
                    graveListView.setVisibility(View.GONE);
                    teamListView.setVisibility(View.GONE);
                    caughtListView.setVisibility(View.VISIBLE);
                    tabLayout.getTabAt(1).setText("All");
                    break;
                default: break;
            }
        }

        // ad initialization
        tab2_AdView = v.findViewById(R.id.Tab2_adView);
        tab2_AdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        tab2_AdView.loadAd(adRequest);

        return v;
    }

    //method to fill the json encounters listview
    private void jsonEncounters(View v) {
        // Rebuilds all five lists and their adapters from the "current" save, then attaches the
        // tap and long-press handlers. The arrays are captured by those handlers, so each rebuild
        // gives them fresh arrays. The nickname and remove dialogs call this again to refresh.
        ListView encountersListView = v.findViewById(R.id.encounters_listView);
        ListView graveListView = v.findViewById(R.id.dead_listView);
        ListView lostListView = v.findViewById(R.id.lost_listView);
        ListView teamListView = v.findViewById(R.id.team_listView);
        ListView caughtListView = v.findViewById(R.id.caught_listView);

        // The arrays are indexed by a stored number minus one, so their order follows catch, death
        // or fail number rather than route order. setSize pads with nulls. For catch numbers 3
        // then 1, the vector grows to 3 and slot 1 stays null. That slot is dropped later, leaving
        // #1 then #3.
        final Vector<Encounter> encountersArray = new Vector<>();
        final Vector<Encounter> graveArray = new Vector<>();
        final Vector<Encounter> lostArray = new Vector<>();
        final Vector<Encounter> teamArray = new Vector<>();
        final Vector<Encounter> caughtArray = new Vector<>();

        Context context = getContext();
        // Every handler below opens its own Save on "current" and selects a region and route by
        // name before reading or writing.
        Save save = new Save(context, "current");

        try {
            // getRegionAt and getRouteAt select a position, and the getters that follow read from
            // the selected route. The region is therefore chosen before its route count is taken
            // in the inner loop.
            for (int i = 0, regionCount = save.getRegionsSize(); i < regionCount; i++) {
                save.getRegionAt(i);
                for (int j = 0, routeCount = save.getRoutesSize(); j < routeCount; j++) {
                    save.getRouteAt(j);
                    int catch_num = save.getRouteCatchNum();
                    int fail_num = save.getRouteFailNum();

                    //only if the pokemon was encountered
                    if (catch_num != -1 || fail_num != -1) {
                        String route_name = save.getRouteName();
                        String pkmn_caught = save.getRoutePkmnCaught();
                        String pkmn_state = save.getRoutePkmnState();
                        String pkmn_nickname = save.getRoutePkmnNickname();
                        String encounter_status = save.getRouteEncounterStatus();
                        int death_num = save.getRouteDeathNum();
                        int pkmn_color = save.getRoutePkmnColor();

                        // A color of -1 means none is stored yet. It is computed from the icon
                        // once and saved, so later builds reuse it. A missing icon yields 0, which
                        // is stored and never recomputed.
                        if(pkmn_color == -1){
                            pkmn_color = averageColorBackground(pkmn_caught);
                            save.setRoutePkmnColor(pkmn_color);
                            save.saveFile();

                            // The region and route are selected again after saving, before
                            // getRegionName is read below.
                            save.getRegionAt(i);
                            save.getRouteAt(j);
                        }

                        // State is tested before encounter status. An alive or dead route always
                        // lands in its state's list, even when its status is "failed". Only routes
                        // in neither state reach the failed check, so a route with state "team"
                        // and status "failed" goes to the lost list, not the team list.
                        if(pkmn_state.equals("alive")){
                            String region_name = save.getRegionName();
                            Encounter encounter = new Encounter(region_name, route_name, pkmn_caught, pkmn_state, pkmn_nickname, catch_num, fail_num, pkmn_color);
                            if(catch_num > encountersArray.size()){
                                encountersArray.setSize(catch_num);
                            }
                            encountersArray.set(catch_num-1, encounter);
                        }
                        else if(pkmn_state.equals("dead")){
                            String region_name = save.getRegionName();
                            Encounter encounter = new Encounter(region_name, route_name, pkmn_caught, pkmn_state, pkmn_nickname, catch_num, fail_num, pkmn_color);
                            // Dead entries are placed by death number, which Mark as Dead sets to
                            // the new death total, so the graveyard lists deaths in the order they
                            // happened.
                            if(death_num > graveArray.size()){
                                graveArray.setSize(death_num);
                            }
                            graveArray.set(death_num-1, encounter);
                        }
                        else if (encounter_status.equals("failed")){
                            String region_name = save.getRegionName();
                            Encounter encounter = new Encounter(region_name, route_name, pkmn_caught, pkmn_state, pkmn_nickname, catch_num, fail_num, pkmn_color);
                            // Lost entries use the fail number as their slot.
                            if(fail_num > lostArray.size()){
                                lostArray.setSize(fail_num);
                            }
                            lostArray.set(fail_num-1, encounter);
                        }
                        else if(pkmn_state.equals("team")){
                            String region_name = save.getRegionName();
                            Encounter encounter = new Encounter(region_name, route_name, pkmn_caught, pkmn_state, pkmn_nickname, catch_num, fail_num, pkmn_color);
                            // Team entries are slotted by catch number, the same numbering the
                            // alive list uses.
                            if(catch_num > teamArray.size()){
                                teamArray.setSize(catch_num);
                            }
                            teamArray.set(catch_num-1, encounter);
                        }
                    }
                }
                // The combined list is team, then alive, then dead. Lost encounters are never part
                // of it. It is built again after each region, as the numbered arrays keep earlier
                // regions' entries.
                caughtArray.clear();
                caughtArray.addAll(teamArray);
                caughtArray.addAll(encountersArray);
                caughtArray.addAll(graveArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Vector.remove(null) drops one null per call and returns false once none remain, so each
        // loop clears every gap that setSize left.
        while (encountersArray.remove(null)){}
        while (lostArray.remove(null)){}
        while (graveArray.remove(null)){}
        while (teamArray.remove(null)){}
        while (caughtArray.remove(null)){}

        // Each rebuild shows the floating menu again, even if a scroll listener had hidden it.
        FloatingActionMenu menu = v.findViewById(R.id.fab_menu);
        menu.showMenu(true);

        // Resource id 0 is passed because getView inflates its own row layout.
        encounterArrayAdapter adapter = new encounterArrayAdapter(getContext(), 0, encountersArray);
        final encounterArrayAdapter adapter_graveyard = new encounterArrayAdapter(getContext(), 0, graveArray);
        encounterArrayAdapter adapter_lost = new encounterArrayAdapter(getContext(), 0, lostArray);
        encounterArrayAdapter adapter_team = new encounterArrayAdapter(getContext(), 0, teamArray);
        encounterArrayAdapter adapter_caught = new encounterArrayAdapter(getContext(), 0, caughtArray);

        encountersListView.setAdapter(adapter);
        graveListView.setAdapter(adapter_graveyard);
        lostListView.setAdapter(adapter_lost);
        teamListView.setAdapter(adapter_team);
        caughtListView.setAdapter(adapter_caught);

        // A single tap handler serves every list it is attached to. popupDialog reads the tapped
        // row's text views, so it does not look up the entry by position.
        AdapterView.OnItemClickListener popup = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupDialog(view, i, encountersListView, graveListView, teamListView, caughtListView,
                        teamArray, encountersArray, graveArray, caughtArray,v);
            }
        };

        encountersListView.setOnItemClickListener(popup);
        graveListView.setOnItemClickListener(popup);
        teamListView.setOnItemClickListener(popup);
        caughtListView.setOnItemClickListener(popup);


        // Long-press opens the remove dialog. The row's parent is the list that was pressed, and
        // comparing it with each list picks the vector whose position i matches the row. That
        // vector gives region and nickname; the route and shown name come from the row's text.
        AdapterView.OnItemLongClickListener popup_dialogue = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView route_tv = view.findViewById(R.id.encounter_ui_route_tv);
                TextView encounter_tv = view.findViewById(R.id.encounter_ui_encuonter_tv);

                String region_name = "";

                ListView listView = (ListView) view.getParent();

                String list_name = "";

                String pkmn_nickname = "";

                if(listView.equals(encountersListView)) {
                    list_name = "encounters";
                    region_name = encountersArray.get(i).getRegion();
                    pkmn_nickname = encountersArray.get(i).getNickname();
                }
                else if(listView.equals(graveListView)){
                    list_name = "dead";
                    region_name = graveArray.get(i).getRegion();
                    pkmn_nickname = graveArray.get(i).getNickname();
                }else if(listView.equals(lostListView)){
                    list_name = "lost";
                    region_name = lostArray.get(i).getRegion();
                    pkmn_nickname = lostArray.get(i).getNickname();
                }else if(listView.equals(teamListView)){
                    list_name = "team";
                    region_name = teamArray.get(i).getRegion();
                    pkmn_nickname = teamArray.get(i).getNickname();
                }else if(listView.equals(caughtListView)){
                    list_name = "caught";
                    region_name = caughtArray.get(i).getRegion();
                    pkmn_nickname = caughtArray.get(i).getNickname();
                }

                String route = route_tv.getText().toString();
                String pkmn_name_nickname = encounter_tv.getText().toString();
                editEncounterDialogueBox(route, region_name, pkmn_name_nickname, pkmn_nickname,v, list_name);

                return true;
            }
        };

        // The lost list gets only the long-press handler, so tapping a lost row opens no details
        // dialog.
        encountersListView.setOnItemLongClickListener(popup_dialogue);
        graveListView.setOnItemClickListener(popup);
        graveListView.setOnItemLongClickListener(popup_dialogue);
        lostListView.setOnItemLongClickListener(popup_dialogue);
        teamListView.setOnItemClickListener(popup);
        teamListView.setOnItemLongClickListener(popup_dialogue);
        caughtListView.setOnItemClickListener(popup);
        caughtListView.setOnItemLongClickListener(popup_dialogue);
    }

    /**
     * Builds one row per Encounter in the list it was given. It keeps its own reference to that
     * list, which getView indexes by position.
     */
    private class encounterArrayAdapter extends ArrayAdapter<Encounter> {

        private List data = null;
        private Context encounterContext;

        encounterArrayAdapter(Context context, int resource, List data) {
            super(context, resource, data);
            encounterContext = context;
            this.data = data;
        }

        /**
         * Inflates a new encounter_ui row and fills in route, region, shown name, optional
         * nickname and icon. For the drawable lookup, "_alola" stays, "-" becomes "_" and the
         * accented name becomes plain, all lowercased. Example: "Abc-Def" looks up abc_def and
         * shows "Abc-Def"; "Abc_Def" looks up abc_def and shows "Abc Def"; "Abc_alola" shows "Abc
         * - A".
         */
        @Override
        public View getView(int pos, View convertingView, ViewGroup parent) {
            Encounter encounter = (Encounter) this.data.get(pos);

            LayoutInflater inflater = (LayoutInflater) encounterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row_view = inflater.inflate(R.layout.encounter_ui, null);
            TextView location_tv = row_view.findViewById(R.id.encounter_ui_route_tv);
            TextView encounter_tv = row_view.findViewById(R.id.encounter_ui_encuonter_tv);
            TextView nickname_tv = row_view.findViewById(R.id.encounter_ui_nickname_tv);
            ImageView imageView = row_view.findViewById(R.id.icon_imageView);
            TextView region_tv = row_view.findViewById(R.id.encounter_ui_region_tv);
            View buffer1 = row_view.findViewById(R.id.buffer1);
            View buffer2 = row_view.findViewById(R.id.buffer2);
            View buffer3 = row_view.findViewById(R.id.buffer3);


            String area = encounter.getArea();
            String pokemon = encounter.getPokemon();
            String state = encounter.getState();
            String nickname = encounter.getNickname();
            String region = encounter.getRegion();
            int pkmn_color = encounter.getPkmn_color();
            boolean withAlola = false;
            boolean withDash = false;
            boolean withSpace = false;

            // Dead and empty rows strike through their text, while alive and team rows clear the
            // paint flags. Any other state leaves the flags as inflated.
            if(state.equals("alive") || state.equals("team")){
                location_tv.setPaintFlags(0);
                encounter_tv.setPaintFlags(0);
                nickname_tv.setPaintFlags(0);
            }
            else if(state.equals("dead") || state.equals("empty")){
                location_tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                encounter_tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                nickname_tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // "empty" marks no nickname. With a nickname, the nickname view and buffer3 are shown
            // in place of buffer1 and buffer2.
            if(!nickname.equals("empty")){
                buffer1.setVisibility(View.GONE);
                buffer2.setVisibility(View.GONE);
                buffer3.setVisibility(View.VISIBLE);
                nickname_tv.setVisibility(View.VISIBLE);
                nickname_tv.setText(nickname);
            }

            if (pokemon.contains("_alola")) {
                withAlola = true;
            }
            else if (pokemon.contains("-")) {
                pokemon = pokemon.replace("-", "_");
                withDash = true;
            }
            else if (pokemon.contains("_")) {
                // "_" stands for a space in the stored name
                withSpace = true;
            }
            else if (pokemon.equals("Flabébé"))
                pokemon = "flabebe";

            // getIdentifier returns 0 when no drawable has that name, which selects the unknown
            // icon below.
            int drawableResourceId = encounterContext.getResources().getIdentifier(pokemon.toLowerCase(), "drawable", encounterContext.getPackageName());
            //restore pokemon name
            if(withDash)
                pokemon = pokemon.replace("_", "-");
            else if(withSpace)
                pokemon = pokemon.replace("_", " ");
            else if(withAlola)
                pokemon = pokemon.replace("_alola", " - A");

            if (pokemon.equals("flabebe"))
                pokemon = "Flabébé";

            // The row takes the stored color as its background only when the icon loads. Otherwise
            // it keeps the layout's background.
            if (drawableResourceId != 0) {
                try {
                    imageView.setBackground(getResources().getDrawable(drawableResourceId));
                    row_view.setBackgroundColor(pkmn_color);
                }catch (Resources.NotFoundException nfe){
                    // This handles an id that resolves but fails to load. setBackground throws
                    // before the row color is set, so the row shows the unknown icon without its
                    // color.
                    imageView.setBackground(getResources().getDrawable(R.drawable.unknown));
                }
            }
            else
                imageView.setBackground(getResources().getDrawable(R.drawable.unknown));

            location_tv.setText(area);
            encounter_tv.setText(pokemon);
            region_tv.setText(region);

            return row_view;
        }
    }

    /**
     * Builds the details dialog for a tapped row. Identity comes from the row's text views; notes,
     * color and state come from Save, looked up by region and route name. Alive and team entries
     * get Nickname and Mark as Dead, while dead ones get Mark as Alive and Cancel. The evolve,
     * notes, team and expand handlers are attached to the dialog's views after it is shown.
     */
    private void popupDialog(final View encounter, int position, final ListView encountersListView,
                             final ListView graveListView, final ListView teamListView, final ListView caughtListView,
                             final Vector<Encounter> teamArray, final Vector<Encounter> encountersArray,
                             final Vector<Encounter> graveArray, final Vector<Encounter> caughtArray,
                             final View main_view){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View details_pop_view = inflater.inflate(R.layout.details_popup_layout, null);
        builder.setView(details_pop_view);

        // find Views
        TextView route_tv = details_pop_view.findViewById(R.id.route);
        TextView pokemon_tv = details_pop_view.findViewById(R.id.pokemon);
        TextView nickname_tv = details_pop_view.findViewById(R.id.nickname);
        ImageView icon_imageview = details_pop_view.findViewById(R.id.icon);
        Button team_button = details_pop_view.findViewById(R.id.team_button);
        ImageView expand_icon = details_pop_view.findViewById(R.id.expand_icon);
        int color = 0;

        // get pokemon card data to populate the details view
        TextView encounter_tv = encounter.findViewById(R.id.encounter_ui_encuonter_tv);
        TextView nickname_encounter_tv = encounter.findViewById(R.id.encounter_ui_nickname_tv);
        TextView route_encounter_tv = encounter.findViewById(R.id.encounter_ui_route_tv);
        TextView region_encounter_tv = encounter.findViewById(R.id.encounter_ui_region_tv);
        // The row holds the display form of the name, such as "Abc - A", so it is mapped back to a
        // drawable name below.
        final String pkmn_name_str = encounter_tv.getText().toString();
        final String region_str = region_encounter_tv.getText().toString();
        final String nickname_str = nickname_encounter_tv.getText().toString();
        final String route_str = route_encounter_tv.getText().toString();

        String pkmn_state = null;

        final Button save_notes_button = details_pop_view.findViewById(R.id.save_notes_button);
        final EditText notes = details_pop_view.findViewById(R.id.details_notes);

        //load notes string and pokemon team state from save file
        Save save = new Save(getContext(), "current");
        try {
            save.getRegion(region_str);
            save.getRoute(route_str);
            final String note_str = save.getRouteNotes();
            color = save.getRoutePkmnColor();
            pkmn_state = save.getRoutePkmnState();

            // teamButton reads the text set here when it wires the button, so this must happen
            // before that call. States other than alive and team hide the button.
            if(pkmn_state.equals("alive"))
                team_button.setText("+ Team");
            else if(pkmn_state.equals("team"))
                team_button.setText("- Team");
            else
                team_button.setVisibility(View.GONE);
            notes.setText(note_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // find the icon
        String drawable_name_string = pkmn_name_str;
        boolean alola = false;
        boolean dash = false;
        boolean space = false;
        // Reverses the adapter's display mapping: " - A" back to "_alola", "-" and spaces to "_",
        // and the accented name to its plain drawable name. Only the first matching case applies,
        // so "Abc - A" becomes "Abc_alola", not "Abc_-_A".
        if(pkmn_name_str.contains(" - A")){
            drawable_name_string = drawable_name_string.replace(" - A", "_alola");
            alola = true;
        }
        else if(pkmn_name_str.contains("-")) {
            drawable_name_string = drawable_name_string.replace("-", "_");
            dash = true;
        }
        else if (pkmn_name_str.contains(" ")){
            drawable_name_string = drawable_name_string.replace(" ", "_");
            space = true;
        }
        else if(pkmn_name_str.equals("Flabébé"))
            drawable_name_string = "flabebe";
        int resID = getContext().getResources().getIdentifier(drawable_name_string.toLowerCase(), "drawable", getContext().getPackageName());
        if(resID != 0){
            try{
                icon_imageview.setBackground(getResources().getDrawable(resID));
            }catch (Resources.NotFoundException nfe){
                icon_imageview.setBackground(getResources().getDrawable(R.drawable.unknown));
                // An id that resolves but fails to load also raises a snackbar on the activity's
                // main_content view, which stays up until dismissed.
                Snackbar snackbar = Snackbar.make(getActivity().
                                findViewById(R.id.main_content),
                                "Error getting the icon :(. Please report to support@mail.example",
                                Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorMyGray));
                snackbar.show();
            }
        }
        else
            icon_imageview.setBackground(getResources().getDrawable(R.drawable.unknown));



        // Undoes the mapping to get the name shown in the dialog. For the alola case, "_alola"
        // turns back into " - A".
        if(alola){
            drawable_name_string = drawable_name_string.replace("_alola", " - A");
        }
        else if (space){
            drawable_name_string = drawable_name_string.replace("_", " ");
        }
        else if(dash){
            drawable_name_string = drawable_name_string.replace("_", "-");
        }
        else if (drawable_name_string.equals("flabebe")) {
            drawable_name_string = "Flabébé";
        }

        // nickname?
        if(!nickname_str.equals("")){
            nickname_tv.setText(nickname_str);
        }
        else{
            TextView the_tv = details_pop_view.findViewById(R.id.the);
            the_tv.setVisibility(View.GONE);
            nickname_tv.setVisibility(View.GONE);
        }

        route_tv.setText(route_str);
        pokemon_tv.setText(drawable_name_string);

        String button_text;

        // set button 1
        if(pkmn_state.equals("alive") || pkmn_state.equals("team")){
            button_text = "Nickname";
            final String pokemon = drawable_name_string;
            builder.setPositiveButton(button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    nicknameDialogBox(route_str, region_str, pokemon, nickname_str, main_view);
                }
            });

            button_text = "Mark as Dead";
        }

        else
            button_text = "Mark as Alive";

        // set button 2
        builder.setNegativeButton(button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Save save = new Save(getContext(), "current");
                try {
                    save.getRegion(region_str);
                    save.getRoute(route_str);

                    // The toast names the nickname when one is set, otherwise the stored species
                    // name.
                    String pkmn_caught = save.getRoutePkmnCaught();
                    String pkmn_nickname = save.getRoutePkmnNickname();

                    if(!pkmn_nickname.equals("empty"))
                        pkmn_caught = pkmn_nickname;

                    // Alive or team becomes dead and takes the next death number. Dead becomes
                    // alive and keeps its stored death number. Any other state changes nothing,
                    // and only the refresh runs.
                    if(save.getRoutePkmnState().equals("alive") || save.getRoutePkmnState().equals("team")) {
                        save.setRoutePkmnState("dead");
                        // the death number is the new total of deaths
                        int dead_num = save.getTotalDeaths() + 1;
                        save.setRouteDeathNum(dead_num);
                        save.setTotalDeaths(dead_num);
                        save.saveFile();
                        Toast.makeText(getContext(), "Moved " + pkmn_caught + " to the Graveyard", Toast.LENGTH_SHORT).show();
                    }
                    else if(save.getRoutePkmnState().equals("dead")){
                        save.setRoutePkmnState("alive");
                        save.saveFile();
                        Toast.makeText(getContext(), "Moved " + pkmn_caught + " to Encounters", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // refresh the tabs
                View refresh_button = getActivity().findViewById(R.id.refresh_tab_1_2);
                refresh_button.performClick();
            }
        });

        // possible, set button 3
        if(pkmn_state.equals("dead")) {
            builder.setNeutralButton("Cancel", null);
        }

        // finish dialog setup
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                save_notes_button.performClick();
            }
        });
        // The dialog is shown before the detail handlers are attached. They act on views inside
        // details_pop_view, which exist from inflation.
        AlertDialog popup = builder.create();
        popup.show();

        // set title
        final String title_str;
        if(nickname_str.equals(""))
            title_str = drawable_name_string;
        else
            title_str = nickname_str;

        // set evolve button
        evolveButton(details_pop_view, route_str, region_str, pkmn_name_str, main_view);

        // set details listeners
        saveNotesButton(details_pop_view, region_str, route_str);
        teamButton(details_pop_view, route_str, region_str, main_view, title_str, teamArray);
        setupExpandIcon(expand_icon, pkmn_name_str, route_str, nickname_str, color, details_pop_view, popup);


    }

    /**
     * Opens the evolve dialog for this region and route, passing the row's display name for the
     * prompt.
     */
    private void evolveButton(final View details_pop_view, final String route, final String region, final String pkmn,
                              final View main_view) {
        Button evolve_button = details_pop_view.findViewById(R.id.evolve_button);

        evolve_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evolveDialogueBox(region, route, pkmn, main_view);
            }
        });
    }

    /**
     * add_or_remove is read once, from the text popupDialog set. Adding is refused while the team
     * list from the last rebuild holds 6 or more entries; removing is always allowed. A change is
     * saved and the tabs are refreshed.
     */
    private void teamButton(final View details_pop_view, final String route, final String region, final View main_view, final String pkmn,
                                   final Vector<Encounter> teamArray) {
        final Button team_button = details_pop_view.findViewById(R.id.team_button);
        final String add_or_remove = team_button.getText().toString();

        team_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with 6 team entries and "+ Team", only the toast shows and nothing is
                // saved. With "- Team" the check passes whatever the count.
                if(teamArray.size() >= 6 && !add_or_remove.toLowerCase().equals("- team"))
                    Toast.makeText(getContext(), "Team already has 6 members", Toast.LENGTH_SHORT).show();
                else{
                    Save save = new Save(getContext(), "current");
                    try {
                        save.getRegion(region);
                        save.getRoute(route);
                        // The lowercase comparison matches "+ Team" and "- Team" as popupDialog
                        // sets them. Any other text saves the file unchanged.
                        if(add_or_remove.toLowerCase().equals("+ team")) {
                            save.setRoutePkmnState("team");
                            Toast.makeText(getContext(), pkmn + " added to Team", Toast.LENGTH_SHORT).show();
                        }
                        else if(add_or_remove.toLowerCase().equals("- team")) {
                            save.setRoutePkmnState("alive");
                            Toast.makeText(getContext(), pkmn + " removed from Team", Toast.LENGTH_SHORT).show();
                        }
                        save.saveFile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // refresh the tabs
                    View refresh_button = getActivity().findViewById(R.id.refresh_tab_1_2);
                    refresh_button.performClick();
                }
            }
        });
    }

    /**
     * Writes the trimmed notes text to the route, then hides the save button. The dismiss listener
     * and the expand icon both trigger it by clicking.
     */
    private void saveNotesButton(final View details_pop_view, final String region, final String route) {
        final Button save_button;

        save_button = details_pop_view.findViewById(R.id.save_notes_button);

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText notesText = details_pop_view.findViewById(R.id.details_notes);
                String notes = notesText.getText().toString().trim();
                Save save = new Save(getContext(), "current");
                try {
                    save.getRegion(region);
                    save.getRoute(route);
                    save.setRouteNotes(notes);
                    save.saveFile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                save_button.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the notes by clicking the save button, then opens DetailsActivity with name, route,
     * nickname, color and trimmed notes. The dialog is closed first, and its dismiss listener
     * clicks the save button once more. The result comes back under
     * Constants.REQ_CODE_ENCOUNTER_DETAILS.
     */
    void setupExpandIcon(ImageView expand_icon, final String pokemon, final String route , final String nickname,
                          final int color, final View detailsView, final AlertDialog popup){
        expand_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent detailsIntent = new Intent(getContext(),DetailsActivity.class);
                EditText notesText = detailsView.findViewById(R.id.details_notes);
                String notes = notesText.getText().toString().trim();
                Button save_button = detailsView.findViewById(R.id.save_notes_button);
                save_button.performClick();

                detailsIntent.putExtra("pokemon", pokemon);
                detailsIntent.putExtra("route", route);
                detailsIntent.putExtra("nickname", nickname);
                detailsIntent.putExtra("color", color);
                detailsIntent.putExtra("notes", notes);

                popup.dismiss();
                startActivityForResult(detailsIntent, Constants.REQ_CODE_ENCOUNTER_DETAILS);
            }
        });
    }

    /**
     * Asks for the new species, with autocomplete over the names list. A non-blank entry is mapped
     * to the stored form: " (Alolan)" becomes "_alola" and other spaces become "_". Its color is
     * computed again from the new icon, and both are saved before a refresh. Example: "Abc Def" is
     * saved as "Abc_Def", which rows show as "Abc Def".
     */
    private void evolveDialogueBox(final String region, final String route, final String pkmn,
                                   final View main_view){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Enter the evolution to " + pkmn);
        builder.setTitle("Evolve");

        ArrayList<String> listOfNames = getPkmnNames();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, listOfNames);

        final AutoCompleteTextView atv = new AutoCompleteTextView(getContext());
        atv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        atv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        atv.setAdapter(adapter);

        // Picking a suggestion clears focus from the field and hides the soft keyboard.
        atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                atv.clearFocus();
                imm.hideSoftInputFromWindow(atv.getWindowToken(), 0);
            }
        });

        builder.setView(atv);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String new_pkmn = atv.getText().toString().trim();

                if(!new_pkmn.equals("")){

                    if(new_pkmn.contains(" (Alolan)")){
                        new_pkmn = new_pkmn.replace(" (Alolan)", "_alola");
                    }
                    else if(new_pkmn.contains(" ")){
                        new_pkmn = new_pkmn.replace(" ", "_");
                    }

                    // The stored form is passed in; names ending in "_alola" reach the drawable
                    // lookup unchanged.
                    int color = averageColorBackground(new_pkmn);

                    Save save = new Save(getContext(), "current");
                    try {
                        save.getRegion(region);
                        save.getRoute(route);
                        save.setRoutePkmnCaught(new_pkmn);
                        save.setRoutePkmnColor(color);
                        save.saveFile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // refresh the tabs
                    View refresh_button = getActivity().findViewById(R.id.refresh_tab_1_2);
                    refresh_button.performClick();
                }
            }
        });

        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    /**
     * Copies the names string array into a list in the same order, for the autocomplete adapter.
     */
    private ArrayList<String> getPkmnNames(){

        ArrayList<String> listOfNames = new ArrayList<>();

        String[] pkmn_names = getResources().getStringArray(R.array.PokemonNames);

        for (int i = 0; i < pkmn_names.length; i++){
            listOfNames.add(i, pkmn_names[i]);
        }

        return listOfNames;
    }

    /**
     * After confirmation, resets the route: status, species, state and nickname go back to
     * "empty", notes to "", and color and all three numbers to -1. jsonEncounters then no longer
     * treats the route as encountered.
     */
    private void editEncounterDialogueBox(final String route, final String region, final String pokemon,
                                          final String nickname, final View main_view, final String listName){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Remove");
        builder.setMessage("Remove encounter for " + route);
        builder.setCancelable(true);
        builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Save save = new Save(getContext(), "current");
                try {
                    save.getRegion(region);
                    save.getRoute(route);
                    save.setRouteEncounterStatus("empty");
                    save.setRoutePkmnCaught("empty");
                    save.setRoutePkmnState("empty");
                    save.setRoutePkmnNickname("empty");
                    save.setRouteNotes("");
                    save.setRoutePkmnColor(-1);
                    save.setRouteCatchNum(-1);
                    save.setRouteFailNum(-1);
                    save.setRouteDeathNum(-1);
                    save.saveFile();
                    // Saves at version 2.0 or above refresh through the activity's button. Older
                    // ones rebuild only this tab's lists.
                    if (save.getSaveVersion() >= 2.0) {
                        // refresh the tabs
                        View refresh_button = getActivity().findViewById(R.id.refresh_tab_1_2);
                        refresh_button.performClick();
                    } else {
                        jsonEncounters(main_view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * "empty" and "" both mean no nickname, and that decides the title and whether Remove is
     * offered. Input is limited to 15 characters, and an entry that is blank after trimming saves
     * nothing. Ok and Remove save the new nickname, or "empty" on removal, then rebuild this tab's
     * lists directly rather than through the refresh button.
     */
    private void nicknameDialogBox(final String route, final String region, final String pokemon, final String nickname,  final View main_view){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if(nickname.equals("empty") || nickname.equals("")){
            builder.setTitle("Nickname " + pokemon);
            builder.setMessage("");
        }
        else{
            builder.setTitle("Edit Nickname");
            builder.setMessage("Edit " + pokemon +"'s nickname");
        }
        final EditText nickname_input = new EditText(getContext());
        nickname_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        nickname_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nickname_input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        builder.setView(nickname_input);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Save save = new Save(getContext(), "current");
                String new_nickname = nickname_input.getText().toString().trim();
                if(!new_nickname.equals("")){
                    try {
                        save.getRegion(region);
                        save.getRoute(route);
                        save.setRoutePkmnNickname(new_nickname);
                        save.saveFile();
                        jsonEncounters(main_view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //if there is already a nickname
        if(!nickname.equals("empty") && !nickname.equals("")){
            builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Save save = new Save(getContext(), "current");
                    try {
                        save.getRegion(region);
                        save.getRoute(route);
                        save.setRoutePkmnNickname("empty");
                        save.saveFile();
                        jsonEncounters(main_view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Derives a row background from the icon bitmap. It averages red, green and blue over pixels
     * that are not pure black, scales each by 1.2 over 0.8 of the count, and clamps at 255. It
     * returns 0 when no drawable matches or a NullPointerException is raised, as happens when the
     * decoded bitmap is null.
     */
    private int averageColorBackground(String pkmn_name_string){

        // Uses the same name mapping as the row adapter, so names with "-" find the same drawable.
        // Names with "_alola" or "_" pass through unchanged.
        if(pkmn_name_string.contains("-"))
            pkmn_name_string = pkmn_name_string.replace("-", "_");
        if(pkmn_name_string.equals("Flabébé"))
            pkmn_name_string = "flabebe";

        int r_avg = 0, g_avg = 0, b_avg = 0, count = 0, color_avg;

        try {
            int resID = getContext().getResources().getIdentifier(pkmn_name_string.toLowerCase(), "drawable", getContext().getPackageName());
            if (resID != 0) {
                Bitmap myBitMap = BitmapFactory.decodeResource(getResources(), resID);

                for (int i = 0; i < myBitMap.getHeight(); i++) {
                    for (int j = 0; j < myBitMap.getWidth(); j++) {
                        int pixel = myBitMap.getPixel(j,i);

                        // Pixels whose red, green and blue are all zero are skipped, including
                        // transparent pixels whose color value is 0.
                        if(Color.red(pixel) != 0 || Color.green(pixel) != 0 || Color.blue(pixel) != 0){
                            count++;
                            r_avg += Color.red(pixel);
                            g_avg += Color.green(pixel);
                            b_avg += Color.blue(pixel);
                        }
                    }
                }
            }
            else
                return 0;
        }catch (NullPointerException npe){return 0;}

        int r_final, g_final, b_final;
        //clamps at 255 and multiply by a saturation factor
        try {
            // Because 0.8 times the count is truncated, the scale is about 1.5 times the average.
            // Example: count 10 and a red sum of 1000 give 1200 / 8 = 150, while an average of 200
            // would give 300, clamped to 255. With count 0 the division is 0.0 / 0, which is NaN
            // and rounds to 0.
            r_final = (int) Math.round((1.2 * r_avg) / (int) (0.8 * count));
            if (r_final > 255) r_final = 255;
            g_final = (int) Math.round((1.2 * g_avg) / (int) (0.8 * count));
            if (g_final > 255) g_final = 255;
            b_final = (int) Math.round((1.2 * b_avg) / (int) (0.8 * count));
            if (b_final > 255) b_final = 255;

            color_avg = Color.rgb(r_final, g_final, b_final);
        }catch (NullPointerException npe){return 0;}
        return color_avg;
    }
    
    /**
     * Holds one row's data: region, route (area), stored species name, state, nickname, catch and
     * fail numbers, and background color. Fields are set only in the constructor, which takes
     * region before route.
     */
    class Encounter {

        private String area;
        private String pokemon;
        private String region;
        private String state;
        private String nickname;
        private int catch_num, fail_num;
        private int pkmn_color;

        public Encounter(String region, String area, String pokemon, String state, String nickname, int catch_num, int fail_num, int color) {
            this.area = area;
            this.pokemon = pokemon;
            this.region = region;
            this.state = state;
            this.nickname = nickname;
            this.catch_num = catch_num;
            this.fail_num = fail_num;
            this.pkmn_color = color;
        }

        String getArea() {
            return this.area;
        }

        String getPokemon() {
            return this.pokemon;
        }

        String getRegion() { return this.region;}

        String getState() { return this.state;}

        String getNickname() { return this.nickname; }

        int getCatch_num() { return this.catch_num; }

        int getFail_num() { return this.fail_num ;}

        int getPkmn_color() { return this.pkmn_color; }
    }

    /**
     * Wires the floating menu. Scroll listeners on four lists hide the menu when the last row is
     * on screen and the list is longer than the screen, then show it again once scrolled away; the
     * team list's listener does nothing. Each menu item shows one list, retitles the second tab
     * and stores its choice under "encounters_shown", using the values onCreateView restores.
     */
    private void setFab(View v){
        final FloatingActionMenu menu = v.findViewById(R.id.fab_menu);
        FloatingActionButton fab_view_encounters = v.findViewById(R.id.menu_item_view_encounters);
        FloatingActionButton fab_view_graveyard = v.findViewById(R.id.menu_item_view_graveyard);
        FloatingActionButton fab_view_lost_encounters = v.findViewById(R.id.menu_item_view_lost_encounters);
        FloatingActionButton fab_view_team = v.findViewById(R.id.menu_item_view_team);
        FloatingActionButton fab_view_caught = v.findViewById(R.id.menu_item_view_caught);
        final ListView encountersListView = v.findViewById(R.id.encounters_listView);
        final ListView graveyardListView = v.findViewById(R.id.dead_listView);
        final ListView lostListView = v.findViewById(R.id.lost_listView);
        final ListView teamListView = v.findViewById(R.id.team_listView);
        final ListView caughtListView = v.findViewById(R.id.caught_listView);
        encountersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows and rows 12 to 19 visible, 12 + 8 = 20, so the menu hides.
                // With all 5 rows of a short list visible, 5 is not greater than 5, so it stays.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount)
                    menu.hideMenu(true);
                if(menu.getVisibility() != View.VISIBLE && firstVisibleItem + visibleItemCount != totalItemCount)
                    menu.showMenu(true);
            }
        });

        graveyardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount)
                    menu.hideMenu(true);
                if(menu.getVisibility() != View.VISIBLE && firstVisibleItem + visibleItemCount != totalItemCount)
                    menu.showMenu(true);
            }
        });
        lostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount)
                    menu.hideMenu(true);
                if(menu.getVisibility() != View.VISIBLE && firstVisibleItem + visibleItemCount != totalItemCount)
                    menu.showMenu(true);
            }
        });
        teamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });
        caughtListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount)
                    menu.hideMenu(true);
                if(menu.getVisibility() != View.VISIBLE && firstVisibleItem + visibleItemCount != totalItemCount)
                    menu.showMenu(true);
            }
        });


        fab_view_encounters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);

                // The lists are found again through the clicked button's root view instead of
                // using the ones captured above.
                View main_view = view.getRootView();

                final ListView encountersListView = main_view.findViewById(R.id.encounters_listView);
                final ListView graveyardListView = main_view.findViewById(R.id.dead_listView);
                final ListView lostListView = main_view.findViewById(R.id.lost_listView);
                ListView teamListView = main_view.findViewById(R.id.team_listView);
                ListView caughtListView = main_view.findViewById(R.id.caught_listView);

                SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

                // "alive" matches the onCreateView case that only retitles the tab; this handler
                // sets the visibility itself.
                editor.putString("encounters_shown", "alive");
                editor.apply();

                encountersListView.setVisibility(View.VISIBLE);
                graveyardListView.setVisibility(View.GONE);
                lostListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.GONE);
                caughtListView.setVisibility(View.GONE);
                tabLayout.getTabAt(1).setText("Encounters");
            }
        });

        fab_view_graveyard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);

                View main_view = view.getRootView();

                final ListView encountersListView = main_view.findViewById(R.id.encounters_listView);
                final ListView graveyardListView = main_view.findViewById(R.id.dead_listView);
                final ListView lostListView = main_view.findViewById(R.id.lost_listView);
                ListView teamListView = main_view.findViewById(R.id.team_listView);
                ListView caughtListView = main_view.findViewById(R.id.caught_listView);

                SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

                // "dead" is the value onCreateView maps back to the graveyard list.
                editor.putString("encounters_shown", "dead");
                editor.apply();

                encountersListView.setVisibility(View.GONE);
                graveyardListView.setVisibility(View.VISIBLE);
                lostListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.GONE);
                caughtListView.setVisibility(View.GONE);
                tabLayout.getTabAt(1).setText("Graveyard");
            }
        });

        fab_view_lost_encounters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);

                View main_view = view.getRootView();

                final ListView encountersListView = main_view.findViewById(R.id.encounters_listView);
                final ListView graveyardListView = main_view.findViewById(R.id.dead_listView);
                final ListView lostListView = main_view.findViewById(R.id.lost_listView);
                ListView teamListView = main_view.findViewById(R.id.team_listView);
                ListView caughtListView = main_view.findViewById(R.id.caught_listView);

                SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

                // Stored as "failed", which onCreateView maps back to the lost list.
                editor.putString("encounters_shown", "failed");
                editor.apply();

                encountersListView.setVisibility(View.GONE);
                graveyardListView.setVisibility(View.GONE);
                lostListView.setVisibility(View.VISIBLE);
                teamListView.setVisibility(View.GONE);
                caughtListView.setVisibility(View.GONE);
                tabLayout.getTabAt(1).setText("Lost Encounters");
            }
        });

        fab_view_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);

                View main_view = view.getRootView();

                final ListView encountersListView = main_view.findViewById(R.id.encounters_listView);
                final ListView graveyardListView = main_view.findViewById(R.id.dead_listView);
                final ListView lostListView = main_view.findViewById(R.id.lost_listView);
                ListView teamListView = main_view.findViewById(R.id.team_listView);
                ListView caughtListView = main_view.findViewById(R.id.caught_listView);

                SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

                // "team" restores the team list on the next view creation.
                editor.putString("encounters_shown", "team");
                editor.apply();

                encountersListView.setVisibility(View.GONE);
                graveyardListView.setVisibility(View.GONE);
                lostListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.VISIBLE);
                caughtListView.setVisibility(View.GONE);
                tabLayout.getTabAt(1).setText("Team");
            }
        });

        fab_view_caught.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);

                View main_view = view.getRootView();

                final ListView encountersListView = main_view.findViewById(R.id.encounters_listView);
                final ListView graveyardListView = main_view.findViewById(R.id.dead_listView);
                final ListView lostListView = main_view.findViewById(R.id.lost_listView);
                ListView teamListView = main_view.findViewById(R.id.team_listView);
                ListView caughtListView = main_view.findViewById(R.id.caught_listView);

                SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

                // "caught" selects the combined list, which is titled All.
                editor.putString("encounters_shown", "caught");
                editor.apply();

                encountersListView.setVisibility(View.GONE);
                graveyardListView.setVisibility(View.GONE);
                lostListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.GONE);
                caughtListView.setVisibility(View.VISIBLE);
                tabLayout.getTabAt(1).setText("All");
            }
        });
    }
}
