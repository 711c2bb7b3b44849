/*
 * Shows a floating control for one favorite at a touch point, with an avatar, a mic icon and a
 * play icon. Touch moves highlight an icon. The first highlight posts a delayed message tagged
 * with a random id to a handler, and if that id is still current 200 ms later, the listener is
 * asked to record or play. Progress is kept in the favorite's contextual state: 0 idle, 1 talking,
 * 2 set when recording is requested. Touch-up resets it to 0 and reports the stop. The view
 * registers with EventBus in its constructor, and onDismiss must be called to unregister it.
 */
package com.garderio.voiceping.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.ProcessorStateEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.widget.VPProgressWheel;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ContextualControlView extends FrameLayout {
    public final static String TAG = ContextualControlView.class.getSimpleName();

    /**
     * checkToInvokeAction returns early while this is null, but touch-up and the EventBus handlers
     * call it directly.
     */
    OnControlActionListener onControlActionListener;

    @InjectView(R.id.swipe_mic)
    ImageView mSwipeMic;

    @InjectView(R.id.view_contextual_control_avatar)
    AvatarView mAvatarView;

    @InjectView(R.id.swipe_play)
    ImageView mSwipePlay;

    @InjectView(R.id.blueOverlay)
    VPProgressWheel overlay;
    @InjectView(R.id.img_waiting)
    ImageView mWaitingOverlay;

    /**
     * Receives the delayed hover checks posted by highlightIcon; onDetachedFromWindow drops any
     * still queued.
     */
    Handler mHandler = new ContextualControlViewHandler(this);

    boolean isMove;
    Random random = new Random();
    /**
     * Id of the pending hover check; 0 means none is pending or the pointer has left both icons.
     */
    int lastId;
    FavoriteModel favoriteModel;
    Animation anim;
    long showTime;

    /**
     * x and y become left and top padding, which offsets the inflated layout to that point.
     * Inflation and injection must run before initData and checkGrid, because both use injected
     * views.
     */
    public ContextualControlView(Context context,int x,int y,FavoriteModel favoriteModel,ConnectionState state) {
        super(context);
        EventBus.getDefault().register(this);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.view_contextual_control, this, true);
        ButterKnife.inject(this,view);

        setPadding(x, y, 0, 0);
        setClipToPadding(false);
        this.favoriteModel = favoriteModel;
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_indefinitely);
        showTime = System.currentTimeMillis();
        initData();
        checkGrid();
    }

    public void setOnControlActionListener(OnControlActionListener onControlActionListener) {
        this.onControlActionListener = onControlActionListener;
    }

    /**
     * Private channels get the user's avatar, or a generic private avatar when there is no user.
     * Group channels get a generic avatar with the channel name, and other types leave the avatar
     * as it is. The state is always reset to 0.
     */
    private void initData(){
        if(favoriteModel.getType() == ChannelType.Private_type.getType()){
            User user = favoriteModel.getUser();
            if(user != null){
                mAvatarView.setUserAvatarView(user);
            }else{
                mAvatarView.setGeneralAvatarView(ChannelType.Private_type.getType(),null,null);
            }

        }else if(favoriteModel.getType() == ChannelType.Group_type.getType()){
            mAvatarView.setGeneralAvatarView(ChannelType.Group_type.getType(),favoriteModel.getChannel().getName(),null);
        }
        favoriteModel.setCurrentContextualState(0x00);
    }

    private void checkGrid(){

        if(favoriteModel.isGridEnabled()){
            // INVISIBLE rather than GONE keeps the play icon's space in the layout.
            mSwipePlay.setVisibility(INVISIBLE);
        }else{
            mSwipePlay.setVisibility(VISIBLE);
        }
    }

    /**
     * The mic is tested first, so a point that counts for both icons records. Recording starts
     * only from state 0, and it sets state 2 before notifying the listener. Play fires in any
     * state except 1, and only when grid is disabled.
     */
    private void checkToInvokeAction(float x,float y) {

        if(onControlActionListener == null || !FavoriteView.ENABLE_SWIPE)
            return;

        if (calcHighlightViaPosition(mSwipeMic, x, y) && mSwipeMic.getVisibility() == VISIBLE) {
            if (favoriteModel.getCurrentContextualState() == 0x00) {
                onStateChange(2);
                onControlActionListener.onActionRecord(ContextualControlView.this, favoriteModel);
            }
        } else if (calcHighlightViaPosition(mSwipePlay, x, y) && favoriteModel.getCurrentContextualState() != 1) {

            if (!favoriteModel.isGridEnabled()) {
                onControlActionListener.onActionPlay(ContextualControlView.this, favoriteModel);
            }
        }
    }
    /**
     * Returns true while an icon is selected. In state 1 the mic is forced selected and false is
     * returned. Otherwise play takes priority, and the mic is tested only when play is unselected
     * and the mic is visible.
     */
    private boolean highlightIcon(float x,float y){
        if(favoriteModel.getCurrentContextualState() == 1){
            //talking state
            mSwipeMic.setSelected(true);
        }else{
            mSwipePlay.setSelected(calcHighlightViaPosition(mSwipePlay, x, y));

            if(!mSwipePlay.isSelected() && mSwipeMic.getVisibility() ==  VISIBLE)
                mSwipeMic.setSelected(calcHighlightViaPosition(mSwipeMic, x, y));

            if(mSwipeMic.isSelected() || mSwipePlay.isSelected()) {

                // Only the first selected move posts a check, so a steady hover fires at most
                // once. Leaving both icons resets lastId to 0, and any queued message then fails
                // the id match in the handler.
                if (lastId == 0) {
                    // nextInt(100) + 1 yields 1 to 100, never 0, so 0 stays free as the no-pending
                    // marker.
                    lastId = random.nextInt(100) + 1;
                    Message msg = Message.obtain();
                    msg.what = lastId;

                    Bundle bundle = new Bundle();
                    bundle.putFloat("x", x);
                    bundle.putFloat("y", y);
                    msg.setData(bundle);
                    LogUtils.LOGD(TAG, " random " + lastId);
                    mHandler.sendMessageDelayed(msg,200);

                }

                return true;
            }else{
                lastId = 0;
            }
        }
        return false;
    }

    /**
     * A point counts when it lies inside the icon or SwipeDetector.positionOfView returns one of
     * the listed codes. The mic accepts 2, 3, 4, 7 and 8, and play accepts 1, 3, 4, 5 and 6. Codes
     * 3 and 4 match both icons, and callers settle the tie. Any other view gives false.
     */
    private boolean calcHighlightViaPosition(View v,float x,float y){
        if(v.equals(mSwipeMic)){
            if(SwipeDetector.isInside(v, x, y)){
                return true;
            }
            switch (SwipeDetector.positionOfView(v, x, y)) {
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                    return true;
                default:
                    break;
            }

        }
        if(v.equals(mSwipePlay)){
            if(SwipeDetector.isInside(v, x, y)){
                return true;
            }
            switch (SwipeDetector.positionOfView(v, x, y)) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            // Consuming DOWN with no action keeps the following MOVE and UP events coming to this
            // view.
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the icons are compared against screen
                // positions, not view-local ones.
                isMove = highlightIcon(event.getRawX(), event.getRawY());

                break;
            case MotionEvent.ACTION_UP:


                LogUtils.LOGD(TAG, " testing contextual action up state " + favoriteModel.getCurrentFavoriteState());
                // Resetting to 0 first stops and hides the progress wheel before the listener is
                // told recording stopped.
                onStateChange(0);

                onControlActionListener.onStopRecord(ContextualControlView.this, favoriteModel);
                onControlActionListener.onActionUp(ContextualControlView.this, favoriteModel);
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Without this, EventBus keeps a reference to the view and keeps delivering events.
     */
    public void onDismiss() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * State 1 runs the wheel for the processor's maximum recording time and calls onStopRecord
     * when it completes. State 2 shows the wheel without starting it. State 0 stops the wheel,
     * drops its listener and hides both overlays. Other values are only stored.
     */
    public void onStateChange(int state) {
        favoriteModel.setCurrentContextualState(state);

        if(state == 1){

            mWaitingOverlay.setVisibility(GONE);
            overlay.setVisibility(VISIBLE);
            overlay.start(VoiceOverApplication.getVoicePingProcessor().getMaxRecordingTime(),new VPProgressWheel.OnCompleteListener() {
                @Override
                public void onComplete() {
                    //auto stop
                    onControlActionListener.onStopRecord(ContextualControlView.this, favoriteModel);
                }
            });

        }else if(state == 2){

            mWaitingOverlay.setVisibility(GONE);
            overlay.setVisibility(VISIBLE);

        }else if(state == 0){
            if(overlay != null){
                overlay.stop();
                overlay.setListenner(null);
                overlay.setVisibility(GONE);
            }
            if(mWaitingOverlay != null){
                mWaitingOverlay.clearAnimation();
                mWaitingOverlay.setVisibility(GONE);
            }
        }
    }

    /**
     * EventBus delivers events by this method name. Connecting stops and hides the wheel, and
     * standby shows the mic again.
     */
    public void onEvent(ConnectionStateEvent stateEvent){
        if(stateEvent.getNewState().equals(ConnectionState.STATE_CONNECTING)){
            overlay.setVisibility(GONE);
            overlay.stop();
        }else if(stateEvent.getNewState().equals(ConnectionState.STATE_STANDBY)){
            mSwipeMic.setVisibility(VISIBLE);
        }
    }

    /**
     * An idle processor ends the interaction just as touch-up does, through onActionUp.
     */
    public void onEvent(ProcessorStateEvent stateEvent){
        if(stateEvent.getNewState() == ProcessorState.STATE_IDLE){
            onControlActionListener.onActionUp(ContextualControlView.this, favoriteModel);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels queued hover checks so none run after the view leaves the window.
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the view through a WeakReference, so queued messages do not keep a dismissed view
     * alive.
     */
    private static class ContextualControlViewHandler extends Handler {
        private final WeakReference<ContextualControlView> mCcView;

        public ContextualControlViewHandler(ContextualControlView view) {
            mCcView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContextualControlView ccView = mCcView.get();
            if (ccView != null) {
                // Only the latest posted check acts; a stale id means the pointer moved off or a
                // newer check replaced it.
                if(ccView.lastId == msg.what){
                    float x = msg.getData().getFloat("x");
                    float y = msg.getData().getFloat("y");
                    ccView.checkToInvokeAction(x, y);
                }
            }

        }
    }

    /**
     * Callbacks for record, play, release and stop, each given this view and its favorite.
     */
    public interface OnControlActionListener{
        void onActionRecord(View v,FavoriteModel favoriteModel);
        void onActionPlay(View v,FavoriteModel favoriteModel);
        void onActionUp(View v,FavoriteModel favoriteModel);
        void onStopRecord(View v,FavoriteModel favoriteModel);
    }



}
