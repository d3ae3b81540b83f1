/*
 * Groups three two-way callbacks: success or failure for Check and ResListener, and finished or
 * failure for Md5Listener.
 */
package com.example.bodymnq.net;

public class CheckListener {
    public interface Check {
        void onSuccess();

        void onFailed();
    }

    public interface ResListener {
        void onSuccess();

        void onFailed();
    }

    public interface Md5Listener {
        void onOver();

        void onFailed();
    }
}
