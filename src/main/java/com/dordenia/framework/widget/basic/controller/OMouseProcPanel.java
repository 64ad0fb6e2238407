/*
 * Callbacks a panel implements so that mouse clicks, double clicks, long presses, moves, scrolling
 * and editor switching can be driven from outside.
 */
package com.dordenia.framework.widget.basic.controller;

import java.awt.event.MouseEvent;

public interface OMouseProcPanel {

    public abstract void procMouseClick(MouseEvent e);

    public abstract void procLongPress(MouseEvent e, Boolean longPressFlag);

    public abstract void scrollView(int pos);

    public abstract void procMouseMove(MouseEvent e);

    public abstract void switchEditor(Boolean doFlag);

    public abstract int getScrollPos();

    public abstract void procMouseDBLClick(MouseEvent e);
}
