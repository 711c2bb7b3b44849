/*
 * Lets the user pick a tone for each sound group shown in an expandable list. A child tap stores
 * the child position as the chosen tone of the tapped group through UserDataHelper, refreshes the
 * list and plays that group's sound once so the choice can be heard.
 */
package com.garderio.voiceping;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garderio.voiceping.adapter.ToneOptionAdapter;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.UserDataHelper;

/**
 * Tone picker: a tap stores the child position as the group's tone and plays that tone once.
 */
public class SelectToneActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Kept so the rows can be refreshed after each choice.
     */
    private ToneOptionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tone);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.act_select_tone_elv);
        mAdapter = new ToneOptionAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnChildClickListener(this);
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        int sound;
        // Each group position selects both the setting to store and the sound to play.
        switch (groupPosition) {
            case ToneOptionAdapter.GROUP_NEW_MESSAGE:
                UserDataHelper.setIncomingSound(childPosition);
                sound = NotificationSoundPlayer.SOUND_NEW_MESSAGE;
                break;
            case ToneOptionAdapter.GROUP_START_RECORDING:
                UserDataHelper.setStartRecordingSound(childPosition);
                sound = NotificationSoundPlayer.SOUND_START_RECORDING;
                break;
            case ToneOptionAdapter.GROUP_STOP_RECORDING:
                UserDataHelper.setStopRecordingSound(childPosition);
                sound = NotificationSoundPlayer.SOUND_STOP_RECORDING;
                break;
            // Any group other than the three named ones sets the paging tone, so a new group would
            // land here.
            default:
                UserDataHelper.setPagingTone(childPosition);
                sound = NotificationSoundPlayer.SOUND_PAGING_ALERT;
                break;
        }
        // Refreshes the rows after the setting has changed.
        mAdapter.notifyDataSetChanged();
        // Played after the choice is stored.
        NotificationSoundPlayer.getInstance().playSoundOnce(sound);
        // True marks the click as handled, so the list does no default handling.
        return true;
    }
}
