/*
 * Hosts every SDK page in one container and swaps fragments there. start packs the page number,
 * arguments and the caller's orientation into the intent. onCreate locks to that orientation,
 * inflates the layout and registers on the event bus. On first creation only, it shows either the
 * maintenance page or the requested page. Later pages replace it through the FaqFlowListener
 * callbacks and type 1009 page-hopping events, and an FAQ answer page gets the first say on back
 * presses. The bus registration lasts from onCreate until onDestroy.
 */
package net.garrimex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.faq.FaqCacheContentFragment;
import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.ui.maintenance.MaintenanceFragment;
import net.garrimex.ui.webkit.GarriMexWebFragment;
import net.garrimex.utils.LargeScreenOrientationCompat;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SystemBarUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host of the SDK's pages. It shows the maintenance page instead of the asked one while the
 * server is in maintenance, runs the FAQ flow and opens the web pages that pages hop to.
 */
public class GarriMexActivity extends FragmentActivity implements FaqFlowListener {
    public static final String EXTRA_PAGE = "garrimex_page";
    public static final String EXTRA_ARGS = "garrimex_args";
    public static final String EXTRA_ORIENTATION = "garrimex_orientation";
    /**
     * Page numbers for EXTRA_PAGE. Any other value, and a missing extra, fall through newPage to
     * the help-centre web page.
     */
    public static final int PAGE_FAQ_CONTENT = 1;
    public static final int PAGE_HELP_CENTER = 2;
    public static final int PAGE_CONVERSATION = 3;

    /** Opens a page in the screen orientation the caller is in. */
    public static void start(Context context, int page, Bundle args) {
        Intent intent = new Intent(context, GarriMexActivity.class)
                .putExtra(EXTRA_PAGE, page)
                .putExtra(EXTRA_ARGS, args)
                .putExtra(EXTRA_ORIENTATION, context.getResources().getConfiguration().orientation);
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Where orientation requests are ignored the lock is skipped. A landscape caller gets
        // SENSOR_LANDSCAPE, so the page may turn 180 degrees but stays landscape. An undefined
        // orientation leaves the page unspecified.
        if (!LargeScreenOrientationCompat.ignoresOrientationRestrictions(this)) {
            int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, Configuration.ORIENTATION_UNDEFINED);
            setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(ResResolver.getLayoutId("garrimex_activity_host"));
        SystemBarUtil.prepare(this, findViewById(ResResolver.getViewId("garrimex_root")),
                findViewById(ResResolver.getViewId("garrimex_status_bar_placeholder")),
                findViewById(ResResolver.getViewId("garrimex_navigation_bar_placeholder")));
        EventBus.getDefault().register(this);
        // After recreation the FragmentManager has already restored the page, and showing again
        // would replace it with a fresh instance and lose its state.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
            args = args == null ? new Bundle() : args;
            // Maintenance wins over the requested page. The first page is not put on the back
            // stack, so back from it leaves the activity.
            show(MaintenanceState.getInstance().isMaintaining() ? MaintenanceFragment.newInstance(args)
                    : newPage(getIntent().getIntExtra(EXTRA_PAGE, PAGE_HELP_CENTER), args), false);
        }
    }

    private Fragment newPage(int page, Bundle args) {
        if (page == PAGE_FAQ_CONTENT) {
            return FaqCacheContentFragment.newInstance(args);
        }
        if (page == PAGE_CONVERSATION) {
            return ConversationFragment.newInstance(args);
        }
        return GarriMexWebFragment.newInstance(args, false);
    }

    /**
     * replace keeps exactly one page in the container; with addToBackStack the previous page comes
     * back on back.
     */
    private void show(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(ResResolver.getViewId("garrimex_page_container"), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageHopping(PageHoppingEvent event) {
        // Only type 1009 is handled here; it opens a web page on top of the current one that back
        // can undo.
        if (event.getType() == 1009) {
            show(GarriMexWebFragment.newInstance(event.getBundle(), true), true);
        }
    }

    @Override
    public void onIntentToQuestionContent(Bundle bundle, boolean addToBackStack) {
        // The caller decides whether the previous page can be returned to with back.
        show(FaqCacheContentFragment.newInstance(bundle), addToBackStack);
    }

    @Override
    public void onIntentToCustomerService(Bundle bundle) {
        show(ConversationFragment.newInstance(bundle), true);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_page_container"));
        // An FAQ answer page that returns false has consumed the press; true lets the default back
        // pop the stack or finish the activity.
        if (page instanceof FaqCacheContentFragment && !((FaqCacheContentFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register call in onCreate so the bus stops delivering to, and
        // holding, this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
