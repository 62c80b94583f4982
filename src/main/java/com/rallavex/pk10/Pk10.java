/*
 * Java side of the native library common, which is loaded once when the class initializes. The
 * single instance returned by instance() calls initAll in its constructor, before any other native
 * method can run. The native methods take request strings and return ints. onJniDataCallBack is
 * private and never called from Java; it forwards a name, request and response string to the
 * DataCallBack set with SetDataCallBack.
 */
package com.rallavex.pk10;

public class Pk10 {

    static {
        System.loadLibrary("common");
    }

    private static Pk10 pk10;
    private DataCallBack dataCallBack;

    private Pk10() {
        initAll();
    }

    /**
     * The first caller creates the instance while holding the lock on Pk10.class. The second null
     * check inside the lock means two racing callers build only one instance.
     */
    public static Pk10 instance() {
        if (pk10 == null) {
            synchronized (Pk10.class) {
                if (pk10 == null) {
                    pk10 = new Pk10();
                }
            }
        }
        return pk10;
    }

    public void SetDataCallBack(DataCallBack call_back) {
        this.dataCallBack = call_back;
    }

    /**
     * A null dataCallBack drops the data silently, so SetDataCallBack must come before any request
     * whose result is needed.
     */
    private void onJniDataCallBack(String name, String request_data, String response_data) {
        if (dataCallBack != null) {
            dataCallBack.callBack(name, request_data, response_data);
        }
    }

    private native void initAll(); // 初始化API
    public native void SetBaseUrl(String url); // 设置API URL
    public native void SetVersion(String version); // 设置版本
    public native int Register(String request_data); // 注册
    public native int Login(String request_data);  // 登录
    public native int ResetPassword(String request_data); // 重置密码
    public native int Logout(String request_data); // 登出
    public native int PayOrderList(String request_data); // 获取支付订单列表
    public native int PayOrderInfo(String request_data); // 获取支付订单详情
    public native int AddRecoverList(String request_data); // 上传恢复文件列表
    public native int UserInfo(String request_data); // 获取用户信息
    public native int Feedback(String request_data); // 问题反馈
    public native int SMSCode(String request_data); // 获取手机验证码
    public native int Order(String request_data); // 生成订单
    public native int Pay(String request_data); // 支付
    public native int Upgrade(String request_data); // 检查更新
    public native String EncodePassword(String password); // 密码加密
}
