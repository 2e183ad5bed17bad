/*
 * Sets up an activity's system bars. prepare chooses dark or light bar icons from the configured
 * text color. Below API 35 it then colors the status bar on the window; from API 35 it draws edge
 * to edge, with placeholder views sized from insets. In that case a decor-view listener sizes both
 * placeholders through setSystemBarInsets and sets the root container's margins each time insets
 * are dispatched. A manifest meta-data flag read through MetaDataUtil hides the bars last.
 */
package net.garrimex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Method;

import net.garrimex.common.CustomConfig;

public class SystemBarUtil {
    /**
     * Bar-type codes telling setSystemBarInsets which inset edge and which configured color to
     * use.
     */
    public static final int SYSTEM_BAR_STATUS = 1;
    public static final int SYSTEM_BAR_NAVIGATION = 2;

    public static void prepare(Activity activity, View rootContainer, View statusBarPlaceHolder, View navigationBarPlaceholder) {
        if (activity != null) {
            Window window = activity.getWindow();
            // lightMode is true when Styles.isLightColor rejects the configured text color; the
            // light bar appearance it selects draws dark icons.
            boolean lightMode = !Styles.isLightColor(Color.parseColor(CustomConfig.CommonSetting.textColor));
            // 沉浸式状态栏/导航栏适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    int appearanceMask =
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    // The mask limits the change to the two light-bar bits, setting both in
                    // lightMode and clearing both otherwise.
                    int appearance = lightMode ? appearanceMask : 0;
                    insetsController.setSystemBarsAppearance(appearance, appearanceMask);
                }
            } else {
                // Before API 30 the same choice goes through visibility flags, starting from the
                // decor view's current value so other bits survive.
                window.getDecorView().setSystemUiVisibility(getFlags(window, !lightMode));
            }

            // From API 35 the window status-bar color is not used; colored placeholders sized by
            // insets are drawn behind the bars instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                setStatusBarInsets(activity, rootContainer, statusBarPlaceHolder, navigationBarPlaceholder);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                try {
                    // Called by reflection with failures ignored; the color matches the one
                    // setSystemBarInsets gives the status placeholder.
                    Method setStatusBarColor =
                            window.getClass().getMethod("setStatusBarColor", int.class);
                    setStatusBarColor.invoke(window, Styles.getColorWithAlpha(CustomConfig.CommonSetting.navigationBarBackground, CustomConfig.CommonSetting.navigationBarAlpha));
                } catch (Exception ignored) {
                }
            }

            // Runs last so hide-and-sticky is the final visibility; this call replaces the whole
            // value rather than adding bits.
            if (MetaDataUtil.check(activity, MetaDataUtil.KEY_IMMERSIVE)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * lightTextColor true clears the light-bar bits for light icons and false sets them; before
     * API 26 only the status-bar bit is touched.
     */
    private static int getFlags(Window window, boolean lightTextColor) {
        int flags = window.getDecorView().getSystemUiVisibility();
        if (lightTextColor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        return flags;
    }

    private static void setStatusBarInsets(final Activity activity, final View rootContainer, final View statusBarPlaceHolder, final View navigationBarPlaceholder) {
        // If any of the three views is null, nothing is changed.
        if (rootContainer != null && statusBarPlaceHolder != null && navigationBarPlaceholder != null) {
            try {
                Window window = activity.getWindow();
                // Without decor fitting, content draws under the bars, so the listener below must
                // supply all spacing itself.
                WindowCompat.setDecorFitsSystemWindows(window, false);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Lets the window extend into a display cutout on the short edges; that
                    // cutout's inset is counted in the listener.
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                window.setAttributes(layoutParams);

                ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                        // Asking for the three types together yields the largest inset of any of
                        // them per edge. For example, a 48 px navigation bar with a 300 px
                        // keyboard open gives bottom 300, so the navigation placeholder and the
                        // root bottom margin both become 300.
                        Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() |
                                WindowInsetsCompat.Type.displayCutout() |
                                WindowInsetsCompat.Type.ime());
                        setSystemBarInsets(activity, barInsets, statusBarPlaceHolder, SYSTEM_BAR_STATUS);
                        setSystemBarInsets(activity, barInsets, navigationBarPlaceholder, SYSTEM_BAR_NAVIGATION);
                        // The root container must have MarginLayoutParams; a failing cast is
                        // thrown from the listener, outside the setup try block.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootContainer.getLayoutParams();
                        layoutParams.leftMargin = barInsets.left;
                        layoutParams.topMargin = barInsets.top;
                        layoutParams.rightMargin = barInsets.right;
                        layoutParams.bottomMargin = barInsets.bottom;
                        rootContainer.setLayoutParams(layoutParams);
                        // Consuming the insets keeps child views from applying the same spacing a
                        // second time.
                        return WindowInsetsCompat.CONSUMED;
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }

    private static void setSystemBarInsets(Context context, Insets insets, View systemBarPlaceHolder, int barType) {
        systemBarPlaceHolder.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) systemBarPlaceHolder.getLayoutParams();
        // An unknown bar type gives height 0 and a transparent color.
        int barHeight =
                barType == SYSTEM_BAR_STATUS ? insets.top :
                        barType == SYSTEM_BAR_NAVIGATION ? insets.bottom :
                                0;
        layoutParams.height = barHeight;
        int horizontalMax = Math.max(insets.left, insets.right);
        // Width is the screen width from Styles.getScreenWidth minus the larger side inset, with
        // side margins equal to each inset. For example, 1080 wide with left 0 and right 126 gives
        // width 954 and margins 0 and 126.
        layoutParams.width = Styles.getScreenWidth(context) - horizontalMax;
        layoutParams.setMargins(insets.left, 0, insets.right, 0);
        systemBarPlaceHolder.setLayoutParams(layoutParams);
        // The status placeholder takes the navigation-bar setting and the navigation placeholder
        // the upper background one, each with its own alpha.
        int backgroundColor =
                barType == SYSTEM_BAR_STATUS
                        ? Styles.getColorWithAlpha(CustomConfig.CommonSetting.navigationBarBackground, CustomConfig.CommonSetting.navigationBarAlpha)
                        : barType == SYSTEM_BAR_NAVIGATION
                        ? Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, CustomConfig.CommonSetting.upperBackgroundAlpha)
                        : Color.TRANSPARENT;
        systemBarPlaceHolder.setBackgroundColor(backgroundColor);
    }
}
