/*
 * Lets the user add to an existing question. The id read from the launching intent is sent with
 * the new text, an optional photo and an optional sound through addOnceMoreQuestion. The add link
 * reveals the bottom input bar. The photo button either opens the attached photo in the viewer or
 * asks the base camera activity for a new one, which arrives through result(). photoPath links
 * these steps, and any EventBus event makes the screen check whether that file still exists and
 * reset the preview if it does not.
 */
package com.dratevio.jietiwuyou.controls.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.CameraViewActivity;
import com.dratevio.jietiwuyou.datamodels.QuestionModel;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.unti.PLOG;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

@EActivity(R.layout.activity_my_question_desc)
public class MyQuestionDescActivity extends CameraViewActivity {


    @ViewById(R.id.et_question_data)
    public EditText etQuestionData;

    @ViewById(R.id.iv_question_infie)
    public ImageView ivQuestionInfie;

    @ViewById(R.id.rl_question_bottom)
    public RelativeLayout rlQuestionBottom;

    @ViewById(R.id.rl_question_photo_back)
    public RelativeLayout rlQuestionPhotoBack;

    /**
     * Empty until result() stores a picked image; the send and viewer steps read it.
     */
    private String photoPath = "";   //图片地址
    private String soundPath = "";   //语音地址
    private String id;

    @Click({R.id.bt_question_send,R.id.tv_once_post_question,R.id.bt_question_photo})
    public void click(View view){
        switch (view.getId()){
            //发送
            case R.id.bt_question_send:
                // A path with no file behind it has length 0, so the request carries null instead
                // of an empty part. The sound below follows the same rule.
                TypedFile photo = new TypedFile("image/jpeg",new File(photoPath));
                PLOG.kLog().e("file"+ photo.length());
                if (photo.length() <= 0) {
                    photo = null;
                }
                TypedFile sound = new TypedFile("sound/amr",new File(soundPath));
                if (sound.length() <= 0){
                    sound = null;
                }
                WPRetrofitManager.builder().getQuestionModel().addOnceMoreQuestion(UserInfoControl.getInstance(getApplicationContext()).getUserId(), etQuestionData.getText().toString()
                        , photo, id, sound,new MyCallBack<QuestionModel>() {
                    @Override
                    public void success(QuestionModel questionModel, Response response) {
                        // Code "1" counts as success; any other code shows the message the server
                        // returned.
                        if ("1".equals(questionModel.head.code)) {
                            showToast("补充问题成功");
                        } else {
                            showToast(questionModel.head.msg);
                        }
                    }
                });
                break;
            //补充问题
            case R.id.tv_once_post_question:
                // Only reveals the input bar; nothing is sent until the send button is pressed.
                rlQuestionBottom.setVisibility(View.VISIBLE);
                etQuestionData.setFocusable(true);
                break;
            //图片
            case R.id.bt_question_photo:
                // A visible preview icon means a photo is already attached, so it is shown full
                // size instead of picking a new one.
                if (ivQuestionInfie.getVisibility() != View.GONE){
                    Intent intent = new Intent(MyQuestionDescActivity.this,ImageViewActivity_.class);
                    intent.putExtra("photoPath",photoPath);
                    intent.putExtra("welType","questiondesc");
                    startActivity(intent);
                }else{
                    showActionSheet();
                }
                break;
        }
    }

    @AfterViews
    public void viewDidLoad(){
        setTitleName("我的提问","返回",false);
        getData();
    }


    public void getData(){

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before any click can reach the send case that passes it to the
        // request.
        id = getIntent().getStringExtra("id");
        // Registered here and unregistered in onDestroy, so events reach the screen for its whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void result(Bitmap bitmap, String pPath) {
        // An empty path means no picture came back, and the current picture and photoPath are
        // kept.
        if (!"".equals(pPath)){
            etQuestionData.requestFocus();
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            rlQuestionPhotoBack.setBackgroundDrawable(drawable);
            ivQuestionInfie.setVisibility(View.VISIBLE);
            photoPath = pPath;
        }
    }

    /**
     * Runs for any posted event on the main thread. Only whether the file at photoPath still
     * exists decides whether the preview goes back to the placeholder.
     */
    public void onEventMainThread(Object object){
        File file = new File(photoPath);
        if (!file.exists()){
            ivQuestionInfie.setVisibility(View.GONE);
            rlQuestionPhotoBack.setBackgroundResource(R.drawable.click);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
