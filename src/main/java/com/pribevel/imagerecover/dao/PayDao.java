/*
 * Runs the payment flow. pay() drops rapid repeat calls, posts the image count, user id, chosen
 * channel and device details through HttpManager, and then signals that payment info is being
 * fetched. The server's PayResponseBean arrives by EventBus in onReceive, which stops that signal
 * and then either confirms the payment or reports an error. payConfirm takes that bean and starts
 * WeChat Pay through IWXAPI, or Alipay's PayTask on a pooled thread. All outcomes reach the single
 * PayCallback.
 */
package com.pribevel.imagerecover.dao;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.rallavex.gsonlibrary.GsonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pribevel.imagerecover.ImageRecoverApplication;
import com.pribevel.imagerecover.bean.http.response.PayResponseBean;
import com.pribevel.imagerecover.dao.bean.PayResult;
import com.pribevel.imagerecover.http.HttpManager;
import com.pribevel.imagerecover.util.PublicUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 支付模块
 */
public class PayDao {
    private static PayDao payDao;

    /**
     * 支付类型
     */
    public enum PayEnum {
        /**
         * Each channel pairs the code sent as payplatformno in the request with a display name.
         * The server's PayInfo.payplatformno is matched back against these codes.
         */
        ALIPAY("1000", "支付宝支付"),
        WEIXINPAY("2000", "微信支付");

        private final String paycode;
        private final String payname;

        PayEnum(String paycode, String payname) {
            this.paycode = paycode;
            this.payname = payname;
        }

        public String getPaycode() {
            return paycode;
        }

        public String getPayname() {
            return payname;
        }

        /**
         * Searches both constants and compares codes with equals, so an unknown or null code
         * returns null.
         */
        public static PayEnum payEnumOf(String paycode) {
            for (PayEnum payEnum : values()) {
                if (payEnum.getPaycode().equals(paycode)) {
                    return payEnum;
                }
            }
            return null;
        }
    }

    private volatile PayCallback payCallback;

    //异步线程
    private final Executor executor = Executors.newCachedThreadPool();

    AtomicLong time = new AtomicLong(0);

    /**
     * Alipay's PayTask is built from this activity, so setActivity must run before an Alipay
     * payment starts.
     */
    private volatile Activity activity;

    private final IWXAPI iwxapi;

