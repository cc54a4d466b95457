// Stand-in for TDLib 1.6.0's Java Client (org.drinkless.td.libcore.telegram.Client), because the Android TDLib
// build (libtdjni.so) is on no registry. Same public members as the app calls; the requests are served by the
// in-process AccountServer. Like TDLib, each client answers on its own thread, delivering results and updates there
// in order; an exception thrown by a handler goes to the matching exception handler.
package org.drinkless.td.libcore.telegram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public final class Client {
    public interface ResultHandler {
        void onResult(TdApi.Object object);
    }

    public interface ExceptionHandler {
        void onException(Throwable e);
    }

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    // Deliveries made on this client's own thread while a request is served; sent right after it.
    private final List<Runnable> pending = new ArrayList<>();
    private final Thread thread = new Thread(this::run, "TDLib client");
    private final ResultHandler updatesHandler;
    private final ExceptionHandler updatesExceptionHandler, defaultExceptionHandler;
    private volatile boolean running = true;

    // Session state, changed by AccountServer under its lock.
    TdApi.AuthorizationState state = new TdApi.AuthorizationStateWaitTdlibParameters();
    AccountServer server;
    final Set<Long> knownChats = new HashSet<>(), listedChats = new HashSet<>();

    private Client(ResultHandler updatesHandler, ExceptionHandler updatesExceptionHandler,
                   ExceptionHandler defaultExceptionHandler) {
        this.updatesHandler = updatesHandler;
        this.updatesExceptionHandler = updatesExceptionHandler;
        this.defaultExceptionHandler = defaultExceptionHandler;
        thread.setDaemon(true);
        thread.start();
        update(new TdApi.UpdateAuthorizationState(state));
    }

    public static Client create(ResultHandler updatesHandler, ExceptionHandler updatesExceptionHandler,
                                ExceptionHandler defaultExceptionHandler) {
        return new Client(updatesHandler, updatesExceptionHandler, defaultExceptionHandler);
    }

    public void send(TdApi.Function query, ResultHandler resultHandler) {
        send(query, resultHandler, null);
    }

    public void send(TdApi.Function query, ResultHandler resultHandler, ExceptionHandler exceptionHandler) {
        queue.add(() -> {
            TdApi.Object result;
            try {
                result = AccountServer.handle(this, query, resultHandler, exceptionHandler);
            } catch (RuntimeException e) {
                result = new TdApi.Error(500, String.valueOf(e));
            }
            flush();
            if (result != null) deliver(resultHandler, result, exceptionHandler);
        });
    }

    public static TdApi.Object execute(TdApi.Function query) {
        if (query instanceof TdApi.SetLogVerbosityLevel) return new TdApi.Ok();
        return new TdApi.Error(400, "The method can't be executed synchronously");
    }

    /** Closes the client (Closing, then Closed) and stops its thread. */
    public void close() {
        queue.add(() -> {
            AccountServer.close(this);
            running = false;
        });
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops the client's thread at once, with no further answers or updates, as the end of the app's process would. */
    void kill() {
        running = false;
        queue.add(() -> { });
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void update(TdApi.Object update) {
        post(() -> deliver(updatesHandler, update, updatesExceptionHandler));
    }

    void answer(ResultHandler handler, ExceptionHandler exceptionHandler, TdApi.Object result) {
        post(() -> deliver(handler, result, exceptionHandler));
    }

    void later(Runnable task) {
        queue.add(task);
    }

    private void post(Runnable delivery) {
        if (Thread.currentThread() == thread) pending.add(delivery);
        else queue.add(delivery);
    }

    private void deliver(ResultHandler handler, TdApi.Object object, ExceptionHandler exceptionHandler) {
        if (handler == null) return;
        try {
            handler.onResult(object);
        } catch (Throwable t) {
            ExceptionHandler h = exceptionHandler != null ? exceptionHandler : defaultExceptionHandler;
            if (h != null) h.onException(t);
        }
    }

    private void flush() {
        while (!pending.isEmpty()) pending.remove(0).run();
    }

    private void run() {
        try {
            while (running) {
                Runnable task = queue.take();
                if (running) task.run();
                flush();
            }
        } catch (InterruptedException ignored) {
        }
    }
}
