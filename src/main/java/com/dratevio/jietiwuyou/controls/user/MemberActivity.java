/*
 * Lets the user buy a membership for a number of months or years, paid from the account balance
 * shown on screen. The segmented group picks the unit, the count field drives a live price at 20
 * per month, and the button checks that price against the balance before calling the member
 * endpoint. The balance starts from the shared UserInfoIntentModel body and is refreshed from the
 * server on create and again each time the screen restarts. A successful purchase posts an
 * UpdateUserInfo event and closes the screen. A short balance, whether found on the device or
 * reported by the server, offers a jump to PayAmountActivity_.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.datamodels.UserInfoModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import retrofit.client.Response;

public class MemberActivity extends BaseActivity implements View.OnClickListener{
    private SegmentedGroup segAmount;
    private EditText etCount;
    private TextView tvMoen,tvYue,tvAmount;
    private int cc = 20;
    /**
     * Period unit, either "月" (month) or "年" (year); it selects the price formula and the "m" or
     * "y" code sent to the server.
     */
    private String type = "月";
    /**
     * Last computed price, read by the balance check in onClick; it changes only when the count
     * field holds a positive number. It starts at 60, the price of three months.
     */
    private int allCount = 60;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        setTitleName("会员中心", "返回", false);
        segAmount = (SegmentedGroup) findViewById(R.id.seg_huiyuan);
        etCount = (EditText) findViewById(R.id.et_count);
        tvMoen = (TextView) findViewById(R.id.tv_moeynds);
        tvYue = (TextView) findViewById(R.id.tv_yue);
        tvAmount = (TextView) findViewById(R.id.tv_wuyoubi_amount);

        // Shows the balance cached in the shared profile body until getUserDescription replaces it
        // with the server's value.
        tvAmount.setText(""+UserInfoIntentModel.getInstace().body.available);


        findViewById(R.id.bt_now_click).setOnClickListener(this);

        segAmount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Type is set before the count text so the text watcher, fired by setText, prices
                // the new default with the new unit: a month with 3 gives 60, and a year with 1
                // gives 240.
                switch (checkedId) {
                    case R.id.bt_yue:
                        type = "月";
                        tvYue.setText("月");
                        etCount.setText("3");
                        break;
                    case R.id.bt_nian:
                        type = "年";
                        tvYue.setText("年");
                        etCount.setText("1");
                        break;

                }
            }
        });
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price is recomputed from the field text on every edit; an empty field shows
                // zero and leaves allCount at its previous value.
                if ("".equals(etCount.getText().toString())){
                    tvMoen.setText("0.00元");
                }else {
                    if (Integer.parseInt(etCount.getText().toString()) > 0) {
                        int all = 0;

                        if (type.equals("月")) {
                            all = Integer.parseInt(etCount.getText().toString()) * 20;
                        } else {
                            // A year is billed as twelve months, so 2 years gives 2 × 12 × 20 =
                            // 480, shown as "480.00元".
                            all = Integer.parseInt(etCount.getText().toString()) * 12 * 20;
                        }
                        allCount = all;
                        tvMoen.setText(all + ".00元");
                    } else {
                        tvMoen.setText("0.00元");
                    }
                }
            }
        });

        getUserDescription();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches the balance when the user comes back to this screen, for instance after
        // topping up in PayAmountActivity_.
        getUserDescription();
    }

    /**
     * Refreshes the shared profile body and the balance label on success only.
     */
    private void getUserDescription(){
        // The uid comes from preferences, with "1" as the fallback when none is stored.
        WPRetrofitManager.builder().getUserModel()
                .getUserInfo(PreferenceUtils.getPrefString(getApplicationContext(), "uid", "1")
                        , new MyCallBack<UserInfoModel>() {
                    @Override
                    public void success(UserInfoModel userInfoModel, Response response) {
                        if("1".equals(userInfoModel.head.code)){
                            UserInfoIntentModel.getInstace().body = userInfoModel.body;
                            tvAmount.setText(""+userInfoModel.body.available);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_now_click:
                if ("".equals(etCount.getText().toString())){
                    showToast("请输入开通时长");
                }else {
                    if (Integer.parseInt(etCount.getText().toString()) > 0){
                        // The balance is parsed back from the label text, so it reflects the last
                        // successful refresh. For example, a balance of 50 against an allCount of
                        // 60 opens the top-up dialog instead of calling the server.
                        float userMount = Float.valueOf(tvAmount.getText().toString());
                        if (userMount < allCount){
                            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                            dialogBuilder.withTitle("提示").withTitleColor("#FFFFFF")
                                    .withMessage("余额不足，是否立即充值").withMessageColor("#FFFFFFFF").withDuration(400)
                                    .withButton1Text("取消").withButton2Text("去充值")
                                    .isCancelableOnTouchOutside(true).setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                    startActivity(new Intent(MemberActivity.this, PayAmountActivity_.class));
                                }
                            }).show();
                        }else {
                            // The server receives the raw count plus "m" or "y", not the computed
                            // price.
                            int all =  Integer.parseInt(etCount.getText().toString());
                            WPRetrofitManager.builder().getUserModel()
                                    .member(PreferenceUtils.getPrefString(getApplicationContext(), "uid", "1"), ""+all
                                            , type.equals("月")?"m":"y", new MyCallBack<BaseModel>() {
                                        @Override
                                        public void success(BaseModel baseModel, Response response) {
                                            if (baseModel.isSuccess()){
                                                showToast("充值会员成功");
                                                // Listeners on the default EventBus are told to
                                                // reload the user's profile before this screen
                                                // finishes.
                                                EventBus.getDefault().post(new EventBusPostHelpers.UpdateUserInfo());
                                                MemberActivity.this.finish();
                                            }else if ("2".equals(baseModel.head.code)){
                                                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(MemberActivity.this);
                                                dialogBuilder.withTitle("提示").withTitleColor("#FFFFFF")
                                                        .withMessage("余额不足，是否立即充值").withMessageColor("#FFFFFFFF").withDuration(400)
                                                        .withButton1Text("取消").withButton2Text("去充值")
                                                        .isCancelableOnTouchOutside(true).setButton1Click(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialogBuilder.dismiss();
                                                    }
                                                }).setButton2Click(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialogBuilder.dismiss();
                                                        MemberActivity.this.startActivity(new Intent(MemberActivity.this, PayAmountActivity_.class));
                                                    }
                                                }).show();
                                            }
                                        }
                                    });
                        }
                    }else {
                        showToast("请输入开通时长");
                    }
                }
                break;
        }
    }
}
