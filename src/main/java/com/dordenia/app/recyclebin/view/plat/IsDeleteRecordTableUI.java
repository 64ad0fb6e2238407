/*
 * Table UI delegate that installs BasicTableUI and then detaches its default mouse listener;
 * createUI returns a new instance.
 */
package com.dordenia.app.recyclebin.view.plat;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public class IsDeleteRecordTableUI extends BasicTableUI {

    @Override
    public void installUI(JComponent c) {
        // The removal below works only after super.installUI has created and added
        // mouseInputListener.
        super.installUI(c);
        // 消除事件监听器
        table.removeMouseListener(mouseInputListener);
    }


    public static ComponentUI createUI() { //提供新的「UI」代理
        return new IsDeleteRecordTableUI();
    }

}
