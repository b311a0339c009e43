// Stand-in for RongIMClient of the Rong Cloud IM library (io.rong.imlib): only the nested
// ConnectCallback and ErrorCode types the app uses with RongIM.connect.
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN(-1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
