/*
 * Chooses between the authentication and content screens from authorization states. Handlers
 * registered with the TDLib lifecycle when the model is built react to the encryption key, phone,
 * code, password and ready states. onBind checks the current state with the same handlers when the
 * view is empty. The encryption step may ask ApiAuth to check the key instead of switching
 * screens, and onCleared removes every registration.
 */
package io.github.drarano.teletape.model;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.data.tdlib.TDLibLifecycle;
import io.github.drarano.teletape.data.tdlib.util.ApiAuth;

import org.drinkless.td.libcore.telegram.TdApi;

public final class MainViewModel extends BaseViewModel<MainViewModel.MainView>
{
    /**
     * The cast is valid because this handler is registered only for the encryption key state.
     */
    private TDLibLifecycle.LifecycleEventHandler encryptHandler = authorizationState -> onEncrypt(((TdApi.AuthorizationStateWaitEncryptionKey) authorizationState).isEncrypted);
    /**
     * One handler serves the phone, code and password states, since all three show the
     * authentication screen.
     */
    private TDLibLifecycle.LifecycleEventHandler authorizationHandler = authorizationState -> onAuthorization();
    private TDLibLifecycle.LifecycleEventHandler successHandler = authorizationState -> onSuccess();
    
    {
        TDLibLifecycle libLifecycle = TDLib.getInstance().getTdLibLifecycle();
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR, encryptHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR, authorizationHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitCode.CONSTRUCTOR, authorizationHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR, authorizationHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateReady.CONSTRUCTOR, successHandler);
    }
    
    @Override
    protected void onBind()
    {
        // Only an empty view is set up, so a view already showing a screen is left alone; the
        // handlers match the constructors by position.
        if (getView().isEmpty()) TDLib.getInstance().getTdLibLifecycle().checkState(new int[]{
                        TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitCode.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR,
                        TdApi.AuthorizationStateReady.CONSTRUCTOR
                },
                encryptHandler, authorizationHandler, authorizationHandler, authorizationHandler, successHandler);
    }
    
    public void onEncrypt(boolean isEncrypted)
    {
        // For example, isEncrypted true with HAS_ENCRYPTION stored as true in AUTH goes to
        // authentication. If either is false, or the key is absent (default false),
        // ApiAuth.checkEncryptionKey is called instead.
        if (isEncrypted && App.getSharedPreferences("AUTH").getBoolean("HAS_ENCRYPTION", false))
        {
            onAuthorization();
        }
        else ApiAuth.checkEncryptionKey();
    }
    
    public void onAuthorization()
    {
        MainView view = getView();
        if (view != null)
        {
            view.displayAuthentication();
        }
    }
    
    public void onSuccess()
    {
        MainView view = getView();
        if (view != null)
        {
            view.displayContent();
        }
    }
    
    @Override
    protected void onCleared()
    {
        super.onCleared();
    
        // authorizationHandler is removed once for each of the three states it was added for.
        TDLibLifecycle libLifecycle = TDLib.getInstance().getTdLibLifecycle();
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR, encryptHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR, authorizationHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitCode.CONSTRUCTOR, authorizationHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR, authorizationHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateReady.CONSTRUCTOR, successHandler);
    }
    
    public interface MainView
    {
        void displayAuthentication();
        
        void displayContent();
    
        boolean isEmpty();
    }
}
