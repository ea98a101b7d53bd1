/*
 * Lets the user exchange part of their balance. The screen shows the balance from the shared
 * UserInfoIntentModel body. On click it checks that the entered amount is present, is a number and
 * is not above that balance, then sends the exchange request with the user id from
 * UserInfoControl. A successful reply posts an UpdateUserInfo event on the default EventBus and
 * closes the screen, while a refused reply shows the server message.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyBiActivity extends BaseActivity implements View.OnClickListener{
    private EditText editText;
    private TextView tvAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_bi);
        setTitleName("兑换无忧币", "返回", false);
        editText = (EditText) findViewById(R.id.et_amount);
        tvAmount = (TextView) findViewById(R.id.tv_wuyoubi_amount);
        // The balance label is also the value onClick checks against, so the UserInfoIntentModel
        // body must be filled before this screen opens; LoginActivity fills it after reading the
        // profile.
        tvAmount.setText(""+ UserInfoIntentModel.getInstace().body.available);
        findViewById(R.id.bt_go_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (StringUtils.isEmpty(editText.getText().toString())) {
            showToast("请输入退换金额");
        }else {
            // The balance is parsed back from the label text; an input that is no number, such as
            // a lone ".", is refused.
            float userMount = Float.valueOf(tvAmount.getText().toString());
            float postAmount;
            try {
                postAmount = Float.valueOf(editText.getText().toString());
            } catch (NumberFormatException e) {
                showToast("请输入正确的金额");
                return;
            }
            // Equal amounts pass: with a balance of 5.0 and an input of 5, the request is sent.
            if (userMount < postAmount) {
                showToast("余额不足,请先充值");
            }else {
                WPProgressHUD.showDialog(this,"处理中",true);
                // The raw input string is sent rather than the parsed float, so "5.50" goes out
                // exactly as typed.
                WPRetrofitManager.builder().getUserModel().exchange(UserInfoControl.getInstance(getApplicationContext()).getUserId(), editText.getText().toString(), new MyCallBack<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        WPProgressHUD.disMissDialog();
                        if (baseModel.isSuccess()) {
                            showToast("退换成功");
                            // The event lets subscribers reload the user info, since this screen
                            // does not change the cached balance itself.
                            EventBus.getDefault().post(new EventBusPostHelpers.UpdateUserInfo());
                            finish();
                        }else {
                            showToast(""+baseModel.head.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                        // The dialog is dismissed here as well as in success, so a failed request
                        // does not leave it on screen.
                        WPProgressHUD.disMissDialog();
                    }
                });
            }
        }

    }
}
