/*
 * Shows the stats tab of the current save: encounter totals over every region, a grid of badges
 * the user can tap to switch between earned and not earned, and images of the first region's
 * caught entries split into team, boxed and dead rows, plus a button advertising the paid app.
 * Each section opens its own Save on "current" and moves that save's region and route cursor with
 * getRegionAt and getRouteAt before reading, so no section depends on another's position. Nothing
 * is filled in until the stored first-run flag is false. Badge state is written back to the save
 * file on every tap.
 */
package com.calrinia.routechart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Tab3 extends Fragment{

    /**
     * Name of the shared preferences file that holds the first-run flag read below and the
     * save_game value written in setBadges.
     */
    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process restart.
     */
    public Tab3() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab3_layout, container, false);

        // The flag defaults to true, so until it is stored as false the tab shows the layout
        // exactly as inflated, with no stats, badges or team images.
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        boolean app_first_run = prefs.getBoolean("app_first_opening", true);
        if(!app_first_run) {
            // The order of these calls does not matter to the data: each opens its own Save,
            // though setBadges also stores the current region name under save_game.
            setStats(view);
            setBadges(view);
            populateTeam(view);
            setProButton(view);
        }
        return view;
    }

    /**
     * Wires the floating menu's own button, not any of its items, to a dialog listing the paid
     * version's features, whose positive button opens the paid app's store listing.
     */
    private void setProButton(View view) {
        FloatingActionMenu redirectButton = view.findViewById(R.id.pro_version_button);
        redirectButton.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Back or a tap outside closes the dialog without doing anything.
                builder.setCancelable(true);
                builder.setTitle("PRO Version Features");
                builder.setMessage(
                        "- No Ads\n" +
                                "- Let's Go Game Data\n" +
                                "- Sword/Shield Game Data\n\n");
                builder.setPositiveButton(
                        "Update to PRO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calrinia.routechartpro"));
                                // Restricts the intent to the store app's package; if that package
                                // is not installed, startActivity throws
                                // ActivityNotFoundException.
                                intent.setPackage("com.android.vending");
                                startActivity(intent);
                            }
                        });


                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    /**
     * Chooses which badge list to draw from the name of the save's first region. When the name
     * matches none of the known ones, the list is inferred from the keys already stored in the
     * save's badge map, and when there is no badge map either, all sixteen badge slots are hidden.
     */
    private void setBadges(View view) {
        Save save = new Save(getContext(), "current");
        String lastRegion = "";
        Map<String, String> badges = new HashMap<>();
        boolean firstBadges;
        try {
            // getRegionAt(0) moves the save's cursor to the first region and its result is
            // discarded; getRegionName then reads from that cursor.
            save.getRegionAt(0);
            lastRegion = save.getRegionName();
            SharedPreferences.Editor editor = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("save_game", lastRegion);
            editor.apply();
            // Decides whether the badge map is read at all; without it badges stays an empty map.
            firstBadges = save.containsBadges();
        } catch (JSONException e) {
            // On a read failure lastRegion keeps whatever was read before it, possibly the empty
            // string, and badges count as absent, so an unmatched name ends in the hide-all
            // branch.
            firstBadges = false;
            e.printStackTrace();
        }
        if(firstBadges) {
            try {
                badges = save.getBadges();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each array is wrapped in a new ArrayList because populateBadges appends to the list it
        // receives, and the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException on addAll.
        ArrayList<String> kantoBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.KantoBadges)));
        ArrayList<String> johtoBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.JohtoBadges)));
        ArrayList<String> hoennBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.HoennBadges)));
        ArrayList<String> sinnohBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.SinnohBadges)));
        ArrayList<String> unovaBadges1 = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.UnovaBadges1)));
        ArrayList<String> unovaBadges2 = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.UnovaBadges2)));
        ArrayList<String> kalosBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.KalosBadges)));
        ArrayList<String> alolaBadges = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.AlolaKahunas)));
        ArrayList<String> alolaTrialCaptains = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.AlolaTrialCaptains)));
        // A non-null second argument is appended after the first list and doubles the slots from
        // eight to sixteen; Johto draws its own badges then Kanto's, and Alola draws trial
        // captains then kahunas.
        if(lastRegion.equals("Red/Blue") || lastRegion.equals("FireRed/LeafGreen") || lastRegion.equals("Yellow")) {
            populateBadges(kantoBadges, null, view);
        } else if(lastRegion.equals("Gold/Silver") || lastRegion.equals("Crystal") || lastRegion.equals("HeartGold/SoulSilver")) {
            populateBadges(johtoBadges, kantoBadges, view);
        } else if(lastRegion.equals("Ruby/Sapphire") || lastRegion.equals("Emerald") || lastRegion.equals("Omega Ruby/Alpha Sapphire")) {
            populateBadges(hoennBadges, null, view);
        } else if(lastRegion.equals("Diamond/Pearl") || lastRegion.equals("Platinum")) {
            populateBadges(sinnohBadges, null, view);
        } else if(lastRegion.equals("Black/White")) {
            populateBadges(unovaBadges1, null, view);
        } else if(lastRegion.equals("Black 2/White 2")) {
            populateBadges(unovaBadges2, null, view);
        } else if(lastRegion.equals("X/Y")) {
            populateBadges(kalosBadges, null, view);
        } else if(lastRegion.equals("Sun/Moon") || lastRegion.equals("Ultra Sun/Ultra Moon")) {
            populateBadges(alolaTrialCaptains, alolaBadges, view);
        } else if(!firstBadges){ // default field when the save is in a edge case
            ImageView badge1 = view.findViewById(R.id.badge_1);
            ImageView badge2 = view.findViewById(R.id.badge_2);
            ImageView badge3 = view.findViewById(R.id.badge_3);
            ImageView badge4 = view.findViewById(R.id.badge_4);
            ImageView badge5 = view.findViewById(R.id.badge_5);
            ImageView badge6 = view.findViewById(R.id.badge_6);
            ImageView badge7 = view.findViewById(R.id.badge_7);
            ImageView badge8 = view.findViewById(R.id.badge_8);
            ImageView badge9 = view.findViewById(R.id.badge_9);
            ImageView badge10 = view.findViewById(R.id.badge_10);
            ImageView badge11 = view.findViewById(R.id.badge_11);
            ImageView badge12 = view.findViewById(R.id.badge_12);
            ImageView badge13 = view.findViewById(R.id.badge_13);
            ImageView badge14 = view.findViewById(R.id.badge_14);
            ImageView badge15 = view.findViewById(R.id.badge_15);
            ImageView badge16 = view.findViewById(R.id.badge_16);
            badge1.setVisibility(View.GONE);
            badge2.setVisibility(View.GONE);
            badge3.setVisibility(View.GONE);
            badge4.setVisibility(View.GONE);
            badge5.setVisibility(View.GONE);
            badge6.setVisibility(View.GONE);
            badge7.setVisibility(View.GONE);
            badge8.setVisibility(View.GONE);
            badge9.setVisibility(View.GONE);
            badge10.setVisibility(View.GONE);
            badge11.setVisibility(View.GONE);
            badge12.setVisibility(View.GONE);
            badge13.setVisibility(View.GONE);
            badge14.setVisibility(View.GONE);
            badge15.setVisibility(View.GONE);
            badge16.setVisibility(View.GONE);
        } else {
            // Region name unmatched but badges stored: the list is inferred from which names are
            // keys in the map, tested in this order, and nothing is drawn if no test matches.
            if(badges != null) {
                // A Johto save stores Kanto keys too, because populateBadges inserts the combined
                // list, so Kanto is picked only when the first Johto name is absent.
                if (badges.containsKey(kantoBadges.get(0)) && !badges.containsKey(johtoBadges.get(0))) {
                    populateBadges(kantoBadges, null, view);
                } else if (badges.containsKey(johtoBadges.get(0))) {
                    populateBadges(johtoBadges, kantoBadges, view);
                } else if (badges.containsKey(hoennBadges.get(5))) {
                    populateBadges(hoennBadges, null, view);
                } else if (badges.containsKey(sinnohBadges.get(0))) {
                    populateBadges(sinnohBadges, null, view);
                } else if (badges.containsKey(unovaBadges1.get(0))
                        && badges.containsKey(unovaBadges1.get(1))
                        && badges.containsKey(unovaBadges1.get(2))
                        && badges.containsKey(unovaBadges1.get(3))
                        && badges.containsKey(unovaBadges1.get(4))
                        && badges.containsKey(unovaBadges1.get(5))
                        && badges.containsKey(unovaBadges1.get(6))
                        && badges.containsKey(unovaBadges1.get(7))) {
                    populateBadges(unovaBadges1, null, view);
                } else if (badges.containsKey(unovaBadges2.get(0))
                        && badges.containsKey(unovaBadges2.get(1))
                        && badges.containsKey(unovaBadges2.get(2))
                        && badges.containsKey(unovaBadges2.get(3))
                        && badges.containsKey(unovaBadges2.get(4))
                        && badges.containsKey(unovaBadges2.get(5))
                        && badges.containsKey(unovaBadges2.get(6))
                        && badges.containsKey(unovaBadges2.get(7))) {
                    populateBadges(unovaBadges2, null, view);
                } else if (badges.containsKey(kalosBadges.get(0))) {
                    populateBadges(kalosBadges, null, view);
                } else if (badges.containsKey(alolaBadges.get(0))) {
                    populateBadges(alolaTrialCaptains, alolaBadges, view);
                }
            }
        }
    }

    /**
     * Draws each name of badge_names into the badge_1, badge_2, ... image slots and makes each
     * slot toggle its stored state when tapped. With comparison_badges the slots grow from eight
     * to sixteen and the second list is appended to badge_names, which changes the caller's list.
     * A save without a badge map is seeded with every name before anything is drawn.
     */
    private void populateBadges(ArrayList<String> badge_names, ArrayList<String> comparison_badges, View view) {
        ArrayList<Integer> badgeViews = new ArrayList<>();
        badgeViews.add(R.id.badge_1);
        badgeViews.add(R.id.badge_2);
        badgeViews.add(R.id.badge_3);
        badgeViews.add(R.id.badge_4);
        badgeViews.add(R.id.badge_5);
        badgeViews.add(R.id.badge_6);
        badgeViews.add(R.id.badge_7);
        badgeViews.add(R.id.badge_8);
        if(comparison_badges != null) {
            badgeViews.add(R.id.badge_9);
            badgeViews.add(R.id.badge_10);
            badgeViews.add(R.id.badge_11);
            badgeViews.add(R.id.badge_12);
            badgeViews.add(R.id.badge_13);
            badgeViews.add(R.id.badge_14);
            badgeViews.add(R.id.badge_15);
            badgeViews.add(R.id.badge_16);
            badge_names.addAll(comparison_badges);
        }
        // Reads the badge map afresh; if it is missing or empty, every name is inserted, written
        // to disk and read back, so the first visit creates the badge entries in the save.
        Save save = new Save(getContext(), "current");
        Map<String, String> badges = new HashMap<>();
        try {
            badges = save.getBadges();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(badges == null || badges.size() == 0) {
            try {
                save.insertBadges(badge_names);
                save.saveFile();
                badges = save.getBadges();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the map is still empty after seeding, nothing is drawn and a toast reports it.
        if(badges != null && badges.size() != 0) {
            for (int i = 0; i < badge_names.size(); i++) {

                // Each name needs a drawable called badge_<name>; getIdentifier returns 0 when
                // there is none, and getDrawable(0) throws Resources.NotFoundException.
                int badgeID = getContext().getResources().getIdentifier("badge_" + badge_names.get(i), "drawable", getContext().getPackageName());
                Drawable badgeLogo = getResources().getDrawable(badgeID);
                AppCompatImageView badge;
                // These four names are drawn one slot further right and the eighth slot (index 7)
                // is set to GONE; e.g. a name at index 7 lands in badge_9 while badge_8 leaves the
                // layout. Such a name must not be last in the list, or badgeViews.get(i+1) runs
                // past the end.
                if(badge_names.get(i).equals("hala") || badge_names.get(i).equals("olivia") || badge_names.get(i).equals("nanu") || badge_names.get(i).equals("hapu")) {
                    badge = view.findViewById(badgeViews.get(i+1));
                    view.findViewById(badgeViews.get(7)).setVisibility(View.GONE);
                }
                else
                {
                    badge = view.findViewById(badgeViews.get(i));
                }

                // Caps each badge at 100 pixels a side while keeping its aspect ratio.
                badge.setAdjustViewBounds(true);
                badge.setMaxHeight(100);
                badge.setMaxWidth(100);
                String status = badges.get(badge_names.get(i));
                // MULTIPLY by black turns every pixel black, giving a silhouette for badges stored
                // as "off" or missing; MULTIPLY by white leaves colours as they are, so "on"
                // badges look normal. Any other stored value leaves the drawable unfiltered.
                if (status == null || status.equals("off")) badgeLogo.setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
                else if(status.equals("on")) {
                    badgeLogo.setColorFilter(null);
                    badgeLogo.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                }
                badge.setImageDrawable(badgeLogo);
                // stores the index in the view so the proper name can be retrieved
                badge.setTag(i);
                // Each tap rereads the save instead of using the map loaded above, so it sees what
                // earlier taps wrote.
                badge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the badge's position in badge_names, and the same position is
                        // passed to setBadge, so the save's badge order must match the order in
                        // which badge_names was inserted.
                        int index = (int) view.getTag();
                        String status;

                        Save save = new Save(getContext(), "current");
                        Map<String, String> badges = new HashMap<>();
                        try {
                            badges = save.getBadges();
                            // A stored key "but" is renamed to "bug" and written back before the
                            // lookup below, which goes by the names in the list.
                            if(badges.containsKey("but")) {
                                save.replaceBadge("but", "bug");
                                save.saveFile();
                                badges = save.getBadges();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same seeding as when drawing: a missing or empty map gets every name
                        // inserted and saved.
                        if(badges == null || badges.size() == 0) {
                            try {
                                save.insertBadges(badge_names);
                                save.saveFile();
                                badges = save.getBadges();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        status = badges.get(badge_names.get(index));
                        if (status != null) {
                            // "on" becomes "off" with the black silhouette; any other value
                            // becomes "on" with the neutral white filter, here set on the view
                            // rather than on the drawable.
                            if(status.equals("on")) {
                                AppCompatImageView badge = (AppCompatImageView) view;
                                badge.setColorFilter(null);
                                badge.setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
                                try {
                                    // The new state goes to disk at once, so it survives leaving
                                    // the tab.
                                    save.setBadge(index, "off");
                                    save.saveFile();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                ((AppCompatImageView) view).setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                                try {
                                    save.setBadge(index, "on");
                                    save.saveFile();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            // Shown when the tapped badge's name is not a key in the stored map;
                            // the stored state is left unchanged.
                            Toast.makeText(getContext(), "Error saving status of the badge", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        else {
            Toast.makeText(getContext(), "Error getting badge status", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one image per route of the save's first region whose state is "team", "alive" or
     * "dead": team images go into one row, alive ones into boxed rows and dead ones into graveyard
     * rows, with new rows added as those fill. Routes in any other state are skipped. It only
     * appends, so calling it again on the same view adds duplicates.
     */
    void populateTeam(View view) {

        LinearLayout teamLayout = view.findViewById(R.id.tab3_team_image_view_array);
        LinearLayout boxedParentLayout = view.findViewById(R.id.tab3_boxed_parent);
        LinearLayout boxedLayout = view.findViewById(R.id.tab3_boxed_image_view_array);
        ImageView example = view.findViewById(R.id.boxed_example);

        // Every new image reuses the layout params of the boxed_example view, and every new row
        // reuses those of the first boxed row, so sizes follow the XML.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) example.getLayoutParams();
        LinearLayout.LayoutParams boxedLayoutParams = (LinearLayout.LayoutParams) boxedLayout.getLayoutParams();

        LinearLayout graveyardParentLayout = view.findViewById(R.id.tab3_graveyard_parent);
        LinearLayout graveyardLayout = view.findViewById(R.id.tab3_graveyard_image_view_array);

        Save save = new Save(getContext(), "current");
        int boxedCount = 0;
        int graveyardCount = 0;
        try {
            // Only the first region is shown here, whereas setStats counts across all regions.
            save.getRegionAt(0);
            int routesSize = save.getRoutesSize();
            for(int i = 0; i < routesSize; i++) {
                save.getRouteAt(i);
                String state = save.getRoutePkmnState();
                if(state.equals("team")) {//for team
                    ImageView img = new ImageView(getContext());
                    // Resource names allow only lowercase letters, digits and underscores, so the
                    // name is lowercased, the one accented name mapped by hand and hyphens turned
                    // into underscores; e.g. "Some-Name" becomes "some_name".
                    String imageName = save.getRoutePkmnCaught().toLowerCase();
                    if(imageName.equals("flabébé")) {
                        imageName = "flabebe";
                    }
                    if(imageName.contains("-")) {
                        imageName = imageName.replace("-", "_");
                    }
                    //gets ID for drawable, if no drawable exists with the name the ID is 0
                    int drawableID = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

                    //fallback solution, doesn't let app crashed if not success with getIdentifier
                    Drawable example_poke;
                    // A name with no drawable falls back to the one called poke; if loading still
                    // throws Resources.NotFoundException, poke is looked up and loaded instead.
                    if(drawableID==0) drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                    try {
                        example_poke = getResources().getDrawable(drawableID);
                    } catch (Resources.NotFoundException e) {
                        drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                        example_poke = getResources().getDrawable(drawableID);
                    }

                    img.setLayoutParams(imageParams);
                    img.setImageDrawable(example_poke);
                    // Team images all go into the single row from the layout, with no wrapping.
                    teamLayout.addView(img);
                }
                else if(state.equals("alive")) { //for alive
                    ImageView img = new ImageView(getContext());
                    img.setLayoutParams(imageParams);
                    String imageName = save.getRoutePkmnCaught().toLowerCase();
                    if(imageName.equals("flabébé")) {
                        imageName = "flabebe";
                    }
                    if(imageName.contains("-")) {
                        imageName = imageName.replace("-", "_");
                    }
                    //gets ID for drawable, if no drawable exists with the name the ID is 0
                    int drawableID = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

                    //fallback solution, doesn't let app crashed if not success with getIdentifier
                    Drawable example_poke;
                    if(drawableID==0) drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                    try {
                        example_poke = getResources().getDrawable(drawableID);
                    } catch (Resources.NotFoundException e) {
                        drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                        example_poke = getResources().getDrawable(drawableID);
                    }

                    img.setImageDrawable(example_poke);

                    // Rows hold six images: boxedCount runs 1 to 6 within a row, and when it
                    // reaches 7 a new row is appended to the parent, the image goes there and the
                    // count restarts at 1. E.g. the 7th alive entry opens row two and the 13th
                    // opens row three.
                    boxedCount++;
                    if(boxedCount%7==0) {
                        boxedLayout = new LinearLayout(getContext());
                        boxedLayout.setLayoutParams(boxedLayoutParams);
                        boxedParentLayout.addView(boxedLayout, boxedParentLayout.getChildCount());
                        boxedLayout.addView(img);
                        boxedCount = 1;
                    }
                    else {
                        boxedLayout.addView(img);
                    }
                }
                else if(state.equals("dead")) { //for dead
                    ImageView img = new ImageView(getContext());
                    img.setLayoutParams(imageParams);
                    String imageName = save.getRoutePkmnCaught().toLowerCase();
                    if(imageName.equals("flabébé")) {
                        imageName = "flabebe";
                    }
                    if(imageName.contains("-")) {
                        imageName = imageName.replace("-", "_");
                    }
                    //gets ID for drawable, if no drawable exists with the name the ID is 0
                    int drawableID = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

                    //fallback solution, doesn't let app crashed if not success with getIdentifier
                    Drawable example_poke;
                    if(drawableID==0) drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                    try {
                        example_poke = getResources().getDrawable(drawableID);
                    } catch (Resources.NotFoundException e) {
                        drawableID = getContext().getResources().getIdentifier("poke", "drawable", getContext().getPackageName());
                        example_poke = getResources().getDrawable(drawableID);
                    }

                    img.setImageDrawable(example_poke);

                    // Same six-per-row wrapping as the boxed rows, counted separately for dead
                    // entries.
                    graveyardCount++;
                    if(graveyardCount%7==0) {
                        graveyardLayout = new LinearLayout(getContext());
                        graveyardLayout.setLayoutParams(boxedLayoutParams);
                        graveyardParentLayout.addView(graveyardLayout, graveyardParentLayout.getChildCount());
                        graveyardLayout.addView(img);
                        graveyardCount = 1;
                    }
                    else {
                        graveyardLayout.addView(img);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every route of every region once, counting caught entries and failed encounters, then
     * writes the four totals into their text views.
     */
    public void setStats(View view) {
        Save save = new Save(getContext(), "current");
        int captured = 0;
        int lost = 0;
        int dead = 0;
        int alive = 0;
        try {
            // getRoutesSize is read after getRegionAt(i), so it gives the route count of the
            // region just selected.
            for(int i = 0; i < save.getRegionsSize(); i++) {
                save.getRegionAt(i);
                for(int j = 0; j < save.getRoutesSize(); j++) {
                    save.getRouteAt(j);
                    String pkmn_state = save.getRoutePkmnState();
                    String enc_state = save.getRouteEncounterStatus();
                    // "team" and "alive" both count as caught and alive, "dead" as caught and
                    // dead, and a route counts as failed only when its state is none of these and
                    // its encounter status is "failed"; e.g. routes in states team, alive and dead
                    // plus one failed encounter give Captured 3, Alive 2, Deaths 1, Failed 1.
                    if(pkmn_state.equals("alive") || pkmn_state.equals("team")) {
                        captured++;
                        alive++;
                    }
                    else if(pkmn_state.equals("dead")) {
                        captured++;
                        dead++;
                    }
                    else if(enc_state.equals("failed")) {
                        lost++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView captured_value = view.findViewById(R.id.captured_stat_TV);
        TextView lost_value = view.findViewById(R.id.lost_stat_TV);
        TextView dead_value = view.findViewById(R.id.dead_stat_TV);
        TextView alive_value = view.findViewById(R.id.alive_stat_TV);

        captured_value.setText("Captured: " + captured);
        lost_value.setText("Failed: " + lost); // this refers to encounter not pokemon
        dead_value.setText("Deaths: " + dead);
        alive_value.setText("Alive: " + alive);
    }

}
