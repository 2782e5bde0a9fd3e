/*
 * Blocking startup task. On the looper thread it checks the node list length. It then calls native
 * init with the ports, device info, node list, UDP mode, MTU and client info from a ProxyConfig.
 * Only when init succeeds does it push the remaining settings and mark the looper's proxy as
 * active. The waiting caller gets the init result, or false when the node list is too short.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class StartWithConfigTask extends BlockingResultTask {

    private final ProxyConfig config;

    /**
     * Kept so a successful start can set proxyActive, which switches the run loop from sleeping to
     * calling proxyLoop.
     */
    private VpnLooperThread looper;

    StartWithConfigTask(VpnLooperThread loop, ProxyConfig vpnConfig) {
        super();
        this.looper = loop;
        this.config = vpnConfig;
    }

    @Override
    public final void run() {
        String nodeList = this.config.getNodeList();
        // A node list under 8 characters makes startup return false without calling native init.
        if (nodeList.length() < 8) {
            setResult(false);
        } else {
            String deviceInfo = this.config.getDeviceInfo();
            String clientInfoJson = this.config.clientInfo;
            int udpMode = this.config.getUdpMode();
            int mtu = this.config.getMtu();
            // A null clientInfo is sent as an empty array, never as null.
            boolean startSuccess = VPNJni.init(
                    this.config.getPrimaryPort(),
                    this.config.getSecondaryPort(),
                    deviceInfo.getBytes(),
                    nodeList.getBytes(),
                    udpMode,
                    mtu,
                    clientInfoJson == null ? "".getBytes() : clientInfoJson.getBytes());
            // Settings are pushed only after init succeeds, each under a fixed native key: strings
            // under 6, 7 and 8, and ints under 11, 14 and 19.
            if (startSuccess) {
                VPNJni.setStrValueOrEmpty(6, this.config.getDataDirPath());
                VPNJni.setStrValueOrEmpty(7, this.config.getRegion());
                VPNJni.setStrValueOrEmpty(8, this.config.getChannel());
                VPNJni.setIntValue(11, this.config.getOsSdkVersion());
                VPNJni.setIntValue(14, this.config.getHookType());
                // When setTimeout was never called, ProxyConfig supplies 222 here.
                VPNJni.setIntValue(19, this.config.getTimeout());
                // Written on the looper thread itself, so the check that follows draining the
                // queue sees it at once and the loop calls proxyLoop instead of sleeping.
                this.looper.proxyActive = true;
            }
            setResult(startSuccess);
        }
    }
}
