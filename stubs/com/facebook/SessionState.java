// Stand-in for the Facebook SDK 3.x class com.facebook.SessionState (sign-in service): plain
// replacement with only the states and members the app uses.
package com.facebook;

/**
 * States of a stand-in Session. A session starts CREATED, becomes OPENED when the sign-in
 * succeeds, CLOSED_LOGIN_FAILED when it fails and CLOSED when it is closed.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
