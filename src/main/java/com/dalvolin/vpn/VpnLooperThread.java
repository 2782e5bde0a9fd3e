/*
 * A single worker thread serialises VPNJni calls. Public methods wrap a call in a task and add it
 * to a lock-free queue. run drains the queue and then either calls native proxyLoop or sleeps for
 * 100 ms. Blocking methods wait on BlockingResultTask.awaitResult until the looper has run the
 * task, while post methods return at once. Tasks queued before startWithConfig run only after it
 * starts the thread, ahead of its startup task, so a blocking call made earlier waits until then.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VPN 线程单例。<br>
 * 对 VPNJni 的调用都放入队列，由本线程依次执行。
 */
public final class VpnLooperThread extends Thread {

    /**
     * FIFO queue that any thread may add to while the looper polls, so posting order is the order
     * of native calls.
     */
    private final ConcurrentLinkedQueue<Runnable> taskQueue = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Guards against starting the thread twice, which Thread.start would reject with
     * IllegalThreadStateException, and keeps run looping.
     */
    private boolean started = false;
    /**
     * True while a mode task is pending or has succeeded, so setProxyMode queues the native mode
     * call only once.
     */
    private final AtomicBoolean modeSet = new AtomicBoolean();
    /**
     * Set by StartWithConfigTask on the looper thread after init succeeds; it makes run choose
     * proxyLoop over sleeping.
     */
    boolean proxyActive = false;

    /**
     * Created eagerly as the one thread instance, so startWithConfig can start it only once per
     * process.
     */
    private static final VpnLooperThread INSTANCE = new VpnLooperThread();

    public static VpnLooperThread getInstance() {
        return INSTANCE;
    }

    private VpnLooperThread() {
        super("vpn looper");
    }

    // 以下方法把对 VPNJni 的调用投递到队列，由本线程执行；有返回值或 AndWait 的方法会等待执行完毕

    public final void postGameForeground(int uid) {
        taskQueue.add(new GameForegroundTask(this, uid));
    }

    public final void setIntValueAndWait(int key, int value) {
        BlockingResultTask task = new SetIntValueAndWaitTask(this, key, value);
        taskQueue.add(task);
        task.awaitResult();
    }

    public final void setStrValueAndWait(int key, String value) {
        BlockingResultTask task = new SetStrValueAndWaitTask(this, key, value);
        taskQueue.add(task);
        task.awaitResult();
    }

    public final void postSupportUids(String value) {
        taskQueue.add(new SetSupportUidTask(this, value));
    }

    public final void postLoadCacheDetect(int format) {
        taskQueue.add(new LoadCacheDetectTask(this, format));
    }

    public final void postSetIntValue(int key, int value) {
        taskQueue.add(new SetIntValueTask(this, key, value));
    }

    public final void postSetStrValue(int key, String value) {
        taskQueue.add(new SetStrValueTask(this, key, value));
    }

    public final void postNodelist(String value) {
        taskQueue.add(new SetNodelistTask(this, value));
    }

    public final boolean startProxy(int batch_size) {
        BlockingResultTask task = new StartProxyTask(this, 0);
        taskQueue.add(task);
        // The cast relies on StartProxyTask always setting a boolean result.
        return (Boolean) task.awaitResult();
    }

    /**
     * 开启 VPN 代理。
     *
     * @param proxyConfig SDK的配置
     * @return 如果成功，返回 true
     */
    public final boolean startWithConfig(ProxyConfig proxyConfig) {
        // Only the first call starts the thread and runs native init; every later call returns
        // false, even after a failed start, because started is never reset here.
        if (!started) {
            started = true;
            // Cleared so run sleeps rather than calling proxyLoop until the startup task succeeds.
            proxyActive = false;
            this.start();
            BlockingResultTask task = new StartWithConfigTask(this, proxyConfig);
            taskQueue.add(task);
            // Example: with a 5-character node list the task sets false without native init, so
            // this returns false and the thread keeps running with proxyActive false, sleeping 100
            // ms per pass.
            return (Boolean) task.awaitResult();
        } else {
            return false;
        }
    }

    public final void stopProxy() {
        // Does not wait; native stopProxy runs after every task queued before it.
        taskQueue.add(new StopProxyTask(this));
    }

    public final boolean setProxyMode() {
        // Only the first caller queues the mode task. Later callers return true without waiting,
        // unless that task failed: then the next caller queues it again.
        if (modeSet.compareAndSet(false, true)) {
            // This class always requests mode 2.
            BlockingResultTask task = new SetProxyModeTask(this, 2);
            taskQueue.add(task);
            if ((Boolean) task.awaitResult()) {
                modeSet.set(true);
                return true;
            }
            modeSet.set(false);
            return false;
        }
        // Example: thread A queues the task and waits; thread B calling meanwhile sees modeSet
        // true and returns true before the native call has finished.
        return true;
    }

    public final void postDataString(String value) {
        taskQueue.add(new SetDataStringTask(this, value));
    }

    public final void postOptionValue(int value) {
        taskQueue.add(new SetOptionValueTask(this, value));
    }

    public final void postNetworkType(int value) {
        taskQueue.add(new SetNetworkTypeTask(this, value));
    }

    /**
     * 查询节点是否已经探测过
     *
     * @param uid 节点信息
     * @return 如果已经探测过，返回true，否则false
     */
    public final boolean isNodeDetected(int uid) {
        // Blocks until the looper answers from native isNodeAlreadyDetected.
        BlockingResultTask task = new NodeDetectedQueryTask(this, uid);
        taskQueue.add(task);
        return (Boolean) task.awaitResult();
    }

    public final boolean isSdkUdpProxy() {
        BlockingResultTask task = new UdpProxyQueryTask(this);
        taskQueue.add(task);
        return (Boolean) task.awaitResult();
    }

    public final void clearUdpCache() {
        taskQueue.add(new ClearUdpCacheTask(this));
    }

    /**
     * 循环处理消息队列，或调用 proxyloop
     */
    @Override
    public final void run() {
        // Runs while started is true; nothing in this class clears it, so the thread loops for the
        // life of the process.
        while (started) {
            // Drains until poll returns null, including tasks added while draining, so queued
            // settings take effect before the next proxy pass.
            for (; ; ) {
                Runnable task = taskQueue.poll();
                if (task == null) {
                    break;
                }
                // A task that throws ends run and stops the looper, since nothing here catches it.
                task.run();
            }
            if (proxyActive) {
                // While the proxy is active the loop does not sleep, and queued tasks run only
                // after proxyLoop returns.
                VPNJni.proxyLoop();
            } else {
                try {
                    // The 100 ms idle sleep bounds how long a queued task waits to run while the
                    // proxy is inactive.
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
