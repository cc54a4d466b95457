/*
 * Persists two lists of chat ids as Gson JSON strings in a private SharedPreferences file: one
 * under the "all" key and one under the "observed" key. Saving and deleting use apply, so the disk
 * write happens in the background and no failure is reported. The getters return a new empty list
 * when nothing is stored, so callers never get null.
 */
package io.github.drarano.teletape.data.channels;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.data.chats.Chat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ChannelListDataStorage {

    private SharedPreferences sharedPreferences;

    public ChannelListDataStorage() {
        // Reads App's static context, so this must be constructed only after App.attachBaseContext
        // has run.
        sharedPreferences = App.getContext().getSharedPreferences("CHANNELS_LIST",
                Context.MODE_PRIVATE);
    }

    public void saveChannelsList(List<Chat.ChatId> channels) {
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putString("CHANNELS_LIST_ALL", new Gson().toJson(channels));
        prefEditor.apply();
    }

    public void deleteChannelsList() {
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.remove("CHANNELS_LIST_ALL");
        prefEditor.apply();
    }

    public List<Chat.ChatId> getChannelsList() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds ChatId
        // objects rather than generic maps.
        Type parsePattern = new TypeToken<List<Chat.ChatId>>(){}.getType();
        String parsedData = sharedPreferences.getString("CHANNELS_LIST_ALL", null);
        // When the key is absent, getString returns null and Gson returns null for null input,
        // which leads to the empty list with capacity 100.
        List<Chat.ChatId> channels = new Gson().fromJson(parsedData, parsePattern);
        if (channels == null) {
            return new ArrayList<>(100);
        } else {
            return channels;
        }
    }

    public void saveObservedChannelsList(List<Chat.ChatId> channels) {
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putString("CHANNELS_LIST_OBSERVED", new Gson().toJson(channels));
        prefEditor.apply();
    }

    public void deleteObservedChannelsList() {
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.remove("CHANNELS_LIST_OBSERVED");
        prefEditor.apply();
    }

    /**
     * Same steps as getChannelsList, applied to the observed key.
     */
    public List<Chat.ChatId> getObservedChannelsList() {
        Type parsePattern = new TypeToken<List<Chat.ChatId>>(){}.getType();
        String parsedData = sharedPreferences.getString("CHANNELS_LIST_OBSERVED", null);
        List<Chat.ChatId> channels = new Gson().fromJson(parsedData, parsePattern);
        if (channels == null) {
            return new ArrayList<>(100);
        } else {
            return channels;
        }
    }
}
