/*
 * Process-wide entry point that wires the Java managers to the native VPN layer. init must run
 * once on the main thread: it initializes MainHandler, AppDirs and DalvolinEngine before anything
 * that depends on them, loads the native library, and starts the VPN looper with a ProxyConfig
 * that carries the current node string. Only after a successful start does it post supported uids
 * and the network type, request a node-list update if one is due and auto-start acceleration if
 * configured. EngineListener is registered with the three observables only when init succeeds. The
 * remaining methods delegate to AccelManager and need init first.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.dalvolin.vpn.ProxyConfig;
import com.dalvolin.vpn.VPNJni;
import com.dalvolin.vpn.VpnLooperThread;

/**
 * 底层接口的包装
 */
class EngineWrapper {

    private static EngineWrapper instance = null;

    /**
     * 获得单例对象
     */
    static EngineWrapper getInstance(Context context, String libraryName, String appKey, String channel) {
        // The constructor arguments are used only on the first call; later calls return the
        // existing instance whatever arguments they pass.
        if (instance == null) {
            synchronized (EngineWrapper.class) {
                if (instance == null) {
                    instance = new EngineWrapper(context, libraryName, appKey, channel);
                }
            }
        }
        return instance;
    }

    AccelManager accelManager;
    VpnLooperThread vpnManager;

    private DalvolinEngine dalvolinEngine;

    // 应用的uid
    final int appUid;

    private String libraryName;
    private final String appKey;
    private final String channel;

    // 构造函数
    private EngineWrapper(Context context, String libraryName, String appKey, String channel) {
        ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
        // A missing ApplicationInfo leaves appUid at 0.
        this.appUid = (ai == null ? 0 : ai.uid);    //获取App(SDK)的ID
        this.libraryName = libraryName;
        this.appKey = appKey;
        this.channel = channel;
    }

    final int getAppUid() {
        return appUid;
    }

    /**
     * 初始化
     */
    final boolean init(Context context, String clientInfo, int timeout) {
        if (!MainThreadChecker.isMainThread()) {
            throw new RuntimeException("EngineWrapper.init must be called in main thread");
        }
        // accelManager doubles as the "already initialized" flag; it is set before the VPN start,
        // so a call after a failed init also returns false here.
        if (accelManager != null) {
            Log.e("EngineWrapper", "EngineWrapper.init already invoked");
            return false;
        }

        MainHandler.init(context);
        // Must precede every step that reads the data directory: GameConfig loading, the
        // AccelNodeList constructor and getDeviceInfo.
        AppDirs.init(context);
        DalvolinEngine.init(context);
        accelManager = AccelManager.getInstance();
        dalvolinEngine = DalvolinEngine.getInstance();
        vpnManager = VpnLooperThread.getInstance();
        /*
         * 创建用户行为管理器
         */
        UserActionManager.createInstance(this.appKey, AppDirs.getDeviceInfo(context), Utils.getVersionName(context), this.channel, "http://server.example:8081/sdkAction", new UserActionCodec());

        // The native library is loaded and its callback registered before startWithConfig hands
        // the configuration to the native side.
        VPNJni.loadLibrary(this.libraryName);   // 加载native库
        VPNJni.setCallback(new VpnJniCallback(this.accelManager));

        // The constructor loads currentList from file or from the default table, so getNodeString
        // below has a list to read.
        AccelNodeList nodeList = new AccelNodeList();

        /*
         * 下面这一段函数用于构建ProxyConfig的一个实例 以及运行vpnManager进行加速启动
         */
        ProxyConfig proxyConfig = new ProxyConfig(clientInfo);
        proxyConfig.setPrimaryPort(18800);  //以下的都是根据对应的需求 使用设置函数设置类内部的成员
        proxyConfig.setSecondaryPort(18900);
        // Returns the buildCache string if one was set earlier, otherwise the code:ip list built
        // from currentList.
        proxyConfig.setNodeList(AccelNodeList.getNodeString());  //加速点列表
        proxyConfig.setRegion(String.valueOf(dalvolinEngine.getNetworkType()));
        proxyConfig.setDeviceInfo(AppDirs.getDeviceInfo(context));
        proxyConfig.setUdpMode(1);
        proxyConfig.setDataDirPath(AppDirs.getDataDirPath());  // SDK Data文件夹的路径
        proxyConfig.setRegion("1.3.5");
        proxyConfig.setChannel(channel);
        proxyConfig.setOsSdkVersion(Build.VERSION.SDK_INT);    // 系统SDK版本
        proxyConfig.setHookType(GameMaster.getHookType());
        proxyConfig.setTimeout(timeout);    // 超时时间
        boolean success = vpnManager.startWithConfig(proxyConfig);
        if (!success) {
            success = false;
        } else {
            // A node-list refresh is only considered after a successful start; requestUpdate
            // additionally needs the engine to be ready.
            if (AccelNodeList.shouldUpdate()) {
                nodeList.requestUpdate();
            }
            ApplicationInfo ai = context.getApplicationInfo();
            StringBuilder sb = new StringBuilder(128);
            sb.append(ai.uid);
            // With uid 10123 and package com.foo this builds "10123:com.foo:1:0,", trailing comma
            // included.
            sb.append(':').append(ai.packageName).append(':').append('1').append(':').append('0').append(',');

            /*
             * 以上的代码构建了一个字符串，格式为 uid:包名:1:0,
             */

            vpnManager.postSupportUids(sb.toString());  //将以上字符串传给底层
            vpnManager.postNetworkType(dalvolinEngine.getNetworkType());   //将获得网络类型值再传给底层
            success = true;
            // A nonzero stored auto-start flag starts acceleration immediately; if that fails,
            // init returns false even though the VPN looper is already running.
            if (GameConfig.getInstance().getAutoStart() != 0 && !startAcceleration()) { // 设置了自动加速则开始加速
                success = false;
            }
        }

        // Observers are registered only on success, so a failed init leaves no EngineListener
        // attached.
        if (success) {
            ForegroundDispatcher.prepare();
            EngineListener listener = new EngineListener(this);
            ForegroundDispatcher.INSTANCE.addObserver(listener);
            dalvolinEngine.addObserver(listener);
            accelManager.addObserver(listener);
        } else {
            Log.e("EngineWrapper", "VpnManager start failed");
        }
        return success;
    }

    /**
     * 开始加速
     */
    final boolean startAcceleration() {
        return accelManager.setAccelerating(true);
    }

    /**
     * 暂停加速
     */
    final boolean stopAcceleration() {
        return accelManager.setAccelerating(false);
    }

    final long getPing() {
        return accelManager.getPing();
    }

    /**
     * Reported as a long: 1 while accelerating, 0 otherwise.
     */
    final long getStatus() {
        return accelManager.isAccelerating() ? 1 : 0;
    }

    public final String getLossRateText() {
        return accelManager.getLossRateText();
    }

    public final long getRepairSuccessCount() {
        return accelManager.getSuccessCount();
    }
}
