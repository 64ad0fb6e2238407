/*
 * Extends the basic Swing table UI so that, after the standard install, the table no longer
 * receives the UI's own mouse input listener.
 */
package com.dordenia.app.timeflow.client.comp.list;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * 默认的TableUI重载
 *
 */
public class TimeFlowIconTableUI extends BasicTableUI {

    /*
     * @see javax.swing.plaf.basic.BasicTableUI#installUI(javax.swing.JComponent)
     */
    @Override
    public void installUI(JComponent c) {
        // super.installUI must run first because it creates mouseInputListener and registers it on
        // table; removing before that would find nothing to remove.
        super.installUI(c);
        //去掉鼠标监听事件
        table.removeMouseListener(this.mouseInputListener);
    }

    /**
     * Returns a new instance on every call and takes no component argument.
     */
    public static ComponentUI createUI() {
        return new TimeFlowIconTableUI();
    }

}
