package io.github.drarano.teletape.data.tdlib.util;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Methods that allow getting some info about error.
 */
public final class ApiError {

    /**
     * Checks if returned TdApi.Object is error.
     *
     * @param object to compare. That method compares only constructors.
     * @return true if constructors compares. False otherwise.
     */
    public static boolean isError(TdApi.Object object) {
        // Only the constructor is compared; the error code and message are not read. A null
        // argument throws NullPointerException.
        return object.getConstructor() == TdApi.Error.CONSTRUCTOR;
    }
}
