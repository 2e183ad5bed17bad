/*
 * Shows a maintenance notice with a back button, an icon and the text from MaintenanceState,
 * falling back to DEFAULT_TEXT when that text is empty. The shared flag
 * Const.isNestedFragmentOnResume is raised in onResume and lowered in onPause, so it follows this
 * fragment's resumed state.
 */
package net.garrimex.ui.maintenance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class MaintenanceFragment extends Fragment {

    private static final String DEFAULT_TEXT = "The system is under maintenance.\n" +
                                                   "Please try again later.";

    public static MaintenanceFragment newInstance(Bundle bundle) {
        MaintenanceFragment fragment = new MaintenanceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A global static flag. It is set here and cleared in onPause, so it is true only while
        // this fragment is resumed.
        Const.isNestedFragmentOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Const.isNestedFragmentOnResume = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is resolved by name at runtime and inflated with attachToRoot false, because
        // the fragment manager attaches the returned view itself.
        return inflater.inflate(ResResolver.getLayoutId("garrimex_fragment_maintenance"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set back ground color
        View root = view.findViewById(ResResolver.getViewId("garrimex_maintenance_root"));
        // Uses the same upper background color and alpha settings as the other screens.
        root.setBackgroundColor(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, CustomConfig.CommonSetting.upperBackgroundAlpha));
        // back
        AppCompatImageView backButton = view.findViewById(ResResolver.getViewId("garrimex_maintenance_back"));
        Styles.reRenderImageView(backButton, "garrimex_svg_ic_back", true);
        backButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to the host activity, so the on-screen button behaves like the
                    // system back key.
                    requireActivity().onBackPressed();
                }
            }
                                     );

        //icon
        AppCompatImageView icon = view.findViewById(ResResolver.getViewId("garrimex_maintenance_icon"));
        Styles.reRenderImageView(icon, "garrimex_svg_ic_empty");

        // display text
        TextView textView = view.findViewById(ResResolver.getViewId("garrimex_maintenance_text"));
        String displayText = MaintenanceState.getInstance().getDisplayText();
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows DEFAULT_TEXT.
        Styles.reRenderTextView(textView, TextUtils.isEmpty(displayText) ? DEFAULT_TEXT : displayText);
    }
}
