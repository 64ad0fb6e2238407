/*
 * Message panel showing an icon and text centred in the middle column of a 15%/70%/15% MigLayout
 * grid, used by OBaseToolPane for its error and warning panes.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 提示消息
 *
 */

public class OToolTipPane extends JPanel {
    
    // 提示标签
    private JLabel tipLabel;

    UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 构造函数
     *

     */
    public OToolTipPane(Icon icon) {
        // Both constructors delegate to TipPane; this one starts with empty text.
        TipPane(icon, "");
    }
    /**
     * 构造函数
     */
    public OToolTipPane(Icon icon, String text) {
        TipPane(icon, text);
    }

    private void TipPane(Icon icon, String text){
        // Zero insets and one growing row; "cell 1 0" below puts the label in the 70% middle
        // column.
        setLayout(new MigLayout("insets 0", "[15%][70%,center][15%]", "[grow]"));
        setBackground(Color.WHITE);
        tipLabel = new JLabel();
        tipLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tipLabel.setIconTextGap(10);
        tipLabel.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
        tipLabel.setIcon(icon);
        // The <html> wrapper makes JLabel render the text as HTML, so long messages wrap inside
        // the column and markup in text is interpreted.
        tipLabel.setText("<html>" + text + "</html>");
        add(tipLabel, "cell 1 0");
    }

    public void setText(String text) {
        tipLabel.setText("<html>" + text + "</html>");
    }

}
