/*
 * One list entry: inflateView makes a new view under the parent, and getTag fills a given view
 * with this entry.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.view.View;
import android.view.ViewGroup;

/**
 * An entry of a ListViewAdapter: makes its view and binds it.
 */
public interface ListViewItem {
    /**
     * Binds the item to the view.
     *
     * @return the view's tag, holding its looked up subviews
     */
    Object getTag(View view);

    View inflateView(ViewGroup parent);
}
