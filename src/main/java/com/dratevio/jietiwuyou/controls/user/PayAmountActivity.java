/*
 * Recharges the user's balance through the UnionPay payment plugin. Preset segment buttons fill
 * the amount field, and the pay button sends the user id and that amount to the recharge endpoint.
 * When the response carries a transaction number tn, UPPayAssistEx starts the payment with it. The
 * plugin's outcome comes back through onActivityResult as a pay_result string and is shown as a
 * toast.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.MoneyModel;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import url.WPConfig;

@EActivity(R.layout.activity_pay_amount)
public class PayAmountActivity extends BaseActivity {


    @ViewById(R.id.et_amount)
    EditText etAmount;
    @ViewById(R.id.seg_amount)
    SegmentedGroup segAmount;

    @Click(R.id.bt_go_pay)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.bt_go_pay:
                // The amount goes out exactly as typed, as unparsed text; there is no local check
                // on the amount.
                WPRetrofitManager.builder().getUserModel().recharge(UserInfoControl.getInstance(getApplicationContext()).getUserId(), etAmount.getText().toString(), new Callback<MoneyModel>() {
                    @Override
                    public void success(MoneyModel moneyModel, Response response) {
                        // Both callbacks dismiss the dialog shown after this request is started;
                        // if tn is missing, dismissing it is the only visible effect.
                        WPProgressHUD.disMissDialog();
                        PLOG.kLog().e(response);
                        //判断moneyModel是否有建与值 如果有则启动支付界面
                        if (moneyModel != null && moneyModel.body != null && moneyModel.body.tn != null) {
                            // tn from the server is the order argument, and WPConfig.PAY_FLAVOR
                            // goes into the plugin's last argument; the two null arguments are
                            // passed as they stand.
                            UPPayAssistEx.startPayByJAR(PayAmountActivity.this, PayActivity.class, null, null, moneyModel.body.tn, WPConfig.PAY_FLAVOR);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        PLOG.kLog().e(error);
                        WPProgressHUD.disMissDialog();
                    }
                });
                // The dialog stays up until one of the callbacks above dismisses it.
                WPProgressHUD.showDialog(this, "请稍后", false).show();
                break;
        }
    }

    @AfterViews
    public void viewDidLoad() {
        setTitleName("商城", "返回", false);
        // The segment buttons are tinted with the action bar colour.
        segAmount.setTintColor(getResources().getColor(R.color.action_bar));
        segAmount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each preset overwrites the field; the user can still edit the value afterwards,
                // and the field's text is what gets sent.
                switch (checkedId) {
                    case R.id.bt_get_ten:
                        etAmount.setText("10");
                        break;
                    case R.id.bt_get_tew:
                        etAmount.setText("20");
                        break;
                    case R.id.bt_get_five:
                        etAmount.setText("50");
                        break;
                    case R.id.bt_get_one_hu:
                        etAmount.setText("100");
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*************************************************
         * 支付控件,返回字符串:success、fail、cancel
         * success:支付成功
         * fail:支付失败
         * cancel:取消支付
         ************************************************/
        if (data == null || data.getExtras() == null) {
            return;
        }
        String payResult = data.getExtras().getString("pay_result");
        PLOG.kLog().e("支付结果" + payResult);
        // A pay_result other than these three values shows no toast.
        if ("fail".equals(payResult)) {
            showToast("支付失败");
        } else if ("success".equals(payResult)) {
            showToast("支付成功");
        } else if ("cancel".equals(payResult)) {
            showToast("取消支付");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
