/*
 * Exercises requests from the DAOs and HttpManager through Pk10 to the server and back. Answers
 * arrive two ways: through the OrderDao callback, collected in said, and as beans posted on
 * EventBus, collected in posted; tests poll these queues with a ten-second timeout. Pk10 stays
 * outside the Robolectric sandboxes, so its base URL is shared across tests and must be restored
 * after a change.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pribevel.imagerecover.bean.http.response.OrderResponseBean;
import com.pribevel.imagerecover.bean.http.response.PayResponseBean;
import com.pribevel.imagerecover.dao.OrderDao;
import com.pribevel.imagerecover.dao.PayDao;
import com.pribevel.imagerecover.http.HttpManager;
import com.rallavex.pk10.Pk10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class ServerApiTest {

    /**
     * Callbacks may come on another thread, so a blocking queue hands each result to the test.
     */
    private final BlockingQueue<Object> said = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

    /** Pk10 is shared by all sandboxes: this sandbox's HttpManager is made anew, as in a new process. */
    @Before
    public void setUp() throws Exception {
        // The pay callback is cleared and a new order callback installed on the singletons, so
        // answers reach this instance's queue.
        PayDao.getInstance().setPayCallback(null);
        OrderDao.getInstance().setOrderCallback(new OrderDao.OrderCallback() {
            public void onStartGetOrder() {
            }

            public void onOrderSuccess(OrderResponseBean bean) {
                said.add(bean);
            }

            public void onOrderFail(String error) {
                said.add(error);
            }
        });
    }

    @Subscribe
    public void onPosted(Object bean) {
        posted.add(bean);
    }

    /**
     * Waits just over a second, orders, then waits up to ten seconds; null means no answer arrived
     * in time.
     */
    private Object order(String count) throws InterruptedException {
        Thread.sleep(1100);
        OrderDao.getInstance().order(count);
        return said.poll(10, TimeUnit.SECONDS);
    }

    /** An order goes through HttpManager, Pk10 and the native library to the server; its answer, refusal or failure comes back. */
    @Test
    public void orderReachesTheServerAndItsAnswerComesBack() throws Exception {
        OrderResponseBean bean = (OrderResponseBean) order("3");
        assertEquals("6.00", bean.getData().getPayprice());
        assertEquals("恢复3张照片,每张2元", bean.getData().getPaycontent());
        assertEquals("3", bean.getData().getImgcount());
        assertTrue(bean.getRequestData().contains("\"userid\":\"" + ImageRecoverApplication.userid() + "\""));
        assertTrue(bean.getRequestData().contains("\"imgcount\":\"3\""));
        // An order for zero photos is refused, and the refusal text arrives through onOrderFail.
        assertEquals("照片数量不正确", order("0"));
        // Binding a free loopback port and closing it at once leaves an address with no listener,
        // so the request fails with the network error.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Pk10.instance().SetBaseUrl("http://127.0.0.1:" + port);
        try {
            assertEquals("网络错误", order("3"));
        } finally {
            // Restored in finally, since the base URL outlives this sandbox.
            Pk10.instance().SetBaseUrl(HttpManager.SERVER);
        }
    }

    /** Each answer is posted as the bean its name maps to; unmapped names are not posted; an unreadable answer posts an empty bean. */
    @Test
    public void answersArePostedAsTheirBeans() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // Two photos answer with 4.00, the platform number echoed and a numeric order number.
            HttpManager.instance().Pay("{\"imgcount\":\"2\",\"payplatformno\":\"1000\"}");
            PayResponseBean pay = (PayResponseBean) posted.poll(10, TimeUnit.SECONDS);
            assertEquals("4.00", pay.getData().getPayprice());
            assertEquals("1000", pay.getData().getPayplatformno());
            assertTrue(pay.getData().getPayorderno().matches("\\d+"));
            // This name maps to no bean, so nothing is posted for it.
            HttpManager.instance().callBack("add_recover_list", "{}", "{\"head\":{\"resultCode\":\"0\"}}");
            // A non-JSON answer posts an empty OrderResponseBean with null head but the request
            // text kept, and OrderDao reports the network error.
            HttpManager.instance().callBack("order", "{\"imgcount\":\"1\"}", "<html>");
            OrderResponseBean empty = (OrderResponseBean) posted.poll(10, TimeUnit.SECONDS);
            assertNull(empty.getHead());
            assertEquals("{\"imgcount\":\"1\"}", empty.getRequestData());
            assertEquals("网络错误", said.poll(10, TimeUnit.SECONDS));
            assertTrue(posted.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** userid() is one stable 32-character id; EncodePassword is the hex MD5. */
    @Test
    public void userIdIsStableAndPasswordsAreHashed() {
        String id = ImageRecoverApplication.userid();
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, ImageRecoverApplication.userid());
        // Fixed expected digest of a fixed input, so the hashing is deterministic.
        assertEquals("5f933566e6a228758725650790720349", Pk10.instance().EncodePassword("password"));
    }
}
