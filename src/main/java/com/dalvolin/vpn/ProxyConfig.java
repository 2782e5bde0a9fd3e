package com.dalvolin.vpn;

/**
 * 开启 VPN 所需要的参数
 */
public final class ProxyConfig {

    /**
     * This is the client-info JSON. It may be null, and StartWithConfigTask then sends an empty
     * array.
     */
    public final String clientInfo;
    /**
     * nodeList must be set before startup, and a node list under 8 characters makes startup return
     * false.
     */
    private String nodeList;
    /**
     * deviceInfo must be non-null once startup reaches native init, because getBytes is called on
     * it.
     */
    private String deviceInfo;
    /**
     * dataDirPath, region and channel may be null or empty; each is sent as an empty byte array.
     */
    private String dataDirPath;
    private String region;
    private String channel;
    private int primaryPort;
    private int secondaryPort;
    private int udpMode;
    private int hookType;
    private int mtu;
    private int osSdkVersion;
    /**
     * timeout defaults to 222 if setTimeout is never called. The other ints default to 0 and the
     * strings to null.
     */
    private int timeout = 222;

    public ProxyConfig(String clientInfoJson) {
        clientInfo = clientInfoJson;
    }

    public final int getPrimaryPort() {
        return primaryPort;
    }

    public final void setPrimaryPort(int value) {
        primaryPort = value;
    }

    public final void setNodeList(String value) {
        nodeList = value;
    }

    public final int getSecondaryPort() {
        return secondaryPort;
    }

    public final void setSecondaryPort(int value) {
        secondaryPort = value;
    }

    public final void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    public final String getNodeList() {
        return nodeList;
    }

    public final void setHookType(int value) {
        hookType = value;
    }

    public final void setDataDirPath(String value) {
        dataDirPath = value;
    }

    public final String getDeviceInfo() {
        return deviceInfo;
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

    public final String getDataDirPath() {
        return dataDirPath;
    }

    public final int getHookType() {
        return hookType;
    }

    public final int getUdpMode() {
        return udpMode;
    }

    public final int getMtu() {
        return mtu;
    }

    public final void setChannel(String value) {
        channel = value;
    }

    public final void setOsSdkVersion(int value) {
        osSdkVersion = value;
    }

    public final String getChannel() {
        return channel;
    }

    public final int getOsSdkVersion() {
        return osSdkVersion;
    }

    public final void setTimeout(int value) {
        timeout = value;
    }

    public final int getTimeout() {
        return timeout;
    }
}
