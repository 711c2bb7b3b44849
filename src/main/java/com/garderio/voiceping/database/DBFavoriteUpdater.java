package com.garderio.voiceping.database;

import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.model.FavoriteModel;

import de.greenrobot.event.EventBus;

public class DBFavoriteUpdater {

    private DBFavoriteAdapter mDbFavoriteAdapter;

    public DBFavoriteUpdater(){
        // Register the updater for event bus events.
        EventBus.getDefault().register(this);

        mDbFavoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getContext());
    }

    public void onEvent(VoiceEvent voiceEvent){
        if(voiceEvent != null){
            FavoriteModel favoriteModel = FavoriteModel.fromVoiceEvent(voiceEvent);

            // Insert this favorite model into the database when it is not a history event.
            if(! voiceEvent.isHistory()){
                FavoriteModel favoriteModelLookUp = mDbFavoriteAdapter.findFavoriteById(favoriteModel.getId());
                if(favoriteModelLookUp == null){ // If not exist in the database, insert it.
                    mDbFavoriteAdapter.insertFavorite(favoriteModel);
                }
            }
        }
    }


}
