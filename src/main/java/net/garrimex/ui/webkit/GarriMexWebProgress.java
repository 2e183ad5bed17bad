/*
 * A horizontal progress bar for page loading: the third constructor argument applies the
 * platform's horizontal style, and show and hide switch it between VISIBLE and GONE.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading bar of a web page.
 */
public class GarriMexWebProgress extends ProgressBar {

    public GarriMexWebProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
