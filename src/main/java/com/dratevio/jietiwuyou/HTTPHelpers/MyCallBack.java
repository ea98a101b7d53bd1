/*
 * Gives Retrofit requests one shared failure path: subclasses supply only success(), while any
 * network error is logged, the progress dialog is dismissed and a short toast is shown on the
 * current activity.
 */
package com.dratevio.jietiwuyou.HTTPHelpers;

import android.widget.Toast;

import com.dratevio.jietiwuyou.app.MyApplication;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PLOG;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * 自定义 CallBack
 */
public abstract class MyCallBack<T> implements Callback<T> {

    @Override public void failure(RetrofitError retrofitError) {
        PLOG.kLog().e("访问接口错误");
        WPProgressHUD.disMissDialog();
        MyApplication applicationContext = (MyApplication)MyApplication.getAppContext();
        Toast.makeText(applicationContext.currentActivity(), "网络异常", Toast.LENGTH_SHORT).show();
    }

}
