/*
 * Declares three steps for subclasses (build the view, fill data, handle clicks) plus a toast
 * helper. Nothing here calls them.
 */
package com.dratevio.jietiwuyou.base;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 生成界面
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * 填充数据
     */
    protected abstract void initData();

    /**
     * 处理点击
     */
    protected abstract void processClick(View v);

    public void showToast(String msg) {
        // Skipped when detached, since there is no context to show the toast in.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
