/*
 * These tests drive the app's start chain under Robolectric. Each one begins from a fresh shop
 * server in which the store's plan includes the app, and with no update deferred. start() launches
 * whatever activity the manifest names as launcher and records, in order, every text the splash's
 * status view takes. A test then reads the next started activity or service, or the latest dialog,
 * to see where that start led. A test that starts the app twice learns what the first start left
 * behind, in preferences or on the server.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.admin.util.UpdateChekerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

/** The start chain from the launcher, and the update check it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The status text the splash must show while the update offer is up; awaitUpdateOffer compares
     * against it exactly.
     */
    private static final String UPDATE_OFFER = "A new update is available, Do you want to update now ?";

    /** The status texts the splash showed, in order. */
    private final List<String> status = new ArrayList<>();

    @Before
    public void freshStart() {
        AppRun.serve();
        ShopServer.setStoreSetting("app_active", true); // the store's plan includes the app: a test's own call
        // The field is static, so without this reset a "Later" chosen in one test would carry into
        // the next.
        SplashScreen.isUpdateDeferred = false; // a new app process: no "later" chosen yet
    }

    /** Starts the manifest's launcher activity, recording its status texts. */
    private SplashScreen start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppRun.app().getPackageName());
        // Fails fast if the manifest's launcher is no longer the splash, since every test below
        // assumes it.
        assertEquals(SplashScreen.class.getName(),
                AppRun.app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        // Cleared so that a second start in the same test is judged only on its own texts.
        status.clear();
        // The watcher is added after create(), so texts set during onCreate are not recorded; only
        // those from start() onward are.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).create();
        ((TextView) splash.get().findViewById(R.id.text_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                status.add(s.toString());
            }
        });
        return splash.start().resume().visible().get();
    }

    private static String next() {
        return AppRun.nextActivity().getComponent().getClassName();
    }

    private static void awaitUpdateOffer(SplashScreen splash) {
        View offer = splash.findViewById(R.id.updateLayout);
        // The view is looked up before waiting, and the condition then polls its visibility.
        AppRun.until("the update offer", () -> offer.getVisibility() == View.VISIBLE);
        assertEquals(UPDATE_OFFER, ((TextView) splash.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void startRegistersTheDeviceAndOpensHomeWithTheStoresCategories() {
        start();
        MainActivity home = AppRun.follow(MainActivity.class);
        // Index 0 of the drawer list is skipped; the next three entries must be the store's
        // categories in this order.
        assertEquals(Arrays.asList("Clothing", "Home And Kitchen", "Gifts"),
                AppRun.texts(home.findViewById(R.id.exList), R.id.tv).subList(1, 4));
        assertTrue(status.toString(), status.contains("Registering device ..."));

        // The id the first start got is not on the server yet: this start posts it there.
        start();
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(status.toString(), status.contains("Device Registered successfully, Loading homepage"));
    }

    @Test
    public void launcherTapWhileTheAppRunsOnlyFinishesTheExtraSplash() {
        start();
        // Consumes the first start's MainActivity, so the null check at the end concerns only the
        // extra splash.
        assertEquals(MainActivity.class.getName(), next());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // requests run in place: their replies are queued once create returns
        ActivityController<SplashScreen> extra = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppRun.app(), SplashScreen.class));
        // Marks the extra splash as not the task root. This is the case of a launcher tap while
        // the app's task already runs.
        shadowOf(extra.get()).setIsTaskRoot(false);
        extra.create();
        // Runs the replies queued during create, so any screen change they would cause happens
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(extra.get().isFinishing());
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void updateCheckAfterStartMakesTheNextStartOfferTheUpdate() {
        start();
        assertEquals(MainActivity.class.getName(), next());
        // The first start must also have started the update checker service. Its intent is reused
        // to run that service by hand.
        Intent check = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(UpdateChekerService.class.getName(), check.getComponent().getClassName());
        ServiceController<UpdateChekerService> service = Robolectric.buildService(UpdateChekerService.class, check).create().startCommand(0, 1);
        // The check is complete once the service stops itself. Only then does the next start see
        // its result.
        AppRun.until("the update check", () -> shadowOf(service.get()).isStoppedBySelf());

        SplashScreen splash = start();
        awaitUpdateOffer(splash);
        ((ViewGroup) splash.findViewById(R.id.updateLayout)).getChildAt(1).performClick(); // "Later"
        assertEquals(MainActivity.class.getName(), next());
        // After "Later", the second start must not start the update checker again.
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
    }

    @Test
    public void mandatoryUpdateOpensUpdateAppAndUpdateNowToo() {
        // A mandatory update is stored before the start. The splash then goes straight to
        // UpdateApp, with no offer.
        AppRun.app().getSharedPreferences("Users", 0).edit().putInt("update_version", 2).putBoolean("update_mandatory", true).commit();
        start();
        assertEquals(UpdateApp.class.getName(), next());

        // With mandatory cleared but the same version stored, the splash shows the offer instead.
        AppRun.app().getSharedPreferences("Users", 0).edit().putBoolean("update_mandatory", false).commit();
        SplashScreen splash = start();
        awaitUpdateOffer(splash);
        ((ViewGroup) splash.findViewById(R.id.updateLayout)).getChildAt(0).performClick(); // "Update now"
        assertEquals(UpdateApp.class.getName(), next());
    }

    @Test
    public void storeAppOffShowsTheMaintenanceDialogAndGoesNoFurther() {
        // Overrides the @Before setting: the store's plan now excludes the app.
        ShopServer.setStoreSetting("app_active", false);
        start();
        AppRun.until("the maintenance dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed, so the user cannot move past it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("The store is under maintenance. Please try again later.",
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getText().toString());
        // No activity follows the dialog; the chain stops there.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }
}
