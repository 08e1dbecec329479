// Stand-in of the game's sign-in and payment SDK, which no registry serves: see README.md.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;

public interface IGPApi {
    void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv);

    void setLogOpen(boolean open);

    void onCreate(Activity activity);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void login(Context context, IGPUserObsv obsv);

    String getLoginUin();

    String getLoginToken();

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv);

    void exit(IGPExitObsv obsv);
}
