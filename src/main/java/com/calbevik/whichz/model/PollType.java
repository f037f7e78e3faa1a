/*
 * Selects which of Poll's two static lists a call works on.
 */
package com.calbevik.whichz.model;

import java.io.Serializable;

public enum PollType implements Serializable {MINE, INCOMING;}
