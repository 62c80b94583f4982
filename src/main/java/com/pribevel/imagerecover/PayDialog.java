/*
 * Wraps a non-cancelable AlertDialog that shows payment content and price and collects a numeric
 * contact number. The constructor inflates the layout, looks up the views, asks the application
 * for the kefuQQ value to fill the ll_qq row, and then wires the two buttons. Button taps only
 * report to PayDialogCallback, so the dialog stays open until the caller invokes dismiss. show can
 * be called again to refresh the texts.
 */
package com.pribevel.imagerecover;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.imagerecover.itf.Handler;
import com.pribevel.imagerecover.itf.MessageContent;
import com.pribevel.imagerecover.util.PublicUtil;

public class PayDialog {

    /**
     * Both methods receive this PayDialog so the implementer can dismiss it. payConfirm fires only
     * with input that PublicUtil.isNumber accepts.
     */
    public interface PayDialogCallback {
        void cancelPay(PayDialog payDialog);

        void payConfirm(PayDialog payDialog, String number);
    }

    private final Activity activity;
    private final PayDialogCallback payDialogCallback;
    private final AlertDialog alertDialog;
    private final TextView tv_pay_orderno;
    private final TextView tv_pay_content;
    private final TextView tv_pay_price;
    private final EditText et_contactno;
    private final LinearLayout ll_cancel_pay;
    private final LinearLayout ll_confirm_pay;

    private volatile String paytitle;
    private volatile String paycontent;
    private volatile String payprice;
    private LinearLayout ll_qq;
    private TextView tv_qq;


    public PayDialog(final Activity activity, final PayDialogCallback payDialogCallback) {
        this.activity = activity;
        this.payDialogCallback = payDialogCallback;
        View pay_dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With setCancelable(false), the back key and taps outside the dialog do nothing, so only
        // the buttons' callbacks or a dismiss call close it.
        alertDialog = builder.setView(pay_dialog).setCancelable(false).create();

        tv_pay_orderno = pay_dialog.findViewById(R.id.tv_pay_orderno);
        tv_pay_content = pay_dialog.findViewById(R.id.tv_pay_content);
        tv_pay_price = pay_dialog.findViewById(R.id.tv_pay_price);
        et_contactno = pay_dialog.findViewById(R.id.et_contactno);
        ll_cancel_pay = pay_dialog.findViewById(R.id.ll_cancel_pay);
        ll_confirm_pay = pay_dialog.findViewById(R.id.ll_confirm_pay);
        ll_qq = pay_dialog.findViewById(R.id.ll_qq);
        tv_qq = pay_dialog.findViewById(R.id.tv_qq);
        // The answer arrives on a worker thread after a fetch, or at once on this thread when the
        // value is cached. The views are therefore updated through runOnUiThread and skipped once
        // the activity is finishing. A failure is only logged and leaves the ll_qq row as laid
        // out.
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(final MessageContent<String> event) {
                if (event.isSuccess()) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty value hides the whole row instead of showing a bare
                                // label.
                                if (TextUtils.isEmpty(event.message())) {
                                    ll_qq.setVisibility(View.GONE);
                                    tv_qq.setText("");
                                } else {
                                    ll_qq.setVisibility(View.VISIBLE);
                                    tv_qq.setText("客服QQ:" + event.message());
                                }
                            }
                        });
                    }
                } else {
                    Log.i("PayDialog", event.errorMsg());
                }
            }
        });
        initClick();
    }

    private void initClick() {
        ll_cancel_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialogCallback != null) {
                    payDialogCallback.cancelPay(PayDialog.this);
                }
            }
        });
        ll_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = PayDialog.this.et_contactno.getText().toString();
                // Invalid input shows a toast and returns, keeping the dialog open without any
                // callback.
                if (!PublicUtil.isNumber(number)) {
                    Toast.makeText(PayDialog.this.activity, "请填写正确的联系方式!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (payDialogCallback != null) {
                    payDialogCallback.payConfirm(PayDialog.this, number);
                }
            }
        });
    }

    public void show(String paytitle, String paycontent, String payprice) {
        // A dialog that is already showing is dismissed and shown again. The texts are then reset:
        // the order number is cleared and the price gets the 元 suffix, so 9.9 shows as 9.9元.
        if (alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog.show();
        tv_pay_orderno.setText("");
        tv_pay_content.setText(paycontent);
        tv_pay_price.setText(payprice + "元");
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

}
