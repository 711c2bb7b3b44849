/*
 * Feeds a RecyclerView with chat history rows built from a list of RecordModel, each row showing
 * audio, text, interactive text or an image message. getItemViewType compares the sender with
 * userId, and onCreateViewHolder inflates the blue layout for the user's own messages and the
 * white one for others. onBindViewHolder hands each record to ViewHolder.render. render reads
 * shared adapter state (userId, chatType, the playback position in time, mContext) and may change
 * a record's send step and write it to the database. Callers replace or extend the list with
 * setItems or add, and push state changes through updateStatus and onImageStateChanged. Each of
 * these mutates the models and then triggers a redraw.
 */
package com.garderio.voiceping.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.customview.SquareImageView;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.ImageMessageEvent;
import com.garderio.voiceping.helper.DateHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.InteractiveTextModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {
    /**
     * View type codes, returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int MY_MESSAGE = 0;
    private static final int THEIR_MESSAGE = 1;
    /**
     * 60,000 ms and 3,600,000 ms, the limits setTimeText uses to choose between "just now", a
     * relative span and an exact date.
     */
    private static final int ONE_MIN = 1000 * 60; //ms
    private static final int SIXTY_MIN = 1000 * 60 * 60; //ms


    public static final String TAG = "HistoryListAdapter";

    /**
     * Held by reference rather than copied, and null until setItems or add is called. getItemCount
     * treats null as empty.
     */
    private List<RecordModel> mRecordModels;
    private int userId;
    private OnItemClickListener mItemClickListener;
    private DisplayImageOptions mDisplayImageOptions_ImageMessage;
    private ImageLoader mImageLoader;
    private int chatType;
    private Context mContext;

    /**
     * Playback position written from outside the adapter. render uses it for the start label and
     * the seek bar progress of whichever rows are flagged as playing.
     */
    public long time;

    /**
     * Used only by render, to persist a record whose sending has timed out.
     */
    private DBRecordAdapter mDBRecordAdapter;

    public HistoryListAdapter(int userId, Context context) {
        this.userId = userId;
        this.mContext = context;
        // The image loader is taken only when the given context is the VoiceOverApplication
        // instance. With any other context mImageLoader stays null.
        if(context instanceof VoiceOverApplication){
            VoiceOverApplication voa = (VoiceOverApplication) context;
            mImageLoader = voa.getImageLoader();
        }
        mDBRecordAdapter = new DBRecordAdapter(mContext);
        // Image messages fall back to img_default for an empty URI or a failed load, and loaded
        // files are cached on disk.
        mDisplayImageOptions_ImageMessage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the two codes from getItemViewType reach this switch, so the trailing null return
        // is not hit through this adapter.
        switch (viewType) {
            case MY_MESSAGE: {
                View viewRight = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_record_blue, viewGroup, false);
                return new ViewHolder(viewRight);
            }
            case THEIR_MESSAGE: {
                View viewLeft = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_record_white, viewGroup, false);
                return new ViewHolder(viewLeft);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RecordModel recordModel = mRecordModels.get(position);
        viewHolder.render(recordModel);
    }

    @Override
    public int getItemCount() {
        return mRecordModels == null?0:mRecordModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        RecordModel recordModel = mRecordModels.get(position);
        // A record counts as the user's own when its sender id equals userId. Every other sender
        // gets the white layout.
        if (recordModel.getFromUser() == userId) return MY_MESSAGE;
        else return THEIR_MESSAGE;
    }

    /**
     * Sets the play flag on the first record whose id matches and redraws the whole list. Other
     * records keep their flags, and an unknown id changes nothing.
     */
    public void updateStatus(boolean isPlay, String id) {
        if (mRecordModels != null) {
            for (RecordModel recordModel : mRecordModels) {
                if (recordModel.getId().equals(id)) {
                    recordModel.setPlay(isPlay);
                    notifyDataSetChanged();
                    LogUtils.LOGV(TAG, "Play history id:" + id + " playing:" + isPlay);
                    break;
                }
            }
        }
    }

    /**
     * chatType is compared against ChannelType.Group_type in render to decide whether sender avatars
     * and names are shown.
     */
    public void setItems(List<RecordModel> recordModels, int chatType) {
        // The list is kept as given, so later changes the caller makes to it appear at the next
        // notify.
        this.chatType = chatType;
        this.mRecordModels = recordModels;
        notifyDataSetChanged();
    }

    public void add(RecordModel recordModel) {
        // Creates the list on first use, so add works even before setItems.
        if (mRecordModels == null) this.mRecordModels = new ArrayList<>();
        this.mRecordModels.add(recordModel);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * The bounds check returns null for negative positions, for positions past the end, and for
     * every position when the list is empty or null.
     */
    public RecordModel getRecorModel(int position) {
        if(position >= 0 && position <= getItemCount()-1){
            return mRecordModels.get(position);
        }
        return null;
    }

    /**
     * With an empty list getItemCount() - 1 is -1, so only position -1 answers true.
     */
    public boolean isLastRecord(int position){
        return position == getItemCount()-1;
    }

    /**
     * Finds the row whose id matches the event's model, replaces it with that model instance and
     * redraws only that row. It returns whether a row was found. With a null list the count is 0,
     * the loop is skipped and the result is false.
     */
    public boolean onImageStateChanged(ImageMessageEvent event){
        RecordModel updatedModel = event.getModel();
        String updatedId = updatedModel.getId();

        int updatedState = updatedModel.getImageState();
        int posInAdapter = -1;
        int recordCount = getItemCount();

        VPLog.getInstance().logDefault("ImageMsg","HistoryListAdapter onImageStateChanged state: " + RecordModel.getImageStateString(updatedState));

        // Linear search by id that stops at the first match. If ids repeat, later duplicates are
        // not updated.
        for (int i = 0; i < recordCount; i++){
            RecordModel model = mRecordModels.get(i);
            if(model.getId().equals(updatedId)){
                posInAdapter = i;
                break;
            }
        }
        boolean needsUpdateRenderImage = false;
        if(posInAdapter != -1){
            VPLog.getInstance().logDefault("ImageMsg","HistoryListAdapter onImageStateChanged pos " + posInAdapter);
            mRecordModels.set(posInAdapter, updatedModel);
            notifyItemChanged(posInAdapter);
            needsUpdateRenderImage = true;
        }else{
            VPLog.getInstance().logDefault("ImageMsg","HistoryListAdapter onImageStateChanged pos -1");
        }
        return needsUpdateRenderImage;
    }

    /**
     * Non-static so it can read the adapter's userId, chatType, time and mContext. Every bind sets
     * visibility both ways because recycled holders keep their previous row's state.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View view;
        @InjectView(R.id.tvTime)
        TextView mTVTime;
        @InjectView(R.id.tvDuration)
        TextView mTvDuration;
        @InjectView(R.id.layout_stop)
        View layoutStop;
        @InjectView(R.id.layout_play)
        View layoutPlay;
        @InjectView(R.id.tvStop)
        TextView tvStop;
        @InjectView(R.id.tvStart)
        TextView tvStart;
        @InjectView(R.id.seek)
        SeekBar seekBar;
        @InjectView(R.id.layoutContent)
        View layoutContent;
        @InjectView(R.id.offline)
        ImageView imgOffline;
        @InjectView(R.id.progress)
        ProgressBar progress;
        @InjectView(R.id.icon_play)
        ImageView mIvIconPlay;
        @InjectView(R.id.icon_stop)
        ImageView mIvIconStop;
        @InjectView(R.id.layout_audio)
        RelativeLayout rlLayoutAudio;
        @InjectView(R.id.layout_text)
        LinearLayout llLayoutText;
        @InjectView(R.id.text_tv_message)
        TextView tvTextMessage;
        @InjectView(R.id.text_tv_time)
        TextView tvTextTime;
        @InjectView(R.id.fl_group_layout_text)
        FrameLayout flGroupLayoutText;
        @InjectView(R.id.layout_text_playing)
        RelativeLayout rlLayoutTextPlaying;
        @InjectView(R.id.text_image_group)
        FrameLayout flImageGroup;
        @InjectView(R.id.text_iv_image)
        SquareImageView ivImage;
        @InjectView(R.id.text_progress_bar)
        ProgressBar progressBarLoading;
        @InjectView(R.id.text_iv_download_failed)
        ImageView ivDownloadFailed;

        /**
         * Optional fields may be missing from the inflated layout and then stay null, so every use
         * of them is guarded except where noted in render.
         */
        @Optional
        @InjectView(R.id.imgUser)
        AvatarView mAvatarView;

        @Optional
        @InjectView(R.id.userName)
        TextView userName;

        @InjectView(R.id.imgstatus)
        @Optional
        ImageView imgStatus;

        @InjectView(R.id.img_triag)
        @Optional
        ImageView imgTriag;

        @InjectView(R.id.interactive_text_icon_sign)
        @Optional
        ImageView mInteractiveTextIcon;

        /**
         * inject must run before the listeners are attached, because every field it fills is still
         * null until then.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The seek bar only displays progress and is never made draggable. render disables it
            // again while a row is playing.
            seekBar.setEnabled(false);
            view = itemView;
            layoutContent.setOnClickListener(this);
            layoutContent.setOnLongClickListener(this);
            imgOffline.setOnClickListener(this);
            if(mInteractiveTextIcon != null) {
                mInteractiveTextIcon.setOnClickListener(this);
            }
        }

        /**
         * render works in a fixed order: content type first, then play state, sender header,
         * bubble colour by send step, sending timeout, then delivery ticks. Each later step may
         * override visibility set by an earlier one, such as imgOffline in the timeout block.
         */
        void render(RecordModel item) {
            int contentType = item.getContentType();

            mInteractiveTextIcon.setVisibility(View.GONE);

            // content types: 0 audio, 1 text, 3 interactive text
            if (contentType == 0) {
                renderAudio(item);
            } else if (contentType == 1) {
                renderText(item);
            }else if( contentType == 3){
                renderText(item);
                mInteractiveTextIcon.setVisibility(View.VISIBLE);
            }

            // Repeats renderAudio's play-state handling so text rows also switch between the stop
            // and play layouts. Example: duration 5000 and time 1200 give a seek bar with max 5000
            // and progress 1200.
            if (item.isPlay()) {
                layoutStop.setVisibility(View.GONE);
                layoutPlay.setVisibility(View.VISIBLE);
                tvStart.setText(Utils.getStringDuration(time));
                int d = (int) item.getDuration();
                seekBar.setMax(d);
                seekBar.setProgress((int) time);
                LogUtils.LOGV(TAG, "max:" + seekBar.getMax() + " progress:" + seekBar.getProgress());
                seekBar.setEnabled(false);
                if(imgStatus != null) imgStatus.setVisibility(View.INVISIBLE);
            } else {
                layoutStop.setVisibility(View.VISIBLE);
                layoutPlay.setVisibility(View.GONE);
            }

            //group chat message
            if (mAvatarView != null) {
                // In group chats the sender is looked up in the database on every bind. An unknown
                // sender id, such as 42, shows as "User 42" with a generic private-type avatar.
                if (chatType == ChannelType.Group_type.getType()) {
                    mAvatarView.setVisibility(View.VISIBLE);
                    int fromUser = item.getFromUser();
                    DBUserAdapter userAdapter = new DBUserAdapter(mContext);
                    User user = userAdapter.getUserbyId(fromUser);

                    if (user != null) {
                        userName.setText(user.getDisplayName());
                        mAvatarView.setUserAvatarView(user);
                    } else {
                        userName.setText("User " + fromUser);
                        mAvatarView.setGeneralAvatarView(ChannelType.Private_type.getType(), null, null);
                    }
                } else {
                    mAvatarView.setVisibility(View.GONE);
                    userName.setVisibility(View.GONE);
                }
            }

            //my message
            if (item.getFromUser() == userId) {
                // For the user's own messages, send step 5 shows the resend icon. Steps 1, 5 and 6
                // get the grey bubble and any other step the blue one.
                if (item.getSendStep() == 5) {
                    imgOffline.setVisibility(View.VISIBLE);
                } else {
                    imgOffline.setVisibility(View.GONE);
                }
                switch (item.getSendStep()) {
                    case 1:
                    case 5:
                    case 6:
                        setGreyBackground();
                        break;
                    default:
                        setBlueBackground();
                        break;
                }

            }

            // Step 6 is checked for every record, not only the user's own. A zero last-update time
            // is first seeded with the record's timestamp.
            if (item.getSendStep() == 6) {
                if(item.getLastUpdateTimestamp() == 0)
                    item.setLastUpdateTimestamp(item.getTimestamp());

                // timeout message: set as fail to send
                if(System.currentTimeMillis() - item.getLastUpdateTimestamp() > 2*60*1000){
                    item.setSendStep(5);
                    mDBRecordAdapter.updateRecord(item);
                    imgOffline.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else {
                    imgOffline.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            } else {
                progress.setVisibility(View.GONE);
            }

            if (imgStatus != null) {
                // Ticks are only drawn when the row is not playing. While playing, the play branch
                // above has already hidden imgStatus.
                if (!item.isPlay()) {
                    // My message
                    if (item.getSendStep() == 3) {
                        imgStatus.setVisibility(View.VISIBLE);
                        imgStatus.setImageResource(R.drawable.one_ticks_black);
                    } else if (item.getSendStep() == 4) {
                        imgStatus.setVisibility(View.VISIBLE);
                        imgStatus.setImageResource(R.drawable.two_tick_black);
                    } else {
                        imgStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Disables the root row view itself. Clicks still reach layoutContent, imgOffline and
            // the interactive icon through their own listeners.
            view.setEnabled(false);
        }

        private void setBlueBackground() {
            layoutContent.setBackgroundResource(R.drawable.bubble_blue_rect);
            imgTriag.setImageResource(R.drawable.bubble_blue_triag);
        }

        private void setGreyBackground() {
            layoutContent.setBackgroundResource(R.drawable.bubble_grey_rect);
            imgTriag.setImageResource(R.drawable.bubble_gray_triag_sending);
        }

        /**
         * Shows the audio group and hides the text group. The duration is shown twice: in
         * mTvDuration and in the stop layout's tvStop.
         */
        private void renderAudio(RecordModel item) {
            flGroupLayoutText.setVisibility(View.GONE);
            rlLayoutAudio.setVisibility(View.VISIBLE);

            if (item.isPlay()) {
                layoutStop.setVisibility(View.GONE);
                layoutPlay.setVisibility(View.VISIBLE);
                tvStart.setText(Utils.getStringDuration(time));
                seekBar.setMax((int) item.getDuration());
                seekBar.setProgress((int) time);
                if(imgStatus != null) imgStatus.setVisibility(View.INVISIBLE);
            } else {
                layoutStop.setVisibility(View.VISIBLE);
                layoutPlay.setVisibility(View.GONE);
            }

            // Only incoming rows set the play icon, using a bordered icon while unread. Own and
            // incoming rows never share a holder because their view types differ, so own rows keep
            // the icon from their layout.
            if(item.getFromUser() != userId) {
                if (item.isRead()) {
                    mIvIconPlay.setImageResource(R.drawable.play_white);
                } else {
                    mIvIconPlay.setImageResource(R.drawable.play_white_with_blue_border);
                }
            }

            mTvDuration.setText(Utils.getStringDuration(item.getDuration()));
            setTimeText(mTVTime, item);

            // layoutStop
            tvStop.setText(Utils.getStringDuration(item.getDuration()));
        }

        private void renderText(RecordModel item) {
            rlLayoutAudio.setVisibility(View.GONE);
            flGroupLayoutText.setVisibility(View.VISIBLE);

            String content = item.getContent();
            // Content starting with "**VP_image:" is rendered as an image message. Any other
            // content, null included, goes to the plain text branch.
            if(content != null && content.startsWith("**VP_image:")){
                // hide the image views when the camera feature is disabled
                if(!VoiceOverApplication.getBooleanResource(R.bool.enable_camera)){
                    flImageGroup.setVisibility(View.GONE);
                    tvTextMessage.setVisibility(View.VISIBLE);
                    tvTextMessage.setText(R.string.version_image_unsupported);
                    tvTextMessage.setTypeface(null, Typeface.ITALIC);
                }else{
                    tvTextMessage.setVisibility(View.GONE);
                    flImageGroup.setVisibility(View.VISIBLE);
                }

                rlLayoutTextPlaying.setVisibility(View.GONE);

                String fileName = item.getFilename();
                int imgMsgState = item.getImageState();

                // State handling: 1 shows the loading drawable without a spinner, and 3 shows the
                // failed icon with the default image. 0, 2, 6 and 7 display the file with no
                // indicator. 4 and 5 display the file with the spinner. Any other value leaves the
                // image views as the recycled row had them.
                if (imgMsgState == 1) {
                    showNormalImage();
                    ivImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_default_loading));
                }
                else if(imgMsgState == 3) {
                    showFailedImage();
                    ivImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_default));
                }else if(imgMsgState == 2 || imgMsgState == 0){
                    showNormalImage();
                    showImageFile(fileName);
                }
                else if(imgMsgState == 4 || imgMsgState == 5) {
                    showLoadingIndicator();
                    showImageFile(fileName);
                }
                else if(imgMsgState == 6){
                    showNormalImage();
                    showImageFile(fileName);
                }
                else if(imgMsgState == 7){
                    showNormalImage();
                    showImageFile(fileName);
                }



            }else{
                tvTextMessage.setVisibility(View.VISIBLE);
                flImageGroup.setVisibility(View.GONE);

                // The typeface is reset because the image-disabled branch sets italic on the same
                // recycled TextView.
                tvTextMessage.setTypeface(null, Typeface.NORMAL);
                String textToDisplay = item.getContent();
                // Interactive text (type 3) shows only the title extracted from its content, not
                // the raw content.
                if(item.getContentType() == 3){
                    textToDisplay = InteractiveTextModel.contentToTitle(item.getContent());
                }
                tvTextMessage.setText(textToDisplay);
                // layoutTextTTS
                if (item.isPlay()) {
                    rlLayoutTextPlaying.setVisibility(View.VISIBLE);
                } else {
                    rlLayoutTextPlaying.setVisibility(View.GONE);
                    LogUtils.LOGI("NoTTS", "HistoryListAdapter renderText isPlay false, gone playing");
                }
            }

            // Both text and image rows take their time label from tvTextTime, while audio rows use
            // mTVTime.
            setTimeText(tvTextTime, item);
        }

        @Override
        public void onClick(View v) {
            // Does nothing without a listener. A position that is NO_POSITION or past the current
            // list size is ignored, so a click on a row being removed or rebound does not index a
            // stale list.
            if (mItemClickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < mRecordModels.size()) {
                    if (v == layoutContent) {
                        mItemClickListener.onItemClick(v, position, mRecordModels.get(position));
                    } else if (v == imgOffline) {
                        mItemClickListener.onSendOffline(v, position, mRecordModels.get(position));
                    } else if(v == mInteractiveTextIcon){
                        VoiceOverApplication.getVoicePingProcessor().processMessage(mRecordModels.get(position).toMessage(false));
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean longClicked = false;
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= mRecordModels.size()) {
                return false;
            }
            RecordModel recordModel = mRecordModels.get(position);
            // Only plain text rows (type 1 that are not image messages) raise onItemLongClick.
            // Returning true consumes the gesture, so Android does not also dispatch onClick;
            // false lets it through.
            if(mItemClickListener != null && recordModel.getContentType() == 1 && ! recordModel.isImageMessage()) {
                mItemClickListener.onItemLongClick(v, position, recordModel);
                longClicked = true;
            }

            return longClicked;
        }

        private void showLoadingIndicator(){
            progressBarLoading.setVisibility(View.VISIBLE);
            ivDownloadFailed.setVisibility(View.GONE);
        }

        private void showFailedImage(){
            progressBarLoading.setVisibility(View.GONE);
            ivDownloadFailed.setVisibility(View.VISIBLE);
        }

        private void showNormalImage(){
            progressBarLoading.setVisibility(View.GONE);
            ivDownloadFailed.setVisibility(View.GONE);
        }

        private void showImageFile(String fileName){
            if(!Utils.isTextEmpty(fileName)){
                String fileUri = "file://"+ fileName;
                mImageLoader.displayImage(fileUri, ivImage, mDisplayImageOptions_ImageMessage);
            }else{
                ivImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_default));
            }
        }

        private void setTimeText(TextView tv, RecordModel recordModel) {
            // Age is measured from the record's timestamp to now. For example, 30,000 ms old shows
            // "just now", 300,000 ms old shows a relative span, and 4,000,000 ms old shows the
            // exact date and time.
            if(System.currentTimeMillis() - recordModel.getTimestamp() < ONE_MIN) { //less than 1 min
                tv.setText(R.string.just_now);
            } else if(System.currentTimeMillis() - recordModel.getTimestamp() < SIXTY_MIN) { //less than 60 min
                tv.setText(getRelativeFormattedTime(recordModel.getTimestamp()));
            } else { // After 60 Mins
                tv.setText(getExactFormattedTime(recordModel.getTimestamp()));
            }
        }
    }

    private CharSequence getRelativeFormattedTime(long timestamp) {
        // Passing 0 as the minimum resolution lets the span be expressed in the smallest unit that
        // fits.
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Builds a label such as "Mar 3" plus DateHelper's suffix for day 3, then a space and a
     * 12-hour time like "02:05 PM". The date and time come from the default time zone and locale.
     */
    public CharSequence getExactFormattedTime(Long timestampMillis) {
        Date now = new Date(timestampMillis);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM d");
        String sdfDate = sdfMonth.format(now) + DateHelper.getDayOfMonthSuffix(now.getDate());
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa");
        String strTime = sdfTime.format(now);
        return (sdfDate + " " + strTime);
    }

    /**
     * Implemented by the screen hosting the list. onSendOffline is fired from the resend icon, and
     * onItemLongClick only for plain text rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecordModel recordModel);

        void onItemLongClick(View view, int position,  RecordModel recordModel);

        void onSendOffline(View view, int position, RecordModel recordModel);
    }



}
