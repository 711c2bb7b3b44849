package com.garderio.voiceping.event;

/**
 * interface to update favorite button in record view
 */
public interface OnFavoriteUpdate {
    /**
     * isFavorite is the state the record view button should show.
     */
    void onFavorite(boolean isFavorite);
}
