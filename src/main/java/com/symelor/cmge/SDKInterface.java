/*
 * Bridges a Unity game to the Efun SDK through static methods that Unity calls by name. Most
 * methods post their work to the UI thread of UnityPlayer.currentActivity, build an Efun entity
 * from static fields and hand it to EfunSDK. Results go back to Unity as UnitySendMessage calls to
 * the SdkHandler object. Account values come from the login listener, role values from OnUserInfo
 * and order values from pay, all kept in shared static fields, so a payment carries only what
 * those calls have already stored. Logging out from the settings screen can clear the account and
 * restart login.
 */
package com.symelor.cmge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.os.uicallback.EfunUICallBack;
import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.callback.OnEfunLoginListener;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunPayType;
import com.efun.sdk.entrance.constant.EfunShareType;
import com.efun.sdk.entrance.entity.EfunAdsWallEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunPlatformEntity;
import com.efun.sdk.entrance.entity.EfunSettingEntity;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;
import com.efun.web.ads.inter.EfunAdsWeb;
import com.unity3d.player.UnityPlayer;

public class SDKInterface {
    public static boolean isLogin = false;
    private static Context context;
    /**
     * Name of the Unity GameObject that receives messages; SendMessage passes the same text as a
     * literal instead of reading this constant.
     */
    private static final String handler = "SdkHandler";

    public SDKInterface() {
    }

    /**
     * Stores only level and name in the underscore fields; roleId is dropped, and the string
     * fields that payments read are left untouched.
     */
    public static void onUserInfo(int level, int roleId, String roleName) {
        _roleName = roleName;
        _roleLevel = level;
    }

    public static void SendMessage(String method, String params) {
        // Delivery is asynchronous on the Unity side: the named method on SdkHandler receives
        // params as its single string argument.
        UnityPlayer.UnitySendMessage("SdkHandler", method, params);
    }

