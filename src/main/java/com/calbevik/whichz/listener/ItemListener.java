/*
 * Lets a caller read the current Choice list and append a new Choice.
 */
package com.calbevik.whichz.listener;

import com.calbevik.whichz.model.Choice;

import java.util.List;

public interface ItemListener {

    List<Choice> getItems();
    void addItem(Choice choice);

}
