package com.calvarex.electronic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen: lists the sound catalogue by title and opens RingtonChoseActivity for the
 * tapped sound. songNumber names the sound's raw resource, "s" followed by its id.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView soundList = new ListView(this);
        soundList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, DataProvider.getData()));
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundListItem sound = (SoundListItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, RingtonChoseActivity.class);
                intent.putExtra("songTitle", sound.getTitle());
                intent.putExtra("songFilename", sound.getMp3File());
                intent.putExtra("songNumber", "s" + sound.getSoundId());
                startActivity(intent);
            }
        });
        setContentView(soundList);
    }
}
