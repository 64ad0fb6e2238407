/*
 * Lays out a white panel with a title label above a scroll pane, then fills the scroll pane with a
 * NoDordeniaAccountTable of contacts. The constructor flags choose the title text (share or commu)
 * and whether the title gets the orange alert colour and error icon. showContactItems adds the
 * table and records needHeight, which callers can read to size the window.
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

/**
 * 展示没有云账号用户的面板
 *
 */
public class NoDordeniaAccountPanel extends JPanel {
    private UIAdapterUtil adapterUtil =UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

    private JLabel title;
    private JComponent cardsPane;
    private JScrollPane scrollPane;
    /**需要的高度*/
    private int needHeight;
    public NoDordeniaAccountPanel(boolean setAlertStyle, boolean byShare){
        super();
        // 设置背景颜色
        this.setBackground(adapterUtil.getGlobalColor("WHITE"));
        // 初始化各个组件
        createComps(setAlertStyle, byShare);
    }
    private void createComps(boolean setAlertStyle, boolean byShare){
        // Row constraints: a gap of twice the spacing, the title row, another such gap, then a row
        // that takes all remaining height for the scroll pane.
        this.setLayout(new MigLayout("insets 0", "[100%]",
                space * 2 + "[]" + space * 2 + "[100%]"));
        // 标题
        if(byShare){
            title = new JLabel(adapterUtil.getLocalString("Share_CheckUserResult_NoAccount_LookDetail"));
        } else {
            title = new JLabel(adapterUtil.getLocalString("Commu_CheckUserResult_NoAccount_LookDetail"));
        }
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        if(setAlertStyle) {
            title.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));
            title.setIcon(new ImageIcon(adapterUtil.getLocalImage("/isEditor/widget/input_error_small.png")));
        }
        this.add(title, "gapleft " + space * 3 + ", gapright " + space * 2 + ", gaptop " + space * 2
                + ",span");


        // An empty anonymous JComponent serves as a plain container.
        cardsPane = new JComponent() {};
        cardsPane.setLayout(new MigLayout("insets 0", space * 2 + "[grow]" + space * 2, "[]"));

        scrollPane = new JScrollPane(cardsPane);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With no horizontal scrollbar, content is held to the viewport width and only scrolls
        // vertically.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        this.add(scrollPane, "span, grow");
    }

    public int getNeedHeight() {
        return needHeight;
    }

    public void showContactItems(List<OContactItem> items) {
        NoDordeniaAccountTable listPane = new NoDordeniaAccountTable(4);
        listPane.setValue(items);
        // needHeight is the table's own height plus one component height; it stays 0 until this
        // method is called.
        needHeight = listPane.getNeedHeight() + compH;
        // Each call adds another table and keeps any earlier ones.
        cardsPane.add(listPane, "growx, span, growy");
    }
}
