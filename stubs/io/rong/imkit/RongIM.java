// Stand-in for RongIM of the Rong Cloud IM kit (io.rong.imkit), written from the app's calls.
// No cloud service: connect checks the token locally and startPrivateChat opens the app's own screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        /** Handed to the app when a location is asked for; the app calls none of its members. */
        interface LocationCallback {
        }
    }

    private static final RongIM sInstance = new RongIM();
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;
    private static LocationProvider sLocationProvider;

    private boolean mNewComingMessageIcon;
    private boolean mUnreadMessageIcon;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Answers on the main thread: onTokenIncorrect for a null or empty token, otherwise
     * onSuccess. With no server to ask, the token itself is reported as the user id.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.length() == 0) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public void enableNewComingMessageIcon(boolean enable) {
        mNewComingMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        mUnreadMessageIcon = enable;
    }

    /** Opens rong://<package>/conversation/private?targetId=..&title=.. inside the app. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()
                + "/conversation/private?targetId=" + Uri.encode(targetId)
                + "&title=" + Uri.encode(title));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
