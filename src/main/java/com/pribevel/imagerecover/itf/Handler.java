package com.pribevel.imagerecover.itf;

/**
 * Receives a result, possibly on a background thread.
 */
public interface Handler<T> {
    void handle(T t);
}
