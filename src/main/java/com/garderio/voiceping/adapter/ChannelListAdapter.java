/*
 * Gives PagingBaseAdapter the platform simple_list_item_1 row layout and a Renderer for channels.
 * The holder binds text1 through ButterKnife once per row view, and render then writes each
 * channel's name into it.
 */
package com.garderio.voiceping.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garderio.voiceping.model.Channel;

public class ChannelListAdapter extends PagingBaseAdapter<Channel> {

    public ChannelListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public Renderer<Channel> getRenderer(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getViewResourceId(int position) {
        return android.R.layout.simple_list_item_1;
    }

    class ViewHolder implements Renderer<Channel> {

        @InjectView(android.R.id.text1)
        TextView mTvChannelName;

        View view;


        ViewHolder(View view) {
            // Injection has to happen before render is called, because mTvChannelName stays null
            // until inject fills it.
            ButterKnife.inject(this, view);
            this.view = view;
        }

        @Override
        public void render(Channel item, int position) {
            mTvChannelName.setText(item.getName());
        }
    }
}
