package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.widget.commu.comp.MessageBox;
import com.dordenia.app.explorer.widget.commu.comp.MessageBoxFactory;
import com.dordenia.app.explorer.widget.commu.comp.MsgBoxToUpdSubjectInfo;
import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.event.TFCommuListener;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 消息显示面板
 */
public class DispPane extends JComponent implements MouseListener,
        MouseMotionListener, TFCommuListener {
    //显示消息组件
    private Map<String, MessageBox> boxMap;
    //计算高度用的布局组件
    private Map<String, MessageBox> layoutMap;
    private Map<String, MessageBox> editorMap;
    private CommuRoomModel model;

    private List<TFCommuListener> listeners;

    private int space;

    private boolean creator;
    private boolean showVip;

    /**
     * setModel runs before the maps exist, so its vipRefresh call does nothing here; init() calls
     * vipRefresh again once the editor boxes are built.
     */
    public DispPane(CommuRoomModel model) {
        this.setOpaque(false);
        this.space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        setModel(model);
        // By default the expiry notice is shown only to users who are not VIP.
        showVip = !ExplorerVipUtils.isVip();
        boxMap = new HashMap<String, MessageBox>();
        layoutMap = new HashMap<String, MessageBox>();
        editorMap = new HashMap<String, MessageBox>();
        listeners = new ArrayList<TFCommuListener>();
        this.setLayout(new CommuLayoutManager());
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        init();
    }

    /**
     * 初始化可编辑消息的编辑框
     */
    private void init() {
        String boxType = "6";
        MessageBox messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
        messageBox.addCommuListener(this);
        editorMap.put(boxType, messageBox);
        // Editors start hidden and are real children, so super.paint draws only the one made
        // visible by selection.
        messageBox.setVisible(false);
        add(messageBox);
        boxType = "1";
        messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
        messageBox.addCommuListener(this);
        editorMap.put(boxType, messageBox);
        messageBox.setVisible(false);
        add(messageBox);
        boxType = "8";
        messageBox = MessageBoxFactory.getInstance().createMessageBox(boxType);
        messageBox.addCommuListener(this);
        editorMap.put(boxType, messageBox);
        messageBox.setVisible(false);
        add(messageBox);
        vipRefresh();
    }

    public void setModel(CommuRoomModel model) {
        this.model = model;
        this.creator = isCreator();
        vipRefresh();
    }

    /**
     * 设置是否显示vip过期
     */
    public void setShowVip(boolean show) {
        showVip = show;
        vipRefresh();
    }

    private void vipRefresh() {
        // This is null while the constructor's setModel call runs, before editorMap is assigned.
        if (editorMap != null) {
            for (Map.Entry<String, MessageBox> messageBox : editorMap.entrySet()) {
                MessageBox box = messageBox.getValue();
                if (box instanceof MsgBoxToUpdSubjectInfo) {
                    // The notice shows only when the user is not the room organizer and showVip is
                    // set.
                    if (!creator && showVip) {
                        MsgBoxToUpdSubjectInfo dispBox = (MsgBoxToUpdSubjectInfo) box;
                        dispBox.setShowVip(true);
                    } else {
                        MsgBoxToUpdSubjectInfo dispBox = (MsgBoxToUpdSubjectInfo) box;
                        dispBox.setShowVip(false);
                    }
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Translations are applied to a copy, so the Graphics passed to super.paint keeps its
        // original origin.
        Graphics cg = g.create();
        List<Integer> indexs = model.getIndexs();
        for (Integer index : indexs) {
            MessageView message = model.getMessages().get(index);
            String boxType = message.getBoxType();
            // One box per type is reused for every message of that type. Each message is loaded
            // into it and painted in turn. boxMap is kept apart from layoutMap, so measuring never
            // disturbs painting state.
            MessageBox messageBox = boxMap.get(boxType);
            //如果messgeBox未赋值，新建一个
            if (messageBox == null) {
                messageBox = MessageBoxFactory.getInstance().createMessageBox(
                        boxType);
                boxMap.put(boxType, messageBox);
            }
            messageBox.setMessageView(message, this.getWidth());
            if (messageBox instanceof MsgBoxToUpdSubjectInfo) {
                if (!creator && showVip) {
                    MsgBoxToUpdSubjectInfo dispBox = (MsgBoxToUpdSubjectInfo) messageBox;
                    dispBox.setShowVip(true);
                } else {
                    MsgBoxToUpdSubjectInfo dispBox = (MsgBoxToUpdSubjectInfo) messageBox;
                    dispBox.setShowVip(false);
                }
            }
            int tranX = messageBox.getLocation().x;
            int tranY = messageBox.getLocation().y;
            // The offset is undone after each message, so the next one starts from the
            // untranslated origin.
            cg.translate(tranX, tranY);
            messageBox.paint(cg);
            cg.translate(-tranX, -tranY);
        }
        cg.dispose();
        // This runs after the messages are drawn, so a visible editor child paints on top of its
        // message.
        super.paint(g);
    }

    /**
     * 判断当前用户是否为房主
     */
    private boolean isCreator() {
        String currUserId = CloudUserManageService.getInstance()
                .getCurrentUser().getUserId();
        // Without a room, nobody counts as creator.
        if (model.getRoom() != null) {
            return currUserId.equals(model.getRoom().getOrganizer());
        } else {
            return false;
        }
    }

    /**
     * 刷新组件，用于编辑消息框后重新布局
     */
    public void refreshView() {
        // Views are re-measured before revalidate, so the layout manager sees the new heights.
        calculateHeight(this.getWidth());
        this.revalidate();
        this.repaint();
    }

    /**
     * 选中消息后，刷新编辑框
     */
    public void refleshEditorComp() {
        MessageView view = model.getSelectMessage();
        if (view == null) return;
        // The selected view is looked up again by message id, so the editor shows the model's
        // current instance rather than a stale one.
        Integer msgId = view.getCommuMessage().getMessageId();
        MessageView commuMsg = model.getMessages().get(msgId);
        model.setSelectMessage(commuMsg);
        MessageBox messageBox = editorMap.get(commuMsg.getBoxType());
        messageBox.setMessageView(model.getSelectMessage(),
                this.getWidth());
    }

    /**
     * 获得选中的讨论消息
     */
    public MessageView getSelectTalkMessageView(Point point) {
        List<Integer> indexs = model.getIndexs();
        MessageView selectView = null;
        // The loop walks backwards and never breaks, so the final assignment is the earliest
        // matching entry in indexs. It returns null if no type "1" message contains the point.
        for (int i = indexs.size() - 1; i >= 0; i--) {
            MessageView view = model.getMessages().get(indexs.get(i));
            if (view.getArea().contains(point)
                    && "1".equals(view.getBoxType())) {
                selectView = view;
            }
        }
        return selectView;
    }

    /**
     * 设置选中的消息，并切换对应的编辑框
     */
    public void setSelectMessageView(MessageView selectedView) {
        // There are three transitions: select from none, clear, or switch to a different message
        // id. Reselecting the same id, or clearing when nothing is selected, does nothing. The
        // view's box type must be a key of editorMap.
        if (model.getSelectMessage() == null && selectedView != null) {
            model.setSelectMessage(selectedView);
            MessageBox messageBox = editorMap.get(selectedView.getBoxType());
            messageBox.setMessageView(selectedView, this.getWidth());
            messageBox.setVisible(true);
        } else if (model.getSelectMessage() != null && selectedView == null) {
            MessageBox messageBox = editorMap.get(model.getSelectMessage().getBoxType());
            messageBox.setVisible(false);
            model.setSelectMessage(null);
        } else if (model.getSelectMessage() != null
                && selectedView != null
                && model.getSelectMessage().getCommuMessage().getMessageId() != selectedView
                .getCommuMessage().getMessageId()) {
            //取消之前选中的
            MessageBox oldMessageBox = editorMap.get(model.getSelectMessage().getBoxType());
            oldMessageBox.setVisible(false);
            //设置当前选中的
            model.setSelectMessage(selectedView);
            MessageBox newMessageBox = editorMap.get(selectedView.getBoxType());
            newMessageBox.setMessageView(selectedView, this.getWidth());
            newMessageBox.setVisible(true);
        }
    }

    /**
     * 计算高度用的布局
     */
    class CommuLayoutManager implements LayoutManager {
        private int h = 0;
        private int w = 0;

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            int width = parent.getWidth();
            // The height is recomputed only when the parent width differs from w; otherwise the
            // cached h is returned.
            if (width != w) {
                h = calculateHeight(width);
            }
            return new Dimension(1, h);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Before the first preferredLayoutSize call this returns 0.
            return new Dimension(0, h);
        }

        @Override
        public void layoutContainer(Container parent) {
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        //假如点中时讨论消息
        MessageView selectView = getSelectTalkMessageView(e.getPoint());
        setSelectMessageView(selectView);
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point point = e.getPoint();
        // 可编辑的消息
        List<Integer> indexs = model.getIndexs();
        MessageView selectView = null;
        // Hovering selects any editable type. Unlike a press, moving over empty space keeps the
        // current selection.
        for (int i = indexs.size() - 1; i >= 0; i--) {
            MessageView view = model.getMessages().get(indexs.get(i));
            if (view.getArea().contains(point)
                    && ("1".equals(view.getBoxType())
                    || "6".equals(view.getBoxType())
                    || "8".equals(view.getBoxType()))) {
                selectView = view;
            }
        }
        if (selectView == null) {
            return;
        }
        setSelectMessageView(selectView);
    }

    /**
     * 消息编辑框事件监听
     */
    @Override
    public void executeAction(TFCommuEvent e) {
        // Events from the editor boxes are relayed to outside listeners in the order they
        // registered.
        for (TFCommuListener l : listeners) {
            l.executeAction(e);
        }
    }

    /**
     * 添加消息编辑框事件监听
     */
    public void addCommuListener(TFCommuListener l) {
        // A listener that is already registered is not added twice.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * 移除消息编辑框事件监听
     */
    public void removeCommuListener(TFCommuListener l) {
        listeners.remove(l);
    }

    /**
     * 计算消息的宽高
     */
    public int calculateHeight(int width) {
        // Messages are stacked top to bottom, each followed by 2*space. For example, with space 5
        // and heights 40 and 60, the second message starts at y=50 and the total is 120. An empty
        // index list gives 0.
        int height = 0;
        List<Integer> indexs = model.getIndexs();
        if (!indexs.isEmpty()) {
            int x = 0;
            int y = 0;
            for (Integer index : indexs) {
                MessageView view = model.getMessages().get(index);
                //每个区域的左上角位置，计算显示区域范围使用
                view.setLocation(x, y);
                // A view is re-measured only when its stored width differs, so unchanged views
                // keep their cached height.
                if (view.getWidth() != width) {
                    MessageBox messageBox = layoutMap.get(view.getBoxType());
                    if (messageBox == null) {
                        messageBox = MessageBoxFactory.getInstance()
                                .createMessageBox(view.getBoxType());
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
}
