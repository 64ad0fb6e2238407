/*
 * Draws the model's messages as a vertical stack in ascending id order and shows an editor box
 * over the hovered message. As a model listener, each change recomputes every view's position and
 * height through calculateHeight, then revalidates and repaints. Painting reuses one renderer
 * MessageBox per box type from boxMap: it stamps each view into it and paints it at that view's
 * place. Measuring uses a separate set in layoutMap. Hovering over an "upd_inform_box" or
 * "commu_box" message shows the matching editor from editorMap as a real child, and those editors
 * pass TFCommuEvents through this pane to its own listeners.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.comp.commu.comp.MessageBoxFactory;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CommuDispPane extends JComponent implements ChangeListener,
        MouseMotionListener, TFCommuListener {
    /**
     * Renderer boxes created lazily in paint; they are never added as children and only serve as
     * stamps.
     */
    private Map<String, MessageBox> boxMap;
    private Map<String, MessageBox> layoutMap;  // For caculate layout.
    /**
     * Holds the two editor boxes made in init. These are the only children of this pane and the
     * only ones that receive mouse input.
     */
    private Map<String, MessageBox> editorMap;
    private CommuDetailsModel model;
    private List<TFCommuListener> listeners;

    /**
     * Vertical gap unit; each message takes its height plus twice this value.
     */
    private int space;

    public CommuDispPane(CommuDetailsModel model) {
        setOpaque(false);
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        this.model = model;
        model.addChangeListener(this);
        addMouseMotionListener(this);
        boxMap = new HashMap<String, MessageBox>();
        layoutMap = new HashMap<String, MessageBox>();
        editorMap = new HashMap<String, MessageBox>();
        listeners = new ArrayList<TFCommuListener>();
        // The layout manager positions nothing; it only reports the total stacked height as the
        // preferred size.
        setLayout(new CommuLayoutManager());

        init();
    }

    /**
     * Both editors start hidden and become visible only when mouseMoved selects a message of their
     * type.
     */
    private void init() {
        String boxType = "upd_inform_box";
        MessageBox messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
        messageBox.addCommuListener(this);
        editorMap.put(boxType, messageBox);
        messageBox.setVisible(false);
        add(messageBox);

        boxType = "commu_box";
        messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
        messageBox.addCommuListener(this);
        editorMap.put(boxType, messageBox);
        messageBox.setVisible(false);
        add(messageBox);
    }

    public CommuDetailsModel getModel() {
        return model;
    }

    /**
     * Messages are painted first, and super.paint then draws the children, so a visible editor
     * appears on top of its message.
     */
    public void paint(Graphics g) {
        Graphics cg = g.create();
        List<Integer> indexs = model.getIndexs();
        for (Integer index : indexs) {
            MessageView message = model.getMessages().get(index);
            String boxType = message.getBoxType();
            MessageBox messageBox = boxMap.get(boxType);
            if (messageBox == null) {
                messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
                boxMap.put(boxType, messageBox);
            }
            // Stamping the view into the shared box at the current width prepares it for this
            // message before its location is read.
            messageBox.setMessageView(message, getWidth());
            int tranX = messageBox.getLocation().x;
            int tranY = messageBox.getLocation().y;
            cg.translate(tranX, tranY);
            messageBox.paint(cg);
            // Translating back restores the origin so that each message's offset is applied from
            // zero.
            cg.translate(-tranX, -tranY);
        }
        cg.dispose();
        super.paint(g);
    }

    /**
     * Heights are recomputed at the current width before revalidate; views whose width already
     * matches keep their measured height.
     */
    public void stateChanged(ChangeEvent e) {
        // calculateHeight
        calculateHeight(getWidth());
        revalidate();
        repaint();
    }

    /**
     * The model swaps in a new MessageView object on updateMessage, so the selection is looked up
     * again by message id and the editor is restamped with the fresh view.
     */
    public void refleshEditorComp() {
        MessageView view = model.getSelectMessage();
        if (view != null) {
            Integer msgId = view.getCommuMessage().getMessageId();
            MessageView commuMsg = model.getMessages().get(msgId);
            model.setSelectMessage(commuMsg);
            MessageBox messageBox = editorMap.get(commuMsg.getBoxType());
            messageBox.setMessageView(model.getSelectMessage(), getWidth());
        }

    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Scans from last to first without stopping, so if several areas contain the point, the one
     * earliest in display order is chosen. Only the two editable box types can be selected.
     */
    public void mouseMoved(MouseEvent e) {
        Point point = e.getPoint();
        List<Integer> indexs = model.getIndexs();
        MessageView selectView = null;
        for (int i = indexs.size() - 1; i >= 0; i--) {
            MessageView view = model.getMessages().get(indexs.get(i));
            if (view.getArea().contains(point)) {
                if ("upd_inform_box".equals(view.getBoxType())
                        || "commu_box".equals(view.getBoxType())) {
                    selectView = view;
                }
            }
        }
        MessageView selectedView = selectView;
        // The branches cover three transitions: nothing selected to selected, selected to nothing,
        // and one selection to another.
        if (model.getSelectMessage() == null && selectedView != null) { //null -> select 状态。

            model.setSelectMessage(selectedView);
            MessageBox messageBox = editorMap.get(selectedView.getBoxType());
            messageBox.setMessageView(selectedView, getWidth());
            messageBox.setVisible(true);
            revalidate();
            repaint();
        } else if (model.getSelectMessage() != null && selectedView == null) { //select 状态——> 取消。
            MessageBox messageBox = editorMap.get(model.getSelectMessage().getBoxType());
            messageBox.setVisible(false);
            model.setSelectMessage(null);
            revalidate();
            repaint();
        } else if (model.getSelectMessage() != null && selectedView != null) { //select状态——> select状态。
            //每次只有一个selected控件。
            if (model.getSelectMessage().getCommuMessage().getMessageId() != selectedView.getCommuMessage().getMessageId()) {
                //hidden old one
                MessageBox oldMessageBox = editorMap.get(model.getSelectMessage().getBoxType());
                // Only one editor is visible at a time, so the previous one is hidden before the
                // new one is shown.
                oldMessageBox.setVisible(false);

                //show new one
                model.setSelectMessage(selectedView);
                MessageBox newMessageBox = editorMap.get(selectedView.getBoxType());
                newMessageBox.setMessageView(selectedView, getWidth());
                newMessageBox.setVisible(true);
            } else { // 同一消息，只刷新即可。
                // Same message still hovered: the editor is restamped with the current view.
                MessageBox messageBox = editorMap.get(model.getSelectMessage().getBoxType());
                messageBox.setMessageView(selectedView, getWidth());
            }
            revalidate();
            repaint();
        }
    }

    /**
     * Passes events from the editor boxes on to this pane's listeners.
     */
    public void executeAction(TFCommuEvent e) {
        for (TFCommuListener l : listeners) {
            l.executeAction(e);
        }
    }

    /**
     * A listener already registered is not added twice.
     */
    public void addCommuListener(TFCommuListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeCommuListener(TFCommuListener l) {
        listeners.remove(l);
    }

    // Caculate All MessageBox's height , which will result in initializing MessageBox's layout.
    public int calculateHeight(int width) {
        // Stacks views at x 0 with a gap of twice space after each one. For example, with space 5
        // and heights 40 and 60, y values are 0 and 50 and the result is 120. A view is remeasured
        // only when its stored width differs from the given width.
        int height = 0;
        List<Integer> indexs = model.getIndexs();
        if (!indexs.isEmpty()) {
            int x = 0;
            int y = 0;
            for (Integer index : indexs) {
                MessageView view = model.getMessages().get(index);
                view.setLocation(x, y);
                if (view.getWidth() != width) {
                    MessageBox messageBox = layoutMap.get(view.getBoxType());
                    if (messageBox == null) {
                        messageBox = MessageBoxFactory.getInstance().createMessageBox(view.getBoxType());
                        layoutMap.put(view.getBoxType(), messageBox);
                    }
                    messageBox.setMessageView(view, width);
                    view.setWidth(width);
                    view.setHeight(messageBox.getHeight());
                }
                y += view.getHeight() + space * 2;
                height += view.getHeight() + space * 2;
            }
        }
        return height;
    }

    /**
     * Reports the stacked height as the preferred height so a scrolling container can size this
     * pane.
     */
    class CommuLayoutManager implements LayoutManager {
        private int h = 0;
        private int w = 0;

        public CommuLayoutManager() {
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // A width of 0 before the pane is sized keeps the previous height, which starts at 0.
            int width = parent.getWidth();
            if (width != 0) {
                h = calculateHeight(width);
            }
            // A preferred width of 1 leaves the width to the container.
            return new Dimension(1, h);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, h);
        }

        /**
         * Children are not positioned by this manager.
         */
        @Override
        public void layoutContainer(Container parent) {
        }
    }
}
