// Stand-in for the push service SDK's FrontiaApplication (com.baidu.frontia.FrontiaApplication),
// written for this project: only what the app calls. There is nothing to set up here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

    public static void initFrontiaApplication(Context context) {
    }
}
