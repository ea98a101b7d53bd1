/*
 * Sends user feedback. The user types text and taps the action bar's right-hand "提交" button, which
 * sends the text with the user id to the feedback endpoint. On success a toast is shown and the
 * screen closes; otherwise a failure toast is shown and the text stays for another try.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.controls.actionbar.ActionBarControlFragment;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.unti.PLOG;

import retrofit.client.Response;

public class PostAppQuestionActivity extends BaseActivity {

    private ActionBarControlFragment mActionBarControlFragment;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_app_question);



        editText = (EditText) findViewById(R.id.et_end_question);
        // The action bar fragment is looked up only after setContentView, because it is declared
        // in that layout.
        mActionBarControlFragment = (ActionBarControlFragment) getFragmentManager().findFragmentById(R.id.base_action_bar_fragment);
        mActionBarControlFragment.getActionbar().setRightText("提交");
        mActionBarControlFragment.getActionbar().setOnClickRight(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PLOG.kLog().e("提交问题");
                addQue();

            }
        });

        setTitleName("问题反馈", "个人中心", false);
    }

    private void addQue(){
        // The field's text is sent as it stands; there is no length or empty check here.
        WPRetrofitManager.builder().getUserModel().feedback(UserInfoControl.getInstance(getApplicationContext()).getUserId(), editText.getText().toString(), new MyCallBack<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                // The screen closes only on a successful response, so a failed send keeps the
                // typed text.
                if (baseModel.isSuccess()){
                    showToast("反馈成功");
                    finish();
                }else{
                    showToast("反馈失败");
                }
            }
        });
    }
}
