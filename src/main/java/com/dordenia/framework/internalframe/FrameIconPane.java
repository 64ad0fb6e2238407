/*
 * Lays out, from the left, one FrameIconButton per group of internal frames on a transparent
 * panel. iconBtnMap maps each frame to the button that shows it, and buttonList keeps the buttons
 * in creation order; addFrameIcon and removeFrameIcon update both and then revalidate and repaint.
 * mergeType chooses the grouping: MERGE_ALWAYS puts frames with equal frame class on one button,
 * and MERGE_NEVER gives each frame its own button. displayMode is copied into a button only when
 * that button is created.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.plaf.FrameIconPaneUI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class FrameIconPane extends JPanel {

    private static final String uiClassID = "FrameIconPaneUI";
    /**
     * Under MERGE_ALWAYS, several frames can map to the same button.
     */
    private Map<OBaseFrame, FrameIconButton> iconBtnMap;//frame 和button的映射关系
    /**
     * Searched in this order when looking for a button to merge into; the first match wins.
     */
    private List<FrameIconButton> buttonList;//容器内所有的按钮容器
    private int mergeType;
    public static final int MERGE_ALWAYS = 0;
    public static final int MERGE_WHENFULL = 1;
    public static final int MERGE_NEVER = 2;
    private int displayMode;

    public FrameIconPane() {
        super();
        setOpaque(false);
        // The 2-pixel gaps match the height - 4 in createFrameIconButton: a 40-pixel-high pane
        // gets buttons 36 high and 40 wide.
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        iconBtnMap = new HashMap<OBaseFrame, FrameIconButton>();
        buttonList = new ArrayList<FrameIconButton>();
        mergeType = MERGE_ALWAYS;
        displayMode = 0;
    }
    /**
     * Returns the name of the L&F class that renders this component.
     *
     * @return the string {@link #uiClassID}
     * @see JComponent#getUIClassID
     * @see UIDefaults#getUI
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 设置UI
     *
     * @param ui
     */
    public void setUI(FrameIconPaneUI ui) {
        super.setUI(ui);
    }

    /**
     * 返回UI
     *
     * @return
     */
    @Override
    public FrameIconPaneUI getUI() {
        return (FrameIconPaneUI) ui;
    }

    /**
     * 增加Frame图表
     *
     * @param frame
     */
    public void addFrameIcon(OBaseFrame frame) {
        FrameIconButton iconButton = null;
        // Setting button type 1 marks a button that holds merged frames;
        // FrameIconButton.removeFrame sets it back to 0 when only one frame is left.
        if (mergeType == MERGE_ALWAYS) {
            boolean find = false;
            // 遍历当前的所有的Button如果能找到同样frameClass的就合并
            for (int i = 0; i < buttonList.size(); i++) {
                if (buttonList.get(i).getFrameClass().equals(frame.getFrameClass())) {

                    iconButton = buttonList.get(i);

                    iconButton.setButtonType(1);
                    iconButton.addFrame(frame);
                    find = true;
                    break;
                }
            }
            // 如果找不到创建新的
            if (!find) {
                iconButton = createFrameIconButton(frame);
            }
        } else if (mergeType == MERGE_NEVER) {
            // 永不合并，直接创建
            iconButton = createFrameIconButton(frame);
        } else if (mergeType == MERGE_WHENFULL) {
        }

        // Adding the same frame again overwrites its map entry with the button chosen this time.
        iconBtnMap.put(frame, iconButton);
        revalidate();
        repaint();
    }

    /**
     * 创建新的frameIconButton
     *
     * @return
     */
    private FrameIconButton createFrameIconButton(OBaseFrame frame) {
        FrameIconButton iconButton = new FrameIconButton();
        iconButton.setDisplayMode(displayMode);

        iconButton.addFrame(frame);

        // Taken from the current height, so a pane that has not yet been laid out, with height 0,
        // produces a button -4 high and 0 wide.
        int height = getHeight() - 4;

        int width = calculateButtonWidth(iconButton);
        iconButton.setPreferredSize(new Dimension(width, height));

        // Added both as a child component and to buttonList, so layout order and merge search
        // order match.
        add(iconButton);
        buttonList.add(iconButton);
        return iconButton;
    }

    /**
     * 计算按钮宽度，两种显示模式下都取面板高度
     *
     * @param button
     * @return
     */
    private int calculateButtonWidth(FrameIconButton button) {
        int width = 0;
        if (displayMode == 0) {
            width = this.getHeight();
        } else if (displayMode == 1) {
            width = this.getHeight();
        }
        return width;
    }

    /**
     * 移除Icon
     *
     * @param frame
     */
    public void removeFrameIcon(OBaseFrame frame) {
        // An unknown frame is ignored. The button is removed when this is its last frame;
        // otherwise only the frame is dropped from the button, which then takes its title and icon
        // from its new first frame.
        if (mergeType == MERGE_ALWAYS) {
            FrameIconButton removed = iconBtnMap.get(frame);
            if (removed == null) {
                return;
            }
            int size = removed.getFrameList().size();
            if (size == 1) {
                buttonList.remove(iconBtnMap.get(frame));
                remove(removed);
            } else {
                removed.removeFrame(frame);
            }
            iconBtnMap.remove(frame);
        } else if (mergeType == MERGE_NEVER) {
            // The frame's map entry is removed first; an unknown frame gives null, and nothing
            // else is changed.
            FrameIconButton removed = iconBtnMap.remove(frame);
            if (removed != null && removed.getFrameList().size() > 1) {
                removed.removeFrame(frame);
            } else if (removed != null) {
                buttonList.remove(removed);
                remove(removed);
            }
        } else if (mergeType == MERGE_WHENFULL) {

        }
        revalidate();
        repaint();
    }

    public void updateFrameIcon(OBaseFrame frame) {
        if (iconBtnMap.get(frame) != null) {
            iconBtnMap.get(frame).updateFrame(frame);
        }
    }

    public void updateFrameThumbnail(OBaseFrame frame) {
        if (iconBtnMap.get(frame) != null) {
            iconBtnMap.get(frame).updateFrameThumbnail(frame);
        }
    }

    /**
     * 更新Frame对应Icon的选中状态
     *
     * @param frame
     */
    public void updateFrameIconSelected(OBaseFrame frame) {
        boolean selected = frame.isSelected();
        FrameIconButton iconButton = iconBtnMap.get(frame);
        if (iconButton != null) {
            // An iconified frame is never shown as selected, even when the frame reports that it
            // is selected.
            selected = selected && !frame.isIcon();
            iconButton.updateSelected(frame, selected);
        }
    }

    /**
     * 获取显示模式
     *
     * @return
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * 设置显示模式
     *
     * @param displayMode
     */
    public void setDisplayMode(int displayMode) {
        // Affects only buttons created afterwards; existing buttons keep the mode they were given.
        this.displayMode = displayMode;
    }

    public int getMergeType() {
        return mergeType;
    }

    public void setMergeType(int mergeType) {
        // Existing buttons are not regrouped; only later additions and removals follow the new
        // type's branch.
        this.mergeType = mergeType;
    }
}
