/*
 * Table UI for the contacts icon grid that keeps BasicTableUI's painting but detaches its mouse
 * listener after install.
 */
package com.dordenia.app.contacts.view.list.comp.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public class ContactsIconTableUI extends BasicTableUI {

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        table.removeMouseListener(this.mouseInputListener);
    }


    public static ComponentUI createUI() {
        return new ContactsIconTableUI();
    }

}
