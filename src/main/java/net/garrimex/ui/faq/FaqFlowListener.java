package net.garrimex.ui.faq;

import android.os.Bundle;

/**
 * The FAQ flow that the host runs: open another answer, go to customer service.
 */
public interface FaqFlowListener {
    /**
     * With addToBackStack false the new answer replaces the current one, so back skips it.
     */
    void onIntentToQuestionContent(Bundle bundle, boolean addToBackStack);

    void onIntentToCustomerService(Bundle bundle);
}
