/*
 * Stand-in for the game's libmono.so (Unity's Mono runtime, built with the accelerator's native
 * engine); the game supplies the real one. It exports mono_set_data_path and the natives of
 * com.dalvolin.vpn.VPNJni that the Java code calls, and does no networking: it keeps what it is
 * told and, from init on, after each change hands all that it holds, one key=value a line, to
 * VPNJni.saveToFile as the file "engine_state".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define KEY_COUNT 64
#define STATE_SIZE 65536

static char *data_path;
static int initialised;
static int running;
static int primary_port, secondary_port, udp_mode, mtu;
static char *device_info, *nodes, *client_info;
static int mode = -1;
static char *support_uids;
static char *nodelist;
static int cache_detect_format = -1;
static int int_set[KEY_COUNT], int_values[KEY_COUNT];
static char *str_values[KEY_COUNT];

void mono_set_data_path(const char *path)
{
    free(data_path);
    data_path = strdup(path);
}

static char *copy_bytes(JNIEnv *env, jbyteArray array)
{
    jsize length = (*env)->GetArrayLength(env, array);
    char *text = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) text);
    text[length] = '\0';
    return text;
}

static void replace(JNIEnv *env, char **slot, jbyteArray array)
{
    free(*slot);
    *slot = copy_bytes(env, array);
}

/* Hands the whole state to VPNJni.saveToFile once init has succeeded. */
static void report(JNIEnv *env, jclass vpnJni)
{
    if (!initialised) {
        return;
    }
    static char state[STATE_SIZE];
    int n = snprintf(state, sizeof state,
            "data_path=%s\nprimary_port=%d\nsecondary_port=%d\ndevice_info=%s\nnodes=%s\nudp_mode=%d\nmtu=%d\n"
            "client_info=%s\nrunning=%d\nmode=%d\nsupport_uids=%s\nnodelist=%s\ncache_detect_format=%d\n",
            data_path ? data_path : "", primary_port, secondary_port, device_info, nodes, udp_mode, mtu,
            client_info, running, mode, support_uids ? support_uids : "", nodelist ? nodelist : "",
            cache_detect_format);
    for (int i = 0; i < KEY_COUNT && n < (int) sizeof state; i++) {
        if (int_set[i]) {
            n += snprintf(state + n, sizeof state - n, "int.%d=%d\n", i, int_values[i]);
        }
    }
    for (int i = 0; i < KEY_COUNT && n < (int) sizeof state; i++) {
        if (str_values[i]) {
            n += snprintf(state + n, sizeof state - n, "str.%d=%s\n", i, str_values[i]);
        }
    }
    jmethodID save = (*env)->GetStaticMethodID(env, vpnJni, "saveToFile", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring name = (*env)->NewStringUTF(env, "engine_state");
    jstring content = (*env)->NewStringUTF(env, state);
    (*env)->CallStaticVoidMethod(env, vpnJni, save, name, content);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, content);
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_init(JNIEnv *env, jclass cls, jint primaryPort,
        jint secondaryPort, jbyteArray deviceInfo, jbyteArray nodeList, jint udpMode, jint mtuValue,
        jbyteArray clientInfo)
{
    if ((*env)->GetArrayLength(env, nodeList) == 0) {
        return JNI_FALSE;
    }
    primary_port = primaryPort;
    secondary_port = secondaryPort;
    udp_mode = udpMode;
    mtu = mtuValue;
    replace(env, &device_info, deviceInfo);
    replace(env, &nodes, nodeList);
    replace(env, &client_info, clientInfo);
    initialised = 1;
    report(env, cls);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_startProxy(JNIEnv *env, jclass cls, jint batchSize)
{
    if (!initialised) {
        return JNI_FALSE;
    }
    running = 1;
    report(env, cls);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dalvolin_vpn_VPNJni_stopProxy(JNIEnv *env, jclass cls)
{
    running = 0;
    report(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_setMode(JNIEnv *env, jclass cls, jint value)
{
    mode = value;
    report(env, cls);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_setSupportUid(JNIEnv *env, jclass cls, jbyteArray uids)
{
    replace(env, &support_uids, uids);
    report(env, cls);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dalvolin_vpn_VPNJni_setIntValue(JNIEnv *env, jclass cls, jint k, jint value)
{
    if (k >= 0 && k < KEY_COUNT) {
        int_set[k] = 1;
        int_values[k] = value;
        report(env, cls);
    }
}

JNIEXPORT void JNICALL Java_com_dalvolin_vpn_VPNJni_setStrValue(JNIEnv *env, jclass cls, jint k, jbyteArray value)
{
    if (k >= 0 && k < KEY_COUNT) {
        replace(env, &str_values[k], value);
        report(env, cls);
    }
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_setNodelist(JNIEnv *env, jclass cls, jbyteArray value)
{
    replace(env, &nodelist, value);
    report(env, cls);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dalvolin_vpn_VPNJni_loadCacheDetectResult(JNIEnv *env, jclass cls, jint format)
{
    cache_detect_format = format;
    report(env, cls);
}

/* True while the proxy runs and the uid is in the supported-uid list ("uid:package:1:0,..."). */
JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_isNodeAlreadyDetected(JNIEnv *env, jclass cls, jint uid)
{
    if (!running || support_uids == NULL) {
        return JNI_FALSE;
    }
    for (const char *entry = support_uids; *entry != '\0';) {
        char *end;
        long value = strtol(entry, &end, 10);
        if (end != entry && *end == ':' && value == uid) {
            return JNI_TRUE;
        }
        entry = strchr(entry, ',');
        if (entry == NULL) {
            break;
        }
        entry++;
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalvolin_vpn_VPNJni_getSDKUdpIsProxy(JNIEnv *env, jclass cls)
{
    return running && udp_mode != 0;
}

/* It proxies nothing, so it holds no UDP cache to clear. */
JNIEXPORT void JNICALL Java_com_dalvolin_vpn_VPNJni_clearUDPCache(JNIEnv *env, jclass cls)
{
}

/* One pass of the proxy: it has nothing to forward, so it waits a little, and the looper doesn't spin. */
JNIEXPORT jint JNICALL Java_com_dalvolin_vpn_VPNJni_proxyLoop(JNIEnv *env, jclass cls)
{
    usleep(5000);
    return 0;
}
