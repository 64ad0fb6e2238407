/*
 * Builds a popup menu from "text-name" strings and reports each click through the overridable
 * menuItemSelected hook, with the item's name and the menu's type.
 */
package com.dordenia.app.timeflow.client.view.toolbar;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;

public class ToolMenu extends OPopupMenu implements ActionListener {

    private String type;
    /**
     * Splits each entry on hyphens, skipping entries with fewer than two parts and ignoring parts
     * after the second; for example, "Weekly-w1-x" gives label "Weekly" and name "w1".
     */
    public ToolMenu(List<String> list, String type) {
        int border = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 2;
        this.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
        this.type = type;
        if (list != null && !list.isEmpty()) {
            for (String it : list) {
                String[] splitArr = it.split("-");
                if (splitArr.length >= 2) {
                    String text = splitArr[0];
                    String name = splitArr[1];
                    OMenuItem menuItem = new OMenuItem(text);
                    menuItem.setName(name);
                    menuItem.addActionListener(this);
                    this.add(menuItem);
                }
            }
        }
    }
    /**
     * Does nothing here; callers override it to act on the chosen entry.
     */
    public void menuItemSelected(String name,String type) {}
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof OMenuItem) {
            OMenuItem item = (OMenuItem) e.getSource();
            this.menuItemSelected(item.getName(),this.type);
        }
    }
}
