/*
 * Drives the login screen from authorization states. Four handlers, registered with the TDLib
 * lifecycle when the model is built, each set up the bound view for one state: encryption key,
 * phone, code or password. onBind checks the current state with the same handlers, so a view bound
 * later is set up too. Results of requests that use this object as handler reach the view only as
 * an error flag, and onCleared unregisters all four observers.
 */
package io.github.drarano.teletape.model;

import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.data.tdlib.TDLibLifecycle;
import io.github.drarano.teletape.data.tdlib.util.ApiAuth;
import io.github.drarano.teletape.data.tdlib.util.ApiError;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class AuthenticationViewModel extends BaseViewModel<AuthenticationViewModel.AuthenticationView> implements Client.ResultHandler
{
    /**
     * The handlers are kept in fields so that the same objects registered in the initializer are
     * the ones passed to removeObserver in onCleared.
     */
    private TDLibLifecycle.LifecycleEventHandler encryptHandler = authorizationState -> onEncrypt();
    private TDLibLifecycle.LifecycleEventHandler phoneHandler = authorizationState -> onEnterPhone();
    /**
     * These casts rely on each handler being registered only for its matching state constructor.
     */
    private TDLibLifecycle.LifecycleEventHandler codeHandler = authorizationState -> onEnterCode((TdApi.AuthorizationStateWaitCode) authorizationState);
    private TDLibLifecycle.LifecycleEventHandler passHandler = authorizationState -> onEnterPass((TdApi.AuthorizationStateWaitPassword) authorizationState);

    {
        TDLibLifecycle libLifecycle = TDLib.getInstance().getTdLibLifecycle();
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR, encryptHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR, phoneHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitCode.CONSTRUCTOR, codeHandler);
        libLifecycle.addObserver(TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR, passHandler);
    }

    @Override
    protected void onBind()
    {
        // The handlers follow the same order as the constructors in the array.
        TDLib.getInstance().getTdLibLifecycle().checkState(new int[]{
                        TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitCode.CONSTRUCTOR,
                        TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR
                },
                encryptHandler, phoneHandler, codeHandler, passHandler);
    }

    private void onEncrypt()
    {
        AuthenticationView view = getView();
        // State events can arrive while no view is bound, so every view update is guarded this
        // way.
        if (view != null)
        {
            view.setButtonPhoneReturnVisibility(false);
            view.setNumPadVisibility(false);
            view.displayEncryptionCode();
        }
    }

    private void onEnterPhone()
    {
        AuthenticationView view = getView();
        if (view != null)
        {
            view.setButtonPhoneReturnVisibility(false);
            view.setNumPadVisibility(true);
            view.displayPhone();
        }
    }

    private void onEnterPass(TdApi.AuthorizationStateWaitPassword authorizationStateWaitPassword)
    {
        AuthenticationView view = getView();
        if (view != null)
        {
            view.setButtonPhoneReturnVisibility(true);
            view.setNumPadVisibility(false);
            view.displayPassword(authorizationStateWaitPassword.passwordHint);
        }
    }

    private void onEnterCode(TdApi.AuthorizationStateWaitCode authorizationStateWaitCode)
    {
        AuthenticationView view = getView();
        if (view != null)
        {
            // The code and password steps both show the phone return button, while the encryption
            // and phone steps hide it.
            view.setButtonPhoneReturnVisibility(true);
            view.setNumPadVisibility(true);
            // The code length comes from the code type through ApiAuth, while the phone number and
            // timeout are passed on as received.
            view.displayCode(authorizationStateWaitCode.codeInfo.phoneNumber, ApiAuth.getAuthCodeLength(authorizationStateWaitCode.codeInfo.type), authorizationStateWaitCode.codeInfo.timeout);
        }
    }

    public void returnToPhone()
    {
        // Only redraws the phone step in the view; no request is sent from here.
        onEnterPhone();
    }
    
    public boolean pressBack()
    {
        // Always reports the back press as unhandled.
        return false;
    }
    
    @Override
    protected void onCleared()
    {
        super.onCleared();
    
        TDLibLifecycle libLifecycle = TDLib.getInstance().getTdLibLifecycle();
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitEncryptionKey.CONSTRUCTOR, encryptHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR, phoneHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitCode.CONSTRUCTOR, codeHandler);
        libLifecycle.removeObserver(TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR, passHandler);
    }
    
    @Override
    public void onResult(TdApi.Object object)
    {
        // The view learns only whether the object is an error, not what it contains.
        AuthenticationView view = getView();
        if (view != null)
        {
            view.onResult(ApiError.isError(object));
        }
    }

    public interface AuthenticationView
    {
        void displayEncryptionCode();

        void displayPhone();

        void displayCode(String phoneNumber, int codeLength, int timeout);

        void displayPassword(String passwordHint);

        void setButtonPhoneReturnVisibility(boolean visibility);

        void setNumPadVisibility(boolean visibility);

        void onResult(boolean isError);
    }
}
