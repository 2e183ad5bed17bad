/*
 * HOST (stubs/): the start command (README). Starts the app under Robolectric from its manifest,
 * as Android would: GameApplication (HostApplication), then the launcher activity Main through
 * create, start and resume, with the engine stand-in and the support server replacement running
 * on this machine. Prints what the engine received and the activity's state.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.brilano.doublehitcasino.R;
import com.brilano.localnotification.LocalNotification;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.platform.PlatformController;
import com.brilano.worldtourcasino.Main;
import com.facebook.FacebookSdk;
import com.torreno.helpshift.HelpShiftManager;

import java.util.Arrays;

import net.garrimex.common.API;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SupportServer server = new SupportServer().start();
        HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();
        // The support SDK's settings point it at the server replacement on this machine.
        API.REQUEST_SCHEME = "http://";
        HelpShiftManager.getInstance().initSDK(app, app.getString(R.string.ai_help_api_key), server.host(),
                app.getString(R.string.ai_help_app_id));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, launch).setup();
        for (int i = 0; i < 100 && server.served(API.HEALTH_STATUS_PATH) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application:      " + app.getClass().getSuperclass().getName());
        System.out.println("launcher:         " + launch.getComponent().getClassName() + " created, started, resumed");
        System.out.println("platform:         " + PlatformController.getCurrentPlatform() + " " + PlatformController.getAppHttplink());
        System.out.println("payment channel:  " + ZenPaymentChannelManager.getInstance().getCurrentChannel().getPaymentChannelName()
                + ", connected " + ZenPaymentChannelManager.getInstance().isPurchaseServiceValid());
        System.out.println("facebook:         initialized " + FacebookSdk.isInitialized());
        System.out.println("adjust:           enabled " + Adjust.isEnabled());
        System.out.println("notifications:    allowed " + LocalNotification.isNotificationOpen()
                + ", asked " + Arrays.toString(shadowOf(main.get()).getLastRequestedPermission().requestedPermissions));
        System.out.println("support server:   init " + server.served("/api/v1/init") + ", health checks " + server.served(API.HEALTH_STATUS_PATH));
        System.out.println("engine received:  " + ShadowZenSDKJNIBridge.calls);
        main.pause().stop().destroy();
        server.stop();
    }
}
