package net.garrimex.ui.wrapper;

import net.garrimex.data.model.faq.FaqListEntity;

/**
 * Picks up a tap on an FAQ of a list; override what the page needs.
 */
public class FaqSelectedListenerWrapper {
    /**
     * Does nothing by default. A page overrides only the taps it handles.
     */
    public void onIntentToQuestionContent(FaqListEntity entity) {
    }
}
