/*
 * Base for FAQ pages: subclasses name the layout and loading target and fill their data in
 * initEventAndData and getBundleAfterDataPrepared. onViewCreated creates the presenter, reads the
 * intent mode, hides the loading target and wires the customer-service entrance. It then calls
 * initEventAndData and, unless the mode is 4, onFaqDataPrepared straight away.
 * refreshQuestionContent reveals the target and sets the title. showEmpty hides the target and
 * appends an empty-state view to the root.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * An FAQ page: its arguments ("intent_mode" 4 when opened from a notification), its presenter, and
 * the loading target that stays hidden until the answer or the empty state is shown.
 */
public abstract class BaseFaqFragment<P extends FaqPresenter> extends Fragment {
    protected P mPresenter;
    protected int intentMode;
    protected String titleText;
    protected GarriMexServiceEntrance csEntrance;
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mPresenter = (P) new FaqPresenter(this);
        // getInt returns 0 when the key is absent, so only an explicit 4 delays the data.
        intentMode = getMergedBundle().getInt("intent_mode");
        // The target stays hidden until refreshQuestionContent gets a non-null answer.
        view.findViewById(getLoadingTargetViewId()).setVisibility(View.GONE);
        csEntrance = get("garrimex_cs_entrance");
        if (csEntrance != null) {
            csEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh merged bundle is built on each click, so it carries the arguments as
                    // they are at that moment.
                    csEntrance.onIntentToCustomerService(getMergedBundle(), getFaqFlowListener(), BaseFaqFragment.this);
                }
            });
        }
        initEventAndData(view);
        // From a notification the presenter refreshes the data first and reports when it is ready.
        if (intentMode != 4) {
            onFaqDataPrepared();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(String idName) {
        // This works only after onViewCreated has set mRootView. A missing view gives null, which
        // is why csEntrance is checked before use.
        return (T) mRootView.findViewById(ResResolver.getViewId(idName));
    }

    /**
     * Returns a copy, so callers can add keys without touching the fragment's arguments; with no
     * arguments it is empty.
     */
    public Bundle getMergedBundle() {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        return bundle;
    }

    public FaqFlowListener getFaqFlowListener() {
        // The host activity must implement FaqFlowListener, as GarriMexActivity does; any other
        // host fails this cast.
        return (FaqFlowListener) getActivity();
    }

    public void onFaqDataPrepared() {
        // The later call after a mode-4 refresh may come when the fragment is detached; it is then
        // ignored.
        if (isAdded()) {
            getBundleAfterDataPrepared(getMergedBundle());
        }
    }

    public void refreshQuestionContent(FaqContentEntity faq, String type, String displayId) {
        // A null answer leaves the page unchanged, with the target still hidden.
        if (faq == null) {
            return;
        }
        mRootView.findViewById(getLoadingTargetViewId()).setVisibility(View.VISIBLE);
        // A title already set is kept; only an empty one takes the FAQ's title.
        if (TextUtils.isEmpty(titleText)) {
            titleText = faq.getFaqTitle();
        }
        requireActivity().setTitle(titleText);
    }

    public void showEmpty() {
        mRootView.findViewById(getLoadingTargetViewId()).setVisibility(View.GONE);
        TextView empty = new TextView(getContext());
        empty.setTag("garrimex_empty");
        empty.setCompoundDrawablesWithIntrinsicBounds(0, ResResolver.getIdentifier("garrimex_svg_ic_empty", "drawable"), 0, 0);
        Styles.reRenderTextView(empty, ResResolver.getString("garrimex_faq_search_empty"));
        ((ViewGroup) mRootView).addView(empty);
    }

    protected abstract void initEventAndData(View rootView);

    protected abstract void getBundleAfterDataPrepared(Bundle args);

    protected abstract int getLayout();

    protected abstract int getLoadingTargetViewId();
}
