/*
 * Builds a white panel with a heading above a scroll area, and fills that area with a four-column
 * table of contact items when showContactItems is called. The heading can be drawn in alert style,
 * with orange text and an error icon. After filling, getNeedHeight reports the table's height plus
 * one component height, which a caller can use to size this panel.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class NoDordeniaAccountPanel extends JPanel {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

    private JLabel title;
    private JComponent cardsPane;
    private JScrollPane scrollPane;

    /**
     * Zero until showContactItems runs; each call overwrites it, so it reflects only the most
     * recently added table.
     */
    private int needHeight;

    public NoDordeniaAccountPanel(boolean setAlertStyle) {
        setBackground(adapterUtil.getGlobalColor("WHITE"));
        createComps(setAlertStyle);
    }

    private void createComps(boolean setAlertStyle) {
        // One full-width column; the rows are a 2*space gap, the heading row, another 2*space gap,
        // and the scroll area taking all remaining height.
        setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[100%]"));
        title = new JLabel(adapterUtil.getLocalString("Share_CheckUserResult_NoAccount_LookDetail"));
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        if (setAlertStyle) {
            title.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));
            title.setIcon(new ImageIcon(adapterUtil.getLocalImage("/isEditor/widget/input_error_small.png")));
        }
        add(title, "gapleft " + space * 3 + ", gapright " + space * 2 + ", gaptop " + space * 2 + ",span");
        // A bare JComponent is not opaque by default, so together with the non-opaque scroll pane
        // and viewport the panel's white background shows through behind the table.
        cardsPane = new JComponent() {
        };
        cardsPane.setLayout(new MigLayout("insets 0", space * 2 + "[grow]" + space * 2, "[]"));
        scrollPane = new JScrollPane(cardsPane);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL, adapterUtil
                .getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");
    }

    public int getNeedHeight() {
        return needHeight;
    }

    public void showContactItems(List<OContactItem> items) {
        NoDordeniaAccountTable listPane = new NoDordeniaAccountTable(4);
        listPane.setValue(items);
        // For example, a table needing 136 pixels with compH of 30 gives a needHeight of 166.
        needHeight = listPane.getNeedHeight() + compH;
        cardsPane.add(listPane, "growx, span, growy");
    }

}
