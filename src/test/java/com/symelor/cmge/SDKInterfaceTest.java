/*
 * Tests SDKInterface's calls into the Efun SDK and its messages back to the game. Each request to
 * the SDK is read back in order from the EfunSDK log tag, and each message to the game from the
 * Unity log. The tests play the user by calling the listeners and callbacks that SDKInterface
 * exposes as static fields. Those static fields, such as userId, also carry state from one call to
 * the next within a test.
 */
package com.symelor.cmge;

import static com.symelor.GameHost.unityMessages;
import static com.symelor.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.efun.platform.login.comm.bean.LoginParameters;
import com.symelor.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SDKInterface's jobs as the game's scripts call them; the user's part is played by calling the
 * listeners that the plugin hands to the Efun SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {

    @Before
    public void setUp() {
        GameHost.start();
    }

    /** What the plugin asked of the Efun SDK. */
    private static List<String> efunRequests() {
        List<String> requests = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EfunSDK")) {
            requests.add(item.msg);
        }
        return requests;
    }

    /**
     * Throws if no request was logged, so callers use it only when a request is certain.
     */
    private static String lastRequest() {
        List<String> requests = efunRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void onLoginTracksAndOpensTheLoginScreen() {
        // A tracking event goes out first, then the login screen, with the plugin's login listener
        // as its callback.
        SDKInterface.onLogin();
        assertEquals(Arrays.asList("efunTrackingEvent EfunTrackingEventEntity{Event=r1}", "efunLogin EfunLoginEntity{EfunCallBack="
                + SDKInterface.onEfunLoginListener + "}"), efunRequests());
    }

    @Test
    public void loginResultByCode() {
        // Code 1000 is a success: userId is stored, and the game gets the name, the sign and the
        // timestamp, in that order.
        SDKInterface.onEfunLoginListener.onFinishLoginProcess(new LoginParameters("1000", "u42", "sig", 1234L));
        assertEquals("u42", SDKInterface.userId);
        assertEquals(Arrays.asList("SdkHandler.setUserName(u42)", "SdkHandler.onLoginSuccess(sig)",
                "SdkHandler.setExtInfo(1234)"), unityMessages());
        // Code 1006 also sets the user name in the game, without asking anything of the SDK.
        SDKInterface.onEfunLoginListener.onFinishLoginProcess(new LoginParameters("1006", "u43", "sig2", 1L));
        assertEquals("SdkHandler.setUserName(u43)", unityMessages().get(3));
        assertTrue(efunRequests().isEmpty());

        // Code 1101 reopens the login screen; the game has six messages in all at this point.
        SDKInterface.onEfunLoginListener.onFinishLoginProcess(new LoginParameters("1101", "u44", "s", 2L));
        assertTrue(lastRequest().startsWith("efunLogin "));
        assertEquals(6, unityMessages().size());

        ShadowLog.clear();
        // Code 1002 is ignored altogether, leaving userId at u43.
        SDKInterface.onEfunLoginListener.onFinishLoginProcess(new LoginParameters("1002", "u45", "s", 3L));
        assertTrue(efunRequests().isEmpty());
        assertTrue(unityMessages().isEmpty());
        assertEquals("u43", SDKInterface.userId);
    }

    @Test
    public void loginSendsTheStoredCredentialsOrOpensTheLoginScreenWhenOneIsEmpty() {
        // All three stored values are non-empty, so login replays them to the game without the
        // SDK.
        SDKInterface.userName = "u1";
        SDKInterface.loginSign = "sig";
        SDKInterface.extInfo = "9";
        SDKInterface.login();
        assertEquals(Arrays.asList("SdkHandler.setUserName(u1)", "SdkHandler.onLoginSuccess(sig)",
                "SdkHandler.setExtInfo(9)"), unityMessages());
        assertTrue(efunRequests().isEmpty());

        ShadowLog.clear();
        // A new empty String rather than the literal, so the test passes only if emptiness is
        // checked by content.
        SDKInterface.loginSign = new String();
        SDKInterface.login();
        assertTrue(lastRequest().startsWith("efunLogin "));
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void payByRouteWithTheGooglePriceTable() {
        // A price of 49900 becomes PayMoney 499, one hundredth of it, and picks the 5usd product
        // from the table.
        SDKInterface.pay("gold", "Gold", 5, 49900, "order-1", 0);
        assertTrue(lastRequest(), lastRequest().contains("ProductId=ru.ruqz.5usd, PayStone=null, PayMoney=499, PayType=PAY_GOOGLE"));
        assertTrue(lastRequest().contains("Remark=order-1"));
        // 50000 has no entry for this item, so the product id is empty.
        SDKInterface.pay("gold", "Gold", 5, 50000, "order-2", 0);
        assertTrue(lastRequest().contains("ProductId=, "));
        // The same price under the first argument 月卡 maps to the 12usd.mc product.
        SDKInterface.pay("月卡", "Month card", 5, 50000, "order-3", 0);
        assertTrue(lastRequest().contains("ProductId=ru.ruqz.12usd.mc, "));

        // Pay type 1 goes to the third-party route with no product id, type 2 goes to the
        // PAY_FORTUMO route, and type 3 sends nothing.
        SDKInterface.pay("gold", "Gold", 5, 49900, "order-4", 1);
        assertTrue(lastRequest().endsWith("PayType=PAY_THIRD_PLATFORM}"));
        assertTrue(!lastRequest().contains("ProductId"));
        SDKInterface.pay("gold", "Gold", 5, 49900, "order-5", 2);
        assertTrue(lastRequest().endsWith("PayType=PAY_FORTUMO}"));
        int requests = efunRequests().size();
        SDKInterface.pay("gold", "Gold", 5, 49900, "order-6", 3);
        assertEquals(requests, efunRequests().size());
    }

    @Test
    public void onUserInfoFillsTheToolbarEntity() {
        SDKInterface.userId = "u7";
        // The role id fills both RoleId and CreditId, the remark is fixed, and the server name is
        // not used.
        SDKInterface.OnUserInfo("Server 1", 101, "Hero", 12, 3456);
        assertEquals("EfunPlatformEntity{UserId=u7, ServerCode=101, RoleId=3456, RoleName=Hero, RoleLevel=12, "
                + "Remark=qmqz_ddh, CreditId=3456}", SDKInterface.entityPlatform.toString());
    }

    @Test
    public void initShowsTheAdsWallOnce() {
        SDKInterface.init();
        // The second init adds no request.
        SDKInterface.init();
        assertEquals(1, efunRequests().size());
        assertTrue(lastRequest().startsWith("efunAdsWall EfunAdsWallEntity{CallBeforeLogin=false, "));
    }

    @Test
    public void logoutFromThePlayerCenterGoesToTheInitializerWhenAskedAndLogsInAgain() {
        SDKInterface.showPlayerCenter(true);
        assertEquals(Collections.singletonList("efunSystemSetting EfunSettingEntity{EfunCallBack="
                + SDKInterface.logoutCallBack + "}"), efunRequests());
        // With true, logging out tells the game to go to its initializer before login reopens; the
        // login comes later, hence the waitFor.
        SDKInterface.logoutCallBack.callback();
        assertEquals(Collections.singletonList("SdkHandler.GoInitializer()"), unityMessages());
        waitFor("login again", () -> lastRequest().startsWith("efunLogin "));

        ShadowLog.clear();
        // With false, logging out skips the game message but still reopens login.
        SDKInterface.showPlayerCenter(false);
        SDKInterface.logoutCallBack.callback();
        waitFor("login again", () -> lastRequest().startsWith("efunLogin "));
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void trackingEventsForTheGuideAndLevels() {
        SDKInterface.OnGuideCompleted(1, 2);
        // Five level-ups produce only three timed events, so not every level is tracked.
        for (int level = 2; level <= 6; level++) {
            SDKInterface.onLevelup(1, level);
        }
        String tracking = "efunTrackingEvent EfunTrackingEventEntity";
        assertEquals(Arrays.asList(tracking + "{Event=newRole_finishguide}", tracking + "{Event=15m}",
                tracking + "{Event=30m}", tracking + "{Event=45m}"), efunRequests());
    }

    @Test
    public void vkShareAsksForAShare() {
        // The share entity's caption and description are fixed, and its picture URL is empty.
        SDKInterface.VKShare();
        assertEquals("efunShare EfunShareEntity{ShareLinkUrl=https://www.facebook.com/, ShareCaption=全民枪战, "
                + "ShareDescrition=全民枪战, SharePictureUrl=, ShareType=EFUN_SHARE_VK}", lastRequest());
    }

}
