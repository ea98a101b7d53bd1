/*
 * Signs the user in. On success the login reply's uid and the logged-in flag go into
 * UserInfoControl, then getUserDescription runs. That second request caches the profile in
 * UserInfoControl and the shared UserInfoIntentModel, registers the uid as a push tag, and only
 * then closes the screen. The register and forget-password buttons both open RegisterActivity_,
 * told apart by the "openType" extra. Views and clicks are bound by AndroidAnnotations, and
 * @EActivity sets the layout instead of onCreate.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.LoginModel;
import com.dratevio.jietiwuyou.datamodels.UserInfoModel;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById(R.id.login_username)
    public EditText mUserName;

    @ViewById(R.id.login_password)
    public EditText mPassword;

    /**
     * One handler serves the three buttons, chosen by view id.
     */
    @Click({R.id.bt_register, R.id.bt_forget_password, R.id.bt_login})
    public void click(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_register:
                intent = new Intent(this, RegisterActivity_.class);
                intent.putExtra("openType", "register");
                startActivity(intent);
                break;
            case R.id.bt_forget_password:
                intent = new Intent(this, RegisterActivity_.class);
                intent.putExtra("openType", "forget");
                startActivity(intent);
                break;
            case R.id.bt_login:
                WPProgressHUD.showDialog(this, "请稍后", true).show();
                // A plain retrofit.Callback is used here, so failure handling is the toast below,
                // and the dialog is dismissed in both callbacks.
                WPRetrofitManager.builder().getUserModel().login(mUserName.getText().toString(), mPassword.getText().toString(), new retrofit.Callback<LoginModel>() {
                    @Override
                    public void success(LoginModel loginModel, Response response) {
                        WPProgressHUD.disMissDialog();
                        if (loginModel.isSuccess()) {
                            showToast("登录成功");
                            // The uid is stored first because getUserDescription reads it back
                            // from UserInfoControl.
                            UserInfoControl.getInstance(LoginActivity.this).setUserId(loginModel.body.uid)
                                    .setLogin(true);
                            getUserDescription();
                        } else {
                            showToast(loginModel.head.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        WPProgressHUD.disMissDialog();
                        showToast("网络异常");
                    }
                });
                break;

            default:
                break;
        }
    }

    private void getUserDescription() {
        // If this request fails or returns no success, the user stays logged in but this screen
        // stays open with no cached profile, and says why.
        WPRetrofitManager.builder().getUserModel().getUserInfo(UserInfoControl.getInstance(LoginActivity.this).getUserId(), new retrofit.Callback<UserInfoModel>() {
            @Override
            public void success(UserInfoModel userInfoModel, Response response) {
                if (userInfoModel.isSuccess()) {
                    UserInfoModel.Body user = userInfoModel.body;
                    // The setters return the control, so they chain; nickname and uid are each set
                    // twice with the same values.
                    UserInfoControl.getInstance(LoginActivity.this).setNickName(user.nickname)
                                    .setCoin(user.coin)
                                    .setNickName(user.nickname)
                                    .setUserId(user.uid)
                                    .setPic(user.head)
                                    .setLv(user.lv.num)
                                    .setUserId(user.uid);
                    // This shared body supplies the balance that BuyBiActivity shows and checks.
                    UserInfoIntentModel.getInstace().body = userInfoModel.body;
                    List<String> list = new ArrayList<>();
                    list.add(user.uid);
                    // A one-item list holding the uid registers this device under the user's id
                    // with the push service.
                    PushManager.setTags(LoginActivity.this.getApplicationContext(),list);

                    // The screen closes only after the profile is cached, so the next screen sees
                    // the filled UserInfoIntentModel.
                    finish();
                }else {
                    showToast(userInfoModel.head.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("网络异常");
            }
        });
    }

    @AfterViews
    public void viewDidLoad() {
        setTitleName("登录");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // "1" is the default that marks no saved value. Any other stored "userId" is put into the
        // name field when the screen comes back.
        if (!PreferenceUtils.getPrefString(getApplicationContext(),"userId", "1").equals("1")) {
            mUserName.setText(PreferenceUtils.getPrefString(getApplicationContext(),"userId", "1"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
