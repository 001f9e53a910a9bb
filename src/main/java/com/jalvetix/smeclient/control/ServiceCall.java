/*
 * Runs a server call and hands its outcome to a ControllerListener in one of three ways: succeed
 * for code zero, fail for any other code, and occurException when sending or reading throws. An
 * asynchronous call runs on a shared cached thread pool and posts its outcome to the main thread,
 * while a synchronous call does both on the caller's thread. A shared counter tracks calls from
 * their start until their outcome is handed off.
 */
package com.jalvetix.smeclient.control;

import android.os.Handler;
import android.os.Looper;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.product.sme.SmeServiceClient;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a call to the booking server and hands its answer to the listener: off the main thread,
 * answering on it, unless the call is synchronous.
 */
public final class ServiceCall {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Executor AT_ONCE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private ServiceCall() {
    }

    /** The calls under way: those whose answers are not yet posted to the main thread. */
    public static int pendingCalls() {
        return PENDING.get();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void call(boolean synchronous, final String service, final Class<? extends Response> responseClass,
            final ControllerListener listener, final Object[] args) {
        // Each asynchronous call gets its own executor that posts to a main-looper Handler, so on
        // this path listeners always run on the main thread, whatever thread started the call.
        final Executor answer = synchronous ? AT_ONCE : new Executor() {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // The counter rises before the task is queued, so pendingCalls also counts calls still
        // waiting for a worker; the finally block lowers it once the outcome has been handed to
        // the answer executor.
        PENDING.incrementAndGet();
        (synchronous ? AT_ONCE : WORKERS).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response response = SmeServiceClient.send(service, args, responseClass);
                    answer.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getCode() == Response.CODE_SUCCESS) {
                                listener.succeed(response);
                            } else {
                                listener.fail(response.getCode(), response.getMessage(), response);
                            }
                        }
                    });
                } catch (final Exception e) {
                    answer.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.occurException(e);
                        }
                    });
                } finally {
                    PENDING.decrementAndGet();
                }
            }
        });
    }
}
