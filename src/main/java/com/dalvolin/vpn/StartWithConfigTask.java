package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

/**
 * Runs native init on the looper thread. Only if init succeeds does it push the remaining settings
 * and mark the proxy active.
 */
final class StartWithConfigTask extends BlockingResultTask {

    private final ProxyConfig config;

    private VpnLooperThread looper;

    StartWithConfigTask(VpnLooperThread loop, ProxyConfig vpnConfig) {
        super();
        this.looper = loop;
        this.config = vpnConfig;
    }

    @Override
    public final void run() {
        String key = this.config.getKey();
        // A key under 8 characters makes startup return false without calling native init.
        if (key.length() < 8) {
            setResult(false);
        } else {
            String token = this.config.getToken();
            String clientInfoJson = this.config.extra;
            int udpMode = this.config.getUdpMode();
            int mtu = this.config.getMtu();
            // A null extra is sent as an empty array, never as null.
            boolean startSuccess = VPNJni.init(
                    this.config.getPrimaryPort(),
                    this.config.getSecondaryPort(),
                    token.getBytes(),
                    key.getBytes(),
                    udpMode,
                    mtu,
                    clientInfoJson == null ? "".getBytes() : clientInfoJson.getBytes());
            if (startSuccess) {
                VPNJni.setStrValueOrEmpty(6, this.config.getHost());
                VPNJni.setStrValueOrEmpty(7, this.config.getRegion());
                VPNJni.setStrValueOrEmpty(8, this.config.getZone());
                VPNJni.setIntValue(11, this.config.getCacheMode());
                VPNJni.setIntValue(14, this.config.getLevel());
                VPNJni.setIntValue(19, this.config.getTimeout());
                // This is set last, after all settings are applied, so proxyLoop only ever runs
                // with them in place.
                this.looper.proxyActive = true;
            }
            setResult(startSuccess);
        }
    }
}
