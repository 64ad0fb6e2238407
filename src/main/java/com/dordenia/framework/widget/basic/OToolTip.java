/*
 * Shows tip text in an inner JLabel and wraps text wider than the model's maximum width onto
 * several rows. getPreferredSize measures the text with cached font metrics, works out the row
 * count, sizes the label and pads the result by the model's spacing. paintChildren then gives the
 * label an HTML form of the text with line breaks and paints it inset by that spacing. setFont
 * keeps the model font, the label font and the cached metrics in step.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OToolTipModel;
import com.dordenia.framework.widget.basic.plaf.OToolTipUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class OToolTip extends JToolTip {
    private static final String uiClassID = "OToolTipUI";

    private static final long serialVersionUID = -6497888280847098839L;

    // The Model
    private OToolTipModel model;

    private JLabel label;

    /**
     * Font metrics for the tip font, refreshed by setFont; every width measurement in this class
     * uses them.
     */
    private FontMetrics fmt;

    public OToolTip() {
        init();
    }

    private void init() {
        model = new OToolTipModel();
        setModel(model);
        setOpaque(false);
        setBorder(null);

        label = model.getLabel();
        label.setFont(model.getTipFont());
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        setLayout(null);
        fmt = label.getFontMetrics(model.getTipFont());

        add(label);
    }

    @Override
    public Dimension getPreferredSize() {
        // Empty or null text gives a zero size, so nothing is shown.
        if (getTipText() == null || "".equals(getTipText())) {
            return new Dimension(0, 0);
        }
        if (fmt != null) {
            int width = fmt.stringWidth(getTipText());
            int height = fmt.getHeight();
            /** 文本超过最大宽度 */
            if (width > model.getMaxWidth()) {
                /** 计算需要换行的次数 */
                int maxw = model.getMaxWidth();
                // The row count rounds up. Text 450 wide with a maximum of 200 gives 450 / 200 + 1
                // = 3 rows, so a 16-pixel line height becomes 48 plus one spacing, and the width
                // becomes the maximum plus four spacings.
                int rownum = width % maxw == 0 ? width / maxw : width / maxw + 1;
                height *= rownum;
                height += model.getSpace();
                width = maxw + model.getSpace() * 4;
            }
            label.setBounds(0, 0, width, height);
            // The label gets the inner size, and the returned size adds one spacing on every side.
            return new Dimension(width + model.getSpace() * 2, height + model.getSpace() * 2);
        }
        return new Dimension(0, 0);
    }

    /**
     * Set the model
     * 
     * @param model
     */
    public void setModel(OToolTipModel model) {
        this.model = model;
    }

    /**
     * Get the model
     * 
     * @return OToolTipModel
     */
    public OToolTipModel getModel() {
        return model;
    }

    /**
     * Set the ui
     * 
     * @param ui
     */
    public void setUI(OToolTipUI ui) {
        super.setUI(ui);
    }

    /**
     * Get the ui
     * 
     * @return OToolTipUI
     */
    public OToolTipUI getUI() {
        return (OToolTipUI) ui;
    }

    /**
     * Get the UIClassID
     */
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * paint children内部组件，换行
     * */
    @Override
    public void paintChildren(Graphics g) {
        if (getTipText() == null || "".equals(getTipText())) {
            return;
        }
        label.setText(getInnerText());
        // The graphics are shifted by the spacing to paint the label, then shifted back so that
        // later painting is not offset.
        g.translate(model.getSpace(), model.getSpace());
        label.paint(g);
        g.translate(-model.getSpace(), -model.getSpace());
    }

    /**
     * 设置tipFont
     * */
    @Override
    public void setFont(Font font) {
        // Calls made before init has created the model are skipped.
        if (model != null) {
            model.setTipFont(font);
            label.setFont(font);
            fmt = label.getFontMetrics(model.getTipFont());
        }
    }

    /**
     * 获取换行内容文本
     * */
    private String getInnerText() {
        String innerText = getTipText();
        /** 文本超过最大宽度 */
        if (innerText != null && !innerText.isEmpty()) {
            if (fmt.stringWidth(getTipText()) > model.getMaxWidth()) {
                StringBuilder builder = new StringBuilder("<html>");
                StringBuilder apps = new StringBuilder(1024);
                for (char ch : innerText.toCharArray()) {
                    // A row is closed once its measured width reaches the maximum, so a row can
                    // run one character past it.
                    if (fmt.stringWidth(apps.toString()) >= model.getMaxWidth()) {
                        apps.append("<br/>");
                        builder.append(apps);
                        // 创建新的StringBuilder
                        apps = new StringBuilder(1024);
                    }
                    // Angle brackets are escaped so the tip text is not read as HTML tags.
                    if ('<' == ch) {
                        apps.append("&lt;");
                    } else if ('>' == ch) {
                        apps.append("&gt;");
                    } else {
                        apps.append(ch);
                    }
                }
                builder.append(apps).append("</html>");
                innerText = builder.toString();
            }
        }
        return innerText;
    }

}
