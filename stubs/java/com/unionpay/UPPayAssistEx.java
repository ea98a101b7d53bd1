// Stand-in for the UnionPay payment plug-in's UPPayAssistEx (com.unionpay.UPPayAssistEx),
// written for this project: only what the app calls. It opens the stand-in pay screen
// (com.unionpay.uppay.PayActivity) for the order, which answers the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    /** Request code of the pay screen (the caller does not check it). */
    private static final int REQUEST_PAY = 10;

    /**
     * Opens payActivityClass for the order with transaction number tn; spId and sysProvider are
     * unused, mode is the plug-in's environment flag. The result comes back as the extra
     * "pay_result" ("success", "fail" or "cancel").
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
                                     String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
