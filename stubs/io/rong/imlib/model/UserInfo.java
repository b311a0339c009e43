// Stand-in for UserInfo of the Rong Cloud IM library (io.rong.imlib.model): the user id, name
// and portrait the app hands to RongIM through its UserInfoProvider.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
