package io.github.drarano.teletape.ui.util;

import android.content.SharedPreferences;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;

import io.github.drarano.teletape.R;

public class ThemeUtil {

    /**
     * Each id is an index into themes, so the order of these constants and the array must stay the
     * same.
     */
    public static final int THEME_ID_DARK = 0;
    public static final int THEME_ID_BLACK = 1;
    public static final int THEME_ID_LIGHT = 2;

    // Theme style and night mode, indexed by theme id
    public static final Pair<Integer, Integer>[] themes = new Pair[]{
        new Pair<>(R.style.AppThemeDark, AppCompatDelegate.MODE_NIGHT_YES),
        new Pair<>(R.style.AppThemeBlack, AppCompatDelegate.MODE_NIGHT_YES),
        new Pair<>(R.style.AppThemeLight, AppCompatDelegate.MODE_NIGHT_NO)
    };

    @AnyThread
    public static void saveTheme(SharedPreferences sharedPreferences, int themeId) {
        final SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt("THEME_SELECTED", themeId);
        prefEditor.apply();
    }

    @UiThread
    public static Pair<Integer, Integer> getSavedThemeIdNightMode(SharedPreferences sharedPreferences) {
        // With nothing saved, the dark theme is used. An id at or past the end of themes also falls
        // back to it.
        int themeId = sharedPreferences.getInt("THEME_SELECTED", THEME_ID_DARK);
        if (themeId >= themes.length) {
            return themes[THEME_ID_DARK];
        } else {
            return themes[themeId];
        }
    }
}
