/*
 * Serves both registration and password reset; the openType extra "forget" selects reset.
 * Requesting an SMS code for the phone number disables the code button and starts a 75-second
 * countdown driven by a Handler. The main button calls register or updatePassword according to the
 * label that viewDidLoad gives it. Both calls send phone, password and code after the same local
 * checks, save the phone under "userId" on success, and close the screen.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.datamodels.CardCode;
import com.dratevio.jietiwuyou.datamodels.RegisterModel;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;
import com.dratevio.jietiwuyou.viewutil.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.et_register_phone)
    public ClearEditText etPhone;
    @ViewById(R.id.et_do_reg_password)
    public ClearEditText etPassword;
    @ViewById(R.id.bt_get_card)
    public Button btGetCard;
    @ViewById(R.id.bt_do_register)
    public Button btDoRegister;
    @ViewById(R.id.et_card)
    public ClearEditText etCard;


    @Click({R.id.bt_get_card, R.id.bt_do_register})
    public void click(final View v) {
        switch (v.getId()) {
            case R.id.bt_get_card:
                // The phone is checked only for length; any 11 or more characters pass.
                if (etPhone.getText().toString().length() < 11) {
                    showToast("请输入正确的电话号码");
                } else {
                    WPProgressHUD.showDialog(this,"获取中",true);
                    WPRetrofitManager.builder().getUserModel().getCard(etPhone.getText().toString(), new MyCallBack<CardCode>() {
                        @Override
                        public void success(CardCode cardCode, Response response) {
                            WPProgressHUD.disMissDialog();
                            if (cardCode.head.code.equals("1")) {
                                showToast("获取验证码成功");
                                // The first countdown tick runs one second after the server
                                // confirms that the code was sent.
                                handler.postDelayed(runnable, 1000);
                                // In this branch v is the code button, so it stays unclickable
                                // until the countdown re-enables it.
                                v.setClickable(false);
                            } else {
                                showToast(cardCode.head.msg);
                            }
                        }
                    });
                }
                break;
            case R.id.bt_do_register:
                // The mode is read back from the button label set in viewDidLoad, so changing that
                // label text changes which request is sent.
                if (btDoRegister.getText().equals("修改密码")){
                    updatePassword();
                }else{
                    register();
                }

                break;
        }
    }

    /**
     * Seconds elapsed in the current countdown; it returns to 0 when the countdown ends.
     */
    private int recLen = 0;  //计时器
    /**
     * Length of the countdown in seconds.
     */
    private int endLen = 75;  //计时器结束时间
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen++;
            // Example: the first tick sets recLen to 1 and shows "(74)秒后从新获取"; the 75th tick would
            // show (0).
            btGetCard.setText("(" + (endLen - recLen) + ")秒后从新获取");
            // The next tick is queued before the end check; on the last tick removeCallbacks then
            // cancels it, so the timer still stops.
            handler.postDelayed(this, 1000);
            if (recLen == endLen) {
                recLen = 0;
                btGetCard.setText("获取验证码");
                handler.removeCallbacks(runnable);
                btGetCard.setClickable(true);
            }
        }
    };

    @AfterViews
    public void viewDidLoad() {
        PLOG.kLog().e("这是那个页面"+getIntent().getStringExtra("openType"));
        // Any openType other than "forget" gives the registration mode.
        if (getIntent().getStringExtra("openType").equals("forget")) {
            setTitleName("忘记密码");
            btDoRegister.setText("修改密码");
        }else{
            setTitleName("注册");
            btDoRegister.setText("注  册");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // the countdown ends with the screen
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void updatePassword(){
        // Same rules as register: a non-empty code, a password of at least 6 characters and a
        // phone number of at least 11.
        if (etCard.getText().toString().length()>0&&etPassword.getText().toString().length()>= 6&&etPhone.getText().toString().length()>=11){
            WPRetrofitManager.builder().getUserModel().profilePassword(etPhone.getText().toString(), etPassword.getText().toString(), etCard.getText().toString(), new MyCallBack<BaseModel>() {
                @Override
                public void success(BaseModel baseModel, Response response) {
                    if (baseModel.head.code.equals("1")){
                        showToast("修改密码成功");
                        // A reset saves only the phone number; register also saves the returned
                        // uid.
                        PreferenceUtils.setPrefString(getApplicationContext(), "userId", etPhone.getText().toString());
                        finish();
                    }else{
                        showToast(baseModel.head.msg);
                    }
                }
            });
        }else{
            showToast("请确认注册信息是否完善");
        }

    }

    private void register() {
        if (etCard.getText().toString().length()>0&&etPassword.getText().toString().length()>= 6&&etPhone.getText().toString().length()>=11) {
            WPRetrofitManager.builder().getUserModel().register(etPhone.getText().toString(), etPassword.getText().toString(), etCard.getText().toString(), new MyCallBack<RegisterModel>() {
                @Override
                public void success(RegisterModel registerModel, Response response) {
                    if (registerModel.head.code.equals("1")) {
                        showToast("注册成功");
                        // The server's uid and the typed phone number are saved separately, under
                        // "uid" and "userId".
                        PreferenceUtils.setPrefString(getApplicationContext(), "uid", registerModel.body.uid);
                        PreferenceUtils.setPrefString(getApplicationContext(), "userId", etPhone.getText().toString());
                        finish();
                    } else {
                        showToast(registerModel.head.msg);
                    }

                }
            });
        } else {
            showToast("请确认注册信息是否完善");
        }
    }

}
