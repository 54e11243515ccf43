/*
 * Keeps a local copy of the current Firebase instance ID token, tagged with the app version it was
 * saved under. When the token refreshes, the stored value is read back through getRegistrationId,
 * which treats a copy saved under another app version as absent. The new token is saved whenever
 * it differs from that stored value.
 */
package com.obbetec.tubefloat.common.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obbetec.tubefloat.common.Define;
import com.obbetec.tubefloat.common.util.CommonLog;
import com.obbetec.tubefloat.common.util.DataUtil;
import com.obbetec.tubefloat.common.util.PreferenceUtil;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDListenerService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CommonLog.d(TAG, "FCM Token : " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        String regid = getRegistrationId(getApplicationContext());
        // Empty means nothing is stored or it was stored under another version, so the token is
        // saved in those cases as well as when it differs.
        if (regid.isEmpty() || !regid.equals(refreshedToken)) {
            //토큰이 변경됐을경우 새로 저장.
            registerInBackground(refreshedToken);
        }
    }

    private void registerInBackground(String refreshedToken) {
        CommonLog.e(TAG, "registerInBackground");

        // Runs on the calling thread and only writes preferences; nothing here sends the token
        // anywhere.
        storeRegistrationId(this, refreshedToken);

    }

    public static String getRegistrationId(Context context) {
        String registrationId = PreferenceUtil.getInstance().getString(context, Define.KEY_PREF_REG_ID, "");
        if (registrationId.isEmpty()) {
            CommonLog.e(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = PreferenceUtil.getInstance().getInt(context, Define.KEY_PREF_APP_VERSION, Integer.MIN_VALUE);
        // The MIN_VALUE default means a missing version never equals a real version code; for
        // example, a stored MIN_VALUE against a current 12 returns empty.
        int currentVersion = DataUtil.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            CommonLog.e(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    private static void storeRegistrationId(Context context, String regId) {
        final int appVersion = DataUtil.getVersionCode(context);
        CommonLog.e(TAG, "Saving regId on app version " + appVersion);
        // Both keys are written together, so the next getRegistrationId call sees a matching
        // version and returns this token.
        PreferenceUtil.getInstance().putString(context, Define.KEY_PREF_REG_ID, regId);
        PreferenceUtil.getInstance().putInt(context, Define.KEY_PREF_APP_VERSION, appVersion);
    }

}
