/*
 * Loads the questions of one test for the class id it was started with, shows each as a
 * radio-button row, and keeps each pick on the question object itself. isSHow recounts the picks
 * into anwserCount, errors and yess after every change, so it must run before showAnser, which
 * sends the wrong picks and then reveals the score and a verdict on every row. The visibility of
 * headerView acts as the phase flag: GONE while answering, VISIBLE once a submission has
 * succeeded. The post button either submits or, in the result phase, loads a fresh test through
 * getDatas.
 */
package com.dratevio.jietiwuyou.controls.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.study.ClassOptionsModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.ClassEnd;
import com.dratevio.jietiwuyou.hud.WPProgressHUD;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassStartActivity extends BaseActivity {

    /**
     * The merged question list on screen; each item's isSelete holds the user's pick, so this list
     * is also the answer sheet.
     */
    private List<ClassOptionsModel.Body.List.PD> datas;
    private ListView listView;
    private String id;
    /**
     * Questions whose pick differs from their answer, rebuilt by isSHow from datas; showAnser
     * sends only these.
     */
    private List<ClassOptionsModel.Body.List.PD> errors;
    /**
     * Questions whose pick equals their answer, rebuilt by isSHow; their count gives the score.
     */
    private List<ClassOptionsModel.Body.List.PD> yess;
    private Button btnPost;
    /**
     * GONE means the test is being answered; VISIBLE means results from a successful submission
     * are on screen.
     */
    private RelativeLayout headerView;
    private TextView tvNumberCount;
    private int errorCount = 0;
    /**
     * Number of questions that have a pick, set by isSHow and reset to 0 on each load; rows show
     * verdicts only once it equals datas.size().
     */
    private int anwserCount = 0;
    private QuickAdapter mQuickAdapter;
    // 是否 已经提交过试卷
    private boolean isPOST = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_start);
        errors = new ArrayList<>();
        yess = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list_class);
        headerView = (RelativeLayout) findViewById(R.id.rl_head);
        tvNumberCount = (TextView) findViewById(R.id.tv_number_count);
        listView.setEmptyView(findViewById(R.id.empty_h));
        btnPost = (Button) findViewById(R.id.bt_post_class);
        setTitleName("开始考试", "返回", false);
        // The class id put here by PreviewActivity, sent with both the question request and the
        // submission.
        id = getIntent().getStringExtra("id");
        findViewById(R.id.bt_post_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a load has succeeded.
                if (datas != null) {
                    // For example, 7 picks out of 10 questions gives a dialog and no submission.
                    if (anwserCount < datas.size()) {
                        showSimpleDialog("您还有未解答的题");

                    } else {
                        // Still answering, so submit; otherwise results are showing and the press
                        // starts a new test.
                        if (headerView.getVisibility() == View.GONE) {
                            showAnser();
                        } else {
                            getDatas();
                        }

                    }
                }
            }
        });
        getDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void getDatas() {
        // Questions are requested by user id and class id; this callback overrides only success,
        // so a failed request leaves the screen as it is.
        WPRetrofitManager.builder().getMessageModel().options(UserInfoControl.getInstance(getApplicationContext()).getUserId(), id, new MyCallBack<ClassOptionsModel>() {
            @Override
            public void success(ClassOptionsModel classOptionsModel, Response response) {
                if (classOptionsModel.isSuccess()) {
                    // A new load always returns to the answering phase.
                    headerView.setVisibility(View.GONE);
                    // The "pd" questions are put at the front of "xz"; with no "xz" they are the
                    // whole test.
                    if (classOptionsModel.body.list.pd != null && classOptionsModel.body.list.pd.size() > 0) {
                        if (classOptionsModel.body.list.xz != null) {
                            classOptionsModel.body.list.xz.addAll(0, classOptionsModel.body.list.pd);
                        } else {
                            classOptionsModel.body.list.xz = classOptionsModel.body.list.pd;
                        }
                    }
                    // datas may be null or empty here; the post button is only shown for a
                    // non-empty list. A fresh test starts with nothing answered.
                    datas = classOptionsModel.body.list.xz;
                    anwserCount = 0;
                    showDatas(datas, false);
                    if (datas != null && datas.size() > 0) {
                        // The label starts at, for example, "0/12" above the submit text.
                        btnPost.setText("0" + "/" + datas.size() + "\n" + "提交");
                        btnPost.setVisibility(View.VISIBLE);
                    }

                } else {
                    showToast("" + classOptionsModel.head.msg);
                    btnPost.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A new adapter is built on every call, so all rows are bound again; this is how a successful
     * submission brings up the verdicts.
     */
    private void showDatas(final List<ClassOptionsModel.Body.List.PD> data, final boolean isYes) {
        mQuickAdapter = new QuickAdapter<ClassOptionsModel.Body.List.PD>(this, R.layout.item_class_option, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ClassOptionsModel.Body.List.PD body) {
                helper.setText(R.id.tv_class_title, body.title);
                // Type "2" is true/false: only two buttons, labelled √ and ×, whose picks "1" and
                // "2" match the answer codes.
                if (body.type.equals("2")) {
                    helper.setText(R.id.radiobutton10, "√");
                    helper.setText(R.id.radiobutton20, "×");
                    helper.setVisible(R.id.radiobutton30, false);
                    helper.setVisible(R.id.radiobutton40, false);

                } else {
                    helper.setText(R.id.radiobutton10, body.choice1);
                    helper.setText(R.id.radiobutton20, body.choice2);
                    helper.setText(R.id.radiobutton30, body.choice3);
                    // Empty third or fourth choices are hidden, so questions with two or three
                    // choices show no blank buttons.
                    if (StringUtils.isEmpty(body.choice3)) {
                        helper.setVisible(R.id.radiobutton30, false);
                    } else {
                        helper.setVisible(R.id.radiobutton30, true);
                    }
                    helper.setText(R.id.radiobutton40, body.choice4);
                    if (StringUtils.isEmpty(body.choice4)) {
                        helper.setVisible(R.id.radiobutton40, false);
                    } else {
                        helper.setVisible(R.id.radiobutton40, true);
                    }

                }
                RadioGroup group = (RadioGroup) helper.getView().findViewById(R.id.radiogroup1);
                final RadioButton gb1 = (RadioButton) helper.getView().findViewById(R.id.radiobutton10);
                final RadioButton gb2 = (RadioButton) helper.getView().findViewById(R.id.radiobutton20);
                final RadioButton gb3 = (RadioButton) helper.getView().findViewById(R.id.radiobutton30);
                final RadioButton gb4 = (RadioButton) helper.getView().findViewById(R.id.radiobutton40);
                // Rows are recycled, and the old listeners still point at the previous question;
                // removing them before restoring the check keeps that restore from writing a pick
                // into the wrong question.
                group.setOnCheckedChangeListener(null);
                gb1.setOnCheckedChangeListener(null);
                gb2.setOnCheckedChangeListener(null);
                gb3.setOnCheckedChangeListener(null);
                gb4.setOnCheckedChangeListener(null);

                // The saved pick is restored; with none, the recycled row's old check is cleared.
                if (StringUtils.isEmpty(body.isSelete)) {
                    group.clearCheck();
                } else if ("1".equals(body.isSelete)) {
                    gb1.setChecked(true);

                } else if ("2".equals(body.isSelete)) {
                    gb2.setChecked(true);
                } else if ("3".equals(body.isSelete)) {
                    gb3.setChecked(true);
                } else if ("4".equals(body.isSelete)) {
                    gb4.setChecked(true);
                }
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each button maps to the pick codes "1" to "4", the same codes the answer
                        // field uses.
                        switch (checkedId) {
                            case R.id.radiobutton10:
                                body.isSelete = "1";
                                break;

                            case R.id.radiobutton20:
                                body.isSelete = "2";
                                break;
                            case R.id.radiobutton30:
                                body.isSelete = "3";
                                break;
                            case R.id.radiobutton40:
                                body.isSelete = "4";
                                break;
                        }

                        PLOG.kLog().e("选中之后" + body.isSelete);
                        // isSHow recounts and returns false, so a pick only updates the counts and
                        // label, and submission waits for the button.
                        if (isSHow()) {
                            showAnser();
                        }
                    }
                });
                // Verdicts stay hidden until every question has a pick; after that, including
                // after submission, each answered row shows one.
                if (anwserCount < datas.size()) {
                    helper.setVisible(R.id.tv_ask_yes, false);
                    helper.setVisible(R.id.iv_anwser_count, false);
                } else {
                    if (!StringUtils.isEmpty(body.isSelete)) {
                        helper.setVisible(R.id.tv_ask_yes, true);
                        helper.setVisible(R.id.iv_anwser_count, true);
                        // Picks and answers are compared as strings, e.g. pick "2" against answer
                        // "2" marks the row correct.
                        if (body.isSelete.equals(body.answer)) {
                            helper.setImageDrawable(R.id.iv_anwser_count, ClassStartActivity.this.getResources().getDrawable(R.drawable.anser_yes));
                            helper.setText(R.id.tv_ask_yes, "正确答案：" + getTitleString(body) + "  恭喜！回答正确");

                        } else {
                            helper.setImageDrawable(R.id.iv_anwser_count, ClassStartActivity.this.getResources().getDrawable(R.drawable.anser_no));
                            helper.setText(R.id.tv_ask_yes, "正确答案：" + getTitleString(body) + "  抱歉！回答错误");
                        }
                    } else {

                        helper.setVisible(R.id.tv_ask_yes, false);
                        helper.setVisible(R.id.iv_anwser_count, false);
                    }
                }


            }


        };
        listView.setAdapter(mQuickAdapter);
        isPOST = false;

    }


    /**
     * Turns a question's answer code into the text shown as the correct answer: √ or × for type
     * "2", otherwise the matching choice.
     */
    private String getTitleString(ClassOptionsModel.Body.List.PD body) {
        if (body.type.equals("2")) {
            if (body.answer.equals("1")) {
                return "√";

            } else if (body.answer.equals("2")) {
                return "×";
            }
        } else {
            if (body.answer.equals("1")) {
                return body.choice1;

            } else if (body.answer.equals("2")) {
                return body.choice2;
            } else if (body.answer.equals("3")) {
                return body.choice3;
            } else if (body.answer.equals("4")) {
                return body.choice4;
            }
        }

        // Reached when the answer matches none of the codes.
        return "";

    }

    /**
     * Recounts every pick in datas, refreshes errors, yess, anwserCount and the button label.
     */
    private boolean isSHow() {
        int i = 0;
        // Both lists are emptied first so they are rebuilt, not appended to.
        errors.removeAll(errors);
        yess.removeAll(yess);
        for (ClassOptionsModel.Body.List.PD p : datas) {
            if (!StringUtils.isEmpty(p.isSelete)) {
                i++;
                if (!p.isSelete.equals(p.answer)) {

                    errors.add(p);
                } else {
                    yess.add(p);
                }
            }
        }
        // For example, 10 questions with 7 picks, 2 of them wrong, gives anwserCount 7, 2 errors,
        // 5 yess and the label "7/10".
        anwserCount = i;
        btnPost.setText(i + "/" + datas.size() + "\n" + "提交");
        return false;
    }

    private void showAnser() {
        // Only wrong answers are sent, each as aid (correct), did (picked) and tid (question id).
        // With no wrong answers an empty list is sent, and the full score shows.
        List<Map> maps = new ArrayList<>();
        for (int i = 0; i < errors.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("aid", errors.get(i).answer);
            map.put("did", errors.get(i).isSelete);
            map.put("tid", errors.get(i).id);
            maps.add(map);
        }
        // A modal progress dialog, dismissed in both success and failure.
        WPProgressHUD.showDialog(ClassStartActivity.this, "提交中", true).show();
        // The wrong-answer maps go out with the user id and the class id.
        WPRetrofitManager.builder().getUserModel().ceshi(maps, UserInfoControl.getInstance(getApplicationContext()).getUserId(), id, new MyCallBack<ClassEnd>() {
            @Override
            public void success(ClassEnd classEnd, Response response) {
                WPProgressHUD.disMissDialog();
                if (classEnd.isSuccess()) {
                    headerView.setVisibility(View.VISIBLE);
                    // Each correct answer is worth 4 points, so 18 correct shows 72.
                    tvNumberCount.setText((yess.size() * 4) + "");
                    isPOST = true;
                    // With the header visible and every question answered, the rebound rows now
                    // show their verdicts.
                    showDatas(datas, true);
                } else {
                    ClassStartActivity.this.showToast(classEnd.head.msg);
                }
            }


            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                WPProgressHUD.disMissDialog();
            }

        });


    }


}
