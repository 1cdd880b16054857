/*
 * Stand-in for RxErrorHandler's RxErrorHandler (not served by any registry): holds the context and
 * the listener that ErrorHandleSubscriber hands each error to.
 */
package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class RxErrorHandler {
    private final Context context;
    private final ResponseErrorListener listener;

    private RxErrorHandler(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void handleError(Throwable t) {
        if (listener != null) {
            listener.handleResponseError(context, t);
        }
    }

    public static class Builder {
        private Context context;
        private ResponseErrorListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checking; the library's build throws IllegalStateException when the
         * context or listener is missing, while here a missing listener makes handleError drop
         * errors silently.
         */
        public RxErrorHandler build() {
            return new RxErrorHandler(this);
        }
    }
}
