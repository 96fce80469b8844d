/*
 * Serves a fixed list of ListViewItems by position and uses the position itself as the id. getView
 * reuses the view it is passed or has the item inflate one, then has the item bind it and stores
 * what the item returns as the view's tag.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over ListViewItems; a reused view is bound to its new item again.
 */
public class ListViewAdapter extends BaseAdapter {
    private final List<ListViewItem> items;

    public ListViewAdapter(List<ListViewItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem item = items.get(position);
        View view = convertView != null ? convertView : item.inflateView(parent);
        view.setTag(item.getTag(view));
        return view;
    }
}
