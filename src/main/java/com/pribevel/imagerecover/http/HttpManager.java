package com.pribevel.imagerecover.http;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.pribevel.imagerecover.BuildConfig;
import com.pribevel.imagerecover.bean.ResponseManager;
import com.pribevel.imagerecover.bean.http.response.ResponseBaseBean;
import com.rallavex.gsonlibrary.GsonUtil;
import com.rallavex.pk10.DataCallBack;
import com.rallavex.pk10.Pk10;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the app's requests through Pk10 and posts each answer on EventBus as the response bean
 * that ResponseManager names for the request.
 */
public class HttpManager implements DataCallBack {

    /**
     * The app's server; the system property imagerecover.server overrides it.
     */
    public static final String SERVER = System.getProperty("imagerecover.server", "https://api.service.example");

    private static volatile HttpManager httpManager;

    private HttpManager() {
        Pk10 pk10 = Pk10.instance();
        pk10.SetBaseUrl(SERVER);
        pk10.SetVersion(BuildConfig.VERSION_NAME);
        pk10.SetDataCallBack(this);
    }

    public static HttpManager instance() {
        if (httpManager == null) {
            synchronized (HttpManager.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager();
                }
            }
        }
        return httpManager;
    }

    /**
     * 生成订单
     */
    public void Order(String request_data) {
        Pk10.instance().Order(request_data);
    }

    /**
     * 支付
     */
    public void Pay(String request_data) {
        Pk10.instance().Pay(request_data);
    }

    /**
     * 上传恢复文件列表
     */
    public void AddRecoverList(String request_data) {
        Pk10.instance().AddRecoverList(request_data);
    }

    /**
     * An empty or unreadable answer becomes an empty bean (no head), so subscribers see a network
     * error. Names without a bean class are not posted.
     */
    @Override
    public void callBack(String name, String request_data, String response_data) {
        Class<Object> clazz = ResponseManager.classByName(name);
        if (clazz == null) {
            return;
        }
        Object bean = null;
        if (!TextUtils.isEmpty(response_data)) {
            try {
                bean = GsonUtil.gson().fromJson(response_data, clazz);
            } catch (JsonParseException e) {
                bean = null;
            }
        }
        if (bean == null) {
            try {
                bean = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        ((ResponseBaseBean) bean).setRequestData(request_data);
        EventBus.getDefault().post(bean);
    }
}
