/*
 * Shows the tags found by an automatic scan in a scrollable list with accept and cancel buttons,
 * and lets the user change a tag's category or delete a tag before accepting. The model holds the
 * tags and handles hit testing and height measurement; each model change resets the scrollbar and
 * repaints. Mouse points are shifted by the scrollbar value before probing the model, so hits
 * match the scrolled drawing. The buttons send ACCEPT_COMMAND and DISCARD_COMMAND to the caller
 * given at construction, and category choices come back from an OItemPane shown in a popup menu.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OAutoCatTagPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.OAutoCatTagPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.Adjustable;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 自动标注结果展示面板
 */
public class OAutoCatTagPane extends JPanel implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener, ActionListener {

    /**
     * The owning annotation pane matches this command to merge the shown tags into its tag pane.
     */
    public static final String ACCEPT_COMMAND = "auto_accept";

    public static final String DISCARD_COMMAND = "auto_discard";

    private static final String uiClassID = "OAutoCatTagPaneUI";

    private static final long serialVersionUID = -6497888280857098839L;

    private OAutoCatTagPaneModel model;

    //滚动条
    OScrollBar scrollbar;

    //确认按钮
    OButtonEx btnAccept;

    //取消按钮
    OButtonEx btnDiscard;

    //确认、取消按钮文本
    String acceptCommdn;

    String discarCommand;

    /**
     * Category chooser placed inside the popup; its action command carries the chosen category.
     */
    OItemPane chgPane;

    OPopupMenu catUpdatedMenu;

    /**
     * The tag whose category the open popup will change; set when the popup opens and cleared
     * after a choice.
     */
    AnnoTag currenttag;

    /**
     * Receives the accept and cancel button events.
     */
    ActionListener caller;



    public OAutoCatTagPane(ActionListener caller, List<String> permAnnoTypes, Boolean drawTopLine) {
        this.caller = caller;
        init(permAnnoTypes, drawTopLine);
    }

