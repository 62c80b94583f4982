package com.rallavex.pk10;

/**
 * Receives the answer of a Pk10 request: the request name, the request text and the response text
 * (empty when the request failed).
 */
public interface DataCallBack {
    void callBack(String name, String request_data, String response_data);
}
