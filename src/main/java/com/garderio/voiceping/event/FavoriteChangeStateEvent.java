/*
 * Carries one FavoriteModel. The reference is stored as given and can be replaced later with
 * setFavoriteModel, so receivers see the latest assignment.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.FavoriteModel;

public class FavoriteChangeStateEvent {
    FavoriteModel favoriteModel;

    public FavoriteChangeStateEvent(FavoriteModel favoriteModel){
        this.favoriteModel = favoriteModel;
    }

    public FavoriteModel getFavoriteModel() {
        return favoriteModel;
    }

    public void setFavoriteModel(FavoriteModel favoriteModel) {
        this.favoriteModel = favoriteModel;
    }
}
