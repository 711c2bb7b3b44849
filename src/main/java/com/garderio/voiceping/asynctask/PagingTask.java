/*
 * Raises a page alert on a background thread by passing the string "paging" to the page alert
 * processor singleton, then does nothing further when finished.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.garderio.voiceping.vp.PageAlertProcessor;

public class PagingTask extends AsyncTask<Void, Void, Void> {

    public PagingTask() {

    }

    @Override
    protected Void doInBackground(Void... params) {

        PageAlertProcessor.getInstance().notifyHavingAlertMessage("paging");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
