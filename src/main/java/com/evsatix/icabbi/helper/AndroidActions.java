/*
 * Static helpers that hand phone numbers to the system dialer or messaging app through implicit
 * intents; each logs any exception and returns false instead of throwing.
 */
package com.evsatix.icabbi.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evsatix.icabbi.util.LogUtil;

public class AndroidActions {

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call; NEW_TASK lets a context that is not an Activity start it.
     */
    public static boolean callNumber(Context context, String phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
            return true;
        } catch (Exception e) {
            LogUtil.e(AndroidActions.class, e.getMessage(), e);
            return false;
        }
    }

    public static boolean sendSMS(Context context , String message, String ... phoneNumber){
        try {
            String smsTo = "";
            // Joins every number into one recipient list split by ';'; with no numbers the URI is
            // just "sms:" and the app opens with no recipient.
            if(phoneNumber != null && phoneNumber.length > 0) {
                smsTo = phoneNumber[0];
                if (phoneNumber.length > 1) {
                    for (int x = 1; x < phoneNumber.length; x++) {
                        smsTo += ";" + phoneNumber[x];
                    }
                }
                // Strips '/' and '-' from the joined list, e.g. ("01/234-5", "678") becomes
                // "012345;678".
                smsTo = smsTo.replaceAll("/", "").replaceAll("-", "");
            }
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"+smsTo));
            sendIntent.putExtra("sms_body", message);
            context.startActivity(sendIntent);
            return true;
        } catch (Exception e) {
            LogUtil.e(AndroidActions.class, e.getMessage(), e);
            return false;
        }
    }
}
