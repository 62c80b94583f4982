/*
 * Requests order details for a number of images and reports the outcome through an OrderCallback.
 * order() drops rapid repeat calls, fires onStartGetOrder, and posts a JSON body through
 * HttpManager. The answer arrives later as an OrderResponseBean event on EventBus, and onReceive
 * turns it into success or failure. The single instance registers itself with EventBus once, in
 * its constructor.
 */
package com.pribevel.imagerecover.dao;

import com.rallavex.gsonlibrary.GsonUtil;
import com.pribevel.imagerecover.ImageRecoverApplication;
import com.pribevel.imagerecover.bean.http.response.OrderResponseBean;
import com.pribevel.imagerecover.http.HttpManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 获取订单信息
 */
public class OrderDao {
    private static OrderDao orderDao;

    private OrderCallback orderCallback;

    /**
     * Holds the millisecond time of the last accepted order() call; the starting value of 0 lets
     * the first call through.
     */
    AtomicLong time = new AtomicLong(0);

    private OrderDao() {
        EventBus.getDefault().register(this);
    }

    public static OrderDao getInstance() {
        if (orderDao == null) {
            synchronized (OrderDao.class) {
                if (orderDao == null) {
                    orderDao = new OrderDao();
                }
            }
        }
        return orderDao;
    }

    /**
     * Only one callback is held; setting a new one replaces the old one.
     */
    public OrderDao setOrderCallback(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
        return this;
    }

    /**
     * 获取订单信息
     *
     * @param sumimgcount
     */
    public void order(String sumimgcount) {
        // Calls made less than 1000 ms after the last accepted one are dropped with no callback.
        // For example, a call at t=1500 after one at t=1000 does nothing.
        if (System.currentTimeMillis() - time.get() >= 1000) {//点击间隔至少1秒
            time.set(System.currentTimeMillis());
            if (orderCallback != null) {
                orderCallback.onStartGetOrder();
            }
            HashMap<String, String> requestmap = new HashMap<>();
            requestmap.put("imgcount", "" + sumimgcount);
            requestmap.put("userid", ImageRecoverApplication.userid());

            String jsonRequest = GsonUtil.gson().toJson(requestmap);
            HttpManager.instance().Order(jsonRequest);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceive(OrderResponseBean bean) {
        // The callbacks run off the main thread. Result code "0" means success. Any other code
        // passes the server's message to onOrderFail. A missing bean or head produces a fixed
        // network-error message.
        if (bean != null && bean.getHead() != null && "0".equals(bean.getHead().getResultCode())) {
            if (orderCallback != null) {
                orderCallback.onOrderSuccess(bean);
            }
        } else if (bean != null && bean.getHead() != null) {
            if (orderCallback != null) {
                orderCallback.onOrderFail(bean.getHead().getResultMsg());
            }
        } else {
            if (orderCallback != null) {
                orderCallback.onOrderFail("网络错误");
            }
        }
    }


    public interface OrderCallback {
        void onStartGetOrder();

        void onOrderSuccess(OrderResponseBean bean);

        void onOrderFail(String error);
    }
}
