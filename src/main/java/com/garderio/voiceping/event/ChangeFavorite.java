/*
 * Wraps a list of FavoriteModel entries. The list is stored and returned as passed, so later
 * changes to it show through.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.FavoriteModel;

import java.util.List;

public class ChangeFavorite {
    List<FavoriteModel> data;

    public ChangeFavorite(List<FavoriteModel> data) {
        this.data = data;
    }

    public List<FavoriteModel> getData() {
        return data;
    }
}
