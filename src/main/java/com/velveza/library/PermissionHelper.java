/*
 * Base activity that runs two checks for its subclasses and reports each outcome through a
 * listener stored in a field: whether the app is exempt from battery optimizations, and whether a
 * set of runtime permissions is granted. For the battery check, checkBatteryOptimizations calls
 * init to load the preferences and dialog text, and may open the system exemption request.
 * onActivityResult then checks again and can offer a dialog whose choice is saved under
 * "IgnoringCheck" so that later non-setting checks stop asking. For permissions, checkPermission
 * asks the system only when something is missing, and onRequestPermissionsResult counts the grants
 * and shows a dialog for the first denial. Because onActivityResult reads pref, init must have run
 * first; the request code it handles is only started after init.
 */
package com.velveza.library;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public abstract class PermissionHelper extends AppCompatActivity {
    /**
     * Package names compared with getPackageName() to choose dialog text: AIDATA and AIFOTO share
     * one battery message and AIMUSIC has its own, and AIDATA also gets its own storage message.
     */
    public static final String PACKAGE_NAME_AIDATA = "com.velveza.nasdata";
    public static final String PACKAGE_NAME_AIFOTO = "com.velveza.aifoto";
    public static final String PACKAGE_NAME_AIMUSIC = "com.velveza.aimusics";

    //OnCheckBatteryOptimizationsDoneListener
    private static final int REQUEST_BATTERY_OPTIMIZATIONS_BACK = 12347;
    /**
     * Package-specific text that onActivityResult puts before the common battery message; set by
     * init and left null for any package not listed above.
     */
    private String mBODialogMessage;
    /**
     * Kept in a field because completion can come later from onActivityResult or a dialog button,
     * after checkBatteryOptimizations has returned.
     */
    private OnCheckBatteryOptimizationsDoneListener mCheckBOListener;

    //OnCheckPermissionDonListener
    public static final int REQUEST_PERMISSIONS = 12358;
    /**
     * Read in onRequestPermissionsResult, which runs after checkPermission has returned.
     */
    private OnCheckPermissionDonListener mCheckPermissionListener;

    /**
     * Holds the "IgnoringCheck" flag; it stays null until init runs.
     */
    private SharedPreferences pref;
    private String mPackageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // Rebuilt on every battery check; the "IgnoringCheck" key is the user's saved choice to
        // stop being asked.
        pref = this.getSharedPreferences("IgnoringCheckDoze", MODE_PRIVATE);

        this.mPackageName = this.getPackageName();

        int packageNameNum = -1;
        switch (this.mPackageName) {
            case PACKAGE_NAME_AIDATA:
                packageNameNum = 0;
                break;
            case PACKAGE_NAME_AIFOTO:
                packageNameNum = 1;
                break;
            case PACKAGE_NAME_AIMUSIC:
                packageNameNum = 2;
                break;
        }

        // Maps the package to its message; the numbers are only local to this method.
        switch (packageNameNum) {
            case 0:
            case 1:
                mBODialogMessage = getString(R.string.check_battery_optimizations_message_aifoto);
                break;
            case 2:
                mBODialogMessage = getString(R.string.check_battery_optimizations_message_aimusic);
                break;
        }
    }

    /**
     * @param isSetting 是否由系統的電池設定程式呼叫
     */
    public void checkBatteryOptimizations(boolean isSetting) {
        // Below API 23 there are no battery optimizations to ask about, so the else branch
        // completes at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            init();

            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

            // A call from settings checks again even after the user opted out; a normal call
            // (false) honours the saved opt-out first.
            if (isSetting) {
                if (pm.isIgnoringBatteryOptimizations(packageName)) {
                    if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                } else {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    // The answer arrives in onActivityResult under
                    // REQUEST_BATTERY_OPTIMIZATIONS_BACK, which checks again and either completes
                    // or offers the opt-out dialog.
                    startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATIONS_BACK);
                }
            } else {
                boolean isIgnoringCheck = pref.getBoolean("IgnoringCheck", false);
                if (!isIgnoringCheck) {
                    if (pm.isIgnoringBatteryOptimizations(packageName)) {
                        if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                    } else {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATIONS_BACK);
                    }
                } else {
                    if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                }
            }
        } else {
            if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
        }
    }

    public void checkBatteryOptimizations(boolean isSetting, OnCheckBatteryOptimizationsDoneListener listener) {
        // Set before delegating, so the listener is in place whether completion is immediate or
        // comes through onActivityResult.
        this.mCheckBOListener = listener;
        checkBatteryOptimizations(isSetting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BATTERY_OPTIMIZATIONS_BACK:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    String packageName = getPackageName();
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // Checked again because the result code of the system request is not used;
                    // only the actual exemption state decides.
                    if (pm.isIgnoringBatteryOptimizations(packageName)) {
                        if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                    } else {
                        boolean isIgnoringCheck = pref.getBoolean("IgnoringCheck", false);
                        if (!isIgnoringCheck) {
                            // The positive button saves the opt-out and completes. The negative
                            // button calls checkBatteryOptimizations(false), which reopens the
                            // system request because the flag is still false and the app is still
                            // not exempt, so the user goes round this loop until they grant the
                            // exemption or opt out.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.check_battery_optimizations_title)
                                    .setMessage(this.mBODialogMessage + "\n \n" + getString(R.string.check_battery_optimizations_message))
                                    .setPositiveButton(R.string.check_battery_optimizations_pos, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pref.edit().putBoolean("IgnoringCheck", true).apply();
                                            if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                                        }
                                    }).setNegativeButton(R.string.check_battery_optimizations_neg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkBatteryOptimizations(false);
                                }
                            }).show();
                        } else {
                            if (mCheckBOListener != null) mCheckBOListener.onCheckDone();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns false below API 23, where the exemption does not exist, otherwise the current
     * PowerManager state; it neither prompts nor calls a listener.
     */
    protected boolean checkIsIgnoringBO() {
        boolean isIgnoringBO = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            isIgnoringBO = pm.isIgnoringBatteryOptimizations(packageName);
        }

        return isIgnoringBO;
    }

    public void setCheckBatteryOptimizationsListener(OnCheckBatteryOptimizationsDoneListener listener){
        this.mCheckBOListener = listener;
    }

    /**
     * Check permission and request when not exist.
     * @param permissions Permission array.
     */
    public void checkPermission(String[] permissions){
        // Starts true, so an empty array counts as fully granted and reports done(true) without
        // asking.
        boolean isHaveRights = true;
        //check permission
        for(int i = 0; i < permissions.length; i++){
            int hasPermission = ActivityCompat.checkSelfPermission(this,
                    permissions[i]);
            if(hasPermission != PackageManager.PERMISSION_GRANTED){
                isHaveRights = false;
            }
        }
        if(!isHaveRights) {
            // The whole array is requested, including entries already granted; the result comes
            // back through onRequestPermissionsResult under REQUEST_PERMISSIONS.
            ActivityCompat.requestPermissions(this,
                    permissions, REQUEST_PERMISSIONS);
        }else{
            if (mCheckPermissionListener != null) mCheckPermissionListener.done(true);
        }
    }

    /**
     * Check permission and request when not exist.
     * @param permissions Permission array.
     * @param listener Listener.
     */
    public void checkPermission(String[] permissions, OnCheckPermissionDonListener listener){
        // Set before delegating so the listener is in place when the answer arrives in
        // onRequestPermissionsResult.
        this.mCheckPermissionListener = listener;
        checkPermission(permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                int numPermissionsPassed = 0;
                for(int i = 0; i < permissions.length; i++){
                    // An empty grantResults (an interrupted request) counts each permission as
                    // denied.
                    if(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        //Success
                        numPermissionsPassed++;
                    }else{
                        //Error
                        String permissionTmp = permissions[i];
                        String permissionMessage = "";
                        // A permission not listed here leaves the message empty, so the dialog is
                        // shown without text.
                        switch (permissionTmp){
                            case Manifest.permission.CAMERA:
                                permissionMessage = getString(R.string.permission_message2,
                                        getString(R.string.app_name), getString(R.string.camera));
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                // AIDATA uses the three-argument message that also names the
                                // folder; other packages use the two-argument form.
                                if(getPackageName().equalsIgnoreCase(PACKAGE_NAME_AIDATA)) {
                                    permissionMessage = getString(R.string.permission_message,
                                            getString(R.string.app_name), getString(R.string.files),
                                            getString(R.string.folder));
                                }else{
                                    permissionMessage = getString(R.string.permission_message2,
                                            getString(R.string.app_name),
                                            getString(R.string.files));
                                }
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                                permissionMessage = " does not have the permission to detect the phone call.";
                                break;
                        }
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                                .setMessage(permissionMessage)
                                .setPositiveButton(R.string.check_battery_optimizations_pos,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // A denial is reported only when the user taps this
                                                // button; the listener is not called before that.
                                                mCheckPermissionListener.done(false);
                                            }
                                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // True when the user denied earlier without choosing not to be asked
                            // again, so only the explanation is shown. Otherwise a negative button
                            // is added that opens this app's details in system settings, and that
                            // button does not call the listener.
                            if (shouldShowRequestPermissionRationale(permissionTmp)) {
                                //Show message.
                                alertDialog.show();
                            } else {
                                //User don't want to remind me.
                                alertDialog.setNegativeButton(R.string.check_battery_optimizations_neg,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        Intent intent = new Intent(
                                                                android.provider.Settings
                                                                        .ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts("package",
                                                                        getPackageName(), null));
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        PermissionHelper.this.startActivity(intent);
                                                    }
                                                })
                                        .show();
                            }
                        } else {
                            alertDialog.show();
                        }
                        // Leaves the loop, so only the first denied permission gets a dialog and
                        // later entries are never counted.
                        break;
                    }
                }
                // Example: CAMERA granted and READ_EXTERNAL_STORAGE denied gives one pass out of
                // two, so done(true) is skipped and only the storage dialog remains; an empty
                // permissions array gives zero out of zero and reports true.
                if(numPermissionsPassed == permissions.length){
                    mCheckPermissionListener.done(true);
                }
                break;
        }
    }

    /**
     * Listener -> BackListener
     */
    public interface OnCheckPermissionDonListener{
        /**
         * Receives true when every requested permission is granted, either right away or after the
         * system prompt, and false once the user acknowledges a denial dialog.
         */
        void done(boolean goNext);
    }

    /**
     * Listener -> BackListener
     */
    public interface OnCheckBatteryOptimizationsDoneListener{
        /**
         * Called when the battery check finishes, whether or not the exemption was granted, for
         * example after an opt-out or on versions below API 23.
         */
        void onCheckDone();
    }
}
