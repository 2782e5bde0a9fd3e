/*
 * AsyncTask that fetches the server's version JSON in the background and downloads and parses the
 * full node list only when its "NodeList" value differs from AccelNodeList.currentList.version. On
 * the main thread, onPostExecute installs a non-null result as the current list, saves it to file
 * and posts the node string to the VPN looper. Both completion paths clear
 * AccelNodeList.downloadTask through releaseTask, so a later requestUpdate can start a new task.
 */
package com.dalvolin.gamemaster;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dalvolin.vpn.VpnLooperThread;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task of download node list
 */
final class NodeListDownloadTask extends AsyncTask<Void, Void, NodeList> {

    private AccelNodeList owner;

    NodeListDownloadTask(AccelNodeList owner) {
        this.owner = owner;
    }

    private NodeList download() {
        HttpResponse response;
        String TAG="AccelNodeList";
        Log.i(TAG, "Try to download from remote server ...");

        HttpRequest req = HttpClient.createRequest(null, null, "http://server.example:8084/get/version", null);
        // The version body is parsed only for a non-null response with status 200 and a body;
        // anything else just logs and returns null.
        if (!(((response = HttpClient.execute(req)) == null || response.statusCode != 200 || response.body == null))) {    //确保成功获取Json内容，然后判断是否需要更新节点信息
            String json = new String(response.body);
            try {
                long newVersion = new JSONObject(json).getLong("NodeList"); //Json中关键字NodeList存放最新的版本号
                // Any difference, older or newer, triggers the full download.
                if (AccelNodeList.currentList.version != newVersion) {    //存放最新版本号的文件内容与当前本地版本号不同，下载对应的文件，并更新本地的版本号
                    HttpResponse listResponse = HttpClient.execute(HttpClient.createRequest(null, null, "http://server.example:8084/nodelist", null)); //下载节点信息文件
                    if (!(listResponse == null ||  listResponse.statusCode != 200 ||  listResponse.body == null)) {
                        Map<String, String> newMap = AccelNodeList.parseBytes(listResponse.body, 0, listResponse.body.length);
                        // A rejected list leaves lastCheckTime unchanged, so shouldUpdate allows
                        // another attempt as soon as this task is released.
                        if (newMap == null) {
                            Log.w(TAG, "Download from server failed");
                        } else {
                            Log.i(TAG, String.format("Download from server succeeded, version=%d, count=%d", newVersion, newMap.size()));
                        	AccelNodeList.lastCheckTime = SystemClock.elapsedRealtime();
                            return new NodeList(newVersion, newMap);
                        }
                    } else {
                        Log.w(TAG, "Download nodelist failed, Server response null");
                    }
                } else {
                	AccelNodeList.lastCheckTime = SystemClock.elapsedRealtime();
                    Log.i(TAG, "Version equals, do not need update");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Check version from server failed");
        }
        return null;
    }

    /**
     * 任务完成后释放自身
     */
    private void releaseTask() {
        // Clears the shared field only if it still points at this task, so it never drops a newer
        // one.
        if (AccelNodeList.downloadTask == this)
            AccelNodeList.downloadTask = null;
    }

    @Override
    protected final void onCancelled(NodeList newList) {
        releaseTask();
    }

    @Override
    protected final void onPostExecute(NodeList newList) {
        if (newList != null) {	//如果新版本号有效，更新本地的版本号,并保存至文件
            AccelNodeList.currentList = newList;
            // saveToFile writes currentList, so the assignment just above must come before this
            // call.
            AccelNodeList.saveToFile(owner);
            VpnLooperThread.getInstance().postNodelist(AccelNodeList.getNodeString());
        }
        releaseTask();
    }

    @Override
    protected final NodeList doInBackground(Void... params) {
        return download();
    }
}
