/*
 * Adapter that shows AudioSourceData entries by name in one-line rows, with the list position as
 * item id. getPosition maps a source value back to a row index, for example to select the current
 * source.
 */
package com.garderio.voiceping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garderio.voiceping.vp.constant.AudioSourceData;

import java.util.List;

/**
 * Spinner rows showing the name of each recording audio source.
 */
public class AudioSourceAdapter extends BaseAdapter {

    private final List<AudioSourceData> mData;
    private final Context mContext;

    public AudioSourceAdapter(List<AudioSourceData> data, Context context) {
        // The list is kept, not copied, so later changes show after notifyDataSetChanged.
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the source with the given MediaRecorder value, or -1 when it is not listed.
     */
    public int getPosition(int audioSourceValue) {
        // Linear search; with duplicate values the first match wins.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getAudioSourceValue() == audioSourceValue) {
                return i;
            }
        }
        // Callers must handle -1 before passing it on as a position.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mData.get(position).getAudioSourceName());
        return convertView;
    }
}
