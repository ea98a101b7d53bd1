/*
 * Edits the nickname held in the shared UserInfoIntentModel. viewDidLoad fills the field with the
 * current nickname. The button sends the uid and the new text to userInfoEdit. On success it
 * updates the shared model, posts two EventBus events, a plain UpdateUserInfo and an
 * UpdateUserInfos that carries the nickname, and closes the screen.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.activity_update_nickname)
public class UpdateNicknameActivity extends BaseActivity {

    public static String k_NICKNAME = "nickname";
    @ViewById(R.id.et_update_nickname)
    public EditText etUpdateNickname;

    @Click(R.id.bt_do_update)
    public void click(View v) {
        // The uid is read from the shared model, so that model's body must be set before this
        // screen is used. The text is sent without any local check.
        WPRetrofitManager.builder().getUserModel().userInfoEdit(UserInfoIntentModel.getInstace().body.uid,etUpdateNickname.getText().toString(),new MyCallBack<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                if (baseModel.isSuccess()){
                    showToast("修改成功");
                    // The shared model takes the new nickname only once the server has accepted it.
                    UserInfoIntentModel.getInstace().body.nickname = etUpdateNickname.getText().toString();
                    // The shared model is updated before this event is posted, so subscribers that
                    // reread it see the new nickname; UpdateUserInfos carries the value itself.
                    EventBus.getDefault().post(new EventBusPostHelpers.UpdateUserInfo());
                    EventBusPostHelpers.UpdateUserInfos updateUserInfos = new EventBusPostHelpers.UpdateUserInfos();
                    updateUserInfos.nickname = etUpdateNickname.getText().toString();
                    EventBus.getDefault().post(updateUserInfos);
                    finish();
                }else {
                    // On rejection the screen stays open with the text kept, and the server's
                    // message is shown.
                    showToast(baseModel.head.msg);
                }
            }
        });
    }


    @AfterViews
    public void viewDidLoad() {
        setTitleName("修改昵称", "返回", false);
        // The field starts with the nickname currently held in the shared model.
        etUpdateNickname.setText(UserInfoIntentModel.getInstace().body.nickname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
