package com.dalvolin.vpn;

/**
 * 开启 VPN 所需要的参数
 */
public final class ProxyConfig {

    /**
     * This is the client-info JSON. It may be null, and StartWithConfigTask then sends an empty
     * array.
     */
    public final String extra;
    /**
     * key must be set before startup, and a key under 8 characters makes startup return false.
     */
    private String key;
    /**
     * token must be non-null once startup reaches native init, because getBytes is called on it.
     */
    private String token;
    /**
     * host, region and zone may be null or empty; each is sent as an empty byte array.
     */
    private String host;
    private String region;
    private String zone;
    private int primaryPort;
    private int secondaryPort;
    private int udpMode;
    private int level;
    private int mtu;
    private int cacheMode;
    /**
     * timeout defaults to 222 if setTimeout is never called. The other ints default to 0 and the
     * strings to null.
     */
    private int timeout = 222;

    public ProxyConfig(String clientInfoJson) {
        extra = clientInfoJson;
    }

    public final int getPrimaryPort() {
        return primaryPort;
    }

    public final void setPrimaryPort(int value) {
        primaryPort = value;
    }

    public final void setKey(String value) {
        key = value;
    }

    public final int getSecondaryPort() {
        return secondaryPort;
    }

    public final void setSecondaryPort(int value) {
        secondaryPort = value;
    }

    public final void setToken(String value) {
        token = value;
    }

    public final String getKey() {
        return key;
    }

    public final void setLevel(int value) {
        level = value;
    }

    public final void setHost(String value) {
        host = value;
    }

    public final String getToken() {
        return token;
    }

    public final void setRegion(String value) {
        region = value;
    }

    public final void setUdpMode(int value) {
        udpMode = value;
    }

    public final void setMtu(int value) {
        mtu = value;
    }

    public final String getRegion() {
        return region;
    }

    public final String getHost() {
        return host;
    }

    public final int getLevel() {
        return level;
    }

    public final int getUdpMode() {
        return udpMode;
    }

    public final int getMtu() {
        return mtu;
    }

    public final void setZone(String value) {
        zone = value;
    }

    public final void setCacheMode(int value) {
        cacheMode = value;
    }

    public final String getZone() {
        return zone;
    }

    public final int getCacheMode() {
        return cacheMode;
    }

    public final void setTimeout(int value) {
        timeout = value;
    }

    public final int getTimeout() {
        return timeout;
    }
}
