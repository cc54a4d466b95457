/*
 * Common base class for the app's activities, adding nothing to AppCompatActivity.
 */
package io.github.drarano.teletape.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

}
