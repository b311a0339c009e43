// Stand-in for the HuaMai video SDK's native interface (com.huamaitel.api), the object
// LoveBabyApp.getJni() returns. No native library: each account gets a fixed tree of two cameras.
package com.huamaitel.api;

import java.util.HashMap;
import java.util.Map;

public class HMJniInterface {

    private static class Node {
        final String name;
        final int[] children;

        Node(String name, int[] children) {
            this.name = name;
            this.children = children;
        }
    }

    private final Map<Integer, String> mServers = new HashMap<Integer, String>();
    private final Map<Integer, Integer> mTrees = new HashMap<Integer, Integer>();
    private final Map<Integer, Node> mNodes = new HashMap<Integer, Node>();
    private int mNextServerId = 1;
    private int mNextNodeId = 1;

    /** Returns a server id > 0, or -1 with the reason appended when user or password is empty. */
    public synchronized int connectServer(HMDefines.LoginServerInfo info, StringBuilder failreason) {
        if (info == null || isEmpty(info.user) || isEmpty(info.password)) {
            if (failreason != null) {
                failreason.append("user name or password is empty");
            }
            return -1;
        }
        int serverId = mNextServerId++;
        mServers.put(serverId, info.user);
        int camera1 = addNode("教室摄像头1", new int[0]);
        int camera2 = addNode("教室摄像头2", new int[0]);
        mTrees.put(serverId, addNode(info.user, new int[]{camera1, camera2}));
        return serverId;
    }

    /** 0 when the server id is connected, -1 otherwise. */
    public synchronized int getDeviceList(int serverId) {
        return mServers.containsKey(serverId) ? 0 : -1;
    }

    /** The account's user info, or null when the server id is not connected. */
    public synchronized HMDefines.UserInfo getUserInfo(int serverId) {
        return mServers.containsKey(serverId) ? new HMDefines.UserInfo() : null;
    }

    /** Root node id of the account's device tree, or -1 when the server id is not connected. */
    public synchronized int getTree(int serverId) {
        Integer tree = mTrees.get(serverId);
        return tree == null ? -1 : tree;
    }

    public synchronized void disconnectServer(int serverId) {
        mServers.remove(serverId);
        Integer tree = mTrees.remove(serverId);
        if (tree != null) {
            Node root = mNodes.remove(tree);
            if (root != null) {
                for (int child : root.children) {
                    mNodes.remove(child);
                }
            }
        }
    }

    public synchronized int getChildrenCount(int nodeId) {
        Node node = mNodes.get(nodeId);
        return node == null ? 0 : node.children.length;
    }

    /** Child node id, or -1 when the node or index does not exist. */
    public synchronized int getChildAt(int nodeId, int index) {
        Node node = mNodes.get(nodeId);
        if (node == null || index < 0 || index >= node.children.length) {
            return -1;
        }
        return node.children[index];
    }

    /** Node name (the account name for a tree root, the camera name for a device), or null. */
    public synchronized String getNodeName(int nodeId) {
        Node node = mNodes.get(nodeId);
        return node == null ? null : node.name;
    }

    private int addNode(String name, int[] children) {
        int id = mNextNodeId++;
        mNodes.put(id, new Node(name, children));
        return id;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
