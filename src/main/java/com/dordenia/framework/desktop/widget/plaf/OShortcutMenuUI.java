/*
 * Paints the shortcut menu as a box anchored to the bottom of the model's height. The layers are a
 * light-gray rounded outline, a white layer from GeomOperator, and the background color inset by 2
 * pixels. A two-tone separator line sits near the bottom.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.model.OShortcutMenuModel;
import com.dordenia.framework.desktop.widget.view.OShortcutMenu;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 *  快捷菜单UI
 */
public class OShortcutMenuUI extends BasicPanelUI {

    private OShortcutMenu comp;
    private OShortcutMenuModel model;//数据Model

    public static ComponentUI createUI(JComponent c) {
        return new OShortcutMenuUI(c);
    }

    public OShortcutMenuUI(JComponent c) {
        comp = (OShortcutMenu) c;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if(null==model) {
            model = comp.getModel();
        }

        //菜单窗口背景
        int menuHeight = model.getNecMenuHeight();
        int menuWidth = model.getNecMenuWidth();

        // y starts at the height minus the needed menu height, so the box grows upward as items
        // are added.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, model.getHeight()-menuHeight, menuWidth, menuHeight, 4, 4);

        Area borderArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, borderArea, Color.LIGHT_GRAY);

        Area arar = GeomOperator.centerFixShrinkCopy(borderArea, 1.0);
        OriPainter.fillAreaWithSingleColor(g, arar, Color.WHITE);

        Rectangle2D rect2d = new Rectangle2D.Double(2, model.getHeight()-menuHeight+2, menuWidth-4, menuHeight-4);
        Area area = new Area(rect2d);
        OriPainter.fillAreaWithSingleColor(g, area, model.getBackColor());


        //分割线
        int space = model.getSpace();
        g.setColor(model.getSepDeepColor());
        int itemHeight = model.getMenuItemHeight();
        // Separator sits just above the bottom item: with item height 40 and space 5, space*3/2 is
        // 7, so the dark line is at height-49 and the light one at height-48. OShortcutMenu puts
        // its first item's top at height-46.
        g.drawLine(space+2, model.getHeight()-itemHeight-space*3/2-2, menuWidth-space*2, model.getHeight()-itemHeight-space*3/2-2);
        g.setColor(model.getSepSoftColor());
        g.drawLine(space+2, model.getHeight()-itemHeight-space*3/2-1, menuWidth-space*2, model.getHeight()-itemHeight-space*3/2-1);
    }
}
