/*
 * Waits for an incoming SMS from an expected sender and pulls a verification code out of its body
 * with a caller-supplied regular expression. start() stores the listener, then on the UI thread
 * schedules a timeout and registers a broadcast receiver for incoming SMS. Whichever comes first,
 * a message that yields a code or the timeout, unregisters the receiver and reports to the
 * listener through onReceivingOtp or onTimeout. The timeout runnable and the Handler holding it
 * are shared by start, handleSMS and the timeout path.
 */
package in.co.lanvelio.exceptional;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadOtpFromSMS
{
    static final String LOG_TAG = "LanveLio" + ReadOtpFromSMS.class.getSimpleName();
    /**
     * In milliseconds, so the wait lasts two minutes.
     */
    public static final long SMS_TIMEOUT = 120000;
    private static final String INTENT_SMS_RECEVIER = "android.provider.Telephony.SMS_RECEIVED";
    private String senderPhoneNumberRegex = null;
    private String verificationCodeRegex = null;

    private Activity activity = null;
    private SmsReciever smsReciever;
    /**
     * Messages from this address skip the sender regex and go straight to code extraction.
     */
    private static final String TESTING_SMS_SENDER_NUMBER = "911";
    private Listner listner;

    /**
     * Runs on the UI thread after SMS_TIMEOUT unless handleSMS has removed it first.
     */
    final Runnable smsTimeOutHandler = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(LOG_TAG, "SMS wait timed out.");
            unregisterSms();
            listner.onTimeout();
        }
    };

    private Handler smsTimeoutThreadHandler = null;

    public ReadOtpFromSMS(Activity activity, String senderPhoneNumberRegex, String verificationCodeRegex)
    {
        this.senderPhoneNumberRegex = senderPhoneNumberRegex;
        this.verificationCodeRegex = verificationCodeRegex;
        this.activity = activity;
        init();
    }

    private void init()
    {
        smsReciever = new SmsReciever();
    }

    public void start(final Listner listner)
    {
        this.listner = listner;
        final IntentFilter filter = new IntentFilter(INTENT_SMS_RECEVIER);
        filter.setPriority(MyApp.INTENT_FILTER_APP_HIGH_PRIORITY);

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Created inside the UI-thread runnable so the Handler binds to the main looper.
                // It is assigned before the receiver is registered, so handleSMS never sees it
                // unset.
                smsTimeoutThreadHandler = new Handler();
                smsTimeoutThreadHandler.postDelayed(smsTimeOutHandler, SMS_TIMEOUT);
                activity.registerReceiver(smsReciever, filter);
            }
        });
    }

    public interface Listner
    {
        public void onReceivingOtp(String otp);

        public void onTimeout();

        public void onError(final Exception exception);
    }

    private class SmsReciever extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleSMS(intent);
        }
    }

    /**
     * String.matches requires the whole address to match the regex, not just part of it.
     */
    private boolean iscorrectSender(String phoneNumber)
    {
        return phoneNumber.matches(senderPhoneNumberRegex);
    }

    /**
     * The exception is swallowed because both the timeout and the success path unregister, and
     * unregistering a receiver that is no longer registered throws.
     */
    private void unregisterSms()
    {
        try
        {
            activity.unregisterReceiver(smsReciever);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleSMS(Intent intent)
    {
        String otp = getOtp(intent);
        if(otp != null)
        {
            // Cancelling the pending timeout first keeps onTimeout from following a delivered
            // code.
            smsTimeoutThreadHandler.removeCallbacks(smsTimeOutHandler);
            unregisterSms();
            listner.onReceivingOtp(otp);
        }
    }

    /**
     * group(0) is the whole first match, so with the regex \d{6} the body "code 123456 ok" yields
     * "123456". The result is null when nothing matches, and the pattern is recompiled on every
     * call.
     */
    private String getVerificationCodeFromSms(String sms)
    {
        String code = null;
        Pattern pattern = Pattern.compile(verificationCodeRegex);
        Matcher matcher = pattern.matcher(sms);
        if(matcher.find())
        {
            code = matcher.group(0);
        }
        return code;
    }

    private String getOtp(Intent intent)
    {
        String code = null;
        if(intent.getAction().equals(INTENT_SMS_RECEVIER))
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                try
                {
                    // Each PDU is decoded and checked on its own, in order, and the first one from
                    // an accepted sender whose body yields a code wins. Any failure, such as a
                    // missing "pdus" extra, is printed, and the method then returns null.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for(int i = 0; i < msgs.length; i++)
                    {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String msgFrom = msgs[i].getOriginatingAddress();
                        if(msgFrom.equals(TESTING_SMS_SENDER_NUMBER))
                        {
                            Log.d(LOG_TAG, "Got sms from 911");
                        }
                        else if(!iscorrectSender(msgFrom))
                        {
                            Log.v(LOG_TAG, "Got messge from: " + msgFrom + ". But the message is not from our server.");
                            continue;
                        }
                        /* We found the correct sender */
                        code = getVerificationCodeFromSms(msgs[i].getMessageBody());
                        if(code != null)
                        {
                            return code;
                        }
                        Log.v(LOG_TAG, "Got message. But couldn't extract verification code.");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }
}
