/*
 * A highlight-coloured button, labelled from the help-center config, that forwards a
 * customer-service request to the flow listener.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CustomConfig;
import net.garrimex.ui.faq.FaqFlowListener;

/**
 * The "contact us" entrance of an FAQ page.
 */
public class GarriMexServiceEntrance extends GarriMexButton {

    public GarriMexServiceEntrance(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(CustomConfig.HelpCenter.faqCSEntranceText);
    }

    public void onIntentToCustomerService(Bundle bundle, FaqFlowListener flowListener, Fragment fragment) {
        // The request is dropped when no listener is given or the fragment is detached; when a
        // listener is given, fragment must not be null.
        if (flowListener != null && fragment.isAdded()) {
            flowListener.onIntentToCustomerService(bundle);
        }
    }
}
