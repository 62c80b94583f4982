/*
 * Sends the server the names of the files in one directory, together with the user id, payment
 * order number and contact number. These go as a single JSON request through HttpManager. One
 * instance is created lazily by getInstance.
 */
package com.pribevel.imagerecover.dao;

import com.rallavex.gsonlibrary.GsonUtil;
import com.pribevel.imagerecover.ImageRecoverApplication;
import com.pribevel.imagerecover.http.HttpManager;

import java.io.File;
import java.util.HashMap;

/**
 * 添加需要恢复的文件
 */
public class AddRecoverListDao {

    private static AddRecoverListDao addRecoverListDao;

    private AddRecoverListDao() {
    }

    /**
     * Checks the field, then checks it again inside the class lock, so only one thread creates the
     * instance.
     */
    public static AddRecoverListDao getInstance() {
        if (addRecoverListDao == null) {
            synchronized (AddRecoverListDao.class) {
                if (addRecoverListDao == null) {
                    addRecoverListDao = new AddRecoverListDao();
                }
            }
        }
        return addRecoverListDao;
    }


    /**
     * 添加需要恢复的文件
     *
     * @param filedir
     */
    public void addRecoverList(File filedir, String payorderno, String contactno) {
        // A null argument, or one that is not a directory, sends nothing.
        if (filedir != null && filedir.isDirectory()) {
            File[] list = filedir.listFiles();
            StringBuffer stringBuffer = new StringBuffer();
            for (File file : list) {
                // Each name ends with a newline. A folder holding a.jpg and b.jpg gives
                // "a.jpg\nb.jpg\n", and an empty folder gives an empty string.
                stringBuffer.append(file.getName() + "\n");
            }
            HashMap<String, String> requestmap = new HashMap<>();
            requestmap.put("userid", ImageRecoverApplication.userid());
            requestmap.put("payorderno", payorderno);
            requestmap.put("contactno", contactno);
            requestmap.put("recoverfiles", stringBuffer.toString());
            String jsonRequest = GsonUtil.gson().toJson(requestmap);
            HttpManager.instance().AddRecoverList(jsonRequest);
        }
    }
}
