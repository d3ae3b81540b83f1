/*
 * The callback for Send.SendMessage: onSuccess gets the response body as text, and onFailed gets
 * nothing.
 */
package com.example.bodymnq.net;

public interface SendListener {
    void onSuccess(String s);

    void onFailed();
}
