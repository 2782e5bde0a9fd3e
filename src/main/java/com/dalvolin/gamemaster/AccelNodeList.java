/*
 * Holds the process-wide accelerator node list in static fields and moves it between a data file,
 * a built-in default table, a remote download and the string handed to the native layer.
 * Constructing an instance loads the file and falls back to the default table when that yields
 * null. requestUpdate starts a NodeListDownloadTask, whose result replaces currentList, is written
 * back through saveToFile and is re-posted via getNodeString. downloadTask keeps a second download
 * from starting while one is in flight, and lastCheckTime spaces checks CHECK_INTERVAL apart.
 * parseNodeMap is shared with NodeList.read, so the file body and the downloaded body use the same
 * "code,ip" line format.
 */
package com.dalvolin.gamemaster;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 加速点列表
 */
final class AccelNodeList {

    /**
     * 检查远程服务器的时间间隔 - 3小时
     */
    private static final long CHECK_INTERVAL = 3 * 3600 * 1000;

    /**
     * Set by the constructor and by NodeListDownloadTask.onPostExecute; getNodeString and
     * saveToFile dereference it, so an AccelNodeList must have been constructed before either is
     * called.
     */
    static NodeList currentList;
    /**
     * Starts six hours in the past so that, with elapsedRealtime never negative, the first
     * shouldUpdate call already clears the three-hour interval; the download task moves it forward
     * only when the server version was read and either matched or yielded a parsed list.
     */
    static long lastCheckTime = -6 * 3600 * 1000;
    /**
     * Non-null while a download is running; the task clears it itself in releaseTask, and until
     * then both shouldUpdate and requestUpdate refuse to start another.
     */
    static NodeListDownloadTask downloadTask;

    /**
     * When non-null, getNodeString returns this instead of building from currentList; buildCache
     * leaves it null for a null or empty iterable.
     */
    private static String cachedNodeString;

    /**
     * 构造函数
     */
    public AccelNodeList() {
        // loadFromFile resets currentList to null first, so any missing file, bad marker, bad
        // version or rejected node map ends up in the default-list branch below.
        loadFromFile();
        if (currentList == null) {
            Log.w("AccelNodeList", "Load from file failed, maybe first load");
            currentList = createDefaultList();
        } else {
            Log.d("AccelNodeList", String.format("Load from file succeeded, version=%d, count=%d",
                    currentList.version, currentList.getCount()));
        }
    }

    /*
     * 文件格式：第一行为"|*|"，第二行为版本号，其后每一行为一个节点(编码,IP)
     */
    // 保存当前列表到文件
    static void saveToFile(AccelNodeList accelNodeList) {
        Log.i("AccelNodeList", "Try to save to file ...");
        FileWriter fileWriter = null;
        try {
            // The file gets the "|*|" marker line followed by NodeList.write output (version line,
            // then "code,ip" lines), which is exactly what loadFromFile skips to and hands to
            // NodeList.read.
            File file = AppDirs.getDataFile("accel_nodes");
            // FileWriter truncates an existing file, so the previous contents are replaced rather
            // than appended to.
            fileWriter = new FileWriter(file);
            fileWriter.write("|*|");
            fileWriter.write('\n');
            currentList.write(fileWriter);
            Log.i("AccelNodeList", "Write to file succeeded");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fileWriter is still null if the file lookup or the FileWriter constructor threw;
            // closeQuietly is relied on to handle that case.
            Utils.closeQuietly(fileWriter);
        }
    }

    // 缓存新的节点字符串
    public static void buildCache(Iterable<String> nodes) {
        // Cleared before anything else, so a null or empty input leaves getNodeString building
        // from currentList again.
        cachedNodeString = null;
        if (nodes != null) {
            StringBuilder sb = new StringBuilder(256);
            int i = 0;
            for (String node : nodes) {
                i++;
                // A running index, not a node code, precedes each entry: nodes ["a", "b"] give
                // "1:a,2:b," with the trailing comma kept.
                sb.append(i).append(':').append(node).append(',');
            }
            if (i > 0) {
                cachedNodeString = sb.toString();
            }
        }
    }

    public static boolean shouldUpdate() {
        // Both conditions are needed: no task in flight, and at least CHECK_INTERVAL since the
        // last successful version check.
        return (downloadTask == null) && (SystemClock.elapsedRealtime() - lastCheckTime >= CHECK_INTERVAL);
    }

    /*
     * 解析文本格式 加速点列表
     * 参数:数据
     * 返回:加速点列表,出错时返回null
     */
    static Map<String, String> parseBytes(byte[] data, int offset, int length) {
        BufferedReader bufferedReader=null;
        Map<String, String> nodeMap=null;
        try {
            // The bytes are decoded with the platform default charset; any exception here, or a
            // body parseNodeMap rejects, makes the method return null.
            bufferedReader = new BufferedReader(new StringReader(new String(data, offset, length)));
            nodeMap = parseNodeMap(bufferedReader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            Utils.closeQuietly(bufferedReader);
        }
        return nodeMap;
    }

    /*
     * 获得所有的加速点,用于传给底层接口
     * 返回:加速点
     */
    public static String getNodeString() {
        if (cachedNodeString != null) {
            return cachedNodeString;
        }
        StringBuilder sb = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : currentList.nodes.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            sb.append(value);
            sb.append(':');
            sb.append(key);
            sb.append(',');
        }
        return sb.toString();
    }

