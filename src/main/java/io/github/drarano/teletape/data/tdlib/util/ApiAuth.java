package io.github.drarano.teletape.data.tdlib.util;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Methods that allow managing TDLib accounts
 */
public final class ApiAuth {

    /**
     * Method that passes a default encryption key that will be applied to local database files.
     */
    public static void checkEncryptionKey() {
        // Both arguments are null, so no result callback is attached.
        checkEncryptionKey(null, null);
    }

    /**
     * @param encryptionKey  that will be applied to local database files.
     *                       If encryptionKey is null, the default key will be used.
     * @param resultCallback on encryption key accepted. If it is null - it will be ignored
     */
    public static void checkEncryptionKey(byte[] encryptionKey, Client.ResultHandler resultCallback) {
        TelegramApi.sendFunc(new TdApi.CheckDatabaseEncryptionKey(encryptionKey), resultCallback);
    }

    /**
     * Method that passes a phone number that will be used to log in to the account.
     * No additional options.
     *
     * @param phone          user`s
     * @param resultCallback on action was done. If it is null - it will be ignored
     */
    public static void setPhone(String phone, Client.ResultHandler resultCallback) {
        // All three authentication options are passed as false.
        setPhone(phone, false, false, false, resultCallback);
    }

    /**
     * Method that passes a phone number that will be used to log in to the account with some additional options.
     *
     * @param phone                      user`s
     * @param isAllowFlashCall           to verify phone during entry
     * @param isAllowSmsRetrieverApi     for immediate code receiving
     * @param isCurrentPhoneNumber       if the number is used on the current device
     * @param resultCallback on action was done. If it is null - it will be ignored
     */
    public static void setPhone(String phone,
                                boolean isAllowFlashCall,
                                boolean isAllowSmsRetrieverApi,
                                boolean isCurrentPhoneNumber,
                                Client.ResultHandler resultCallback) {
        TdApi.SetAuthenticationPhoneNumber setAuthenticationPhoneNumber = new TdApi.SetAuthenticationPhoneNumber();
        setAuthenticationPhoneNumber.phoneNumber = phone;
        // The settings constructor takes flash call, current number, then SMS retriever, unlike
        // this method's parameter order; keep this mapping when editing either side.
        setAuthenticationPhoneNumber.settings = new TdApi.PhoneNumberAuthenticationSettings(
                isAllowFlashCall, isCurrentPhoneNumber, isAllowSmsRetrieverApi);

        TelegramApi.sendFunc(setAuthenticationPhoneNumber, resultCallback);
    }

    /**
     * Method that passes authorization code.
     *
     * @param code           received by user.
     * @param resultCallback on action was done. If it is null - it will be ignored
     */
    public static void setCode(String code, Client.ResultHandler resultCallback) {
        TelegramApi.sendFunc(new TdApi.CheckAuthenticationCode(code), resultCallback);
    }

    /**
     * Method that passes authorization password.
     *
     * @param password       for account authorization.
     * @param resultCallback on action was done. If it is null - it will be ignored
     */
    public static void setPassword(String password, Client.ResultHandler resultCallback) {
        TelegramApi.sendFunc(new TdApi.CheckAuthenticationPassword(password), resultCallback);
    }

    /**
     * Method that returns code length that user must enter.
     *
     * @param authenticationCodeType code type; for types without a code length 0 is returned
     * @return length.
     */
    public static int getAuthCodeLength(TdApi.AuthenticationCodeType authenticationCodeType) {
        // Stays 0 for every code type not matched below.
        int codeLength = 0;

        // Each constant is paired with the cast that follows it; changing one without the other
        // throws ClassCastException. A null argument throws NullPointerException.
        if (authenticationCodeType.getConstructor() == TdApi.AuthenticationCodeTypeTelegramMessage.CONSTRUCTOR) {
            codeLength = ((TdApi.AuthenticationCodeTypeTelegramMessage) authenticationCodeType).length;
        } else if (authenticationCodeType.getConstructor() == TdApi.AuthenticationCodeTypeSms.CONSTRUCTOR) {
            codeLength = ((TdApi.AuthenticationCodeTypeSms) authenticationCodeType).length;
        } else if (authenticationCodeType.getConstructor() == TdApi.AuthenticationCodeTypeCall.CONSTRUCTOR) {
            codeLength = ((TdApi.AuthenticationCodeTypeCall) authenticationCodeType).length;
        }

        return codeLength;
    }

    /**
     * Method that logs out a user.
     */
    public static void logOut() {
        // Sent without a result callback.
        TelegramApi.sendFunc(new TdApi.LogOut());
    }
}
