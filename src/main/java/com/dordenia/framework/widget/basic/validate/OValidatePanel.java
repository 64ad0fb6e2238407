/*
 * Wraps an input component in a two-row MigLayout, with the input and a fixed-width status icon on
 * the first row and a one-line tip text below. Sizes, fonts and colours come from global UI
 * settings through UIAdapterUtil. setTipIcon and setTipString change the icon and message once
 * validation has been done by the caller. Subclasses supply the concrete input component.
 */
package com.dordenia.framework.widget.basic.validate;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class OValidatePanel extends JComponent {

    public static enum TipIconType {

        OK, ERR, NULL
    };
    private UIAdapterUtil adapterUtil;
    private int space;
    private int iconAreaWidth;
    private int defaultHeight;
    private ImageIcon okIcon;
    private ImageIcon errIcon;
    private Component inputFiled;
    private JLabel tipIcon;
    private JLabel tipLabel;

    public OValidatePanel(Component inputFiled) {
        this.inputFiled = inputFiled;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        createComps();
    }

    private void createComps() {
        // The icon column is ten spacing units wide, and the "!" in the column constraint keeps it
        // at exactly that width.
        iconAreaWidth = space * 10;
        setLayout(new MigLayout("insets 0",
                "[grow][" + iconAreaWidth + "!]",
                "[]" + space + "[]"));

        okIcon = new ImageIcon(adapterUtil.getGlobalImage("/basic/widget/input_ok.png"));
        errIcon = new ImageIcon(adapterUtil.getGlobalImage("/basic/widget/input_error.png"));

        tipIcon = new JLabel();
        tipLabel = new JLabel();
        tipLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tipLabel.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));

        int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        // The height of one line of tip text, measured from the tip label's font, is used for the
        // default height.
        int strH = this.getFontMetrics(tipLabel.getFont()).getHeight();
        add(inputFiled, "cell 0 0, growx,h " + compH);
        add(tipIcon, "cell 1 0, growx");
        add(tipLabel, "cell 0 1, growx,gapleft " + space);

        // For example, a component height of 30, a text height of 16 and a spacing of 5 give 30 +
        // 16 + 5 = 51.
        defaultHeight = compH + strH + space;
    }

    public Component getInputFiled() {
        return inputFiled;
    }

    public int getIconAreaWidth() {
        return iconAreaWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setTipColor(Color tipColor) {
        tipLabel.setForeground(tipColor);
    }

    public void setTipIcon(TipIconType iconType) {
        // A null argument throws NullPointerException, because equals is called on it.
        if (iconType.equals(TipIconType.OK)) {
            tipIcon.setIcon(okIcon);
        } else if (iconType.equals(TipIconType.ERR)) {
            tipIcon.setIcon(errIcon);
        } else {
            tipIcon.setIcon(null);
        }
    }

    public void setTipString(String tip) {
        if (tip == null || tip.isEmpty()) {
            // Blank text is replaced by a single space so the label keeps a text line's height and
            // the layout does not shift.
            tip = " ";
        }
        tipLabel.setText(tip);
    }
}
