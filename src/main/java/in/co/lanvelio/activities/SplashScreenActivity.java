/*
 * Splash screen that prepares local data and then sends the user either to account creation or to
 * the landing page. onCreate turns the alert setting on, shows the splash layout and seeds default
 * item categories on a background task. Each onResume runs CheckTime: when the device does not use
 * automatic time and has a SIM, it offers the date settings in a dialog; otherwise, or after the
 * user picks Continue, init runs. The static showTimeIssue flag, once cleared, stops later resumes
 * in the same process from asking again.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.LoadCategoryEditImages;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyDbCache;
import in.co.lanvelio.exceptional.MyDbCacheItem;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_db.StoreLocalDB;
import in.co.lanvelio.local_db.StoreLocationLocalDB;

public class SplashScreenActivity extends Activity {

    /**
     * Static, so it outlives new instances of this activity within the process; only skipTimeIssue
     * changes it, and only from true to false.
     */
    private static boolean showTimeIssue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the alert preference to true on every creation, before the layout is shown.
        CheckSelectedInSettings(true);
        setContentView(R.layout.activity_spalsh_screen);
        new AppInitialTasks().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the time check repeats when the user comes back from the system
        // date screen.
        new CheckTime().execute();
    }

    /**
     * Reached from CheckTime's background thread or from the dialog's Continue button on the UI
     * thread, so init runs on whichever thread called it.
     */
    void skipTimeIssue() {
        showTimeIssue = false;
        init();
    }

    private void init() {
        MyApp.saveGcmId(this, false);

        MyDbCache myDbCache = new MyDbCache(getMyDbCacheItems());
        SettingsPreference sp = MyApp.getSettings();

        // Unregistered users reach CreateAccountActivity only once the cache listener reports the
        // database update; registered users start the cache load and go to the landing page
        // without waiting for it.
        if (sp.needRegisteration()) {
            myDbCache.init(new MyDbCache.Listener() {
                @Override
                public void onUpdateDb() {
                    startActivity(new Intent(SplashScreenActivity.this, CreateAccountActivity.class));
                }
            });
        } else {
            myDbCache.init();
            gotoLandingPage();
        }
    }

    private void gotoLandingPage() {
        // run is invoked as a plain method call, so the landing activity starts only after it
        // returns.
        LoadCategoryEditImages loadCategoryEditImages = new LoadCategoryEditImages();
        loadCategoryEditImages.run();
        startActivity(new Intent(this, LandingActivity.class));
    }

    /**
     * The local tables handed to MyDbCache in init: item categories, stores and store locations.
     */
    private MyDbCacheItem[] getMyDbCacheItems() {
        return new MyDbCacheItem[]{
                new MyDbCacheItem(new ItemCategoryLocalDB()),
                new MyDbCacheItem(new StoreLocalDB()),
                new MyDbCacheItem(new StoreLocationLocalDB())};
    }

    private void CheckSelectedInSettings(boolean alert) {
        MyApp.getSettings().setAlert(alert);
    }

    private class AppInitialTasks extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // The populate call decides for itself whether any defaults are needed.
            ItemCategoryLocalDB.populateWithDefaultCategoriesIfNeeded();
            return null;
        }
    }

    private class CheckTime extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Branch order: a cleared flag skips the check outright; otherwise the dialog appears
            // only if automatic time is off and a SIM is present, so automatic time off without a
            // SIM still skips.
            if (!showTimeIssue) {
                skipTimeIssue();
            } else if (!MyUtil.isAutomaticTime() && MyApp.hasSim()) {
                showTimeIssue();
            } else {
                skipTimeIssue();
            }
            return null;
        }

        /**
         * The builder is prepared on the background thread, but the dialog is created and shown
         * through runOnUiThread.
         */
        void showTimeIssue() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            builder.setMessage(R.string.enable_network_time)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the system date screen without clearing the flag, so the check
                            // runs again on the next onResume.
                            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Continue clears the flag and runs init, just as the automatic skip
                            // does.
                            skipTimeIssue();
                        }
                    });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }
}
