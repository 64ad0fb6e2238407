/*
 * A menu that sizes itself from its font, text, icon and arrow, keeping the hover icon and sizing
 * helpers in an ODordeniaMenuModel, with "ODordeniaMenuUI" as its delegate ID.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.ODordeniaMenuModel;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class ODordeniaMenu extends OBasicMenu
{

    private static final String uiClassID = "ODordeniaMenuUI";
    private ODordeniaMenuModel model;

    public ODordeniaMenu()
    {
        this("");
    }

    public ODordeniaMenu(String text)
    {
        this(text, null, null);
    }

    public ODordeniaMenu(String text, Icon icon, Icon hoverIcon)
    {
        super(text);
        setIcon(icon);
        // init reads getIcon, so the icon must be set first; the model that init creates must
        // exist before setHoverIcon is called.
        init(text);
        model.setHoverIcon(hoverIcon);
        setDisabledIcon(icon);
    }

    protected void init(String text)
    {
        model = new ODordeniaMenuModel();
        setModel(model);
        setFont(model.getGlobalFont());
        // Example with font size 12, space 3, text width 40, no icon and an arrow 8 wide: height
        // is 12+12=24, and width is 40+12+8+3=63, which is then raised to the 160 minimum.
        int height = model.getGlobalFont().getSize() + 4 * model.getSpace();
        int width = model.getStringWidth(text) + 4 * model.getSpace();
        Icon icon = getIcon();
        if (icon != null)
        {
            width += icon.getIconWidth();
            width += model.getSpace();
        }
        width += model.getArrow().getIconWidth();
        width += model.getSpace();
        if (width < 160)
            width = 160;
        setPreferredSize(new Dimension(width, height));
        setOpaque(false);
        setBorder(null);
    }

    public ODordeniaMenu(Action action)
    {
        this();
        setAction(action);
    }

    public ODordeniaMenu(String text, boolean flag)
    {
        this(text);
    }

    protected JPopupMenu createPopupMenu()
    {
        return new OPopupMenu();
    }

    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }
}
