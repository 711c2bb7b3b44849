package com.garderio.voiceping.loader;

import android.content.Context;

import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.model.RecordModel;

import java.util.List;

/**
 * Loads the stored records of one conversation, given by target id and channel type.
 */
public class HistoryListLoader extends ListLoader<RecordModel> {

    private final int mId;
    private final int mType;

    public HistoryListLoader(Context context, int id, int type) {
        super(context);
        mId = id;
        mType = type;
    }

    @Override
    public List<RecordModel> loadInBackground() {
        return new DBRecordAdapter(getContext()).getlistRecord(mId, mType);
    }
}
