package io.github.drarano.teletape.data.tdlib;

import io.github.drarano.teletape.data.tdlib.util.ApiAuth;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Contains TDLib client, its lifecycle manager and event handler.
 */
public class TDLib {
    /**
     * Set by the constructor before the client is created, since the client's first update may
     * need it at once. getInstance returns null until then, and each createInstance call
     * replaces the previous instance.
     */
    private static TDLib instance;

    private Client client;
    private TDLibLifecycle tdLibLifecycle;
    private TDLibEventHandler eventHandler;

    private TDLib(TDLibLifecycle.LifecycleListener lifecycleListener) {
        tdLibLifecycle = new TDLibLifecycle(lifecycleListener);
        eventHandler = new TDLibEventHandler(tdLibLifecycle);
        instance = this;
        recreateClient();
    }

    /**
     * Method that creates a new client and disables TDLib logging.
     */
    public synchronized void recreateClient() {
        // One handler object serves updates, update exceptions and default exceptions. The field
        // is overwritten, and nothing here keeps the previous client. Synchronized with getClient,
        // so a request sent from the new client's first update waits for the field.
        client = Client.create(eventHandler, eventHandler, eventHandler);
        // A static synchronous call, so it applies whichever client is current.
        Client.execute(new TdApi.SetLogVerbosityLevel(0));
    }

    /**
     * Method that allows to log out
     */
    public void logOut() {
        ApiAuth.logOut();
    }

    /**
     * Method that returns client class
     * @return client class.
     */
    public synchronized Client getClient() {
        return client;
    }

    /**
     * Method that returns lifecycle manager class
     * @return lifecycle manager
     */
    public TDLibLifecycle getTdLibLifecycle() {
        return tdLibLifecycle;
    }

    /**
     * Method that returns event handler class.
     * @return event handler
     */
    public TDLibEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Method that creates a TDLib instance.
     * @param lifecycleListener listener from lifecycle manager.
     */
    public static void createInstance(TDLibLifecycle.LifecycleListener lifecycleListener) {
        instance = new TDLib(lifecycleListener);
    }

    /**
     * Method that gives access to instance.
     * @return instance
     */
    public static TDLib getInstance() {
        return instance;
    }
}
