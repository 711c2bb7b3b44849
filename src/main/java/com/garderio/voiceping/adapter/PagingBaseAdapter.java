package com.garderio.voiceping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are inflated from getViewResourceId and bound by a Renderer kept as the
 * row's tag.
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> items = new ArrayList<>();

    public PagingBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getViewResourceId(position), parent, false);
            convertView.setTag(getRenderer(convertView));
        }
        ((Renderer<T>) convertView.getTag()).render(getItem(position), position);
        return convertView;
    }

    protected abstract int getViewResourceId(int position);

    protected abstract Renderer<T> getRenderer(View rootView);

    public interface Renderer<T> {
        void render(T item, int position);
    }
}