    private void init(List<String> permAnnoTypes, Boolean drawTopLine) {
        // Null layout, so the children are positioned only by relocateComponents from setBounds.
        setLayout(null);
        setOpaque(false);

        setModel(new OAutoCatTagPaneModel(drawTopLine));
        // Listening to the model lets added or removed tags resize the scrollbar and repaint.
        model.addChangeListener(this);

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        scrollbar = new OScrollBar(Adjustable.VERTICAL);
        // Initial range only; resetScrollBar replaces it with the content and view heights.
        scrollbar.setValues(0, 10, 0, 100);
        scrollbar.addAdjustmentListener(this);
        add(scrollbar);

        acceptCommdn = UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok");
        btnAccept = new OButtonEx(acceptCommdn,
                OButtonExModel.ButtonLevel.OTHER, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnAccept.setActionCommand(ACCEPT_COMMAND);
        btnAccept.addActionListener(caller);
        btnAccept.setEnabled(true);
        add(btnAccept);

        discarCommand = UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel");
        btnDiscard = new OButtonEx(discarCommand,
                OButtonExModel.ButtonLevel.OTHER, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnDiscard.setActionCommand(DISCARD_COMMAND);
        btnDiscard.addActionListener(caller);
        add(btnDiscard);

        currenttag = null;
        chgPane = new OItemPane(permAnnoTypes);
        chgPane.addActionListener(this);
    }

    public void addTag(String category, String val) {
        model.addTag(category, val);
    }

    public void addTags(List<AnnoTag> tags) {
        model.addTags(tags);
    }

    public List<AnnoTag> getTags() {
        return model.getTags();
    }

    public void setModel(OAutoCatTagPaneModel model) {
        this.model = model;
    }

    public OAutoCatTagPaneModel getModel() {
        return model;
    }

    public void setUI(OAutoCatTagPaneUI ui) {
        super.setUI(ui);
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (w == 0 || h == 0) return;

        relocateComponents(w, h);
        if (model.needDrawSeperator()) {
            btnAccept.setEnabled(true);
        } else {
            btnAccept.setEnabled(true);
        }
    }

    /**
     * 调整组件位置
     */
    protected void relocateComponents(int w, int h) {
        int offsety = 1;
        scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - 2,
                offsety,
                OScrollBarModel.DEFAULT_SIZE,
                h - offsety - model.getCornerSize() / 2 - 1 - model.getButtonAreaHeight());

        offsety = h - model.getButtonAreaHeight() + model.getSpace();
        FontMetrics fmt = getFontMetrics(model.getTxtFont());
        int width = fmt.stringWidth(discarCommand) + model.getSpace() * 4;
        int height = model.getButtonAreaHeight() - 8;
        int leftx = w - width - model.getSpace() - 2;
        btnDiscard.setBounds(leftx, offsety, width, height);

        width = fmt.stringWidth(acceptCommdn) + model.getSpace() * 4;
        // Accept sits left of cancel, half a space apart.
        leftx -= width + model.getSpace() / 2;
        btnAccept.setBounds(leftx, offsety, width, height);

        // The model gets only the width left of the scrollbar for its tag layout.
        model.setWidth(w - OScrollBarModel.DEFAULT_SIZE - 2);
    }

    public OAutoCatTagPaneUI getUI() {
        return (OAutoCatTagPaneUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void stateChanged(ChangeEvent e) {
        resetScrollBar();

        if (model.needDrawSeperator()) {
            btnAccept.setEnabled(true);
        } else {
            btnAccept.setEnabled(true);
        }

        repaint();
    }

    /**
     * When the content fits, the scroll position resets to the top and the bar hides. Otherwise
     * the old position is scaled to the new content height, keeping the same proportion: value 50
     * of maximum 200 with a new height of 400 becomes 100.
     */
    protected void resetScrollBar() {
        int requestHeight = model.getRequestHeight();
        int viewHeight = getHeight();
        if (requestHeight <= viewHeight) {
            getUI().setScrollPos(0);
            scrollbar.setVisible(false);
        } else {
            int oldMaxVal = scrollbar.getMaximum();
            Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
            scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
            scrollbar.setVisible(true);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        getUI().setScrollPos(e.getValue());
        repaint();
    }

    /**
     * 监听鼠标单击拾取
     */
    public void mouseClicked(MouseEvent e) {
        // pt is shifted into content coordinates for probing, while pos stays in view coordinates
        // to place the popup. A category hit wins over a delete hit.
        Point pt = e.getPoint();
        Point pos = e.getPoint();
        if (scrollbar.isVisible()) {
            pt.translate(0, scrollbar.getValue());
        }

        AnnoTag tag = model.probeTagCatClick(pt);
        if (tag != null) {
            showCatPane(pos, tag);
            return;
        }

        tag = model.probeTagDelClick(pt);
        if (tag != null) {
            model.removeTag(tag);
        }
    }

    protected void showCatPane(Point pt, AnnoTag tag) {
        // The popup is built on first use and reused after that.
        if (catUpdatedMenu == null) {
            catUpdatedMenu = new OPopupMenu();
            catUpdatedMenu.removeAll();

            catUpdatedMenu.add(chgPane);
            chgPane.setVisible(true);

            catUpdatedMenu.setSize(chgPane.getRecomdSize());
            catUpdatedMenu.setPreferredSize(chgPane.getRecomdSize());
        }

        // A click while the popup is open is ignored, so currenttag cannot change under an open
        // menu.
        if (!catUpdatedMenu.isVisible()) {
            currenttag = tag;
            catUpdatedMenu.show(this, pt.x, pt.y);
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        if (scrollbar.isVisible()) {
            pt.translate(0, scrollbar.getValue());
        }

        AnnoTag tag = model.probeTagHover(pt);
        // The hand cursor shows only over the delete area of the hovered tag. The repaint on every
        // move lets the UI draw the hover state.
        if (tag != null && tag.getDelbtnarea().contains(pt)) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!scrollbar.isVisible()) {
            return;
        }

        // Only unit scrolling is handled, at 10 pixels per unit, so 3 units move 30 pixels; block
        // scrolling is ignored.
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            int totalScrollAmount = e.getUnitsToScroll() * 10;

            scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only events from the category chooser are handled. A choice made with no current tag
        // just closes the popup.
        if (e.getSource() instanceof OItemPane) {
            if (currenttag != null) {
                model.updateTagCat(currenttag, e.getActionCommand());
                currenttag = null;
            }
            catUpdatedMenu.setVisible(false);
        }
    }

}
