/*
 * Shows a borderless floating window with a transparent background that accepts drag-and-drop and
 * can tuck itself against a screen edge. The model holds sizes, images, screen insets and the hide
 * state. The controller receives mouse, drop and popup events, and any model change repaints the
 * window. autoHide picks an edge and calls one of the hide methods. Each hide method hides the
 * window, records the state and shows a small icon dialog at that edge instead. When the pointer
 * enters that icon, the handler moves the window back against the same edge and swaps the icon for
 * the window.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.widget.toolimport.comp.JLabelDialog;
import com.dordenia.app.explorer.widget.toolimport.controller.ToolImportSuspendFrameController;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportSuspendFrameModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolImportSuspendFrame extends JDialog implements ChangeListener {

    private ToolImportSuspendFrameModel model;
    private ToolImportSuspendFrameController controller;
    /**
     * Draws the whole window face itself; it has a null layout and nothing is added to it.
     */
    private ContentPanel panelContent;
    private UIAdapterUtil adapter;
    /**
     * Small dialog shown in place of this window while it is hidden at an edge; each hide method
     * switches its image and size to match that edge.
     */
    private JLabelDialog dialogIcon;
    /**
     * Always-on-top dialog holding the drop tip text; this class builds it but never shows it, and
     * exposes it through getTipIcon.
     */
    private JLabelDialog tipIcon;
    private ToolImportSuspendPopupMenu popupmenu;

    public ToolImportSuspendFrame() {
        init();
    }

    /**
     * The model is built first because the controller, the window properties and both dialogs read
     * their sizes, images and flags from it.
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        model = new ToolImportSuspendFrameModel();
        controller = new ToolImportSuspendFrameController(this, model);

        // 设置该窗口的基本属性
        setUndecorated(true);
        setIconImage(adapter.getLocalImage("/explorer/toolimport/titleicon.png"));
        setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
        setAlwaysOnTop(model.isAlwaysOnTop());
        // A fully transparent background is accepted only because the dialog was made undecorated
        // just above; Java rejects a background with alpha below 255 on a decorated window, so
        // that call must stay first.
        this.setBackground(new java.awt.Color(0, 0, 0, 0));
        setSize(model.getDefaultSize());
        addMouseListener(controller);
        addMouseMotionListener(controller);
        // Every model change event reaches stateChanged, which repaints both the panel and the
        // window.
        model.addChangeListener(this);

        panelContent = new ContentPanel();
        panelContent.setLayout(null);
        // The drop target on the window passes copy-or-move drops to the controller; the icon
        // dialog gets its own target below with the same controller, so drops still reach it while
        // the window is hidden.
        DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, controller, true);
        dropTarget.setActive(true);

        // 自动隐藏的时候展现的图标
        JLabel labelRight = new JLabel(new ImageIcon(model.getImageLogoIcon()));
        // The icon starts out showing the logo image; each hide method replaces it with an
        // edge-specific image and resizes the dialog to that image.
        dialogIcon = new JLabelDialog(labelRight);
        dialogIcon.setIconImage(adapter.getLocalImage("/explorer/toolimport/titleicon.png"));
        dialogIcon.setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
        dialogIcon.setAlwaysOnTop(model.isAlwaysOnTop());
        // The handler restores the window when the pointer enters the icon.
        JLabelDialogHandler handler = new JLabelDialogHandler(dialogIcon);
        dialogIcon.addMouseListener(handler);
        dialogIcon.setSize(model.getIconLogoWidth(), model.getIconLogoHeight());
        dropTarget = new DropTarget(dialogIcon, DnDConstants.ACTION_COPY_OR_MOVE, controller, true);

        getContentPane().add(panelContent);

        // 浮动窗口拖拽时候的跟随图标
        JLabel labelTip = new JLabel(adapter.getLocalString("ToolImport_SuspendFrame_TipCursor_Drop"));
        labelTip.setFont(model.getFontSmallTip());
        labelTip.setOpaque(true);
        labelTip.setBackground(adapter.getGlobalColor("WHITE"));
        tipIcon = new JLabelDialog(labelTip);
        tipIcon.setAlwaysOnTop(true);
        // Sized to the text width plus 2 pixels by the font height, so the label fits its text
        // without a layout manager.
        tipIcon.setSize(adapter.getStringW(model.getFontSmallTip(), labelTip.getText()) + 2,
                adapter.getStringH(model.getFontSmallTip()));

        // 右键菜单
        popupmenu = new ToolImportSuspendPopupMenu();
        // The controller is told when the menu is shown or hidden.
        popupmenu.addPopupMenuListener(controller);
    }

    /**
     * Hides both windows without disposing them, so showSuspendFrame can bring the right one back.
     */
    public void close() {
        setVisible(false);
        dialogIcon.setVisible(false);
    }

    /**
     * 展现当前窗口,dialogIcon.
     */
    public void showSuspendFrame() {
        // Only one of the two windows is shown: the full window in NORMAL state, otherwise the
        // edge icon for whichever hide state the model holds.
        if (model.getState().equals(ToolImportSuspendFrameModel.SuspendState.NORMAL)) {
            setVisible(true);
        } else {
            dialogIcon.setVisible(true);
        }
    }

    /**
     * 显示右键菜单.
     */
    public void showMenu() {
        // Coordinates are relative to this window: the menu's right side lines up with the
        // window's right side, and its top sits two spacing units above the window's bottom. For
        // example, a 200×60 window, a 120-wide menu and a spacing of 5 give (80, 50).
        popupmenu.show(this,
                model.getDefaultSize().width - popupmenu.getWidth(),
                model.getDefaultSize().height - model.getSpace() * 2);
    }

    /**
     * Keeps the model flag, the window and the edge icon in step; the tip dialog stays always on
     * top either way.
     */
    public void setAlwaysOnTopAll(boolean top) {
        model.setAlwaysOnTop(top);
        setAlwaysOnTop(top);
        dialogIcon.setAlwaysOnTop(top);
    }

    public JLabelDialog getDialogIcon() {
        return dialogIcon;
    }

    public JLabelDialog getTipIcon() {
        return tipIcon;
    }

    /**
     * Both are repainted because the panel draws everything from current model values.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        panelContent.repaint();
        repaint();
    }

    public JPanel getPanelContent() {
        return panelContent;
    }

    public ToolImportSuspendFrameModel getModel() {
        return model;
    }

    public ToolImportSuspendFrameController getController() {
        return controller;
    }

    /**
     * 自动隐藏.
     */
    public void autoHide() {
        // The branch is chosen by the nonzero screen inset, which the branch comments treat as the
        // taskbar side. Within it, two distance comparisons pick the edge. If every inset is zero,
        // no branch runs and the window stays as it is. After each hide, the controller gets a
        // target just outside the chosen edge (-1, or the screen size plus 1) on the axis toward
        // that edge, and the current coordinate on the other axis.
        Point location = this.getLocation();

        //如果任务栏在左边
        if (model.getScreenInsets().left > 0) {
            //到顶部和右边的距离的比较
            if (location.y < model.getScreenWidth() - location.x) {
                //到顶部和底部比较
                if (location.y < model.getScreenHeight() - location.y - this.getHeight()) {
                    hideTop(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(-1);
                } else {
                    hideRight(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(model.getScreenWidth() + 1);
                }
            } else {
                //到右边和到底部的距离的比较
                if ((model.getScreenWidth() - location.x - this.getWidth()) < (model.getScreenHeight() - location.y - this
                        .getHeight())) {
                    hideRight(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(model.getScreenWidth() + 1);
                } else {
                    hideBottom(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(model.getScreenHeight() + 1);
                }
            }

            //如果任务栏在底部
        } else if (model.getScreenInsets().bottom > 0) {
            //到顶部和左边的距离的比较
            if (location.y < location.x) {
                //到顶部和到右边的距离的比较
                if (location.y < model.getScreenWidth() - location.x - this.getWidth()) {
                    hideTop(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(-1);
                } else {
                    hideRight(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(model.getScreenWidth() + 1);
                }
            } else {
                //到左边和到顶部的的距离的比较
                if (location.x < location.y) {
                    // With the taskbar at the bottom, a window at (50, 300) fails the
                    // top-versus-left test (300 < 50) and then passes 50 < 300. It therefore hides
                    // left at y 300, and the controller's x target becomes -1.
                    hideLeft(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(-1);
                } else {
                    hideTop(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(-1);
                }
            }
            //如果任务栏在右边
        } else if (model.getScreenInsets().right > 0) {
            //到左边和到顶部的距离比较
            if (location.x < location.y) {
                //到左边和到底部的距离比较
                if (location.x < model.getScreenHeight() - location.y - this.getHeight()) {
                    hideLeft(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(-1);
                } else {
                    hideBottom(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(model.getScreenHeight() + 1);
                }
            } else {
                //到顶部和到底部的距离的比较
                if (location.y < model.getScreenHeight() - location.y - this.getHeight()) {
                    hideTop(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(-1);
                } else {
                    hideBottom(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(model.getScreenHeight() + 1);
                }
            }
            //如果任务栏在顶部
        } else if (model.getScreenInsets().top > 0) {

            //到左边和到右边的距离的比较
            if (location.x < model.getScreenWidth() - location.x - this.getWidth()) {
                //到左边和到底部的距离比较
                if (location.x < model.getScreenHeight() - location.y) {
                    hideLeft(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(-1);
                } else {
                    hideBottom(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(model.getScreenHeight() + 1);
                }
            } else {
                //到右边和到底部的距离的比较
                if (model.getScreenWidth() - location.x < model.getScreenHeight() - location.y - this.getHeight()) {
                    hideRight(location.y);
                    controller.setNewY(location.y);
                    controller.setNewX(model.getScreenWidth() + 1);
                } else {
                    hideBottom(location.x);
                    controller.setNewX(location.x);
                    controller.setNewY(model.getScreenHeight() + 1);
                }
            }
        }
    }

    /**
     * 向上隐藏.
     */
    public void hideTop(int x) {
        // The icon is resized to the top-edge image before clamping, because the clamp below uses
        // the icon's new width.
        setVisible(false);
        model.setState(ToolImportSuspendFrameModel.SuspendState.TOP_HIDE);
        getDialogIcon().setImage(model.getImageHideTop());
        getDialogIcon().setSize(model.getImageHideTop().getWidth(null), model.getImageHideTop().getHeight(null));
        // Clamps x into the work area between the left and right insets. For example, a screen
        // 1920 wide with no right inset and a 40-wide icon turns x 1900 into 1880.
        if (x < model.getScreenInsets().left) {
            x = model.getScreenInsets().left;
        }
        if (x + getDialogIcon().getWidth() > model.getScreenWidth() - model.getScreenInsets().right) {
            x = model.getScreenWidth() - model.getScreenInsets().right - getDialogIcon().getWidth();
        }
        // y is the top inset minus hideSize, so that many pixels of the icon sit above the work
        // area.
        getDialogIcon().setLocation(x, model.getScreenInsets().top - model.getHideSize());
        getDialogIcon().setVisible(true);
    }

    /**
     * 向左隐藏.
     */
    public void hideLeft(int y) {
        // Mirrors hideTop on the vertical axis: y is clamped between the top and bottom insets.
        // The icon is placed hideSize pixels left of the left inset.
        setVisible(false);
        model.setState(ToolImportSuspendFrameModel.SuspendState.LEFT_HIDE);
        getDialogIcon().setImage(model.getImageHideLeft());
        getDialogIcon().setSize(model.getImageHideLeft().getWidth(null), model.getImageHideLeft().getHeight(null));
        if (y < model.getScreenInsets().top) {
            y = model.getScreenInsets().top;
        }
        if (y + getDialogIcon().getHeight() > model.getScreenHeight() - model.getScreenInsets().bottom) {
            y = model.getScreenHeight() - getDialogIcon().getHeight() - model.getScreenInsets().bottom;
        }
        getDialogIcon().setLocation(model.getScreenInsets().left - model.getHideSize(), y);
        getDialogIcon().setVisible(true);
    }

    /**
     * 向右隐藏.
     */
    public void hideRight(int y) {
        setVisible(false);
        model.setState(ToolImportSuspendFrameModel.SuspendState.RIGHT_HIDE);
        getDialogIcon().setImage(model.getImageHideRight());
        getDialogIcon().setSize(model.getImageHideRight().getWidth(null), model.getImageHideRight().getHeight(null));
        if (y < model.getScreenInsets().top) {
            y = model.getScreenInsets().top;
        }
        if (y + getDialogIcon().getHeight() > model.getScreenHeight() - model.getScreenInsets().bottom) {
            y = model.getScreenHeight() - getDialogIcon().getHeight() - model.getScreenInsets().bottom;
        }
        // This x pushes the icon's right side hideSize pixels past the right inset. For example,
        // width 1920, no inset, a 30-wide image and a hideSize of 10 give 1900, so the icon spans
        // 1900 to 1930.
        getDialogIcon().setLocation(
                model.getScreenWidth() - model.getScreenInsets().right - model.getImageHideRight().getWidth(null) + model
                        .getHideSize(), y);
        getDialogIcon().setVisible(true);
    }

    /**
     * 向下隐藏.
     */
    public void hideBottom(int x) {
        setVisible(false);
        model.setState(ToolImportSuspendFrameModel.SuspendState.BOTTOM_HIDE);
        getDialogIcon().setImage(model.getImageHideBottom());
        getDialogIcon().setSize(model.getImageHideBottom().getWidth(null), model.getImageHideBottom().getHeight(null));
        if (x < model.getScreenInsets().left) {
            x = model.getScreenInsets().left;
        }
        if (x + getDialogIcon().getWidth() > model.getScreenWidth() - model.getScreenInsets().right) {
            x = model.getScreenWidth() - model.getScreenInsets().right - getDialogIcon().getWidth();
        }
        // Likewise, this y leaves hideSize pixels of the icon below the bottom inset, with x
        // clamped between the side insets as in hideTop.
        getDialogIcon().setLocation(x, model.getScreenHeight() - model.getScreenInsets().bottom - model.getImageHideBottom()
                .getHeight(null) + model.getHideSize());
        getDialogIcon().setVisible(true);
    }

    /**
     * Paints the window face from model images and values; its tooltips come from the shared
     * LocalResCache instance.
     */
    class ContentPanel extends JPanel {
        @Override
        public JToolTip createToolTip() {
            return LocalResCache.getInstance().getTip();
        }

        @Override
        public Point getToolTipLocation(MouseEvent e) {
            // Tooltips appear 22 pixels below the pointer rather than at the default spot.
            Point mpt = e.getPoint();
            return new Point(mpt.x, mpt.y + 22);
        }

        @Override
        public void paint(Graphics g) {
            // super.paint is not called, so only the drawings below appear. The antialiasing hint
            // is saved first and restored at the end, so the change does not carry past this
            // method.
            Graphics2D g2d = (Graphics2D) g;

            Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Centres the background vertically: a 60-high window with a 50-high image gives an
            // offset of 5.
            int offsety = (model.getDefaultSize().height - model.getImageBg().getHeight(null)) / 2;
            g2d.drawImage(model.getImageBg(), 0, offsety, null);

            //公司图标
            g2d.drawImage(model.getImageLogoIcon(),
                    model.getSuspendInsets().left,
                    model.getSuspendInsets().top,
                    null);

            //标题
            g2d.setFont(model.getFontDesc());
            g2d.setColor(adapter.getLocalColor("TOOLIMPORT_SW_TITLE"));
            FontMetrics fontMetrics = g2d.getFontMetrics();
            // Centres the text line vertically and raises it 2 pixels; adding the ascent turns
            // that top into the baseline drawString needs. For example, height 60, font height 16
            // and ascent 12 give (60-16)/2-2 = 20, so the baseline is 32.
            offsety = ((model.getDefaultSize().height - fontMetrics.getHeight()) / 2);
            offsety = offsety - 2;
            // The title starts after the logo width plus one spacing unit.
            g2d.drawString(model.getStrTitle(),
                    model.getImageLogoIcon().getWidth(null) + model.getSpace(),
                    offsety + fontMetrics.getAscent());

            //关闭
            Image image = null;
            // The pressed image is used while the model reports the close button held down,
            // otherwise the normal one; both are drawn at the model's close-button rectangle.
            if (model.isPressedClose()) {
                image = model.getImageCloseBtnPress();
            } else {
                image = model.getImageCloseBtn();
            }
            g2d.drawImage(image, model.getRectCloseBtn().x, model.getRectCloseBtn().y, null);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        }
    }

    /**
     * Mouse handler for the edge icon; only entering it does anything.
     */
    class JLabelDialogHandler implements MouseListener {
        private JLabelDialog dialog;

        public JLabelDialogHandler(JLabelDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void mouseClicked(MouseEvent e) {

        }

        @Override
        public void mousePressed(MouseEvent e) {

        }

        @Override
        public void mouseReleased(MouseEvent e) {

        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Acts only while the icon is visible and the pointer lies inside it.
            if (dialog.isVisible() && dialog.contains(e.getPoint())) {
                switch (model.getState()) {
                    // In NORMAL state the window is sent to an edge and the method returns,
                    // leaving the new icon showing.
                    case NORMAL: {
                        autoHide();
                        return;
                    }
                    case TOP_HIDE: {
                        // Each hide state puts the window flush against that edge's inset, keeping
                        // the icon's coordinate along the edge. For example, RIGHT_HIDE with width
                        // 1920, no inset and a 200-wide window puts x at 1720.
                        setLocation(dialog.getLocation().x, model.getScreenInsets().top);
                        break;
                    }
                    case BOTTOM_HIDE: {
                        setLocation(dialog.getLocation().x,
                                model.getScreenHeight()
                                        - model.getScreenInsets().bottom - model.getDefaultSize().height);
                        break;
                    }
                    case LEFT_HIDE: {
                        setLocation(model.getScreenInsets().left, dialog.getLocation().y);
                        break;
                    }
                    case RIGHT_HIDE: {
                        setLocation(model.getScreenWidth() - model.getScreenInsets().right - model.getDefaultSize().width, dialog
                                .getLocation().y);
                        break;
                    }
                    default:
                        break;
                }
                // Swaps the icon for the restored window.
                dialog.setVisible(false);
                setVisible(true);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {

        }
    }
}
