/*
 * Holds one process-wide RestAdapter aimed at WPConfig.kBASEURL and hands out model objects built
 * on it. builder() creates the singleton and its adapter on the first call, using double-checked
 * locking. Each getter then creates its model lazily from that same adapter and returns the cached
 * instance afterwards. Callers must reach the manager through builder(), because the private
 * constructor leaves mRestAdapter unset.
 */
package com.dratevio.jietiwuyou.HTTPHelpers;

import com.dratevio.jietiwuyou.HTTPHelpers.models.AskModel;
import com.dratevio.jietiwuyou.HTTPHelpers.models.HttpMessageModel;
import com.dratevio.jietiwuyou.HTTPHelpers.models.QuestionModel;
import com.dratevio.jietiwuyou.HTTPHelpers.models.UserModel;
import com.dratevio.jietiwuyou.unti.PLOG;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import url.WPConfig;

/**
 * retrofit管理类
 */
public class WPRetrofitManager {

  /**
   * 静态单例
   */
  private static WPRetrofitManager mWPRetrofitManager;
  /**
   * Every model created below shares this adapter; it is set once inside builder() and never
   * replaced.
   */
  private RestAdapter mRestAdapter;
  private UserModel mUserModel;

  private AskModel mAskModel;
  private QuestionModel mQuestionModel;
  private HttpMessageModel mHttpMessageModel;

  private WPRetrofitManager() {
  }

  /**
   * retrofitManager 构造器，获取 实例
   */
  public static WPRetrofitManager builder() {
    // The unlocked check avoids taking the lock once the instance exists.
    if (mWPRetrofitManager == null) {
      synchronized (WPRetrofitManager.class) {
        // The second check stops a thread that waited on the lock from building a second manager
        // and adapter.
        if (mWPRetrofitManager == null) {
          mWPRetrofitManager = new WPRetrofitManager();
          // 请求中含有密码，不记录请求内容
          mWPRetrofitManager.mRestAdapter = new RestAdapter.Builder().setRequestInterceptor(new RequestInterceptor() {
            @Override public void intercept(RequestFacade request) {
              // Every request sent through this adapter carries this fixed User-Agent header.
              request.addHeader("User-Agent", "Retrofit-Sample-App");
            }
          }).setEndpoint(WPConfig.kBASEURL).setLogLevel(RestAdapter.LogLevel.NONE).setLog(new RestAdapter.Log() {
            @Override
            public void log(String s) {
              PLOG.kLog().i(s);
            }
          }).build();
        }
      }
    }
    return mWPRetrofitManager;
  }

  /**
   * 获取UserHelper
   */
  public UserModel getUserModel() {
    if (mUserModel == null) {
      synchronized (WPRetrofitManager.class) {
        mUserModel = new UserModel(mRestAdapter);
      }
    }
    // Later calls return the same UserModel, so all callers share one instance.
    return mUserModel;
  }

  /**
   * 获取 AskHelper
   */
  public AskModel getAskModel() {
    if (mAskModel == null) {
      synchronized (WPRetrofitManager.class) {
        mAskModel = new AskModel(mRestAdapter);
      }
    }
    return mAskModel;
  }

  /**
   * 获取QuestionHelper
   */
  public QuestionModel getQuestionModel() {
    if (mQuestionModel == null) {
      synchronized (WPRetrofitManager.class) {
        if (mQuestionModel == null) {
          mQuestionModel = new QuestionModel(mRestAdapter);
        }
      }
    }
    return mQuestionModel;
  }

  /**
   * 获取MessageHelper
   */
  public HttpMessageModel getMessageModel() {
    if (mHttpMessageModel == null) {
      synchronized (WPRetrofitManager.class) {
        if (mHttpMessageModel == null) {
          mHttpMessageModel = new HttpMessageModel(mRestAdapter);
        }
      }
    }
    return mHttpMessageModel;
  }

}
