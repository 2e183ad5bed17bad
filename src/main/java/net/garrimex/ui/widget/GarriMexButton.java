/*
 * A button filled with the configured highlight colour, with white text and mixed-case labels;
 * Color.parseColor throws IllegalArgumentException if the configured colour string is not a valid
 * colour.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.garrimex.common.CustomConfig;
import net.garrimex.utils.Styles;

/**
 * A button in the highlighted colour.
 */
public class GarriMexButton extends AppCompatButton {

    public GarriMexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Styles.getColor(CustomConfig.CommonSetting.highlightedColor));
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }
}
