package net.garrimex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.CustomConfig;

/**
 * Colours and sizes of the SDK's pages, from CustomConfig.
 */
public class Styles {

    public static int getColor(String color) {
        // Takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws IllegalArgumentException on
        // anything else.
        return Color.parseColor(color);
    }

    /** The colour with its alpha replaced, e.g. ("#FFFFFF", 0.5) gives 0x80FFFFFF. */
    public static int getColorWithAlpha(String color, double alpha) {
        int rgb = getColor(color);
        // Alpha is clamped to 0..1 first, so -1 gives 0 and 2 gives 255.
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return Color.argb(a, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public static int[] getColorRGB(String color) {
        int rgb = getColor(color);
        // The alpha is dropped.
        return new int[]{Color.red(rgb), Color.green(rgb), Color.blue(rgb)};
    }

    /** Perceived brightness above the middle. */
    public static boolean isLightColor(int color) {
        // For example, pure green gives 0.587 * 255 ≈ 149.7, so it is light. Pure red gives 0.299
        // * 255 ≈ 76.2, so it is dark.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 127.5;
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // The current width in pixels, so it follows the orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The text in the configured text colour, at its size times the scale factor. */
    public static void reRenderTextView(TextView textView, String text) {
        textView.setText(text);
        textView.setTextColor(getColor(CustomConfig.CommonSetting.textColor));
        // This scales the view's current size, so repeated calls on one view multiply again. With
        // factor 1.2, 14 px becomes 16.8 and then 20.16.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize() * CustomConfig.CommonSetting.scaleFactor);
    }

    /** The text in the given colour, at the given size (sp), scaled when asked. */
    public static void reRenderTextView(TextView textView, String text, int color, boolean scaled, int textSizeSp) {
        textView.setText(text);
        textView.setTextColor(color);
        // Here the size is set outright, so repeated calls give the same size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaled ? textSizeSp * CustomConfig.CommonSetting.scaleFactor : textSizeSp);
    }

    public static void reRenderImageView(ImageView imageView, String drawableName) {
        reRenderImageView(imageView, drawableName, false);
    }

    /** Shows the named drawable; tinted with the text colour when asked. */
    public static void reRenderImageView(ImageView imageView, String drawableName, boolean tintWithTextColor) {
        imageView.setImageResource(ResResolver.getIdentifier(drawableName, "drawable"));
        if (tintWithTextColor) {
            // SRC_IN keeps the drawable's shape and paints it in the text colour.
            imageView.setColorFilter(getColor(CustomConfig.CommonSetting.textColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /** The named drawable in the colour, at half opacity while pressed. */
    public static Drawable getClickableDrawable(Context context, String drawableName, int color, boolean autoMirrored) {
        int id = ResResolver.getIdentifier(drawableName, "drawable");
        // mutate gives each copy its own state, so the filters do not spread to other users of
        // this drawable or to each other.
        Drawable normal = context.getResources().getDrawable(id, null).mutate();
        normal.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable pressed = context.getResources().getDrawable(id, null).mutate();
        // Same RGB at alpha 0x80. For example, 0xFF2196F3 becomes 0x802196F3.
        pressed.setColorFilter((color & 0x00FFFFFF) | 0x80000000, PorterDuff.Mode.SRC_IN);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first. The first matching state wins, and the empty set
        // matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        // When true, the drawable is flipped in right-to-left layouts.
        drawable.setAutoMirrored(autoMirrored);
        return drawable;
    }
}