    public static boolean exit() {
        // The exit is posted to the UI thread, so this returns false before the process actually
        // ends.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                System.exit(0);
            }
        });
        return false;
    }

    /**
     * Each int is turned into its decimal string by concatenation, e.g. level 12 becomes "12".
     * reMark gets a fixed tag here, and the same roleId fills both createId and roleId. All fields
     * are written before initToolBar runs, so the toolbar entity sees the new role.
     */
    public static void OnUserInfo(final String _serverName, final int _serverCode, final String _roleName, final int _roleLevel, final int _roleId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                SDKInterface.createId = _roleId + "";
                SDKInterface.serverCode = _serverCode + "";
                SDKInterface.roleName = _roleName + "";
                SDKInterface.roleLevel = _roleLevel + "";
                SDKInterface.reMark = "qmqz_ddh";
                SDKInterface.roleId = _roleId + "";
                SDKInterface.initToolBar();
            }
        });
    }

    /**
     * webcmc picks the payment route: 0 is Google, 1 is third-party web, 2 is the channel route,
     * and any other value starts no payment. payMoney is amount / 100 with integer division, so
     * 49900 becomes "499" and 9950 becomes "99". reMark is overwritten with the order id,
     * replacing the value OnUserInfo stored.
     */
    public static void pay(final String itemId, final String itemName, final int roleid, final int amount, final String orderId, final int webcmc) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                SDKInterface.productId = itemId + "";
                SDKInterface.payMoney = amount / 100 + "";
                SDKInterface.reMark = orderId;
                // The three checks are independent ifs, but webcmc can match at most one of them,
                // so at most one payment starts.
                if (webcmc == 0) {
                    SDKInterface.googlePay();
                }
                if (webcmc == 2) {
                    SDKInterface.channelPay();
                }
                if (webcmc == 1) {
                    SDKInterface.webPay();
                }
            }
        });
    }

    /**
     * Unlike googlePay, sends no product id or amount, only user, role and remark, and lets the
     * third-party page choose the price.
     */
    public static void webPay() {
        EfunPayEntity entityPay = new EfunPayEntity();
        entityPay.setUserId(userId);
        entityPay.setCreditId(createId);
        entityPay.setServerCode(serverCode);
        entityPay.setRoleName(roleName);
        entityPay.setRoleLevel(roleLevel);
        entityPay.setRemark(reMark);
        entityPay.setRoleId(roleId);
        entityPay.setEfunCallBack(payCallBack);
        entityPay.setPayType(EfunPayType.PAY_THIRD_PLATFORM);
        EfunSDK.getInstance().efunPay(UnityPlayer.currentActivity, entityPay);
    }

    /**
     * Same fields as webPay; only the pay type differs.
     */
    public static void channelPay() {
        EfunPayEntity entityPay = new EfunPayEntity();
        entityPay.setUserId(userId);
        entityPay.setCreditId(createId);
        entityPay.setServerCode(serverCode);
        entityPay.setRoleName(roleName);
        entityPay.setRoleLevel(roleLevel);
        entityPay.setRemark(reMark);
        entityPay.setRoleId(roleId);
        entityPay.setEfunCallBack(payCallBack);
        entityPay.setPayType(EfunPayType.PAY_FORTUMO);
        EfunSDK.getInstance().efunPay(UnityPlayer.currentActivity, entityPay);
    }

    public static void googlePay() {
        EfunPayEntity entityPay = new EfunPayEntity();
        entityPay.setUserId(userId);
        entityPay.setCreditId(createId);
        entityPay.setServerCode(serverCode);
        entityPay.setRoleName(roleName);
        entityPay.setRoleLevel(roleLevel);
        entityPay.setRemark(reMark);
        entityPay.setRoleId(roleId);
        // The Google product id comes from the price, not from itemId: amount 49900 gives payMoney
        // "499", which maps to ru.ruqz.5usd.
        entityPay.setProductId(getChannelPayIdGoogle(payMoney));
        entityPay.setPayStone(payStore);
        entityPay.setPayMoney(payMoney);
        entityPay.setEfunCallBack(payCallBack);
        entityPay.setPayType(EfunPayType.PAY_GOOGLE);
        EfunSDK.getInstance().efunPay(UnityPlayer.currentActivity, entityPay);
    }

    /**
     * Reads productId set by pay, so it must run after pay has stored itemId; a null productId
     * would throw here.
     */
    static String getChannelPayIdGoogle(String price) {
        String googleProductId = "";
        // This one item id maps to its own Google id whatever the price.
        if (productId.equals("月卡")) {
            googleProductId = "ru.ruqz.12usd.mc";
        } else {
            // price is always the integer string built in pay, so parsing succeeds; a price
            // outside the table, such as "1500" or a negative one, matches no case and leaves the
            // id empty.
            int amount = Integer.valueOf(price).intValue();
            switch (amount) {
                case 99:
                    googleProductId = "ru.ruqz.1usd";
                    break;
                case 499:
                    googleProductId = "ru.ruqz.5usd";
                    break;
                case 999:
                    googleProductId = "ru.ruqz.10usd";
                    break;
                case 1999:
                    googleProductId = "ru.ruqz.20usd";
                    break;
                case 4999:
                    googleProductId = "ru.ruqz.50usd";
                    break;
                case 7999:
                    googleProductId = "ru.ruqz.80usd";
                    break;
                case 9999:
                    googleProductId = "ru.ruqz.100usd";
                    break;
            }
        }

        return googleProductId;
    }

    /**
     * Shared payment and role state. userId is filled by a successful login, the role fields by
     * OnUserInfo, productId, payMoney and reMark by pay; each stays null until its writer runs.
     */
    public static String reMark;
    public static String productId;
    public static String roleId;
    public static String roleName;
    public static String roleLevel;
    public static String serverCode;
    public static String userId;
    public static String payStore;
    public static String payMoney;
    public static String createId;

    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // isAds is read and set inside the same UI-thread task, so repeated init calls
                // show the ads wall at most once per process.
                if (!SDKInterface.isAds) {
                    EfunAdsWallEntity _entityAds = new EfunAdsWallEntity();
                    _entityAds.setCallBeforeLogin(false);
                    _entityAds.setEfunCallBack(new EfunAdsWeb.CloseCallBack() {
                        public void webViewClosed() {
                        }
                    });
                    EfunSDK.getInstance().efunAdsWall(UnityPlayer.currentActivity, _entityAds);
                    SDKInterface.isAds = true;
                }
            }
        });
    }

    /**
     * Codes 1000 and 1006 count as success and forward the account to Unity; 1101 reopens the
     * login screen; any other code is ignored.
     */
    static OnEfunLoginListener onEfunLoginListener = new OnEfunLoginListener() {
        public void onFinishLoginProcess(LoginParameters detail) {
            if (!detail.getCode().equals("1000") && !detail.getCode().equals("1006")) {
                if (detail.getCode().equals("1101")) {
                    SDKInterface.openLogin();
                }
            } else {
                // userId and userName both take the SDK user id, and extInfo holds the login
                // timestamp as text.
                SDKInterface.userId = detail.getUserId().toString();
                SDKInterface.userName = detail.getUserId().toString();
                SDKInterface.loginSign = detail.getSign();
                SDKInterface.extInfo = detail.getTimestamp() + "";
                SDKInterface.login();
            }
        }
    };

    /**
     * The tracking event is sent before the login screen opens, so it is recorded on every
     * attempt, including retries from the listener.
     */
    public static void openLogin() {
        EfunTrackingEventEntity trackingEntity = new EfunTrackingEventEntity();

        trackingEntity.setEvent("r1");
        EfunSDK.getInstance().efunTrackingEvent(UnityPlayer.currentActivity, trackingEntity);
        EfunLoginEntity _entityLogin = new EfunLoginEntity();
        _entityLogin.setEfunCallBack(onEfunLoginListener);
        EfunSDK.getInstance().efunLogin(UnityPlayer.currentActivity, _entityLogin);
    }

    /**
     * Starting as empty strings makes login open the login screen when no login result has arrived
     * yet.
     */
    static String userName = "";
    static String loginSign = "";
    static String extInfo = "";
    private static final int MSG_LOGIN_CALLBACK = 2014001;
    static int _roleId;
    static int _serverId;
    static int _roleLevel;
    static EfunLogoutEntity entityLogout = new EfunLogoutEntity();
    static EfunPayCallBack payCallBack = new EfunPayCallBack() {
        public void onPaySuccess(Bundle bundle) {
        }

        public void onPayFailure(Bundle bundle) {
        }
    };
    static boolean isInit = false;
    static String _roleName;
    static String _orderId;
    static boolean isAds = false;

    /**
     * One shared entity is reused; each initToolBar call overwrites its fields with the current
     * static values.
     */
    public static EfunPlatformEntity entityPlatform = new EfunPlatformEntity();
    /**
     * Values are copied when the posted task runs, not when this is called; from OnUserInfo it is
     * already on the UI thread and posts a second task.
     */
    private static void initToolBar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                SDKInterface.entityPlatform.setUserId(SDKInterface.userId);
                SDKInterface.entityPlatform.setServerCode(SDKInterface.serverCode);
                SDKInterface.entityPlatform.setRoleId(SDKInterface.roleId);
                SDKInterface.entityPlatform.setRoleName(SDKInterface.roleName);
                SDKInterface.entityPlatform.setRoleLevel(SDKInterface.roleLevel);
                SDKInterface.entityPlatform.setRemark(SDKInterface.reMark);
                SDKInterface.entityPlatform.setCreditId(SDKInterface.createId);
                SDKInterface.controlToolBar(1);
            }
        });
    }

    private static void controlToolBar(int platformStatus) {

    }

    private static void hideToolBar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }
    protected static void destroyToolBar() {
    }
    public static void onLeaveMainUI() {
    }

    public static void onStartMainUI(){
    }

    public static void init(Activity act) {
    }

    /**
     * Back navigation ends the whole process through exit.
     */
    public static void onBack() {
        exit();
    }

    public static int playerCenterType() {
        return 1;
    }
    static boolean isToInit = false;
    /**
     * The flag is stored before the settings screen opens, because the logout callback reads it
     * later to decide whether to clear the account.
     */
    public static void showPlayerCenter(final boolean init){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                isToInit = init;
                SDKInterface.systemSetting();
            }
        });
    }

    public static String getPlatform() {
        return "$efun";
    }

    /**
     * Only opens the login screen; the credentials reach Unity through the listener calling login.
     */
    public static void onLogin() {
        openLogin();
    }

    /**
     * Forwards the credentials to the Unity object "SdkHandler" as setUserName, onLoginSuccess and
     * setExtInfo, in that order. If any value is null or empty, the login screen is opened instead,
     * and its result sends them.
     */
    public static void login() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Catches both the empty strings set at startup and the nulls left by a logout
                // with isToInit.
                if ((userName == null)||(loginSign == null)||(extInfo == null)||("".equals(userName))||("".equals(loginSign))||("".equals(extInfo)))
                {
                    openLogin();
                    return;
                }
                SDKInterface.SendMessage("setUserName", userName);
                SDKInterface.SendMessage("onLoginSuccess", loginSign);
                SDKInterface.SendMessage("setExtInfo", extInfo);
            }
        });
    }

    /**
     * These ints are separate from the string roleId and serverCode that payments and the toolbar
     * use.
     */
    public static void BindRoleId(int roleId, int serverId) {
        _roleId = roleId;
        _serverId = serverId;
    }

    /**
     * roleId and level are not used; every call sends the same fixed event.
     */
    public static void OnGuideCompleted(final int roleId, final int level) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                EfunTrackingEventEntity trackingEntity = new EfunTrackingEventEntity();
                trackingEntity.setEvent("newRole_finishguide");
                EfunSDK.getInstance().efunTrackingEvent(UnityPlayer.currentActivity, trackingEntity);
            }
        });
    }

    public static void onLevelup(final int roleId, final int level) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                EfunTrackingEventEntity trackingEntity = new EfunTrackingEventEntity();

                // Only levels 3, 4 and 5 set an event name. For other levels nothing is sent.
                if (level == 3)
                {
                    trackingEntity.setEvent("15m");
                }
                else if (level == 4)
                {
                    trackingEntity.setEvent("30m");
                }
                else if (level == 5)
                {
                    trackingEntity.setEvent("45m");
                }
                else
                {
                    return;
                }
                EfunSDK.getInstance().efunTrackingEvent(UnityPlayer.currentActivity, trackingEntity);
            }
        });
    }

    /**
     * Shares to VK with a fixed link and caption and an empty picture URL; nothing is reported
     * back to Unity.
     */
    public static void VKShare() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                EfunShareEntity shareEntity = new EfunShareEntity();
                shareEntity.setShareLinkUrl("https://www.facebook.com/");
                shareEntity.setShareCaption("全民枪战");// 分享图片显示的文字
                shareEntity.setShareDescrition("全民枪战");// 分享描述
                shareEntity.setSharePictureUrl("");
                shareEntity.setShareType(EfunShareType.EFUN_SHARE_VK);// 设置分享类型
                EfunSDK.getInstance().efunShare(UnityPlayer.currentActivity, shareEntity);// 调用分享功能
            }
        });
    }

    /**
     * The settings screen is given logoutCallBack, so a logout there runs the reset and relogin
     * below.
     */
    public static void systemSetting()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                EfunSettingEntity entitySetting = new EfunSettingEntity();
                entitySetting.setEfunCallBack(logoutCallBack);
                EfunSDK.getInstance().efunSystemSetting(UnityPlayer.currentActivity, entitySetting);
            }
        });

    }
    static EfunUICallBack.EfunUiLogoutCallBack logoutCallBack = new EfunUICallBack.EfunUiLogoutCallBack() {

        // Runs after logout from the settings screen. With isToInit set, the stored account is
        // cleared and Unity is told to go back to its initializer.
        public void callback() {
            SDKInterface.controlToolBar(6);
            if (isToInit == true)
            {
                userName = null;
                loginSign = null;
                extInfo = null;
                userId = null;
                SendMessage("GoInitializer","");
            }
            // In both cases the login screen reopens after a one-second wait on a separate thread,
            // so the callback returns at once.
            new Thread(new Runnable() {
                public void run() {

                    try {
                        Thread.sleep(1000);
                        SDKInterface.openLogin();
                    } catch (InterruptedException e) {
                        // An interrupt during the wait skips openLogin, leaving the user without a
                        // login screen.
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    };

}
