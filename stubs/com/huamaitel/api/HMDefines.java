// Stand-in for HMDefines of the HuaMai video SDK (com.huamaitel.api): the data holders the app
// passes to and gets from HMJniInterface.
package com.huamaitel.api;

public class HMDefines {

    private HMDefines() {
    }

    /** Video server address and account, filled in by the app before connectServer. */
    public static class LoginServerInfo {
        public String ip;
        public short port;
        public String user;
        public String password;
        public String model;
        public String version;
    }

    /** Returned by getUserInfo for a connected server; the app only checks it for null. */
    public static class UserInfo {
    }
}
