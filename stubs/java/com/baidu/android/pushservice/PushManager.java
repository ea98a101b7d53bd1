// Stand-in for the push service SDK's PushManager (com.baidu.android.pushservice.PushManager),
// written for this project: only what the app calls. There is no push service here: it starts
// nothing and sends nothing; it only keeps the tags the app sets.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    private static final Set<String> sTags = new LinkedHashSet<>();

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    /**
     * No onSetTags result follows, unlike the SDK's receiver.
     */
    public static synchronized void setTags(Context context, List<String> tags) {
        sTags.addAll(tags);
    }

    public static synchronized void delTags(Context context, List<String> tags) {
        sTags.removeAll(tags);
    }
}
