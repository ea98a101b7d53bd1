/*
 * Singleton that shows short Toasts and silently skips a null Context.
 */
package com.dratevio.jietiwuyou.unti;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class DialogUtil {

    /**
     * Created eagerly and holds no state; the private constructor prevents other instances.
     */
    private static final DialogUtil INSTANCE = new DialogUtil();

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
