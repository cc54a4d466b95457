/*
 * Starts and cancels file downloads by handing TdApi requests to TelegramApi.sendFunc, and reads
 * the local completion flag of a file object.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class ApiFile
{
    public static void downloadFile(int fileId, int priority, int offset, int limit, boolean synchronous, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.DownloadFile(fileId, priority, offset, limit, synchronous), handler);
    }
    
    public static void stopDownloadingFile(int fileId, boolean onlyIfPending)
    {
        // Passes a null handler, so the caller gets no callback for the cancellation.
        stopDownloadingFile(fileId, onlyIfPending, null);
    }
    
    //fixme add checks to any operation with files. (for example, before stopDownloadingFile check if file was downloaded)
    public static void stopDownloadingFile(int fileId, boolean onlyIfPending, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.CancelDownloadFile(fileId, onlyIfPending), handler);
    }
    
    public static boolean isDownloaded(TdApi.File file)
    {
        // Only reads the flag, so both the file and its local part must be non-null.
        return file.local.isDownloadingCompleted;
    }
}
