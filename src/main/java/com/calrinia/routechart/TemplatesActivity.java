/*
 * Lets the user replace the routes of one region in the current save with the routes of a template
 * region. The region to overwrite arrives as the "Region" intent extra, and the list offers every
 * distinct template region name found in any .json save file in the app's files directory. Picking
 * one asks for confirmation, then copies the routes, saves, and finishes with RESULT_OK.
 */
package com.calrinia.routechart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class TemplatesActivity extends AppCompatActivity {

    private static final String MY_PREFS_NAME = Constants.MY_PREFS_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        setTemplatesLV();
    }

    /**
     * Opens each file whose name contains ".json" as a Save and collects the names of its regions
     * that report isTemplate; a name found in several files is listed once, and only the name is
     * kept, not the file it came from.
     */
    private void setTemplatesLV() {
        ListView templatesList = findViewById(R.id.templates_listView);
        ArrayList<String> regionNames = new ArrayList<>();

        String[] listOfFiles = getFilesDir().list();

        for(int i =0; i < listOfFiles.length; i++) {
            if(listOfFiles[i].contains(".json")) {
                String[] splits = listOfFiles[i].split("__");
                splits[0].replace("save_", "");
                splits[1].replace(".json", "");
                Save save = new Save(this, listOfFiles[i]);
                try {
                    for(int j = 0; j < save.getRegionsSize(); j++) {
                        save.getRegionAt(j);
                        if(save.isTemplate()) {
                            if(!regionNames.contains(save.getRegionName())) regionNames.add(save.getRegionName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayAdapter<String> saveAdapter = new ArrayAdapter<>(
                this, R.layout.regions_ui, R.id.region_TV, regionNames);
        templatesList.setAdapter(saveAdapter);
        // The clicked row's text is read back from its view, so the name passed on is exactly the
        // one displayed.
        templatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String region_to_copy_from = ((TextView) view.findViewById(R.id.region_TV)).getText().toString();
                warningDialog(region_to_copy_from);
            }
        });

    }

    /**
     * The routes are copied only on OK; Cancel or dismissing the dialog leaves the save untouched.
     */
    private void warningDialog(final String region_to_copy_from) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Importing the routes from this region will " +
                "delete any existing routes in " + getIntent().getStringExtra("Region"));
        builder.setCancelable(true);
        builder.setNeutralButton("Cancel",null);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setRoutes(region_to_copy_from);
                    }
                });

        builder.show();
    }

    /**
     * Selects the region named by the intent extra in the current save, copies the template
     * region's routes into it by name and writes the file; on success the caller gets RESULT_OK
     * and this screen closes, on failure a toast is shown and the screen stays open.
     */
    private void setRoutes(String region_to_copy_from) {
        Save save = new Save(this, "current");
        try {
            save.getRegion(getIntent().getStringExtra("Region"));
            save.setRegionRoutesFrom(region_to_copy_from);
            save.saveFile();
            Toast.makeText(this, "Template has been copied", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Template could not be copied", Toast.LENGTH_SHORT).show();
        }
    }
}
