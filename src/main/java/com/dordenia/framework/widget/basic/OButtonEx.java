/*
 * Button variant whose OButtonExModel is built from level, usage and text and supplies the font
 * and default size. Painting is done by an OButtonExUI delegate that listens to that model. The
 * button has no border, is not opaque, and takes its tooltip from LocalResCache, shown 22 pixels
 * below the cursor.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.plaf.OButtonExUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * 封装主按钮
 * 增加按钮文字标签
 */
public class OButtonEx extends JButton {
    private static final String uiClassID = "OButtonExUI";

    private static final long serialVersionUID = -6497888280847098839L;

    private OButtonExModel cmodel;

    public OButtonEx() {
        this(null, null, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    }

    public OButtonEx(String text, OButtonExModel.ButtonLevel btnLevel, OButtonExModel.ButtonUsage btnUsage) {
        this(text, null, btnLevel, btnUsage);
    }

    public OButtonEx(String text, Icon icon, OButtonExModel.ButtonLevel btnLevel, OButtonExModel.ButtonUsage btnUsage) {
        super(text, icon);
        cmodel = new OButtonExModel(btnLevel, btnUsage, text);

        setModel(cmodel);
        // Re-runs AbstractButton's init with the model already replaced, so text, icon and the UI
        // delegate are installed again; init() must come after it so that getUI() returns that
        // delegate for the model's change listener.
        init(text, icon);
        init();

    }

    /**
     * 初始化按钮
     *
     */
    private void init() {
        cmodel.addChangeListener(getUI());
        setOpaque(false);
        setBorder(null);
        setSize(100, 48);


    }

    public void setUI(OButtonExUI ui) {
        super.setUI(ui);
    }

    public OButtonExUI getUI() {
        return (OButtonExUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    public Font getBtnFont() {
        return cmodel.getBtnFont();
    }


    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    public Dimension getDefaultSize() {
        return cmodel.getDefaultSize();
    }

}
