/*
 * Provides a taskbar-style button that stands for one or more internal frames sharing a frame
 * class. Added frames are kept in order in frameList and mirrored into a FrameThumbnailPane, and
 * the button shows the title and icon of the first frame. createInnerComponents must run before
 * addFrame, removeFrame or showFramePane, because those methods use the thumbnail pane and the
 * popup it builds. showFramePane sizes a popup of thumbnails to at most the screen width and
 * centres it above the button. updateSelected marks the button selected when any thumbnail entry
 * is selected.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.model.FrameIconButtonModel;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.framework.internalframe.plaf.FrameIconButtonUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class FrameIconButton extends JButton {

    private static final String uiClassID = "FrameIconButtonUI";
    /**
     * Kept in insertion order; the frame at index 0 supplies the button's text and icon.
     */
    private List<OBaseFrame> frameList = new ArrayList<OBaseFrame>();
    private OBaseFrame selectedFrame;
    /**
     * Taken from the first frame ever added and not changed afterwards in this class;
     * FrameIconPane compares it when merging frames.
     */
    private String frameClass;
    private FrameThumbnailPane thumbnailPane;
    private JPopupMenu popupMenu;
    /**
     * Read once when the popup is created and used in all of showFramePane's size calculations.
     */
    private Insets popupMenuInsets;
    private JScrollPane scrollPane;

    public FrameIconButton() {
        super();
        setFocusPainted(false);
        setMargin(new Insets(0, 0, 0, 0));
        setBorder(null);
        setOpaque(false);
    }

    @Override
    public void setModel(ButtonModel newModel) {
        // Always installs a FrameIconButtonModel, ignoring the given model.
        super.setModel(new FrameIconButtonModel());
    }

    @Override
    public FrameIconButtonModel getModel() {
        return (FrameIconButtonModel) super.getModel();
    }

    public void createInnerComponents() {
        thumbnailPane = new FrameThumbnailPane();
        popupMenu = new JPopupMenu();
        // With BorderLayout, the scroll pane added without a constraint takes the centre and fills
        // the popup.
        popupMenu.setLayout(new BorderLayout());
        popupMenuInsets = popupMenu.getInsets();
        scrollPane = new JScrollPane(thumbnailPane);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        //显示frame小缩略图的功能组件
        OScrollBar scrollBar = new OScrollBar(JScrollBar.HORIZONTAL);
        scrollPane.setHorizontalScrollBar(scrollBar);
        // Thumbnails are laid out side by side, so only horizontal scrolling is offered.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        popupMenu.add(scrollPane);
    }

    /**
     * 获取UI对象
     *
     * @return the FrameIconButtonUI object
     */
    @Override
    public FrameIconButtonUI getUI() {
        return (FrameIconButtonUI) ui;
    }

    /**
     * 返回UI类ID
     *
     * @return "FrameIconButtonUI"
     * @see JComponent#getUIClassID
     * @see UIDefaults#getUI
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public int getDisplayMode() {
        return getModel().getDisplayMode();
    }

    public void setDisplayMode(int displayMode) {
        getModel().setDisplayMode(displayMode);
    }

    public int getButtonType() {
        return getModel().getButtonType();
    }

    public void setButtonType(int buttonType) {
        getModel().setButtonType(buttonType);
    }

    public void addFrame(OBaseFrame frame) {
        // Duplicates are not checked, so adding the same frame twice lists it twice.
        frameList.add(frame);

        if (frameClass == null) {
            frameClass = frame.getFrameClass();
        }

        // Only the first frame sets the text and icon; frames added later leave them unchanged.
        if (frameList.size() == 1) {
            this.setText(frame.getTitle());
            this.setIcon(frame.getFrameIcon());
        }
        thumbnailPane.addFrame(frame);
        // showFramePane sizes the popup only while it is hidden, so hiding it and showing it again
        // recomputes the size for the new thumbnail set.
        if (popupMenu.isVisible()) {

            // Need to trick Swing into updating its size
            showFramePane(false);
            showFramePane(true);
        }
    }

    public void removeFrame(OBaseFrame frame) {
        frameList.remove(frame);
        // After a removal, the new first frame supplies the text and icon. When the list becomes
        // empty, the button keeps the removed frame's text and icon.
        if (!frameList.isEmpty()) {
            this.setText(frameList.get(0).getTitle());
            this.setIcon(frameList.get(0).getFrameIcon());
        }

        // Dropping back to a single frame resets the button type to 0.
        if (frameList.size() == 1) {
            setButtonType(0);
        }
        thumbnailPane.removeFrame(frame);
        if (popupMenu.isVisible()) {

            // Need to trick Swing into updating its size
            showFramePane(false);
            showFramePane(true);
        }
    }

    public void updateFrame(OBaseFrame frame) {
        thumbnailPane.updateFrame(frame);
    }

    public void updateFrameThumbnail(OBaseFrame frame) {
        thumbnailPane.updateFrameThumbnail(frame);
    }

    /**
     * 显示浮层窗口
     *
     * @param show
     */
    public void showFramePane(Boolean show) {
        // show is a Boolean, so passing null throws on unboxing. Calling with true while the popup
        // is open does nothing.
        if (show && !popupMenu.isVisible()) {
            thumbnailPane.updateCloseState();
            // Figure out correct size of popup menu
            Dimension conSize = thumbnailPane.getSize();
            int maxw;//缩略图窗口的最大宽度
            maxw = Toolkit.getDefaultToolkit().getScreenSize().width - popupMenuInsets.left - popupMenuInsets.right;
            //如果最大宽度比缩略图显示窗口的总宽度小，那么就设置这个窗口的高度增加S滚动条的高度
            if (conSize.width >= maxw) {
                int height = conSize.height + 13 + popupMenuInsets.top + popupMenuInsets.bottom;
                popupMenu.setSize(Toolkit.getDefaultToolkit().getScreenSize().width, height);
                Dimension jsSize = new Dimension(maxw, conSize.height + 13);
                scrollPane.setPreferredSize(jsSize);
            } else {
                //否则设置窗口高度不变
                popupMenu.setSize(conSize.width + popupMenuInsets.left + popupMenuInsets.right,
                        conSize.height + popupMenuInsets.top + popupMenuInsets.bottom);
                Dimension jsSize = new Dimension(conSize.width, conSize.height);
                scrollPane.setPreferredSize(jsSize);
            }
            //弹出的窗口水平居中显示在按钮上方
            int x = -((popupMenu.getSize().width - this.getWidth()) / 2);
            int y = -popupMenu.getSize().height - UIAdapterUtil.getInstance().getGlobalBaseSize("TASK_BAR_PANE_TASK_MARGIN");
            popupMenu.show(this, x, y);

        } else if (popupMenu.isVisible() && !show) {
            popupMenu.setVisible(false);
        }
    }

    public List<OBaseFrame> getFrameList() {
        return frameList;
    }

    public String getFrameClass() {
        return frameClass;
    }

    public FrameThumbnailPane getThumbnailPane() {
        return thumbnailPane;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * 更新选中状态
     *
     * @param frame
     * @param selected
     */
    public void updateSelected(OBaseFrame frame, boolean selected) {
        thumbnailPane.updateSelected(frame, selected);
        boolean btnSelected = false;
        Map<OBaseFrame, FrameThumbnailPaneEntity> map = thumbnailPane.getEntityMap();
        // Stops at the first selected entry; an empty map leaves the button unselected.
        for (Map.Entry<OBaseFrame, FrameThumbnailPaneEntity> entry : map.entrySet()) {
            if (entry.getValue().isSelected()) {
                btnSelected = entry.getValue().isSelected();
                break;
            }
        }
        setSelected(btnSelected);
    }
}
