/*
 * Hosts a full-screen WebView game and bridges it to the GP SDK. onCreate lays out the views, then
 * initView configures the WebView and registers the "android" bridge (pay, upload, logout).
 * initData then reads the app id, key and URL, installs configFullPackage's web client and extra
 * bridges, and after 2.5 seconds obtains the SDK. The flow runs SDK init, then login on init
 * success, then loadGame on login success. mIGPApi is set only inside that delayed callback. SDK
 * results return through the observer fields, and back presses route to the SDK exit, which may
 * end the process.
 */
package com.zalnetor.guopan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.zalnetor.guopan.ui.VersionWebClient;
import com.zalnetor.guopan.utilres.ResourcesUtil;
import com.zalnetor.guopan.version.Global;
import com.zalnetor.guopan.version.ResManager;
import com.zalnetor.guopan.version.VersionCompare;

import java.io.File;
import java.lang.reflect.Method;

public class MainActivity extends Activity {
    public boolean isIntercept = false;
    String TAG = MainActivity.class.getSimpleName();

    private ImageView gameBgImageView;

    private Context context;
    private WebView webView;
    private VersionCompare versionCompare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, view and string ids are all resolved by name through ResourcesUtil with this
        // base context, so those names must exist among the packaged resources.
        context = getBaseContext();
        setContentView(ResourcesUtil.getLayoutId(context, "activity_main"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initView must run first: configFullPackage, reached from initData, uses webView and
        // gameBgImageView, which initView assigns.
        initView();
        initData();
    }

    private void initData() {

        APP_ID = getString(ResourcesUtil.getStringId(context, "APP_ID"));
        APP_KEY = getString(ResourcesUtil.getStringId(context, "APP_KEY"));
        gameURL = getString(ResourcesUtil.getStringId(context, "zy_app_url"));


        // The Handler binds to the calling thread's looper, here the main thread, so the SDK setup
        // below runs on the UI thread 2500 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // mainActivity is a field initialised to this, so the SDK receives this activity.
                GPApiFactory.getGPApiForMarshmellow(mainActivity, new com.flamingo.sdk.access.Callback() {
                    @Override
                    public void onCallBack(IGPApi igpApi) {
                        mIGPApi = igpApi;
                        // mInitObsv is the only path to login: its success case calls login, whose
                        // success in turn loads the game.
                        mIGPApi.initSdk(MainActivity.this, APP_ID, APP_KEY, mInitObsv);
                        mIGPApi.setLogOpen(false);
                        mIGPApi.onCreate(MainActivity.this);
                        mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                            @Override
                            public void onSdkLogout() {
                                // After an SDK-side logout, login runs again with the same
                                // observer, so a successful re-login reloads the game page with
                                // the new uin.
                                mIGPApi.login(getApplication(), mUserObsv);
                            }

                            @Override
                            public void onSdkSwitchAccount() {
                            }
                        });
                    }
                });
            }
        }, 2500);
        // Runs at once rather than after the delay, so the web client and extra bridges are in
        // place before loadGame first loads a page.
        configFullPackage();
    }

    private void initView() {
        webView = findViewById(ResourcesUtil.getViewId(context,"root_web_view"));
        gameBgImageView = findViewById(ResourcesUtil.getViewId(context,"splash"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置WebView可调式
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用本地DOM storage缓存
        settings.setDomStorageEnabled(true);
        //显示缩放工具
        settings.setDisplayZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setEnableSmoothTransition(true);
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //允许加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);
        //启用多窗口
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Pages reach these methods as android.pay, android.upload and android.logout; WebView
        // invokes them on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            /**
             * 商品名称 : 价格 : 订单号 : 商品编码 : 角色id : 角色名称 : 区id
             */
            @JavascriptInterface
            public void pay(String product_name,String price,String order_no,String product_id,
                            String character_id,String character_name,String zone_id) {
                GPSDKGamePayment payment = new GPSDKGamePayment();
                payment.mItemName = product_name;
                payment.mPaymentDes = product_name;
                // The price string is parsed as a float, for example "6" becomes 6.0f; a
                // non-numeric string throws NumberFormatException out of this call and no purchase
                // starts.
                payment.mItemPrice = Float.valueOf(price);
                payment.mItemCount = 1;
                payment.mCurrentActivity = MainActivity.this;
                payment.mSerialNumber = order_no;
                payment.mItemId = product_id;
                // The order number is passed twice, as both serial number and reserved field.
                payment.mReserved = payment.mSerialNumber;  //自己的订单号
                payment.mPlayerId = character_id;
                payment.mPlayerNickName = character_name;
                payment.mServerId = zone_id;
                payment.mServerName = zone_id;
                payment.mRate = 10.0f;     //游戏币与现实货币兑换比例
                Log.e(TAG, payment.mReserved);
                // The SDK reports the outcome to mPayObsv, which forwards non-null results to
                // showPayResult.
                mIGPApi.buy(payment, mPayObsv);
            }

            @JavascriptInterface
            public void upload(String roleDataType,String levelName,String roleId,String role_name,String areaId) {
                GPSDKPlayerInfo info = new GPSDKPlayerInfo();
                // 100 is the default, so an unrecognised roleDataType still uploads with the same
                // type as "enter".
                info.mType = 100;
                info.mGameLevel = levelName;
                info.mPlayerId = roleId;
                info.mPlayerNickName = role_name;
                info.mServerId = areaId;
                info.mServerName = areaId;
                info.mBalance = 0f;
                info.mGameVipLevel = "0";
                info.mPartyName = "";
                writeLog("上报的信息为:" + info.mGameLevel + ";" + info.mPlayerId + ";" + info.mPlayerNickName + ";" + info.mServerId + ";" + info.mServerName);

                /**
                 * "enter"：进入的时候调用.
                 * "levelup"：等级变化的时候调用.
                 * "create"：第一次创建角色的时候调用.
                 * "exit"：退出游戏的时候调用.
                 */
                int type = -1;
                // A switch on a String throws NullPointerException when roleDataType is null, so a
                // null from the page ends the call before any upload.
                switch (roleDataType) {
                    case "enter":
                        type = 0;
                        break;
                    case "levelup":
                        type = 1;
                        break;
                    case "create":
                        type = 2;
                        break;
                    case "exit":
                        type = 3;
                        break;
                }
                // Two-step mapping: "enter"→0→100, "levelup"→1→101, "create"→2→102, "exit"→3→103;
                // any other string leaves type at -1 and keeps the 100 set above.
                switch (type) {
                    case 0:
                        info.mType = 100;
                        break;
                    case 1:
                        info.mType = 101;
                        break;
                    case 2:
                        info.mType = 102;
                        break;
                    case 3:
                        info.mType = 103;
                        break;
                }
                mIGPApi.uploadPlayerInfo(info, mGPUploadPlayerInfoObsv);
            }

            @JavascriptInterface
            public void logout() {
                Log.w(TAG, "logout--------------->");
                // The dialog cannot be cancelled, so its only way out is the button, which
                // finishes the activity and then ends the process.
                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("您的账号在其他设备上登录,点击确定退出游戏")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                                System.exit(0);
                            }
                        })
                        .show();
            }

        }, "android");

        View decorView = getWindow().getDecorView();
        decorView.setKeepScreenOn(true);

        // The hide flags are reapplied on every global layout pass, so they are restored whenever
        // the layout changes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setSystemUiVisibility();
            }
        });
    }

    private void setSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        // Only levels strictly between HONEYCOMB and KITKAT take the first branch; all others,
        // including levels at or below HONEYCOMB, get the immersive-sticky, hidden-navigation,
        // fullscreen combination.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.GONE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private String gameURL;

    /**
     * Called only from the login observer on success. The splash is hidden even when the uin is
     * empty, in which case no page is loaded.
     */
    private void loadGame() {
        gameBgImageView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mIGPApi.getLoginUin())) {
            return;
        }
        // The uin is appended unencoded as a query parameter; with uin 12345 the URL becomes
        // gameURL followed by "?user_id=12345", which assumes gameURL carries no query string of
        // its own.
        String url = gameURL + "?user_id=" + mIGPApi.getLoginUin();
        webView.loadUrl(url);
        Log.e("<===GTA===>", "url=->" + url);
    }

    private String APP_ID;
    private String APP_KEY;

    /**
     * Only error code 0 loads the game; any other login result leaves the splash showing and
     * nothing loaded.
     */
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult result) {
            if (result.mErrCode == 0) {
                loadGame();
            }
        }
    };

    private static final int MAX_LOG_COUNT = 30;
    private int mLogCount = 0;
    private String mLogStr = "";

    private boolean mIsInitSuc = false;
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult result) {
            Log.i(TAG, "GPSDKInitResult mInitErrCode: " + result.mInitErrCode);
            Log.i(TAG, "loginToken" + mIGPApi.getLoginToken());
            // Only code 0 moves on to login; codes 1 to 3 are just logged, and any other code is
            // ignored without a log entry.
            switch (result.mInitErrCode) {
                case 0:
                    writeLog("初始化回调:初始化成功");
                    mIsInitSuc = true;
                    mIGPApi.login(getApplication(), mUserObsv);
                    break;

                case 2:
                    writeLog("初始化回调:初始化配置错误");
                    break;
                case 1:
                    writeLog("初始化回调:初始化网络错误");
                    break;
                case 3:
                    writeLog("初始化回调:游戏需要更新");
                    break;
            }
        }

    };

    ///////上报信息//////////////////////////////////////////////////////////////////////////////////////////
    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {
        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult result) {
            //如果需要返回信息，在result里获取
        }
    };

    /**
     * Result code 1 sends the user to the home screen and then ends the process; any other code
     * keeps the game running.
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult result) {
            if (result.mResultCode == 1) {
                Toast.makeText(MainActivity.this, "GPSDKExitResultCodeExitGame", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                System.exit(0);
            }
        }
    };

    private Activity mainActivity = this;
    private IGPApi mIGPApi;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK key-down is always consumed here, so no other handler sees it. When the SDK is not
        // ready yet, the press does nothing. Key-up and other keys fall through to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//确定按键为回退键,并且按下
            if (mIGPApi != null) {
                mIGPApi.exit(mExitObsv);  //退出游戏
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Prepends each entry, so the newest comes first. mLogCount only grows. At the 31st call,
     * lastIndexOf finds the trailing newline, so only that character is cut. From the 32nd call
     * on, it finds the newline before the oldest entry and drops that entry. The buffer therefore
     * settles at 31 entries.
     */
    private void writeLog(String s) {
        mLogStr = s + "\n" + mLogStr;
        mLogCount++;
        if (mLogCount > MAX_LOG_COUNT) {
            int lastIndex = mLogStr.lastIndexOf("\n");
            mLogStr = mLogStr.substring(0, lastIndex);
        }
    }

    /******支付接口******************************************************************************************************************/
    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult result) {
            // A null result is ignored, with neither a toast nor a log entry.
            if (result == null) {
                return;
            }
            showPayResult(result);
        }
    };


    /**
     * 显示订单的支付结果
     *
     * @param result 参见 {@link GPPayResult}
     */
    void showPayResult(GPPayResult result) {
        // Each known error code writes a log line and shows a toast; success shows "succ", and
        // unmatched codes show "fail " followed by result.toString().
        String playResultStatus;
        switch (result.mErrCode) {
            case 0:
                playResultStatus = "";
                writeLog("支付回调:购买成功");
                playResultStatus += "succ";
                show(MainActivity.this, playResultStatus);

                break;
            case -1:
                writeLog("支付回调:无登陆");
                playResultStatus = "";
                playResultStatus += "无登陆";
                show(MainActivity.this, playResultStatus);
                break;

            case -2:
                writeLog("支付回调:参数错误");
                playResultStatus = "";
                playResultStatus += "参数错误";
                show(MainActivity.this, playResultStatus);
                break;
            case 1:
                writeLog("支付回调:用户被限制");
                playResultStatus = "";
                playResultStatus += "用户被限制";
                show(MainActivity.this, playResultStatus);
                break;
            case 2:
                writeLog("支付回调:余额不足");
                playResultStatus = "";
                playResultStatus += "余额不足";
                show(MainActivity.this, playResultStatus);
                break;

            case 3:
                writeLog("支付回调:该订单已经完成");
                playResultStatus = "";
                playResultStatus += "该订单已经完成";
                show(MainActivity.this, playResultStatus);
                break;

            case 4:
                writeLog("支付回调:用户取消");
                playResultStatus = "";
                playResultStatus += "用户取消";
                show(MainActivity.this, playResultStatus);
                break;

            case 5:
                writeLog("支付回调:服务器错误");
                playResultStatus = "";
                playResultStatus += "服务器错误";
                show(MainActivity.this, playResultStatus);
                break;

            case 6:
                writeLog("支付回调:后台正在轮循购买");
                playResultStatus = "";
                playResultStatus += "后台正在轮循购买";
                show(MainActivity.this, playResultStatus);
                break;

            case 7:
                writeLog("支付回调:后台购买成功");
                playResultStatus = "";
                playResultStatus += "后台购买成功";
                show(MainActivity.this, playResultStatus);
                break;

            case 8:
                writeLog("支付回调:后台购买超时");
                playResultStatus = "";
                playResultStatus += "后台购买超时";
                show(MainActivity.this, playResultStatus);
                break;

            case 9:
                writeLog("支付回调:登录态失效");
                playResultStatus = "";
                playResultStatus += "登录态失效";
                show(MainActivity.this, playResultStatus);
                break;

            case 1000:
                writeLog("支付回调:其他错误");
                playResultStatus = "";
                playResultStatus += "其他错误";
                show(MainActivity.this, playResultStatus);
                break;

            default:
                writeLog("支付回调:未知错误 " + result.toString());
                show(MainActivity.this, "fail " + result.toString());
                break;
        }


    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("JavascriptInterface")
    private void configFullPackage() {
        // Static shared state is set here before VersionCompare is created: Global.main points at
        // this activity and ResManager.resPath at the app's external pictures directory.
        Global.main = this;
        File picturesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, in which case
        // resPath is null rather than the text "null".
        ResManager.resPath = picturesDir == null ? null : picturesDir.toString();
        versionCompare = new VersionCompare();

        // Replaces any existing client with a VersionWebClient subclass. It calls super first and
        // then hides the splash once any page finishes loading.
        webView.setWebViewClient(new VersionWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                gameBgImageView.setVisibility(View.GONE);
            }
        });

        // Clearing the cache and setting LOAD_NO_CACHE makes every load fetch from the network
        // instead of stored copies.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        // Three more bridge names are registered; on API 17 and above only methods annotated
        // @JavascriptInterface are reachable from JavaScript through them.
        webView.addJavascriptInterface(new GJavascriptInterface(this), "injectedObject");
        webView.addJavascriptInterface(this, "AndroidCall");
        webView.addJavascriptInterface(versionCompare, "Version");

        try {
            // Looked up by reflection. If the method is absent, getMethod throws and the catch
            // below only prints the trace, so the WebView's default stays in effect.
            Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(webView.getSettings(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Showing the dialog and returning false reports the BACK press as unhandled to the
        // framework.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "---->点击返回箭头");
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出游戏确认对话框
     */
    private void showExitDialog() {
        // Confirming ends the process outright, without finish(); the cancel button has a null
        // listener, so it only dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null).show();
    }

}
