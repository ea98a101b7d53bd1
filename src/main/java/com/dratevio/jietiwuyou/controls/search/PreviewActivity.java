/*
 * Lists the test categories and, on a tap, starts ClassStartActivity with that category's id, or
 * the login screen if no user is logged in.
 */
package com.dratevio.jietiwuyou.controls.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.ClassificationDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import retrofit.client.Response;

public class PreviewActivity extends BaseActivity {

    private ListView listPreview;
    /**
     * The body of the first successful load, kept for the click handler.
     */
    private List<ClassificationDataModel.Body> datas;
    private QuickAdapter mQuickAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        listPreview = (ListView) findViewById(R.id.list_preview);
        listPreview.setEmptyView(findViewById(R.id.empty_h));
        setTitleName("试题分类", "返回", false);
        getDatas();

    }

    private void getDatas() {
        WPRetrofitManager.builder().getAskModel().classification(new MyCallBack<ClassificationDataModel>() {
            @Override
            public void success(ClassificationDataModel classificationDataModel, Response response) {
                if (classificationDataModel.isSuccess()) {
                    // Only the first successful load is stored; later loads leave datas as it was.
                    if (datas == null) {
                        datas = classificationDataModel.body;
                    }
                    showDatas(classificationDataModel.body);
                } else {
                    showToast("获取失败");
                }

            }
        });
    }

    private void showDatas(List<ClassificationDataModel.Body> data) {


        mQuickAdapter = new QuickAdapter<ClassificationDataModel.Body>(this, R.layout.item_classification, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, ClassificationDataModel.Body body) {
                helper.setText(R.id.item_class_title, body.title);
                helper.setText(R.id.item_class_content, body.description);
                // addtime is parsed to a long before DateUtil formats it.
                helper.setText(R.id.item_class_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));

            }


        };
        listPreview.setAdapter(mQuickAdapter);
        listPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A logged-in user starts the test for this row; otherwise the login screen opens,
                // sliding in from the bottom.
                if (UserInfoControl.getInstance(getApplicationContext()).isLogin()) {
                    Intent intent = new Intent(PreviewActivity.this, ClassStartActivity.class);
                    // The tap position indexes datas directly, so row 0 is datas index 0.
                    intent.putExtra("id", datas.get(position).id);
                    startActivity(intent);
                } else {
                    startNewActivity(PreviewActivity.this, LoginActivity_.class);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.keep);
                }
            }
        });


    }

}
