// Stand-in of the game's sign-in and payment SDK, which no registry serves: see README.md.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class GPApiFactory {
    private static final IGPApi API = new LocalApi();

    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(API);
    }

    /** Signs a local player in; pays from a balance that starts at 0 and only tests raise. */
    private static class LocalApi implements IGPApi {
        private static final String TAG = "GPApi";
        private String uin = "";
        private String token = "";
        private float balance;
        private IGPSDKInnerEventObserver innerEventObserver;

        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
            GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
            obsv.onInitFinish(result);
        }

        public void setLogOpen(boolean open) {
        }

        public void onCreate(Activity activity) {
        }

        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            innerEventObserver = observer;
        }

        public void login(Context context, IGPUserObsv obsv) {
            if (uin.isEmpty()) {
                uin = String.valueOf(100000 + new Random().nextInt(900000));
            }
            token = UUID.randomUUID().toString();
            GPUserResult result = new GPUserResult();
            result.mErrCode = 0;
            obsv.onFinish(result);
        }

        public String getLoginUin() {
            return uin;
        }

        public String getLoginToken() {
            return token;
        }

        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            float amount = payment.mItemPrice * payment.mItemCount;
            GPPayResult result = new GPPayResult();
            if (balance < amount) {
                result.mErrCode = 2;
            } else {
                balance -= amount;
                result.mErrCode = 0;
            }
            obsv.onPayFinish(result);
        }

        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            Log.i(TAG, "uploadPlayerInfo type=" + info.mType + " level=" + info.mGameLevel + " player="
                    + info.mPlayerId + " " + info.mPlayerNickName + " server=" + info.mServerId);
            obsv.onUploadFinish(new GPUploadPlayerInfoResult());
        }

        public void exit(IGPExitObsv obsv) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = 1;
            obsv.onExitFinish(result);
        }
    }
}
