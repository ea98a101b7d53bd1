/*
 * Shows the answers for one item. The "id" extra is sent to testDesc, and the content list of a
 * successful reply fills the ListView through a QuickAdapter. Each row shows the question and its
 * choices as read-only radio buttons, with the user's pick (did) checked, plus an icon and the
 * right answer (aid) as text from getTitleString. Type "2" questions appear as true/false with two
 * buttons; other types show up to four choices and hide the empty ones.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyClassDescription;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import retrofit.client.Response;

public class ClassDescriptionActivity extends BaseActivity{
    private ListView listView;
    private QuickAdapter mQuickAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_description);
        setTitleName("错误详情", "返回", false);
        listView = (ListView) findViewById(R.id.list_class);
        listView.setEmptyView(findViewById(R.id.empty_h));
        // The "" + prefix turns a missing extra into the string "null" rather than passing a null
        // argument.
        getData("" + getIntent().getStringExtra("id"));
    }

    private void getData(String id) {
        WPRetrofitManager.builder().getUserModel().testDesc(id, new MyCallBack<MyClassDescription>() {
            @Override
            public void success(MyClassDescription myClassDescription, Response response) {
                // A reply that is not a success sets no adapter, so the empty view set in onCreate
                // stays visible.
                if (myClassDescription.isSuccess()) {
                    showData(myClassDescription.body.content);
                }
            }
        });
    }

    private void showData(List<MyClassDescription.Body.Content> data) {
        // A new adapter is built for each reply, replacing the list rather than appending to it.
        mQuickAdapter = new QuickAdapter<MyClassDescription.Body.Content>(this,R.layout.item_class_option,data) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyClassDescription.Body.Content body) {
                helper.setText(R.id.tv_class_title,body.test.title);
                // For type "2" the two buttons get fixed symbols and the choice fields are not
                // read; the other two buttons are hidden.
                if (body.test.type.equals("2")) {
                    helper.setText(R.id.radiobutton10, "√");
                    helper.setText(R.id.radiobutton20, "×");
                    helper.setVisible(R.id.radiobutton30, false);
                    helper.setVisible(R.id.radiobutton40, false);

                }else {
                    helper.setText(R.id.radiobutton10, body.test.choice1);
                    helper.setText(R.id.radiobutton20, body.test.choice2);
                    helper.setText(R.id.radiobutton30, body.test.choice3);
                        // A choice shows only when its text is non-empty, so a question with three
                        // choices hides the fourth button. Visibility is set both ways because a
                        // recycled row may have hidden it before.
                        if (StringUtils.isEmpty(body.test.choice3)) {
                            helper.setVisible(R.id.radiobutton30, false);
                        }else {
                            helper.setVisible(R.id.radiobutton30, true);
                        }
                    helper.setText(R.id.radiobutton40, body.test.choice4);
                    if (StringUtils.isEmpty(body.test.choice4)) {
                        helper.setVisible(R.id.radiobutton40, false);
                    }else {
                        helper.setVisible(R.id.radiobutton40, true);
                    }
                }
                RadioGroup group = (RadioGroup) helper.getView().findViewById(R.id.radiogroup1);
                RadioButton gb1 = (RadioButton) helper.getView().findViewById(R.id.radiobutton10);
                RadioButton gb2 = (RadioButton) helper.getView().findViewById(R.id.radiobutton20);
                RadioButton gb3 = (RadioButton) helper.getView().findViewById(R.id.radiobutton30);
                RadioButton gb4 = (RadioButton) helper.getView().findViewById(R.id.radiobutton40);
                // Unclickable buttons make the row a display of the recorded answer, not an input.
                gb1.setClickable(false);
                gb2.setClickable(false);
                gb3.setClickable(false);
                gb4.setClickable(false);

                // Listeners are cleared before the checked state is set, so changing the state of
                // a recycled row fires none of them.
                group.setOnCheckedChangeListener(null);

                gb1.setOnCheckedChangeListener(null);
                gb2.setOnCheckedChangeListener(null);
                gb3.setOnCheckedChangeListener(null);
                gb4.setOnCheckedChangeListener(null);
                // An empty did clears any check left in a recycled row, and "1" to "4" check the
                // matching button.
                if (StringUtils.isEmpty(body.did)) {
                    group.clearCheck();
                }else if ("1".equals(body.did)) {
                    gb1.setChecked(true);
                }else if ("2".equals(body.did)) {
                    gb2.setChecked(true);
                }else if ("3".equals(body.did)) {
                    gb3.setChecked(true);
                }else if ("4".equals(body.did)) {
                    gb4.setChecked(true);
                }
                group.setClickable(false);
                // Every row gets the same icon and "wrong" message, whatever did and aid hold.
                helper.setImageDrawable(R.id.iv_anwser_count,ClassDescriptionActivity.this.getResources().getDrawable(R.drawable.anser_no));
                helper.setText(R.id.tv_ask_yes,"正确答案："+getTitleString(body)+"  抱歉！回答错误");
            }
        };
        listView.setAdapter(mQuickAdapter);
    }

    /**
     * Maps aid to the text of the right answer. For a type "2" question, "1" gives "√" and "2"
     * gives "×". Otherwise aid picks a choice: "3" with choice3 "Paris" returns "Paris". Any aid
     * that matches no case returns "".
     */
    private String getTitleString(MyClassDescription.Body.Content body) {
        if (body.test.type.equals("2")) {
            if (body.aid.equals("1")) {
                return "√";
            }
            if (body.aid.equals("2")) {
                return "×";
            }
        }else {
            if (body.aid.equals("1")) {
                return body.test.choice1;
            }
            if (body.aid.equals("2")) {
                return body.test.choice2;
            }
            if (body.aid.equals("3")) {
                return body.test.choice3;
            }
            if (body.aid.equals("4")) {
                return body.test.choice4;
            }
        }
        return "";
    }
}
