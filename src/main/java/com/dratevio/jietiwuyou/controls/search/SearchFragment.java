/*
 * Shows three entries that open news lists or the question preview screen. onCreateView inflates
 * the layout itself and sends the three clicks through onClick to processClick, which maps each
 * view id to a screen.
 */
package com.dratevio.jietiwuyou.controls.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseFragment;

/**
 * 发现：新闻分类与试题
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        view.findViewById(R.id.rl_news_back).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_center).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_ranking).setOnClickListener(this);
        return view;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.rl_news_back://学习资讯
                // The news list gets its kind as a string: "1" here and "2" for the center entry.
                openNews("1");
                break;
            case R.id.rl_discover_center://教育新闻
                openNews("2");
                break;
            case R.id.rl_discover_ranking://试题
                startActivity(new Intent(getActivity(), PreviewActivity.class));
                break;
        }
    }

    private void openNews(String type) {
        Intent intent = new Intent(getActivity(), NewsListActivity_.class);
        // The kind travels as a String extra under the key type, so the receiver must read it as a
        // string.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }
}