    static Map<String, String> parseNodeMap(BufferedReader bufferedReader) {
        Map<String, String> map = null;
        try {
            Map<String, String> parsed = new HashMap<String, String>(128);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String[] fields = line.split(",");
                if (fields.length < 2 || !Utils.isDigits(fields[0].trim()) || !Utils.isIpv4(fields[1].trim())) {
                    Log.e("AccelNodeList", "Invalid node data, line: " + line);
                    // map is still null at this point, so one bad line discards everything parsed
                    // so far.
                    return map;
                }
                parsed.put(fields[1].trim(), fields[0].trim());
            }
            // Fewer than 8 distinct IPs is treated as a failed parse, so the caller keeps its
            // current or default list.
            if (parsed.size() >= 8) {
                map = parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // 从文件中读取加速点列表
    private static void loadFromFile() {
        Log.i("AccelNodeList", "Try to load from file ...");
        currentList = null;
        BufferedReader br = null;
        try {
            File file = AppDirs.getDataFile("accel_nodes");
            if (!file.exists() || !file.isFile()) {
                return;
            }
            br = new BufferedReader(new FileReader(file));
            // 跳过"|*|"及其之前的内容
            while (true) {
                // If no marker line exists, this loop consumes the whole file and NodeList.read
                // then sees no version line and returns null.
                String line = br.readLine();
                if (line == null || line.equals("|*|")) {
                    break;
                }
            }
            currentList = NodeList.read(br);
            StringBuilder info = new StringBuilder();
            info.append("Load from file: ");
            info.append(currentList == null ? "null list" : String.format("node count=%d", currentList.getCount()));
            Log.i("AccelNodeList", info.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(br);
        }
    }

    // 生成默认列表
    private static NodeList createDefaultList() {
        // Only pairs present in both arrays are used, so extra entries in the longer array are
        // ignored.
        int n = Math.min(defaultNodeIps.length, defaultNodeCodes.length);
        Map<String, String> map = new HashMap<String, String>(n);
        for (int i = 0; i < n; i++) {
            map.put(String.format("%d.%d.%d.%d", defaultNodeIps[i] >>> 24, (defaultNodeIps[i] >> 16) & 255, (defaultNodeIps[i] >> 8) & 255, defaultNodeIps[i] & 255), defaultNodeCodes[i]);
        }
        return new NodeList(DEFAULT_LIST_VERSION, map);
    }

    /**
     * Version of the built-in list; the download task fetches a new list whenever the server
     * reports any version different from currentList.version, including this one.
     */
    private static final long DEFAULT_LIST_VERSION = 1450266401;

    /**
     * Returns true only when a task was actually started; it does not look at lastCheckTime, so
     * callers check shouldUpdate first.
     */
    public final boolean requestUpdate() {
        if ((downloadTask == null) && DalvolinEngine.getInstance().isReady()) {
            downloadTask = new NodeListDownloadTask(this);
            // Runs on the shared cached pool from AppDirs instead of AsyncTask's default serial
            // executor; onPostExecute still runs on the main thread.
            downloadTask.executeOnExecutor(AppDirs.getExecutor());
            return true;
        }
        return false;
    }

    // 默认加速点IP，以整数表示
    private static final int[] defaultNodeIps = {988851530,
            236113757,
            2101603606,
            1744404587,
            988851531,
            2101603605,
            1899617193,
            -1268690785,
            -1209518093,
            -587632144,
            2047692344,
            -587632143,
            -575232970,
            -558587379,
            -610965746,
            1973327413,
            2095620312,
            1964740572,
            2095620311,
            976947290,
            1971824618,
            1944861484,
            2090898981,
            2090898983,
            989311117,
            993154593,
            2090969109,
            2002891460,
            2047691206,
            2002891470,
            1032564501,
            -564633907,
            1884301666,
            1007471325,
            -884634716,
            -549141230,
            -549141231,
            2090969110,
            -565617652,
            2088039097,
            1971823662,
            -1265005490,
            1880118440,
            2001841250,
            1883369818,
            -1220772024,
            2095620296,
            -559156550,
            1875791466,
            714933047,
            -586460020,
            1944866251,
            -766914330,
            -573217613,
            1034100429,
            -878916390,
            974548109,
            1729178252,
            -1215790899,
            -592072086,
            -1220759378,
            -565603737,
            244855155,
            -573520265,
            1884954978,
            2047689901,
            736516849,
            1960009592,
            -586864791,
            1962507925,
            1018086183,
            -1728016872,
            974398232,
            1944545095,
            974398233,
            -971546230,
            1699159367,
            1894281944,
            -565614780,
            974398229,
            -1209629165,
            -1220981290,
            1007851051,
            -586849230,
            -1932536930,
            -1268692138,
            1909398200,
            708733613,
            -1268692139,
            2103367090,
            -1220740088,
            1880760087,
    };

    // 默认加速点IP对应的编码
    private static final String[] defaultNodeCodes = {
            "10", "37", "32", "4", "18", "31", "30", "41", "26", "33", "50", "19", "47", "54", "34", "59", "17", "45",
            "15", "9",
            "11", "29", "29", "49", "39", "47", "31", "19", "25", "33", "24",

            "8", "41", "42", "46", "18",

            "10", "32", "38", "43",

            "16", "39", "12", "14", "38", "27", "35", "48", "5", "23", "43",

            "49", "2", "1", "8",

            "16", "45", "3", "42", "5", "50", "11", "26", "48", "27", "37",

            "52", "30", "40", "1", "23", "47", "15",

            "12", "17", "56", "12", "9", "28", "35", "54", "25",

            "34", "26", "28", "18", "54", "6", "10", "52", "40", "23",
    };
}
