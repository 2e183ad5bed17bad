/*
 * HOST (stubs/): Android's part that Robolectric skips. Robolectric names this Application
 * (robolectric.properties) in place of GameApplication; before GameApplication.onCreate it grants
 * the manifest's install-time permissions (not POST_NOTIFICATIONS: the app asks for that one) and
 * creates the manifest's ContentProviders, highest initOrder first (Firebase, Facebook).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.brilano.worldtourcasino.GameApplication;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

public class HostApplication extends GameApplication {
    @Override
    public void onCreate() {
        // SDK singletons outlive a test (one sandbox serves them all): each Application gets its own FirebaseApp.
        FirebaseApp.clearInstancesForTest();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            List<String> installTime = new ArrayList<>(Arrays.asList(info.requestedPermissions));
            installTime.remove(Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(this).grantPermissions(installTime.toArray(new String[0]));
            ProviderInfo[] providers = info.providers.clone();
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
