/*
 * Binds the views of the hardware-mapping layout to the fragment's fields and wires three click
 * handlers, then clears those fields again on reset. For each id, inject looks up the view in
 * source through finder and casts it into the target field. For the Flic, Seecode and learn-more
 * views it also installs a listener that forwards clicks to the target's handler method. reset
 * nulls every field that inject set, so inject must run before the fragment reads any of them.
 */
package com.garderio.voiceping.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

public class MapHardwareFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.MapHardwareFragment> implements ButterKnife.Injector<T> {
  /**
   * The description strings passed to findRequiredView and castView name the field, and sometimes
   * the method, so that an error about a missing view or a wrong view type points to the right
   * member.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fm_map_hardware_ll, "field 'mLlMapHardWare'");
    target.mLlMapHardWare = finder.castView(view, R.id.fm_map_hardware_ll, "field 'mLlMapHardWare'");
    view = finder.findRequiredView(source, R.id.fm_map_hardware_tv_map_ptt_description, "field 'mTVMapPTTDescription'");
    target.mTVMapPTTDescription = finder.castView(view, R.id.fm_map_hardware_tv_map_ptt_description, "field 'mTVMapPTTDescription'");
    view = finder.findRequiredView(source, R.id.fm_map_hardware_tv_map_next_channel_description, "field 'mTVMapNextChannelDescrition'");
    target.mTVMapNextChannelDescrition = finder.castView(view, R.id.fm_map_hardware_tv_map_next_channel_description, "field 'mTVMapNextChannelDescrition'");
    view = finder.findRequiredView(source, R.id.fm_map_hardware_btn_map_ptt, "field 'mBtnMapPTT'");
    target.mBtnMapPTT = finder.castView(view, R.id.fm_map_hardware_btn_map_ptt, "field 'mBtnMapPTT'");
    view = finder.findRequiredView(source, R.id.fm_map_hardware_btn_map_next_channel, "field 'mBtnMapNextChannel'");
    target.mBtnMapNextChannel = finder.castView(view, R.id.fm_map_hardware_btn_map_next_channel, "field 'mBtnMapNextChannel'");
    // This description names both the field and the click method because one lookup serves both
    // the field and the listener set below.
    view = finder.findRequiredView(source, R.id.button_flic_mapping, "field 'mBtnMapFlic' and method 'onFlicMappingClicked'");
    target.mBtnMapFlic = finder.castView(view, R.id.button_flic_mapping, "field 'mBtnMapFlic'");
    // A DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap calls onFlicMappingClicked only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFlicMappingClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.button_seecode_mapping, "field 'mBtnMapSeecode' and method 'onSeecodeMappingClicked'");
    target.mBtnMapSeecode = finder.castView(view, R.id.button_seecode_mapping, "field 'mBtnMapSeecode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSeecodeMappingClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_flic_button_description, "field 'mTvFlicButtonDescription'");
    target.mTvFlicButtonDescription = finder.castView(view, R.id.tv_flic_button_description, "field 'mTvFlicButtonDescription'");
    view = finder.findRequiredView(source, R.id.tv_flic_learn_more, "field 'mTvFlicLearnMore' and method 'onFlicLearnMoreClicked'");
    target.mTvFlicLearnMore = finder.castView(view, R.id.tv_flic_learn_more, "field 'mTvFlicLearnMore'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFlicLearnMoreClicked();
        }
      });
  }

  /**
   * Only the nine fields assigned in inject are cleared here; the listeners attached to the views
   * stay in place.
   */
  @Override public void reset(T target) {
    target.mLlMapHardWare = null;
    target.mTVMapPTTDescription = null;
    target.mTVMapNextChannelDescrition = null;
    target.mBtnMapPTT = null;
    target.mBtnMapNextChannel = null;
    target.mBtnMapFlic = null;
    target.mBtnMapSeecode = null;
    target.mTvFlicButtonDescription = null;
    target.mTvFlicLearnMore = null;
  }
}
