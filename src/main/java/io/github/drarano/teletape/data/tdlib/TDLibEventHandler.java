package io.github.drarano.teletape.data.tdlib;

import android.util.SparseArray;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Class that handles all tdlib update objects, and posts it to handlers.
 */
public class TDLibEventHandler implements Client.ResultHandler, Client.ExceptionHandler {
    /**
     * One handler per update constructor; registering the same constructor again replaces the
     * earlier handler.
     */
    private SparseArray<Client.ResultHandler> libEventHandlers;
    private TDLibLifecycle tdLibLifecycle;

    public TDLibEventHandler(TDLibLifecycle tdLibLifecycle) {
        libEventHandlers = new SparseArray<>();
        this.tdLibLifecycle = tdLibLifecycle;
    }

    /**
     * Method that adds event handler to perform tasks on that events.
     *
     * @param updateConstructor update object constructor.
     * @param handler           which understands the update object.
     */
    public void setLibEventHandler(int updateConstructor, Client.ResultHandler handler) {
        // Locked because TDLib delivers results on its own thread while handlers may be registered
        // from other threads.
        synchronized (libEventHandlers) {
            libEventHandlers.append(updateConstructor, handler);
        }
    }

    @Override
    public void onResult(TdApi.Object object) {
        // The lifecycle is updated before any registered handler for the same update runs.
        if (object instanceof TdApi.UpdateAuthorizationState) {
            tdLibLifecycle.updateAuthorizationState(((TdApi.UpdateAuthorizationState) object).authorizationState);
        }

        synchronized (libEventHandlers) {
            Client.ResultHandler handler = libEventHandlers.get(object.getConstructor());

            if (handler != null) {
                // Runs while the lock is held, so a slow handler delays registrations made from
                // other threads.
                handler.onResult(object);
            }
        }
    }

    @Override
    public void onException(Throwable e) {
        // Exceptions are only printed; nothing is rethrown or passed to the lifecycle.
        e.printStackTrace();
    }
}
