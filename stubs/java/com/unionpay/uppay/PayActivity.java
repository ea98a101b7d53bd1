// Stand-in for the UnionPay payment plug-in's pay screen (com.unionpay.uppay.PayActivity),
// written for this project. It pays nothing and credits nothing: it shows the order and, however
// it is left, gives the caller "pay_result" = payResult, which is "fail" (unpaid) unless a test
// sets it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {

    /** What the screen reports; only a test sets it to anything else. */
    public static String payResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving with back also gives "fail" here; the plug-in reports a user's cancel as
        // "cancel".
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("订单号：" + getIntent().getStringExtra("tn") + "\n未支付");
        layout.addView(text);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(back);
        setContentView(layout);
    }
}
