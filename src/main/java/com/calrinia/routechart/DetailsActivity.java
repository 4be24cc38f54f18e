package com.calrinia.routechart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full screen details of one encounter, opened from the details popup's expand icon with the
 * extras pokemon, route, nickname, color and notes.
 */
public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Intent intent = getIntent();
        String pokemon = intent.getStringExtra("pokemon");
        ((TextView) findViewById(R.id.details_pokemon)).setText(pokemon);
        ((TextView) findViewById(R.id.details_nickname)).setText(intent.getStringExtra("nickname"));
        ((TextView) findViewById(R.id.details_route)).setText(intent.getStringExtra("route"));
        ((TextView) findViewById(R.id.details_notes)).setText(intent.getStringExtra("notes"));
        findViewById(R.id.details_root).setBackgroundColor(intent.getIntExtra("color", 0));

        // The shown name maps back to its drawable as in Tab2: " - A" is an Alolan form, "-" and
        // " " are "_", and Flabébé is "flabebe". A name with no drawable shows unknown.
        String drawable_name = pokemon.replace(" - A", "_alola").replace("-", "_").replace(" ", "_");
        if (pokemon.equals("Flabébé"))
            drawable_name = "flabebe";
        int resID = getResources().getIdentifier(drawable_name.toLowerCase(), "drawable", getPackageName());
        ((ImageView) findViewById(R.id.details_icon)).setImageResource(resID != 0 ? resID : R.drawable.unknown);
    }
}
