/*
 * Callback an input fragment fires when its entry looks complete.
 */
package io.github.drarano.teletape.ui.authorization;

public interface InputFilledListener {
    void onFilled();
}
