/*
 * Drives MainActivity under Robolectric against the IGPApi that GPApiFactory hands out, checking
 * its WebView shell, sign-in, payment, role upload, logout and back-key paths. Each test starts a
 * fresh activity in start(), and signIn() must run before gameUrl() or sdkField() because api
 * stays null until then. js() calls the page's bridge objects the way JavaScript would. sdkField()
 * opens LocalApi's private state so a test can read or change it. exitStatus() turns System.exit
 * into a returned status so the JVM keeps running.
 */
package com.zalnetor.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.zalnetor.guopan.ui.VersionWebClient;
import com.zalnetor.guopan.version.Global;
import com.zalnetor.guopan.version.ResManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private View splash;
    /**
     * Null until signIn(). After that it is GPApiFactory's single static LocalApi, so its uin and
     * balance last as long as that class stays loaded.
     */
    private IGPApi api;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.root_web_view);
        splash = activity.findViewById(R.id.splash);
    }

    private void signIn() {
        // Lets 2.5 s of posted main-looper work run; the tests expect sign-in and the game load to
        // have happened within that time after start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // GPApiFactory calls back at once, so api is set before this method returns.
        GPApiFactory.getGPApiForMarshmellow(activity, found -> api = found);
    }

    private String gameUrl() {
        // With a uin of 123456 this is the zy_app_url string followed by ?user_id=123456, the URL
        // the tests expect the WebView to load.
        return activity.getString(R.string.zy_app_url) + "?user_id=" + api.getLoginUin();
    }

    /** Calls a method of the page's JavaScript object as the WebView does. */
    private void js(String object, String method, Object... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(object);
        // Takes the first public method with that name, so overloads are not told apart and each
        // argument must match its parameter type, here always strings; a mismatch makes invoke
        // throw IllegalArgumentException.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Needed when the bridge object's class is not public, since reflection would
                // otherwise refuse even its public methods from this package.
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    private Field sdkField(String name) throws Exception {
        // getDeclaredField sees only fields declared on LocalApi itself, such as balance and
        // innerEventObserver, and throws NoSuchFieldException for any other name.
        Field field = api.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action with System.exit trapped; answers the status it exited with, or null. */
    private static Integer exitStatus(Action action) throws Exception {
        // A one-slot array lets the anonymous SecurityManager write the status back.
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the test running and lets the finally block
            // remove this manager again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the status, then throws so the exit never happens and control unwinds
                // out of action.run() to the catch below.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException exited) {
        } finally {
            // Always restored, even when the action fails, so later tests run with no manager.
            System.setSecurityManager(null);
        }
        // Null means the action returned without calling System.exit.
        return status[0];
    }

    @Test
    public void startSetsUpTheShell() {
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        for (String name : new String[]{"android", "injectedObject", "AndroidCall", "Version"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        assertTrue(shadowOf(webView).getWebViewClient() instanceof VersionWebClient);
        assertSame(activity, Global.main);
        assertNotNull(ResManager.resPath);
        // Masking out the other system UI flags makes the check pass whenever fullscreen is set,
        // whatever else is.
        int bars = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, bars & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void signInLoadsTheGameWithThePlayersId() {
        // Before the sign-in delay has passed, nothing has been loaded.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        signIn();
        assertTrue(!api.getLoginUin().isEmpty());
        assertEquals(gameUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void sdkLogoutSignsInAgainAndReloads() throws Exception {
        signIn();
        // Loading a blank page first makes the assertion below prove that logout caused a fresh
        // load of the game URL. The next line fires onSdkLogout on the observer the activity
        // registered, as the SDK would.
        webView.loadUrl("about:blank");
        ((IGPSDKInnerEventObserver) sdkField("innerEventObserver").get(api)).onSdkLogout();
        assertEquals(gameUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payShowsTheSdkAnswer() throws Exception {
        signIn();
        // LocalApi's balance starts at 0, below the amount, so buy answers error code 2, which the
        // activity shows as this toast.
        js("android", "pay", "gems", "6", "order-1", "p1", "r1", "hero", "z1");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // Raising the balance to 6 covers the order's amount, so buy deducts it and answers 0,
        // which shows as succ.
        sdkField("balance").setFloat(api, 6f);
        js("android", "pay", "gems", "6", "order-2", "p1", "r1", "hero", "z1");
        assertEquals("succ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsRoleDataTypes() throws Exception {
        signIn();
        // LocalApi logs each upload under GPApi. levelup is expected as type 101 and dance as 100,
        // and the trailing space keeps 101 from also matching a longer number such as 1010.
        js("android", "upload", "levelup", "12", "r1", "hero", "z1");
        js("android", "upload", "dance", "12", "r1", "hero", "z1");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GPApi");
        assertTrue(logs.get(logs.size() - 2).msg.contains("type=101 "));
        assertTrue(logs.get(logs.size() - 1).msg.contains("type=100 "));
    }

    @Test
    public void forcedLogoutDialogClosesTheApp() throws Exception {
        // Needs no sign-in; the bridge's logout opens the warning dialog straight away.
        js("android", "logout");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle());
        // Clicking the positive button must call System.exit(0) and finish the activity; idle()
        // runs whatever the click posts to the main looper.
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openBrowserViewsTheLink() throws Exception {
        // Robolectric records started activities instead of launching them, so the view intent can
        // be read back below.
        js("injectedObject", "openBrowser", "http://localhost:8080/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8080/news", intent.getDataString());
    }

    @Test
    public void backKeyLeavesThroughTheSdk() throws Exception {
        // Before sign-in, the back key must not exit.
        assertNull(exitStatus(() ->
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        signIn();
        // After sign-in, LocalApi.exit answers result code 1. The activity shows that as
        // GPSDKExitResultCodeExitGame, sends the user home and exits with 0.
        assertEquals(Integer.valueOf(0), exitStatus(() ->
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertEquals("GPSDKExitResultCodeExitGame", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Calling onKeyDown directly, rather than through dispatchKeyEvent, is expected to open a
        // confirmation dialog titled 退出.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The title is found in appcompat's alertTitle view, so the dialog is a support-library
        // AlertDialog.
        TextView title = confirm.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("退出", title.getText().toString());
    }

    @Test
    public void finishedPageHidesTheSplash() {
        // Fires the client's page-finished callback directly; any finished URL must hide the
        // splash.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/index.html");
        assertEquals(View.GONE, splash.getVisibility());
    }
}
