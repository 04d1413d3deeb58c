/*
 * Static helpers used across the app: reading the device's phone number, an account email and a
 * display name, hiding the keyboard, showing toasts, labelling screen density, checking external
 * storage, producing epoch-second timestamps, reading the automatic-time setting, picking a recent
 * accurate last-known location and posting notifications. No state is kept between calls. Every
 * helper except toast and hideSoftKeyboard takes its context from MyApp.getAppContext(), so the
 * application object must exist before any of them runs.
 */
package in.co.lanvelio.exceptional;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import in.co.lanvelio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MyUtil
{
    /**
     * The tag is "LanveLio" followed by the simple class name, which gives "LanveLioMyUtil".
     */
    static final String LOG_TAG = "LanveLio" + MyUtil.class.getSimpleName();
    /**
     * Compared against Build.VERSION.SDK_INT in isAutomaticTime to choose which settings table to
     * read.
     */
    public static final int JELLY_BEAN_API_LEVEL = 16;
    public static final String COMMA = ",";
    public static final String EMPTY_STRING = "";

    public static String getPhoneNumber()
    {
        TelephonyManager tm = (TelephonyManager) MyApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * Walks the accounts in the order AccountManager returns them and returns the first name that
     * fully matches the email pattern, or null when none does.
     */
    public static String getUserEmail()
    {
        String email = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        final Account[] accounts = AccountManager.get(MyApp.getAppContext()).getAccounts();
        for(Account account : accounts)
        {
            if(emailPattern.matcher(account.name).matches())
            {
                email = account.name;
                return email;
            }
        }
        return email;
    }

    /**
     * Only the first account is examined. A name that is not email-shaped is returned whole; an
     * email-shaped name is split on "@" and element 0, the text before the first "@", is returned.
     * The result is null when the device has no accounts.
     */
    public static String getUserName()
    {
        String name = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(MyApp.getAppContext()).getAccounts();
        if(accounts.length != 0)
        {
            Account account = accounts[0];
            if(!emailPattern.matcher(account.name).matches())
            {
                name = account.name;
            }
            else
            {
                String[] array = account.name.split("@");
                if(array.length > 0 && array[0] != null)
                {
                    name = array[0];
                }
            }
        }
        return name;
    }

    static public void toast(Context context, String msg)
    {
        Toast viewToast;
        viewToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        viewToast.show();

    }

    /**
     * The window token comes from the currently focused view, so when nothing has focus, or the
     * focused view has no window token, the call does nothing.
     */
    static public void hideSoftKeyboard(Activity activity)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(view != null)
        {
            IBinder iBinder = activity.getCurrentFocus().getWindowToken();
            if(iBinder != null)
            {
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * Maps densityDpi to a bucket label. TV density and both extra-extra-high densities all report
     * "xxhdpi", while high and extra-high get their own labels. Every other value, including low,
     * medium and any density not listed, falls through to "mdpi".
     */
    static public String getDeviceResolution()
    {
        String val = "mdpi";
        int density = MyApp.getAppContext().getResources().getDisplayMetrics().densityDpi;
        switch(density)
        {
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                val = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                val = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                val = "xhdpi";
                break;
            default:
                val = "mdpi";
                break;
        }
        return val;
    }

    /**
     * True only for the read-write mounted state; the readable check below also accepts the
     * read-only mounted state.
     */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }

    public static long getUnixTime()
    {
        // getTimeInMillis counts from the epoch whatever zone the calendar uses, and the integer
        // division truncates, so 1234567 ms becomes 1234 s.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
    }

    /**
     * @return Today's local midnight as Unix time in seconds
     */
    public static long getLocalMidnightTimeInGMT()
    {
        // HOUR_OF_DAY rather than HOUR is cleared, so an afternoon time moves back to midnight and
        // not to noon. The calendar uses the default zone, so the result is the instant the local
        // day began.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis()/1000;
    }

    /**
     * SDK 16 and earlier read AUTO_TIME from Settings.System and later versions read it from
     * Settings.Global. The lint suppression covers the Global API, which the older branch never
     * reaches. A missing setting defaults to 0 and yields false.
     */
    @SuppressLint("NewApi")
    public static boolean isAutomaticTime()
    {
        boolean val = false;
        if(Build.VERSION.SDK_INT <= JELLY_BEAN_API_LEVEL)
        {
            if(Settings.System.getInt(MyApp.getAppContext().getContentResolver(), Settings.System.AUTO_TIME, 0) == 1)
            {
                val = true;
            }
        }
        else
        {
            if(Settings.Global.getInt(MyApp.getAppContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1)
            {
                val = true;
            }
        }
        return val;
    }

    /**
     * Fixed to Locale.US so digits and month or day names don't change with the device language; a
     * new formatter is built on each call.
     */
    public static SimpleDateFormat getSimpleDateFormat(String format)
    {
        return new SimpleDateFormat(format, Locale.US);
    }

    /**
     * Scans every provider's last known fix, skipping providers that return null or throw. A fix
     * counts only if it is newer than ageInSeconds ago and no less accurate than the current
     * bound, and each accepted fix tightens the bound to its own accuracy. With a bound of 50 m,
     * fixes of 30 m, 40 m and 20 m keep 30, reject 40, then keep 20. The result is null if no fix
     * qualifies.
     */
    public static Location getBestLocation(float bestAccuracyInMtr, int ageInSeconds)
    {
        // ageInSeconds 60 gives minTime = now - 60000 ms, and a fix stamped at or before that
        // instant is ignored.
        long minTime = System.currentTimeMillis() - (ageInSeconds * 1000);
        Location bestResult = null;

        LocationManager locationManger = (LocationManager) MyApp.getAppContext().getSystemService(Activity.LOCATION_SERVICE);
        List<String> matchingProviders = locationManger.getAllProviders();
        for(String provider : matchingProviders)
        {
            Location location;
            try
            {
                location = locationManger.getLastKnownLocation(provider);
                if(location == null)
                {
                    continue;
                }
            }
            catch(Exception es)
            {
                Log.v(LOG_TAG, "Best Location provider failed: " + es.getMessage());
                continue;
            }
            Log.v(LOG_TAG, "Best Location provider name: " + provider);
            float accuracy = location.getAccuracy();
            long time = location.getTime();
            if(time > minTime)
            {
                /* Keep the most accurate recent fix */
                if(accuracy <= bestAccuracyInMtr)
                {
                    bestResult = location;
                    bestAccuracyInMtr = accuracy;
                }
            }
        }
        return bestResult;
    }

    public static void notifyLog(int notId, String desc)
    {
        // Passing a null title makes the notification title the current clock time.
        MyUtil.notifyLog(notId, desc, null);
    }

    public static void notifyLog(int notId, String desc, String title)
    {
        String contentTitle;
        if(title == null)
        {
            // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 18
            // hold the HH:mm:ss time.
            contentTitle = new Date().toString().substring(11, 19);
        }
        else
        {
            contentTitle = title;
        }

        Notification mNotification = new Notification.Builder(MyApp.getAppContext()).setContentTitle(contentTitle).setSmallIcon(R.drawable.icon).setContentText(desc).build();
        // With auto-cancel set, the notification is removed when the user taps it.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notId replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(notId, mNotification);
    }
}
