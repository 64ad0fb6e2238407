/*
 * Paints a menu through BasicMenuUI with its own icon, arrow and selection colour from an
 * ODordeniaMenuModel. While the menu is armed or selected, both the icon and the arrow switch to
 * their hover versions. A missing icon falls back to checkIcon.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.model.ODordeniaMenuModel;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class ODordeniaMenuUI extends BasicMenuUI {
    
    private ODordeniaMenuModel model;
    private ODordeniaMenu comp;
    
    public ODordeniaMenuUI() {
        super();
    }
    
    public static ComponentUI createUI(JComponent x) {
        return new ODordeniaMenuUI();
    }
    
    @Override
    public void paint(Graphics g, JComponent comp) {
        // The component and model are cached on first paint, so a model set on the menu later is
        // not picked up. The model must be an ODordeniaMenuModel.
        if (this.comp == null) {
            this.comp = (ODordeniaMenu) comp;
        }
        
        if (model == null) {
            model = (ODordeniaMenuModel) this.comp.getModel();
        }
        
        Icon icon = this.comp.getIcon();
        Icon arrow = model.getArrow();
        // Both images switch together; if the hover icon is null, the checkIcon fallback below
        // applies.
        if (model.isArmed() || model.isSelected()) {
            icon = model.getHoverIcon();
            arrow = model.getArrowHover();
        }
        
        // 没有图标时使用默认的checkIcon
        if (icon == null) {
            icon = checkIcon;
        }
        // The model's selected background is used as the highlight colour, the menu's own
        // foreground as the text colour, and BasicMenuItemUI's defaultTextIconGap as spacing.
        paintMenuItem(g, comp, icon, arrow, model.getBgSelectedColor(), comp.getForeground(),
                defaultTextIconGap);
    }
    
}
