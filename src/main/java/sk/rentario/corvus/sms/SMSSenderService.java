package sk.rentario.corvus.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends one SMS text to several numbers. The first start carries the text and
 * "messagecounter" = the number of recipients (and "simcard" = subscription id on multi-SIM
 * devices); each later start carries one "number" with "messagecounter" 0 and sends the text to
 * it. The service stops itself after the last recipient.
 */
public class SMSSenderService extends Service {

    /** Recipients still to be sent in the current job. */
    public int remaining = 0;
    public String text = "";
    public int simCard = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getExtras() == null)
            return START_NOT_STICKY;

        int counter = intent.getIntExtra("messagecounter", 0);
        String number = intent.getStringExtra("number");
        if (counter > 0) {
            // a new job: remember its text, SIM and how many numbers follow
            remaining = counter;
            text = intent.getStringExtra("text");
            simCard = intent.getIntExtra("simcard", -1);
        }
        if (number == null)
            return START_NOT_STICKY;

        String body = intent.getStringExtra("text");
        if (body == null)
            body = text;
        int subscription = intent.getIntExtra("simcard", simCard);
        sendSms(number, body, subscription);

        remaining--;
        if (remaining <= 0)
            stopSelf();
        return START_NOT_STICKY;
    }

    /** Sends the text to one number, split into parts when it is too long for one message. */
    public void sendSms(String number, String body, int subscription) {
        try {
            SmsManager smsManager = getSystemService(SmsManager.class);
            if (subscription >= 0)
                smsManager = smsManager.createForSubscriptionId(subscription);
            ArrayList<String> parts = smsManager.divideMessage(body);
            if (parts.size() > 1)
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            else
                smsManager.sendTextMessage(number, null, body, null, null);
        } catch (Exception e) {
        }
    }
}
