/*
 * Shows the result of a payment described by intent extras and offers ways to leave the screen.
 * initData reads status, id and showList before initActivity uses them to pick the icon and text
 * and to decide whether the return button shows. Status 1 shows success and 0 shows failure. Any
 * other value, including the missing-extra default of -1, keeps the layout's own image and text.
 * The back arrow and the return button both finish and send the "onclick.pay.kidonlineactivity"
 * broadcast; the purchase-note button finishes and opens the note detail for the id.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.UIManger;

public class PayResultActivity extends CommonActivity {
    private ImageButton ib_back;
    private ImageView ivPayStatus;
    private TextView tvPayStatus;
    private Button btnPurchaseNote;
    private Button btnBackKidOnline;
    /**
     * -1 matches neither branch in initActivity, so it stands for an unknown result.
     */
    private int status = -1;
    private String ids;
    private boolean showList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        status = getIntent().getIntExtra("status", -1);
        // Null when the caller gave no "id" extra; it is passed on unchanged to the purchase-note
        // detail.
        ids = getIntent().getStringExtra("id");
        showList = getIntent().getBooleanExtra("showList", false);

    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_Payresult));
        ib_back = (ImageButton) findViewById(R.id.title_bar_back);
        ivPayStatus = (ImageView) findViewById(R.id.iv_pay_status);
        tvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        btnPurchaseNote = (Button) findViewById(R.id.btn_purchase_note);
        btnBackKidOnline = (Button) findViewById(R.id.btn_back_kidonline);
        btnPurchaseNote.setOnClickListener(this);
        btnBackKidOnline.setOnClickListener(this);
        // Behaves like the return button, so the broadcast is also sent when showList hides that
        // button.
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent();
                intent.setAction("onclick.pay.kidonlineactivity");
                mContext.sendBroadcast(intent);
            }
        });
        if (status == 1) {
            ivPayStatus.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_pay_success));
            tvPayStatus.setText(mContext.getResources().getString(R.string.pay_success));
        } else if (status == 0) {
            ivPayStatus.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_pay_fail));
            tvPayStatus.setText(mContext.getResources().getString(R.string.pay_fail));
        }
        if (showList) {
            btnBackKidOnline.setVisibility(View.VISIBLE);
        } else {
            btnBackKidOnline.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_purchase_note:
                // This screen closes on both paths, so Back from the detail screen does not return
                // here.
                finish();
                UIManger.startPurchaseNotesDetail(mContext, ids);
                break;
            case R.id.btn_back_kidonline:
                finish();
                Intent intent = new Intent();
                intent.setAction("onclick.pay.kidonlineactivity");
                mContext.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
