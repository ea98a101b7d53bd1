/*
 * Collects the event classes posted on EventBus. EventBus delivers each one by its class, so the
 * field-free types still work as distinct signals. Only QuestionShowTitle carries an int. The
 * other types carry a Bitmap, a path or a nickname.
 */
package com.dratevio.jietiwuyou.helpers;

import android.graphics.Bitmap;

public class EventBusPostHelpers {

    public static class QuestionShowTitle {
        public int index;
    }

    public static class QuestionBitmap {
        public Bitmap bitmap;
        public String path;
    }

    public static class QuestionDescription {
        public Bitmap bitmap;
        public String path;
    }

    public static class LoginOut {
    }

    public static class UpdateUserInfo {
    }

    public static class UpdateUserInfos {
        public String nickname;
    }

    public static class DeleteCommentImage {
        public String path;
    }

    public static class UnLogin {
        public String path;
    }
}
