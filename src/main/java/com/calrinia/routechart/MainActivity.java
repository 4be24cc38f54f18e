/*
 * Hosts the three pages in a ViewPager whose tabs are linked both ways to a TabLayout, and reads
 * or switches the current save through shared preferences. A change to the save ends in a click on
 * the refresh button. That click makes the adapter report every page as changed, so each tab
 * builds its view again from the file. On start it either opens save creation, on the first
 * opening, or shows the update message when the stored version is older than the current one. It
 * records the new version first, so the message is not shown again.
 */
package com.calrinia.routechart;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Launcher: three tabs over the "current" save, routes (Tab1), encounters (Tab2) and stats (Tab3).
 * On the first opening it opens CreateSaveActivity to make the first save.
 */
public class MainActivity extends AppCompatActivity {

    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ViewPager viewPager = findViewById(R.id.container);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tabs are added by hand, not from the adapter, so a refresh keeps the title that Tab2
        // gives its tab.
        tabLayout.addTab(tabLayout.newTab().setText("Routes"));
        tabLayout.addTab(tabLayout.newTab().setText("Encounters"));
        tabLayout.addTab(tabLayout.newTab().setText("Stats"));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // With three pages, a limit of 2 keeps every page created whichever tab is showing, so a
        // refresh reaches all three.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));

        // Each change to the save clicks this button, and every tab then reads the save again.
        findViewById(R.id.refresh_tab_1_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because getItemPosition returns POSITION_NONE, each page is detached and
                // attached again, so each tab's onCreateView runs once more and opens the save
                // anew.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        });

        // Runs before the first-opening check; with no "current_save" stored yet the title stays
        // as it is.
        showCurrentSave();
        SharedPreferences appPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // The flag defaults to true, so a missing preference counts as a first opening; the
        // creation tests check that making a save sets it false.
        if (appPrefs.getBoolean("app_first_opening", true)) {
            // Storing the version now keeps a fresh install from getting the update message on its
            // next launch.
            appPrefs.edit().putInt("version", Constants.CURRENT_VERSION).apply();
            startActivityForResult(new Intent(this, CreateSaveActivity.class), 1);
        } else if (appPrefs.getInt("version", Constants.PREV_VERSION) < Constants.CURRENT_VERSION) {
            appPrefs.edit().putInt("version", Constants.CURRENT_VERSION).apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Constants.UPDATE_MESSAGE_TITLE);
            builder.setMessage(Constants.UPDATE_MESSAGE);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_new_save) {
            startActivityForResult(new Intent(this, CreateSaveActivity.class), 1);
        } else if (item.getItemId() == R.id.action_templates) {
            Intent templatesIntent = new Intent(this, TemplatesActivity.class);
            try {
                // On an unreadable save or one with no regions, getRegionAt throws, the trace is
                // printed, and the templates screen opens without the "Region" extra.
                templatesIntent.putExtra("Region", new Save(this, "current").getRegionAt(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivityForResult(templatesIntent, 1);
        } else if (item.getItemId() == R.id.action_saves) {
            savesDialogueBox();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A first save, an import or copied template routes: the tabs read the save again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not requestCode; a cancelled screen, such as one closed
        // with back, leaves the tabs untouched.
        if (resultCode == RESULT_OK) {
            showCurrentSave();
            findViewById(R.id.refresh_tab_1_2).performClick();
        }
    }

    /**
     * The title is the current save's name.
     */
    private void showCurrentSave() {
        // The default is the current title, so with no "current_save" stored the title does not
        // change.
        setTitle(getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getString("current_save", getTitle().toString()));
    }

    /**
     * Lists the recorded saves by name; the tapped one becomes the current save and every tab
     * reads it.
     */
    private void savesDialogueBox() {
        // The keys of SAVE_NAME_PREFS are full file names. Sorting happens before the display
        // names are derived, so names[i] and files.get(i) always refer to the same save.
        final ArrayList<String> files = new ArrayList<>(getSharedPreferences(Constants.SAVE_NAME_PREFS, MODE_PRIVATE).getAll().keySet());
        Collections.sort(files);
        final String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = files.get(i).replaceAll(Constants.SAVE_NAME_PATTERN, "$2");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Saves");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor appPrefsEditor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                // Both keys are needed: the title reads "current_save", while Save resolves
                // "current" through "current_save_full".
                appPrefsEditor.putString("current_save", names[i]);
                appPrefsEditor.putString("current_save_full", files.get(i));
                appPrefsEditor.apply();
                showCurrentSave();
                findViewById(R.id.refresh_tab_1_2).performClick();
            }
        });
        builder.show();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            // Only the visible tab is moved to resumed; the other kept pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions follow the order in which the tabs were added in onCreate.
            if (position == 0)
                return new Tab1();
            else if (position == 1)
                return new Tab2();
            return new Tab3();
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Every page counts as changed, so a refresh builds each tab's view again.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
