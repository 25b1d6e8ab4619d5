package com.velveza.library.gcm;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
    public static String REG_URL = "http://apns.vendor.example/api/register.php";
    public static String SEND_MESSAGE_URL = "http://apns.vendor.example/api/sendMessage.php";
    public static String REMOVE_URL = "http://apns.vendor.example/api/remove.php";
    public static String CLEAR_URL = "http://apns.vendor.example/api/removeAppDevice.php";

    public static final String GCMTAG = "AndroidHive GCM";

    // Google project id
    public static String PROJECT_ID = "YOUR_GCM_PROJECT_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static String DISPLAY_MESSAGE_ACTION =
            "as.arc.downloadcenter.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * @return the rEG_URL
     */
    public static String getREG_URL() {
        return REG_URL;
    }

    /**
     * @param rEG_URL the rEG_URL to set
     */
    public static void setREG_URL(String rEG_URL) {
        REG_URL = rEG_URL;
    }

    /**
     * @return the sEND_MESSAGE_URL
     */
    public static String getSEND_MESSAGE_URL() {
        return SEND_MESSAGE_URL;
    }

    /**
     * @param sEND_MESSAGE_URL the sEND_MESSAGE_URL to set
     */
    public static void setSEND_MESSAGE_URL(String sEND_MESSAGE_URL) {
        SEND_MESSAGE_URL = sEND_MESSAGE_URL;
    }

    /**
     * @return the rEMOVE_URL
     */
    public static String getREMOVE_URL() {
        return REMOVE_URL;
    }

    /**
     * @param rEMOVE_URL the rEMOVE_URL to set
     */
    public static void setREMOVE_URL(String rEMOVE_URL) {
        REMOVE_URL = rEMOVE_URL;
    }

    /**
     * @return the PROJECT_ID
     */
    public static String getPROJECT_ID() {
        return PROJECT_ID;
    }

    /**
     * @param pROJECT_ID the pROJECT_ID to set
     */
    public static void setPROJECT_ID(String pROJECT_ID) {
        PROJECT_ID = pROJECT_ID;
    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
