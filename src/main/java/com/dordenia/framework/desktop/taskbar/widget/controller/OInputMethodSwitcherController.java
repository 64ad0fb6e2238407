/*
 * Shows the input-method popup, switches the active input language when an item is picked, and
 * refreshes the switcher icon. Picking an item stores its code in the model and activates it,
 * propertyChange reads the current thread's language back into the model's icon, and stateChanged
 * draws icon index 0. setSwitcher must be called before any click, since the constructor sets only
 * the model.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.widget.model.OInputMethodSwitcherModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OInputMethodSwitcher;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;

public class OInputMethodSwitcherController extends DordeniaBasePanelController {

    private OInputMethodSwitcher switcher;
    private OInputMethodSwitcherModel model;

    public OInputMethodSwitcherController(OInputMethodSwitcherModel model){
        this.model = model;
    }

    public void setModel(OInputMethodSwitcherModel model) {
        this.model = model;
    }

    public void setSwitcher(OInputMethodSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Meta-down clicks, usually the right button, do not open the menu.
        if (e.isMetaDown())
            return;
        int count = model.getListPopupMenu().size();
        int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        // Opens the popup above the switcher. Example: 3 entries, COMP_HEIGHT 30 and SPACING 4
        // give y = -(30 * 4 - 4) = -116, one row of height more than the entries, less the
        // spacing.
        switcher.getPopupMenuInputMethod().show(switcher, 0,
                -((compH*(count+1))-space));
    }

    public void actionPerformed(ActionEvent e) {

        JMenuItem item = (JMenuItem) e.getSource();
        // Each menu item's component name holds its input language code, which is both stored and
        // activated.
        String ilCode = item.getName();
        model.setCurilCode(ilCode);
        model.getInputMethod().activeInputLanguage(ilCode);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String ilName = model.getInputMethod().getCurrentThreadInputLanguage();
		model.setCurIconByName(ilName);
    }

    public void stateChanged(ChangeEvent e) {

        switcher.setIcon(model.getCurIcon()[0]);
        switcher.repaint();
    }
}
