/*
 * Builds the white prompt panel shown in place of an Office editor: an icon with HTML-wrapped text
 * in the centre, and one or two buttons below it. Gaps scale with the global SPACING size, and
 * MigLayout places everything. Callers attach their own listeners through getbYes and getbNo.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class OfficeTipPane extends JPanel{
    /**
     * 适配辅助工具
     */
    UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * One label carries both the icon and the message text.
     */
    private JLabel icon = new JLabel();
    private OButtonEx bYes;
    /**
     * Created only by the two-button constructor; after the one-button constructor, getbNo returns
     * null.
     */
    private OButtonEx bNo;
    /**
     * Global SPACING size; every gap below is a multiple of it.
     */
    private int space;

    /**
     * 构造函数
     * @param icon 左侧图标
     * @param text 提示文本
     * @param btnName 按钮名称
     */
    public OfficeTipPane(Icon icon, String text, String btnName) {
        // Columns of 15%, 70% (content centred) and 15%, and rows of 25%, centred, preferred size
        // and 25%, which keep the message and buttons in the middle of the pane.
        this.setLayout(new MigLayout("insets 0", "[15%][70%,center][15%]", "[25%][center][][25%]"));
        space = adapter.getGlobalBaseSize("SPACING");
        this.setBackground(adapter.getGlobalColor("WHITE"));
        Font font = adapter.getGlobalFont("SUBJECT_FONT");
        this.icon.setFont(font);
        this.icon.setIcon(icon);
        // Wrapping the text in html lets the label wrap long messages and render any markup they
        // contain.
        this.icon.setText("<html>" + text + "</html>");
        // With a SPACING of 4, the icon-text gap is 16 pixels, and the button below gets gaptop 20
        // and gapright 12.
        this.icon.setIconTextGap(space * 4);
        bYes = new OButtonEx(btnName,
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        bYes.setPreferredSize(bYes.getDefaultSize());
        this.add(this.icon, "cell 1 1");
        this.add(bYes, "cell 1 2,gaptop "+space*5+", gapright "+space*3);
    }

    public OfficeTipPane(Icon icon, String text,String btn1Name,String btn2Name) {
        this.setLayout(new MigLayout("insets 0", "[15%][70%,center][15%]", "[25%][center][][25%]"));
        space = adapter.getGlobalBaseSize("SPACING");
        this.setBackground(adapter.getGlobalColor("WHITE"));
        Font font = adapter.getGlobalFont("SUBJECT_FONT");
        this.icon.setFont(font);
        this.icon.setIcon(icon);
        this.icon.setText("<html>" + text + "</html>");
        this.icon.setIconTextGap(space * 4);
        bYes = new OButtonEx(btn1Name,
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        bYes.setPreferredSize(bYes.getDefaultSize());
        bNo = new OButtonEx(btn2Name,
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        bNo.setPreferredSize(bNo.getDefaultSize());
        this.add(this.icon, "cell 1 1");
        this.add(bYes, "cell 1 2,gaptop "+space*5+", gapright "+space*3);
        // Both buttons target cell 1 2, so they sit side by side in that single cell.
        this.add(bNo, "cell 1 2,,gaptop "+space*5+", gapright "+space*3);
    }

    /**
     * 返回No按钮
     */
    public OButtonEx getbNo() {
        return bNo;
    }

    /**
     * 返回Yes按钮
     */
    public OButtonEx getbYes() {
        return bYes;
    }

}
