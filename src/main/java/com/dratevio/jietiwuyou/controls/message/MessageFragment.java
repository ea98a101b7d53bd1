/*
 * Builds the message tab's menu: four rows in the inflated layout share this fragment as their
 * click listener, and onClick sends each one by view id to its own screen.
 */
package com.dratevio.jietiwuyou.controls.message;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.controls.user.MyQuestionListActivity_;

/**
 * 我的消息
 */
public class MessageFragment extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View message = inflater.inflate(R.layout.message_fragment, container, false);

        // One listener serves all four rows, and onClick tells them apart by view id.
        message.findViewById(R.id.rl_ask_me).setOnClickListener(this);
        message.findViewById(R.id.item_ask_adopt).setOnClickListener(this);//被采纳
        message.findViewById(R.id.rl_my_q).setOnClickListener(this);//我提的
        message.findViewById(R.id.item_system).setOnClickListener(this);//系统消息
        return message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_ask_me://回答我的
                // The underscore-suffixed classes are the AndroidAnnotations subclasses of the
                // @EActivity screens. The system message screen has no such annotation and is
                // started by its own class.
                startActivity(new Intent(getActivity(), AskToMeActivity_.class));
                break;
            case R.id.rl_my_q://我提出的
                startActivity(new Intent(getActivity(), MyQuestionListActivity_.class));
                break;
            case R.id.item_ask_adopt://回答被采纳
                startActivity(new Intent(getActivity(), AskAdoptActivity_.class));
                break;
            case R.id.item_system:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;

        }

    }



}
