/*
 * Supplies an expandable list of tone settings with four groups: new-message sound,
 * start-recording sound, stop-recording sound and paging alert. The three sound groups each list
 * the same 17 tone options, and the paging group lists three page styles. Child positions double
 * as option values: a child row is checked when its position equals the value that UserDataHelper
 * returns for that group, so positions here must match the stored numbers. Group and child objects
 * are not used; the list is built from positions and string resources alone.
 */
package com.garderio.voiceping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;

public class ToneOptionAdapter extends BaseExpandableListAdapter {

    /**
     * The group constants are the group positions themselves, in display order 0 to 3, and
     * GROUP_COUNT must stay one more than the last of them.
     */
    public static final int GROUP_NEW_MESSAGE = 0;
    public static final int GROUP_START_RECORDING = 1;
    public static final int GROUP_STOP_RECORDING = 2;
    public static final int GROUP_PAGING_ALERT = 3;
    public static final int GROUP_COUNT = 4;

    /**
     * Covers child positions 0 to 16, from OPT_CONCISE_BELL up to OPT_CHIRP, so adding a tone
     * means raising this count and adding a case in getChildView.
     */
    public static final int CHILDREN_COUNT = 17;
    public static final int OPT_CONCISE_BELL = 0;
    public static final int OPT_DOT_DOT = 1;
    public static final int OPT_LOADED = 2;
    public static final int OPT_MESSAGE_START = 3;
    public static final int OPT_RATTLE = 4;
    public static final int OPT_SHOW_STOPPER = 5;
    public static final int OPT_SPRINGY = 6;
    public static final int OPT_START_RECORDING = 7;
    public static final int OPT_LOUD_START_RECORDING = 8;
    public static final int OPT_STOP_RECORDING = 9;
    public static final int OPT_THUMB_FLICK = 10;
    public static final int OPT_TINGLE_BEEP = 11;
    public static final int OPT_TWEET = 12;
    public static final int OPT_TWO_BEEP = 13;
    public static final int OPT_TYPEWRITER = 14;
    public static final int OPT_NONE = 15;
    /**
     * The page options reuse the values 0 to 2 and are read only under GROUP_PAGING_ALERT, so they
     * never clash with the tone options that share those numbers.
     */
    public static final int OPT_PAGE_NORMAL = 0;
    public static final int OPT_PAGE_CONSTANT = 1;
    public static final int OPT_PAGE_LIGHT = 2;
    public static final int OPT_CHIRP = 16;

    @Override
    public int getGroupCount() {
        return GROUP_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, group 3 yields 3 children and groups 0 to 2 yield 17; any other position
        // falls through to default and also yields 17.
        switch (groupPosition) {
            case GROUP_PAGING_ALERT:
                return 3;
            case GROUP_NEW_MESSAGE:
            case GROUP_START_RECORDING:
            case GROUP_STOP_RECORDING:
            default:
                return CHILDREN_COUNT;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares the id 0; rows are told apart by their group and child positions
        // instead.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is reused as it is and only inflated when the list has none to offer.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_select_tone_title, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.layout_select_tone_title);
        // Visibility is reset to VISIBLE first because a recycled header may have been hidden
        // while it served as the new-message group.
        convertView.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        switch (groupPosition) {
            case GROUP_NEW_MESSAGE:
                tvTitle.setText(R.string.message_incoming_sound);
                // When the incoming-message notification flag resource is false, the new-message
                // header is hidden, although its tone rows are still counted by getChildrenCount.
                if (!VoiceOverApplication.getBooleanResource(R.bool.enable_incoming_message_notification)){
                    convertView.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }
                break;
            case GROUP_START_RECORDING:
                tvTitle.setText(R.string.start_recoding);
                break;
            case GROUP_STOP_RECORDING:
                tvTitle.setText(R.string.stop_recording);
                break;
            case GROUP_PAGING_ALERT:
                tvTitle.setText(R.string.paging);
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_select_tone_item, parent, false);
        }

        CheckedTextView ctvOption = (CheckedTextView) convertView.findViewById(R.id.layout_select_tone_item);
        // The paging group maps positions 0 to 2 to page styles; positions outside a switch keep
        // whatever text the recycled row already had.
        if (groupPosition == GROUP_PAGING_ALERT) {
            switch (childPosition) {
                case OPT_PAGE_NORMAL:
                    ctvOption.setText(R.string.normal_page);
                    break;
                case OPT_PAGE_CONSTANT:
                    ctvOption.setText(R.string.constant_page);
                    break;
                case OPT_PAGE_LIGHT:
                    ctvOption.setText(R.string.light_page);
                    break;
            }
        } else {
            // Case order has no effect; each position selects one label, with 15 for none and 16
            // for chirp at the end of the list.
            switch (childPosition) {
                case OPT_CHIRP:
                    ctvOption.setText(R.string.chirp);
                    break;
                case OPT_NONE:
                    ctvOption.setText(R.string.opt_none);
                    break;
                case OPT_CONCISE_BELL:
                    ctvOption.setText(R.string.concise);
                    break;
                case OPT_DOT_DOT:
                    ctvOption.setText(R.string.dot_dot);
                    break;
                case OPT_LOADED:
                    ctvOption.setText(R.string.loaded);
                    break;
                case OPT_MESSAGE_START:
                    ctvOption.setText(R.string.message_start);
                    break;
                case OPT_RATTLE:
                    ctvOption.setText(R.string.rattle);
                    break;
                case OPT_SHOW_STOPPER:
                    ctvOption.setText(R.string.show_stopper);
                    break;
                case OPT_SPRINGY:
                    ctvOption.setText(R.string.springy);
                    break;
                case OPT_START_RECORDING:
                    ctvOption.setText(R.string.start_recoding);
                    break;
                case OPT_LOUD_START_RECORDING:
                    ctvOption.setText(R.string.loud_start_recording);
                    break;
                case OPT_STOP_RECORDING:
                    ctvOption.setText(R.string.stop_recording);
                    break;
                case OPT_THUMB_FLICK:
                    ctvOption.setText(R.string.thumb_flick);
                    break;
                case OPT_TINGLE_BEEP:
                    ctvOption.setText(R.string.tingle_beep);
                    break;
                case OPT_TWEET:
                    ctvOption.setText(R.string.tweet);
                    break;
                case OPT_TWO_BEEP:
                    ctvOption.setText(R.string.two_beeps);
                    break;
                case OPT_TYPEWRITER:
                    ctvOption.setText(R.string.typewriter);
                    break;
            }
        }

        // Both setChecked branches are needed because a recycled row keeps its earlier checked
        // state. Example: if getStartRecordingSound returns 7, only child 7 of the start-recording
        // group is checked.
        switch (groupPosition) {
            case GROUP_NEW_MESSAGE:
                if (childPosition == UserDataHelper.getIncomingSound()) {
                    ctvOption.setChecked(true);
                } else {
                    ctvOption.setChecked(false);
                }
                break;
            case GROUP_START_RECORDING:
                if (childPosition == UserDataHelper.getStartRecordingSound()) {
                    ctvOption.setChecked(true);
                } else {
                    ctvOption.setChecked(false);
                }
                break;
            case GROUP_STOP_RECORDING:
                if (childPosition == UserDataHelper.getStopRecordingSound()) {
                    ctvOption.setChecked(true);
                } else {
                    ctvOption.setChecked(false);
                }
                break;
            case GROUP_PAGING_ALERT:
                if (childPosition == UserDataHelper.getPagingTone()) {
                    ctvOption.setChecked(true);
                } else {
                    ctvOption.setChecked(false);
                }
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
