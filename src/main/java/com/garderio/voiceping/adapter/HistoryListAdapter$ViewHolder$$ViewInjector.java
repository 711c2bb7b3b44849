/*
 * Binds the fields of HistoryListAdapter.ViewHolder to the views of an inflated history row, and
 * can clear them again, through ButterKnife. inject walks a fixed list of resource ids in order.
 * For each id it looks the view up in source through the Finder, casts it to the field's type and
 * writes it straight into the target's package-private field. reset sets every one of those fields
 * back to null. ViewHolder's constructor calls ButterKnife.inject, so all fields are filled before
 * that constructor attaches listeners to them.
 */
package com.garderio.voiceping.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.customview.SquareImageView;

/**
 * The bound T lets one injector serve ViewHolder or any subclass of it. Writing the fields
 * directly works because the class sits in the same package as the adapter.
 */
public class HistoryListAdapter$ViewHolder$$ViewInjector<T extends HistoryListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * source is the row's root view, and the Finder decides how ids are resolved against it.
     * Fields are filled in the order listed, so when a required view is absent the lookup throws
     * part way and every field after it stays unset.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with a message naming the field in its last argument when the id
        // is missing from the layout. castView then checks the view against TextView and reports
        // the same field on a mismatch.
        view = (View) finder.findRequiredView(source, R.id.tvTime, "field 'mTVTime'");
        target.mTVTime = (TextView) finder.castView(view, R.id.tvTime, "field 'mTVTime'");
        view = (View) finder.findRequiredView(source, R.id.tvDuration, "field 'mTvDuration'");
        target.mTvDuration = (TextView) finder.castView(view, R.id.tvDuration, "field 'mTvDuration'");
        // layoutStop, layoutPlay and layoutContent are declared as plain View, so the found view
        // is stored without a cast.
        view = (View) finder.findRequiredView(source, R.id.layout_stop, "field 'layoutStop'");
        target.layoutStop = view;
        view = (View) finder.findRequiredView(source, R.id.layout_play, "field 'layoutPlay'");
        target.layoutPlay = view;
        view = (View) finder.findRequiredView(source, R.id.tvStop, "field 'tvStop'");
        target.tvStop = (TextView) finder.castView(view, R.id.tvStop, "field 'tvStop'");
        view = (View) finder.findRequiredView(source, R.id.tvStart, "field 'tvStart'");
        target.tvStart = (TextView) finder.castView(view, R.id.tvStart, "field 'tvStart'");
        view = (View) finder.findRequiredView(source, R.id.seek, "field 'seekBar'");
        target.seekBar = (SeekBar) finder.castView(view, R.id.seek, "field 'seekBar'");
        view = (View) finder.findRequiredView(source, R.id.layoutContent, "field 'layoutContent'");
        target.layoutContent = view;
        view = (View) finder.findRequiredView(source, R.id.offline, "field 'imgOffline'");
        target.imgOffline = (ImageView) finder.castView(view, R.id.offline, "field 'imgOffline'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
        view = (View) finder.findRequiredView(source, R.id.icon_play, "field 'mIvIconPlay'");
        target.mIvIconPlay = (ImageView) finder.castView(view, R.id.icon_play, "field 'mIvIconPlay'");
        view = (View) finder.findRequiredView(source, R.id.icon_stop, "field 'mIvIconStop'");
        target.mIvIconStop = (ImageView) finder.castView(view, R.id.icon_stop, "field 'mIvIconStop'");
        view = (View) finder.findRequiredView(source, R.id.layout_audio, "field 'rlLayoutAudio'");
        target.rlLayoutAudio = (RelativeLayout) finder.castView(view, R.id.layout_audio, "field 'rlLayoutAudio'");
        view = (View) finder.findRequiredView(source, R.id.layout_text, "field 'llLayoutText'");
        target.llLayoutText = (LinearLayout) finder.castView(view, R.id.layout_text, "field 'llLayoutText'");
        view = (View) finder.findRequiredView(source, R.id.text_tv_message, "field 'tvTextMessage'");
        target.tvTextMessage = (TextView) finder.castView(view, R.id.text_tv_message, "field 'tvTextMessage'");
        view = (View) finder.findRequiredView(source, R.id.text_tv_time, "field 'tvTextTime'");
        target.tvTextTime = (TextView) finder.castView(view, R.id.text_tv_time, "field 'tvTextTime'");
        view = (View) finder.findRequiredView(source, R.id.fl_group_layout_text, "field 'flGroupLayoutText'");
        target.flGroupLayoutText = (FrameLayout) finder.castView(view, R.id.fl_group_layout_text, "field 'flGroupLayoutText'");
        view = (View) finder.findRequiredView(source, R.id.layout_text_playing, "field 'rlLayoutTextPlaying'");
        target.rlLayoutTextPlaying = (RelativeLayout) finder.castView(view, R.id.layout_text_playing, "field 'rlLayoutTextPlaying'");
        view = (View) finder.findRequiredView(source, R.id.text_image_group, "field 'flImageGroup'");
        target.flImageGroup = (FrameLayout) finder.castView(view, R.id.text_image_group, "field 'flImageGroup'");
        view = (View) finder.findRequiredView(source, R.id.text_iv_image, "field 'ivImage'");
        target.ivImage = (SquareImageView) finder.castView(view, R.id.text_iv_image, "field 'ivImage'");
        view = (View) finder.findRequiredView(source, R.id.text_progress_bar, "field 'progressBarLoading'");
        target.progressBarLoading = (ProgressBar) finder.castView(view, R.id.text_progress_bar, "field 'progressBarLoading'");
        view = (View) finder.findRequiredView(source, R.id.text_iv_download_failed, "field 'ivDownloadFailed'");
        target.ivDownloadFailed = (ImageView) finder.castView(view, R.id.text_iv_download_failed, "field 'ivDownloadFailed'");
        // The last five lookups use findOptionalView, which yields null instead of failing when
        // the layout lacks the id. These fields can therefore be null, which is why ViewHolder
        // checks mAvatarView, imgStatus and mInteractiveTextIcon before using them.
        view = (View) finder.findOptionalView(source, R.id.imgUser, null);
        target.mAvatarView = (AvatarView) finder.castView(view, R.id.imgUser, "field 'mAvatarView'");
        view = (View) finder.findOptionalView(source, R.id.userName, null);
        target.userName = (TextView) finder.castView(view, R.id.userName, "field 'userName'");
        view = (View) finder.findOptionalView(source, R.id.imgstatus, null);
        target.imgStatus = (ImageView) finder.castView(view, R.id.imgstatus, "field 'imgStatus'");
        view = (View) finder.findOptionalView(source, R.id.img_triag, null);
        target.imgTriag = (ImageView) finder.castView(view, R.id.img_triag, "field 'imgTriag'");
        view = (View) finder.findOptionalView(source, R.id.interactive_text_icon_sign, null);
        target.mInteractiveTextIcon = (ImageView) finder.castView(view, R.id.interactive_text_icon_sign, "field 'mInteractiveTextIcon'");
    }

    /**
     * Clears every field that inject assigns, optional ones included, so the holder keeps no
     * references to the row's views afterwards.
     */
    @Override public void reset(T target) {
        target.mTVTime = null;
        target.mTvDuration = null;
        target.layoutStop = null;
        target.layoutPlay = null;
        target.tvStop = null;
        target.tvStart = null;
        target.seekBar = null;
        target.layoutContent = null;
        target.imgOffline = null;
        target.progress = null;
        target.mIvIconPlay = null;
        target.mIvIconStop = null;
        target.rlLayoutAudio = null;
        target.llLayoutText = null;
        target.tvTextMessage = null;
        target.tvTextTime = null;
        target.flGroupLayoutText = null;
        target.rlLayoutTextPlaying = null;
        target.flImageGroup = null;
        target.ivImage = null;
        target.progressBarLoading = null;
        target.ivDownloadFailed = null;
        target.mAvatarView = null;
        target.userName = null;
        target.imgStatus = null;
        target.imgTriag = null;
        target.mInteractiveTextIcon = null;
    }
}
