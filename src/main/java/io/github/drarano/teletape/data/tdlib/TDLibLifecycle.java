package io.github.drarano.teletape.data.tdlib;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Class that observes lifecycle, and handles events and posts it to the listener.
 */
public class TDLibLifecycle {
    /**
     * Keyed by authorization state constructor; int constructors are widened to long on lookup.
     */
    private LongSparseArray<List<LifecycleEventHandler>> lifecycleHandlers;
    private LifecycleListener lifecycleListener;
    /**
     * Null until the first authorization update arrives; checkState depends on it being set.
     */
    private TdApi.AuthorizationState authorizationState;

    public TDLibLifecycle(LifecycleListener lifecycleListener) {
        lifecycleHandlers = new LongSparseArray<>();
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * Method that adds listener for authorization state maintained by the user.
     *
     * @param authorizationUpdateConstructor TdApi.AuthorizationState constructor
     * @param handler                        to handle results.
     */
    public void addObserver(long authorizationUpdateConstructor, LifecycleEventHandler handler) {
        List<LifecycleEventHandler> handlers = lifecycleHandlers.get(authorizationUpdateConstructor);

        if (handlers == null) {
            // Small initial capacity; the list grows if more observers are added.
            handlers = new ArrayList<>(2);
            lifecycleHandlers.append(authorizationUpdateConstructor, handlers);
        }

        // Duplicates are kept, so adding the same handler twice notifies it twice.
        handlers.add(handler);
    }

    /**
     * Method that deletes a listener for the authorization state that was maintained by the user.
     *
     * @param authorizationUpdateConstructor TdApi.AuthorizationState constructor
     * @param handler                        the handle that needs to be removed.
     */
    public void removeObserver(long authorizationUpdateConstructor, LifecycleEventHandler handler) {
        List<LifecycleEventHandler> handlers = lifecycleHandlers.get(authorizationUpdateConstructor);

        if (handlers != null) {
            // Removes one occurrence; the list stays in the map even when it becomes empty.
            handlers.remove(handler);
        }
    }

    /**
     * Handles new authorization state.
     *
     * @param authorizationState new authorization state
     */
    public void updateAuthorizationState(TdApi.AuthorizationState authorizationState) {
        // Stored first, so checkState sees the new state even when called from the callbacks
        // below.
        this.authorizationState = authorizationState;
        // Notify the listener by authorization state constructor
        switch (authorizationState.getConstructor()) {
            case TdApi.AuthorizationStateReady.CONSTRUCTOR:
                if (lifecycleListener != null) lifecycleListener.onReady();
                break;
            case TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR:
                if (lifecycleListener != null) lifecycleListener.onWaitEncryptionKey();
                break;
            case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR:
                if (lifecycleListener != null) lifecycleListener.onWaitParams();
                break;
            case TdApi.AuthorizationStateClosed.CONSTRUCTOR:
                if (lifecycleListener != null) lifecycleListener.onClosed();
                break;
            // Any other state reaches only the observers below, not the listener.
            default:
                break;
        }

        List<LifecycleEventHandler> handlers = lifecycleHandlers.get(authorizationState.getConstructor());
        if (handlers != null) {
            // Observers run after the listener. An observer that adds or removes observers for
            // this same state while being notified makes forEach throw
            // ConcurrentModificationException.
            handlers.forEach(handler -> handler.handleEvent(authorizationState));
        }
    }

    /**
     * Checks if the current state equals any of the passed ones and passes the current state
     * to the handler with the same index.
     *
     * @param stateConstructors authorization state constructors to compare with
     * @param handlers          to handle result.
     * @return true if the current state matched one of the constructors
     */
    public boolean checkState(int[] stateConstructors, LifecycleEventHandler... handlers) {
        // Needs at least one update first, since authorizationState starts null. handlers[i] pairs
        // with stateConstructors[i], so handlers must reach the matched index. The first match
        // wins and only one handler runs.
        for (int i = 0; i < stateConstructors.length; i++) {
            if (authorizationState.getConstructor() == stateConstructors[i]) {
                handlers[i].handleEvent(authorizationState);
                return true;
            }
        }
        return false;
    }

    /**
     * A listener for account state transitions.
     */
    public interface LifecycleListener {
        void onWaitEncryptionKey();

        void onWaitParams();

        void onReady();

        void onClosed();
    }

    /**
     * A handler that listens only to the authorization state it was registered for.
     */
    public interface LifecycleEventHandler {
        void handleEvent(TdApi.AuthorizationState authorizationState);
    }
}
