/*
 * Main registration panel of the time-arrangement detail editor. It listens for three kinds of
 * events: document edits (insert, remove, attribute change), input-clear events and city
 * selections. All five handler bodies are empty, so none of these events has any effect yet.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 时间编排编辑器明细面板之--主要登记面板
 */
public class TPDetailWorkPanel extends BasePanel implements DocumentListener, InputClearListener, CitySelectedListener {

    public void insertUpdate(DocumentEvent e) {
    }

    public void removeUpdate(DocumentEvent e) {
    }

    public void changedUpdate(DocumentEvent e) {
    }

    public void inputCleared(InputClearEvent ice) {
    }

    public void citySelected(CitySelectedEvent cse) {
    }
}