    private PayDao() {
        // Builds the WeChat API from the application context and registers the app id before any
        // request is sent. The object then subscribes to EventBus for PayResponseBean events.
        iwxapi = WXAPIFactory.createWXAPI(ImageRecoverApplication.getContext(), null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
    }

    public static PayDao getInstance() {
        if (payDao == null) {
            synchronized (PayDao.class) {
                if (payDao == null) {
                    payDao = new PayDao();
                }
            }
        }
        return payDao;
    }

    public PayDao setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 请求支付
     *
     * @param sumimgcount
     * @param payEnum
     */
    public void pay(String sumimgcount, PayEnum payEnum) {
        // Calls made within 1000 ms of the last accepted one are dropped silently. For example, a
        // second tap 400 ms after the first sends nothing.
        if (System.currentTimeMillis() - time.get() >= 1000) {//点击间隔至少1秒
            time.set(System.currentTimeMillis());
                HashMap<String, String> requestmap = new HashMap<>();
                requestmap.put("imgcount", "" + sumimgcount);
                requestmap.put("userid", ImageRecoverApplication.userid());
                requestmap.put("payplatformno", payEnum.getPaycode());
                requestmap.put("deviceplatformno", "2000");
                requestmap.put("devicename", (Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE));
                requestmap.put("softname", "img_recover");
                requestmap.put("payapppackage", PublicUtil.getAppPackage());
                requestmap.put("payappname", PublicUtil.getAppName());
                requestmap.put("devicechannel", PublicUtil.metadata("UMENG_CHANNEL"));
                requestmap.put("paydesc", getPaydesc());

                String jsonRequest = GsonUtil.gson().toJson(requestmap);
                HttpManager.instance().Pay(jsonRequest);

                // The start callback fires only for accepted calls, and only after the request is
                // handed to HttpManager, so dropped taps show no progress.
                onPayStartGetPayInfo();
        }
    }

    /**
     * Tells the server which of the two payment apps is installed, checking each by package name.
     * The result is one string made of two fixed phrases, the first for Alipay and the second for
     * WeChat.
     */
    private String getPaydesc() {
        StringBuffer buffer = new StringBuffer();
        if (PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            buffer.append("有 支付宝；");
        } else {
            buffer.append("无 支付宝；");
        }
        if (PublicUtil.checkApkExist("com.tencent.mm")) {
            buffer.append("有 微信。");
        } else {
            buffer.append("无 微信。");
        }
        return buffer.toString();
    }

    private void onPayStartGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStartGetPayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceive(PayResponseBean bean) {
        // The stop callback runs first for every response, whatever its outcome, and pairs with
        // the start callback fired by pay().
        onPayStopGetPayInfo();
        // Code "0" means the server accepted the payment, and the bean goes to onPayConfirm. Any
        // other code is passed on with the server's message. A missing bean or head reports "-1"
        // with a network-error message.
        if (bean != null && bean.getHead() != null && "0".equals(bean.getHead().getResultCode())) {
            onPayConfirm(bean);
        } else if (bean != null && bean.getHead() != null) {
            onPayError(bean.getHead().getResultCode(), bean.getHead().getResultMsg());
        } else {
            onPayError("-1", "网络错误");
        }
    }


    private void onPayConfirm(PayResponseBean bean) {
        if (payCallback != null) {
            payCallback.onPayConfirm(bean);
        }
    }

    /**
     * 选择支付方式支付
     *
     * @param bean
     */
    public void payConfirm(PayResponseBean bean) {
        // The channel is chosen from the server's payplatformno, not from the PayEnum given to
        // pay(), and payorder is handed to that channel unchanged.
        PayEnum payEnum = PayEnum.payEnumOf(bean.getData().getPayplatformno());
        switch (payEnum) {
            case WEIXINPAY:
                goWeixinPay(bean.getData().getPayorder());
                break;
            case ALIPAY:
                goAlipay(bean.getData().getPayorder());
                break;
        }
    }

    /**
     * 微信支付
     */
    private void goWeixinPay(String payorder) {
        try {
            // For WeChat, payorder must be a JSON object. Each PayReq field is read with
            // optString, so a missing key becomes an empty string rather than an error.
            JSONObject jsonObject = new JSONObject(payorder);
            PayReq request = new PayReq();
            request.appId = jsonObject.optString("appid");
            request.partnerId = jsonObject.optString("partnerid");
            request.prepayId = jsonObject.optString("prepayid");
            request.packageValue = jsonObject.optString("package");
            request.nonceStr = jsonObject.optString("noncestr");
            request.timeStamp = jsonObject.optString("timestamp");
            request.sign = jsonObject.optString("sign");
            // sendReq only starts the WeChat payment and fires no success callback here. Success
            // is reported only when onWeixinpaySuccess is called.
            iwxapi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable payorder text reports an empty code with a data-error message.
            onPayError("", "数据错误");
        }
    }

    public void onWeixinpaySuccess() {
        notifyPaySuccess();
    }

    public void onWeixinPayFail(String errorcode, String message) {
        onPayError(errorcode, message);
    }

    private void onPayStopGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStopGetPayInfo();
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    private void goAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves Alipay, so this work runs on the executor
                // rather than the caller's thread. The true flag asks Alipay to show its loading
                // view.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    notifyPaySuccess();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    onPayError("", "用户取消");
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    onPayError("", "网络错误");
                } else {
                    // 其他状态均按支付失败处理
                    notifyPayFail(resultInfo);
                }
            }
        };
        // 在后台线程中调用
        executor.execute(payRunnable);
    }

    public void onPayError(String errorcode, String message) {
        if (payCallback != null) {
            payCallback.onPayError(errorcode, message);
        }
    }

    private void notifyPayFail(String resultInfo) {
        if (payCallback != null) {
            payCallback.onPayError("", "支付失败");
        }
    }

    private void notifyPaySuccess() {
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * None of these callbacks is guaranteed to run on the main thread. The start callback runs on
     * the thread that called pay(). The stop, confirm and server-error callbacks run on EventBus's
     * background thread. Alipay results arrive on the executor thread.
     */
    public interface PayCallback {
        void onPayStartGetPayInfo();

        void onPayStopGetPayInfo();

        void onPayConfirm(PayResponseBean bean);

        void onPaySuccess();

        void onPayError(String errorcode, String message);
    }
}
