/*
 * Immutable pairing of a list version with its IP-to-code node map, plus the text form used for
 * the data file: a version line followed by one "code,ip" line per node. read parses that form
 * through AccelNodeList.parseNodeMap, so its rules apply, including the minimum of 8 nodes, and a
 * list written by write reads back to the same map.
 */
package com.dalvolin.gamemaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 一个版本的节点列表，包括版本和加速点Map
 */
final class NodeList {

    public final long version;

    /**
     * 存放加速点数据的Map, key=节点IP，value=节点编码
     */
    final Map<String, String> nodes;

    public NodeList(long version, Map<String, String> nodes) {
        this.version = version;
        this.nodes = nodes;
    }

    /**
     * 从reader中读取节点列表，第一行是版本号，后续每一行是一个节点
     *
     * @param reader 读取源
     * @return 节点列表，null表示出错
     */
    public static NodeList read(BufferedReader reader) {
        NodeList nodeList = null;
        try {
            // A missing version line or one that is not a plain long number makes read return null
            // instead of throwing.
            String versionLine = reader.readLine();
            if (versionLine == null) {
                throw new IOException();
            }

            long version = Long.parseLong(versionLine);
            // A rejected node map also yields null, so a null result covers every failure.
            Map<String, String> nodeMap = AccelNodeList.parseNodeMap(reader);
            if (nodeMap != null) {
                nodeList = new NodeList(version, nodeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeList;
    }

    public final int getCount() {
        return nodes.size();
    }

    /*
     * 写入版本号及节点列表
     */
    public final void write(Writer fileWriter) {
        try {
            fileWriter.write(Long.toString(version));
            fileWriter.write('\n');
            // Nodes come out in HashMap order, each as "code,ip", which parseNodeMap reads back
            // with code first.
            for (Map.Entry<String, String> entry : nodes.entrySet()) {
                fileWriter.write(entry.getValue());
                fileWriter.write(',');
                fileWriter.write(entry.getKey());
                fileWriter.write('\n');
            }
        } catch (Exception e) {
            // Write errors are only printed, so the caller cannot tell a partial write from a
            // complete one.
            e.printStackTrace();
        }
    }
}
