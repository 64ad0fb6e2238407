/*
 * Hosts blocks of elements in a null-layout panel with a vertical OScrollBar pinned to its right
 * edge. Data lives in an OMassElementPanelModel, while painting, scrolling and mouse handling go
 * to the OMassElementPanelUI delegate. Block edits go to the model and then repaint, and appends
 * and data additions also ask the UI to recompute the scroll bar. setValues, setScrollPos and
 * showScrollBar change the bar, and each bar adjustment is passed back through
 * adjustmentValueChanged to the UI's scroll. An OMouseEventProcessor is bound to this panel in the
 * vertical direction, and notifyEvent broadcasts MassElementEvents to registered listeners.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.EntProcBindException;
import com.dordenia.framework.widget.basic.controller.OMouseEventProcessor;
import com.dordenia.framework.widget.basic.controller.OMouseProcPanel;
import com.dordenia.framework.widget.basic.element.BlockEleAdditionEditor;
import com.dordenia.framework.widget.basic.element.BlockElement;
import com.dordenia.framework.widget.basic.event.MassElementEvent;
import com.dordenia.framework.widget.basic.event.MassElementListener;
import com.dordenia.framework.widget.basic.event.MouseEventExtend;
import com.dordenia.framework.widget.basic.model.OMassElementPanelModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OMassElementPanelUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class OMassElementPanel extends JPanel implements OMouseProcPanel,
        ComponentListener, AdjustmentListener {

    private static final String uiClassID = "OMassElementPanelUI";

    private OMassElementPanelModel model;
    private List<MassElementListener> listeners;
    private BlockEleAdditionEditor innerEditor;
    private OMouseEventProcessor processor;
    private OScrollBar scrollbar;

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public OMassElementPanel() {
        super();
        setOpaque(false);
        init();
    }

    private void init() {
        this.listeners = new ArrayList<MassElementListener>();
        this.setModel(new OMassElementPanelModel());
        setFocusable(true);
        requestFocus();
        setLayout(null);

        scrollbar = new OScrollBar(OScrollBar.VERTICAL);
        // The bar starts with an empty 0..0 range and no bounds; it is placed only once
        // componentResized sees a positive size.
        scrollbar.setValues(0, 0, 0, 0);
        add(scrollbar);

        this.addComponentListener(this);
        scrollbar.addAdjustmentListener(this);

        try {
            processor = new OMouseEventProcessor(this,
                    BlockElement.LayoutDirection.VERTICAL);
        } catch (EntProcBindException ex) {
            // If binding fails, the error is logged and processor stays null.
            Logger.getLogger(OMassElementPanel.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
    }

    @Override
    public OMassElementPanelUI getUI() {
        return (OMassElementPanelUI) ui;
    }

    public void setUI(OMassElementPanelUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OMassElementPanelModel getModel() {
        return model;
    }

    public void setModel(final OMassElementPanelModel model) {
        this.model = model;

    }

    public void setInnerEditor(BlockEleAdditionEditor editor) {
        // An editor is added as a child only when it is a JComponent. The previous editor is
        // removed first, so this method leaves at most one editor as a child.
        if (innerEditor != null && innerEditor instanceof JComponent) {
            remove((JComponent) innerEditor);
        }
        innerEditor = editor;
        if (innerEditor instanceof JComponent) {
            add((JComponent) innerEditor);
        }
    }

    public BlockEleAdditionEditor getInnerEditor() {
        return this.innerEditor;
    }

    public void scrollView(int v) {
        getUI().scrollView(v);
    }

    public void procMouseClick(MouseEvent evt) {
    }

    public void procLongPress(MouseEvent evt, Boolean flag) {
        getUI().procLongPress(evt, flag);
    }

    public synchronized void addMassElementListener(MassElementListener l) {
        listeners.add(l);
    }

    public synchronized void rmvMassElementListener(MassElementListener l) {
        listeners.remove(l);
    }

    public void notifyEvent(MouseEventExtend type, BlockElement ele,
                            Point trigger) {
        // Builds one event and passes it to each listener in registration order.
        MassElementEvent evt = new MassElementEvent(type, ele, trigger);
        for (MassElementListener l : listeners) {
            l.onMassEleEvent(evt);
        }
    }

    @Override
    public void procMouseMove(MouseEvent evt) {
        getUI().procMouseMove(evt);
    }

    @Override
    public void switchEditor(Boolean visible) {
        getUI().switchEditor(visible);
    }

    @Override
    public int getScrollPos() {
        return getUI().getScrollPos();
    }

    public void hideBlock(BlockElement ele, boolean editmode, int posfactor) {
        getModel().hideBlock(ele, editmode, posfactor);
        repaint();
    }

    public void appendBlock(BlockElement ele, int posfactor) {
        getModel().appendBlock(ele, posfactor);
        // Appends and data additions reset the scroll bar only when a UI delegate is installed.
        // hideBlock, addSpecifyBlock and adjustLocation only repaint.
        if (getUI() != null) {
            getUI().resetScrollBar();
        }
        repaint();
    }

    public void addDataElement(BlockElement ele) {
        getModel().addDataElement(ele);
        if (getUI() != null) {
            getUI().resetScrollBar();
        }
        repaint();
    }

    public void addSpecifyBlock(BlockElement locationEle,
                                BlockElement addEle, int pos_factor) {
        getModel().addSpecifyBlock(locationEle, addEle, pos_factor);
        repaint();
    }

    public void adjustLocation(BlockElement ele, int posfactor) {
        getModel().adjustLocation(ele, posfactor);
        repaint();
    }

    public void clearPanel() {
        getModel().clearData();
        getUI().clearUI();
        // Clears the model and UI state and hides the bar without changing its value.
        scrollbar.setVisible(false);
        repaint();
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // The default tip position is 22 pixels below the pointer. For non-blank text, the text is
        // measured in the description font; if the room left before a point 40 pixels short of the
        // screen's right edge is no wider than the text, the tip is shifted left by the text
        // width. For example, screen width 1920, pointer at screen x 1800 and text 120 wide leave
        // 80 pixels of room, so the tip starts at screen x 1680.
        Point mpt = event.getPoint();
        Point screePt = event.getPoint();
        SwingUtilities.convertPointToScreen(screePt, this);
        String text = getToolTipText();
        if (text == null || "".equals(text.trim())) {
            return new Point(mpt.x, mpt.y + 22);
        }
        FontMetrics fmt = getFontMetrics(UIAdapterUtil.getInstance()
                .getGlobalFont("DESCRIPTION_FONT"));
        int txtWidth = fmt.stringWidth(text);
        int currWidth = UIAdapterUtil.getInstance().getScreenWidth()
                - screePt.x - 40;
        // Within 40 pixels of the edge, currWidth is 0 or less, and the tip is shifted left as
        // well.
        if (currWidth <= txtWidth) {
            Point ret = new Point(screePt.x - txtWidth, screePt.y + 22);
            SwingUtilities.convertPointFromScreen(ret, this);
            return ret;
        } else {
            return new Point(mpt.x, mpt.y + 22);
        }

    }

    public void procMouseDBLClick(MouseEvent evt) {
        getUI().procMouseDBLClick(evt);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Skips while the panel has no size. Otherwise the bar fills the full height along the
        // right edge, DEFAULT_SIZE wide, and the UI then recomputes its range.
        if (width <= 0 || height <= 0) {
            return;
        }
        scrollbar.setBounds(width - OScrollBarModel.DEFAULT_SIZE, 0,
                OScrollBarModel.DEFAULT_SIZE, height);
        getUI().resetScrollBar();
        repaint();
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    public void setValues(int newValue, int newExtent, int newMin, int newMax) {
        // The range and extent are applied first with value 0, and the requested value is set
        // afterwards against the new range. A resulting change reaches adjustmentValueChanged and
        // so the UI's scroll.
        scrollbar.setValues(0, newExtent, newMin, newMax);
        scrollbar.repaint();
        scrollbar.setValue(newValue);
    }

    public void setScrollPos(int pos) {
        scrollbar.setValue(pos);
        this.repaint();
    }

    public void showScrollBar(Boolean show) {
        if (!show) {
            // Hiding resets the value to 0 first, so adjustmentValueChanged scrolls the UI back to
            // the start.
            scrollbar.setValue(0);
        }
        scrollbar.setVisible(show);
        this.repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Forwards every bar movement to the UI, so the view offset follows the bar.
        getUI().scroll(e.getValue());
        this.repaint();
    }

    public OScrollBar getScrollbar() {
        return scrollbar;
    }

}
