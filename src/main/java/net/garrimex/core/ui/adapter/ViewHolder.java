package net.garrimex.core.ui.adapter;

import android.view.View;

/**
 * One row of a list.
 */
public class ViewHolder {
    /**
     * The row's root view, fixed at construction.
     */
    private final View mConvertView;

    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }
}
