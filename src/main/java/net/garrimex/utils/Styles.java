package net.garrimex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.CustomConfig;

/**
 * Colours and sizes of the SDK's pages, from CustomConfig.
 */
public class Styles {

    public static int getColor(String color) {
        return Color.parseColor(color);
    }

    /** The colour with its alpha replaced, e.g. ("#FFFFFF", 0.5) gives 0x80FFFFFF. */
    public static int getColorWithAlpha(String color, double alpha) {
        int rgb = getColor(color);
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return Color.argb(a, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public static int[] getColorRGB(String color) {
        int rgb = getColor(color);
        return new int[]{Color.red(rgb), Color.green(rgb), Color.blue(rgb)};
    }

    /** Perceived brightness above the middle. */
    public static boolean isLightColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 127.5;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The text in the configured text colour, at its size times the scale factor. */
    public static void reRenderTextView(TextView textView, String text) {
        textView.setText(text);
        textView.setTextColor(getColor(CustomConfig.CommonSetting.textColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize() * CustomConfig.CommonSetting.scaleFactor);
    }

    public static void reRenderImageView(ImageView imageView, String drawableName) {
        reRenderImageView(imageView, drawableName, false);
    }

    /** Shows the named drawable; tinted with the text colour when asked. */
    public static void reRenderImageView(ImageView imageView, String drawableName, boolean tintWithTextColor) {
        imageView.setImageResource(ResResolver.getIdentifier(drawableName, "drawable"));
        if (tintWithTextColor) {
            imageView.setColorFilter(getColor(CustomConfig.CommonSetting.textColor), PorterDuff.Mode.SRC_IN);
        }
    }
}
