/*
 * Lets the user post a question from a tab. The user picks a grade and subject in a drop-down
 * dialog, attaches a photo, text or both, and chooses a reward type and amount. The submit button
 * appears in the shared action bar only after a QuestionShowTitle event with index 1. Photos come
 * back as QuestionBitmap events, after the action sheet hands off to the host MainActivity's
 * camera or gallery. gid, did, classify, rewardType and photoPath carry these choices between
 * steps. A successful submit resets the inputs and opens the new question's detail page.
 */
package com.dratevio.jietiwuyou.controls.question;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.MainActivity;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.actionsheet.ActionSheet;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.controls.actionbar.ActionBarControlFragment;
import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.datamodels.QuestionModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.helpers.StringTypeUntil;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PLOG;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class QuestionFragment extends Fragment implements View.OnClickListener,ActionSheet.ActionSheetListener{


    /**
     * Static so the inflated view outlives the fragment's own view; it is detached from its old
     * parent before reuse, since a view can have only one parent. onDestroy lets it go, so it does
     * not outlive its activity.
     */
    private static View view;
    /**
     * Set only by BOTTONClick; the submit request sends the typed amount instead.
     */
    private String doudouCount = "";         //悬赏的兜兜豆
    private ImageView imageView;
    private Dialog dialog;
    private String photoPath = "";
    private ImageView ivCamer;
    private TextView tvCamTitle;
    private TextView tv_pop_window;  //显示问的是哪一科
    /**
     * Display text for the chosen grade and subject; it is passed to the detail page after a
     * successful submit.
     */
    private String classify;
    private ActionBarControlFragment mActionBarControlFragment;
    //悬赏方式
    private String rewardType = "3";
    private EditText etContent;
    //年级
    private String gid;
    //悬赏数量
    private EditText etAmountNumber;
    //科目
    private String did = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the previous instance, then inflates a fresh one. If inflation throws, the old
        // view, now without a parent, is returned instead.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.activity_my_question, container, false);
        } catch (InflateException e) {

        }

        // Registered for each view and unregistered in onDestroyView, so action-bar and photo
        // events arrive only while the views exist.
        EventBus.getDefault().register(this);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar sits in the activity's layout, not in this fragment, so it is looked up
        // through the fragment manager.
        mActionBarControlFragment = (ActionBarControlFragment)getFragmentManager().findFragmentById(R.id.base_action_bar_fragment);

        view.findViewById(R.id.tv_pop_window).setOnClickListener(this);
        view.findViewById(R.id.rl_cam_back).setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.iv_infoter);
        ivCamer = (ImageView)  view.findViewById(R.id.iv_camer);
        tvCamTitle = (TextView) view.findViewById(R.id.tv_cam_title);
        rlCamBack = (RelativeLayout) view.findViewById(R.id.rl_cam_back);
        tv_pop_window = (TextView) view.findViewById(R.id.tv_pop_window);

        etContent = (EditText) view.findViewById(R.id.editText3);

        etAmountNumber = (EditText) view.findViewById(R.id.et_amount_number);
        SegmentedGroup segmentedGroup = (SegmentedGroup) view.findViewById(R.id.seg_student);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three segments to reward codes: "1" no reward, "2" the app's coins, "3"
                // cash. "3" stays the default until a segment is tapped.
                switch (checkedId){
                    //不悬赏
                    case R.id.bt_student:
                        PLOG.kLog().e("不悬赏");
                        rewardType = "1";
                        break;
                    //无忧币
                    case R.id.bt_teacher:
                        PLOG.kLog().e("无忧币");
                        rewardType = "2";
                        break;
                    //人民币
                    case R.id.bt_post_moeny:
                        PLOG.kLog().e("人民币");
                        rewardType = "3";
                        break;
                }
            }
        });

    }


    public void onEventMainThread(EventBusPostHelpers.QuestionShowTitle title){
        // Only index 1 installs the submit button; other indexes leave the action bar unchanged.
        if (title.index == 1) {
            //显示提问部分
            mActionBarControlFragment.showQuestion("提交", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提交问题
                    //未选择年级时先弹出分类
                    if (gid == null || "".equals(gid)){
                        // The chooser is anchored to the grade label. Picking a subject fills gid
                        // and did, and the user then taps submit again to send.
                        showChooser(tv_pop_window);
                    }else {
                        TypedFile photo = new TypedFile("image/jpeg", new File(photoPath));
                        PLOG.kLog().e("file" + photo.length());
                        // An empty or missing path gives length 0, so the request sends null
                        // rather than an empty image part.
                        if (photo.length() <= 0) {
                            photo = null;
                        }
                        // Requires at least a photo or some text. The reward amount is sent
                        // exactly as typed, even when empty.
                        if (photo == null && etContent.getText().toString().length() <= 0) {
                            Toast.makeText(getActivity(), "图片或者文字描述最少需要一种", Toast.LENGTH_SHORT).show();
                        } else {
                            WPProgressHUD.showDialog(getActivity(), "请稍后", true);
                            WPRetrofitManager.builder().getQuestionModel().addQuestion(photo, UserInfoControl.getInstance(getActivity().getApplicationContext()).getUserId()
                                    , rewardType, etAmountNumber.getText().toString(), gid, did, etContent.getText().toString(), new MyCallBack<QuestionModel>() {
                                @Override
                                public void success(QuestionModel questionModel, Response response) {
                                    // The progress dialog is closed first, before the activity
                                    // check, so it does not stay up after the fragment has left.
                                    PLOG.kLog().e("返回对象" + questionModel.body);
                                    WPProgressHUD.disMissDialog();
                                    // A fragment that has left its activity opens nothing.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // On code "1" the text fields and photo are reset, then the
                                    // detail page opens with classify, the new id from the body
                                    // and the current user id. Otherwise the server's message is
                                    // shown.
                                    if (questionModel.head.code.equals("1")) {
                                        etAmountNumber.setText("");
                                        etContent.setText("");
                                        clear();
                                        Intent intent = new Intent(getActivity(), HomeDescriptionActivity_.class);
                                        intent.putExtra("key_classify", classify);
                                        intent.putExtra("key_question_id", questionModel.body.id);
                                        intent.putExtra("key_question_user_id", UserInfoControl.getInstance(getActivity()).getUserId());
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keep);
                                    } else {
                                        Toast.makeText(getActivity(), questionModel.head.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
    }

    public void onEventMainThread(EventBusPostHelpers.QuestionBitmap questionBitmap){
        // An empty path resets the photo area. Otherwise the bitmap becomes the background and the
        // camera icon and title are hidden, which onClick reads as "photo attached".
        if (questionBitmap.path.equals("")){
            clear();
        }else {
            BitmapDrawable bd = new BitmapDrawable(questionBitmap.bitmap);
            rlCamBack.setBackgroundDrawable(bd);
            tvCamTitle.setVisibility(View.GONE);
            ivCamer.setVisibility(View.GONE);
            photoPath = questionBitmap.path;
        }
    }

    private void clear(){
        // Also empties photoPath, so the next submit sends no photo.
        rlCamBack.setBackgroundResource(R.drawable.question_camer);
        tvCamTitle.setVisibility(View.VISIBLE);
        ivCamer.setVisibility(View.VISIBLE);
        photoPath = "";
    }
    private RelativeLayout rlCamBack;


    protected void showActionSheet() {
        // The two buttons arrive as indexes 0 (take a photo) and 1 (pick one) in
        // onOtherButtonClick.
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍一张", "选一张")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pop_window :
                // 显示分类
                showChooser(v);
                break;
            case R.id.rl_cam_back:
                // The hidden camera icon is the marker, set by the QuestionBitmap handler, that a
                // photo is attached; tapping then opens it full size.
                if (ivCamer.getVisibility() == View.GONE){
                    Intent intent = new Intent(getActivity(),ImageViewActivity_.class);
                    intent.putExtra("photoPath",photoPath);
                    intent.putExtra("welType","question");
                    startActivity(intent);
                } else{
                    showActionSheet();
                }
                break;
        }
    }


    /**
     * Listener for five fixed amount buttons. It records the chosen count as a string, shows it,
     * and closes the dialog held in the field.
     */
    public class BOTTONClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {



            // An id outside the five keeps the previous amount, which starts empty.
            switch (v.getId()){
                case R.id.tv_five_dou:
                    doudouCount = 5+"";
                    break;
                case R.id.tv_ten_dou:
                    doudouCount = 10+"";
                    break;
                case R.id.tv_twoten_dou:
                    doudouCount = 20+"";
                    break;
                case R.id.tv_thity_dou:
                    doudouCount = 30+"";
                    break;
                case R.id.tv_fivty_dou:
                    doudouCount = 50+"";
                    break;
            }
            if (doudouCount.equals("")){
                Toast.makeText(getActivity(),"为选择奖励多少豆",Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(getActivity(), "" + doudouCount, Toast.LENGTH_SHORT).show();
            disMissWindow();

        }
    }

    private void disMissWindow(){
        // Nulling the field after dismissing makes later calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }




    /**
     * Entry i of gradle pairs with mSubMenu[i]. Both have seven entries, so every root row in the
     * chooser has a sub list.
     */
    String [] gradle = {"小学","初一","初二","初三","高一","高二","高三"};
    String [] xiaoxue = {"语文","数学","英语"};
    String [] chuyi = {"语文","数学","英语","历史","地理","政治","生物"};
    String [] chuer = {"语文","数学","英语","历史","地理","政治","生物","物理"};
    String [] chusan = {"语文","数学","英语","历史","地理","政治","生物","物理","化学"};
    String [] gaoyi = {"语文","数学","英语","历史","地理","政治","生物","物理","化学"};
    String [] gaoer = {"语文","数学","英语","历史","地理","政治","生物","物理","化学"};
    String [] gaosan = {"语文","数学","英语","历史","地理","政治","生物","物理","化学"};
    String[][] mSubMenu = {xiaoxue,chuyi,chuer,chusan,gaoyi,gaoer,gaosan};


    //分类
    private void showChooser(final View view){
        // Inflated with no parent because the dialog applies its own layout params when the
        // content is set below.
        final View mView = getActivity().getLayoutInflater().inflate(R.layout.ask_chooser_layout,null);
        final AskChooseClassView chooser = (AskChooseClassView) mView.findViewById(R.id.chooser);
        chooser.setRootMenu(gradle);
        chooser.setSubItems(mSubMenu);
        chooser.create();

        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int [] p = new int[2];
        view.getLocationInWindow(p);
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.x = 0; // 新位置X坐标
        // Puts the dialog's top just under the anchor. For example, with the anchor at window y
        // 300, height 100, and the visible frame starting at 50, y is 350, measured from the top
        // because of the TOP gravity set next.
        lp.y = p[1] + view.getHeight() - frame.top; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        dialog.setContentView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

        // Set after show() because it fires only on a sub-list tap. For example, root row 2 then
        // sub row 7 gives 初二 and 物理.
        chooser.setOnChoose(new AskChooseClassView.OnChoose() {
            @Override
            public void onChoose(int rootPosition, int subPosition) {
                // The labels are mapped to server codes; the same text becomes the anchor's label
                // and classify for the detail page.
                dialog.dismiss();
                Toast.makeText(getActivity(),"选择了"+gradle[rootPosition] + " 的 "+ mSubMenu[rootPosition][subPosition],Toast.LENGTH_SHORT).show();
                //gid 年级
                gid =StringTypeUntil.resetType(gradle[rootPosition]);
                //did 学科
                did = StringTypeUntil.resetXuekeType(mSubMenu[rootPosition][subPosition]);
                ((TextView) view).setText(gradle[rootPosition] + "  " + mSubMenu[rootPosition][subPosition]);
                classify = gradle[rootPosition] + " " + mSubMenu[rootPosition][subPosition];
            }
        });
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The host must be MainActivity, because the casts below would fail otherwise.
        switch (index){
            case 0:
                ((MainActivity)getActivity()).startCamera();
                break;
            case 1:
                ((MainActivity)getActivity()).startPhoto();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        view = null;
        super.onDestroy();
    }
}
