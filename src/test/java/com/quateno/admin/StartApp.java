package com.quateno.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): starts the shop server stand-in, then the
 * app's launcher activity from the manifest, along the start chain as far as it goes (the store's
 * plan check, in force, stops it at the maintenance dialog; past it, the home screen), printing
 * what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.serve();
        // Throws if the manifest declares no launcher activity for this package. If it declares
        // several, the first one is used.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppRun.app().getPackageName());
        ResolveInfo launcher = AppRun.app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        System.out.println("start: " + launcher.activityInfo.name);
        // Loaded by the manifest's name, so changing the launcher class needs no edit here.
        // asSubclass fails if that class is not an Activity.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).create();
        TextView status = splash.get().findViewById(R.id.text_status);
        System.out.println("  status: " + status.getText());
        // Added after create, so the status set during create is printed once above, and only
        // later changes come through here.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                System.out.println("  status: " + s);
            }
        });
        splash.start().resume().visible();
        // An array, since the lambda cannot assign a local. The intent is kept when seen, because
        // getNextStartedActivity hands each one out only once.
        final Intent[] next = new Intent[1];
        AppRun.until("the next screen", () -> ShadowDialog.getLatestDialog() != null
                || (next[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null);
        // If a dialog is found first, next[0] stays null, because the condition stops before
        // polling for a started activity.
        if (next[0] == null) {
            // The store's plan check stays in force: the stand-in answers unpaid unless a test says otherwise.
            View page = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
            System.out.println("screen: maintenance dialog: " + ((TextView) page).getText());
            return;
        }
        String screen = next[0].getComponent().getClassName();
        System.out.println("screen: " + screen);
        if (!screen.equals(MainActivity.class.getName())) return;
        MainActivity home = AppRun.home(next[0]);
        System.out.println("  title: " + home.getSupportActionBar().getTitle());
        for (String entry : AppRun.texts(home.findViewById(R.id.exList), R.id.tv)) System.out.println("  drawer: " + entry);
        for (String row : AppRun.texts(home.findViewById(R.id.catList), R.id.catName)) System.out.println("  home row: " + row);
    }
}
