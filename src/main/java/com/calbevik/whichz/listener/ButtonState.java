/*
 * Callback that switches a button between two states given as a boolean.
 */
package com.calbevik.whichz.listener;

public interface ButtonState {
    void changeButtonState(boolean state);
}
