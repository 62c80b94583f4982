package com.pribevel.imagerecover.itf;

/**
 * A result: the value on success, an error text otherwise.
 */
public interface MessageContent<T> {
    boolean isSuccess();

    String errorMsg();

    T message();
}
