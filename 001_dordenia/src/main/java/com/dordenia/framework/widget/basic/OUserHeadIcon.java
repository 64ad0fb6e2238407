/*
 * Shows a user's head image through a UI delegate that listens to the model, and can open a dialog
 * that replaces the image. When the model's click flag is on, the mouse handlers only change the
 * model's colors and its hover and press flags, and the delegate repaints from those model
 * changes. A click opens the upload dialog through chooseHeadIcon with this component as the
 * handler. procSelectedImage takes a chosen image, stores it and, when a desktop pane was given,
 * saves its bytes to the current user. The dialog and its panel are built on the first call and
 * reused after that.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.model.OUserHeadIconModel;
import com.dordenia.framework.widget.basic.plaf.OUserHeadIconUI;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class OUserHeadIcon extends OComponent implements MouseListener, MouseMotionListener, HeadImageChangeHandler {
    protected static Logger logger = OriLog.getLogger(UIAdapterUtil.class);
    private static final String uiClassID = "OUserHeadIconUI";
    private static final long serialVersionUID = -6497888280847098839L;

    private OUserHeadIconModel model;
    private OUploadIconPanel oUploadIconPanel;
    private ONormalFrame dlgPanel;
    /**
     * Alpha value, set to 1.0 by init; only its getter reads it here.
     */
    private float composite;
    /**
     * True while the pointer is inside the icon. mouseReleased restores the hover look only when
     * it is true, so a press that is dragged out and released does not bring the highlight back.
     */
    private boolean drawFalg;
    private UIAdapterUtil uIAdapterUtil;
    /**
     * Set only by the one-argument constructor. When it is null, procSelectedImage still swaps the
     * image but skips the desktop repaint and the user update.
     */
    private OBaseDesktopPane desktopPane;

    public OUserHeadIcon() {
        init();

    }

    public OUserHeadIcon(OBaseDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
        init();
    }

    /**
     * @param headIconPath  用户头像图片路径
     * @param isNeedClick   是否需要图片变化，当鼠标点击头像时，提供替换图片功能
     * @param headIconWeight 头像的宽
     * @param HeadIconHeight 头像的高
     */
    @Deprecated
    public OUserHeadIcon(String headIconPath, int headIconWeight, int HeadIconHeight, boolean isNeedClick) {
        // init must run first because it creates the model. The setSize call after it replaces
        // init's default 100x100.
        init();
        setSize(headIconWeight, HeadIconHeight);
        model.setHeadIconPath(headIconPath);
        model.setIsNeedClick(isNeedClick);
    }

    public void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        // Only a mouse listener is registered, so this registration sends no events to
        // mouseDragged or mouseMoved.
        addMouseListener(this);
        model = new OUserHeadIconModel();
        // The listener is attached to this model instance only; setModel below just replaces the
        // field, so a model set later is not wired to the UI.
        model.addChangeListener(getUI());
        setModel(model);
        setComposite(1.0f);
        setOpaque(false);
        setSize(100, 100);
        drawFalg = true; //鼠标滑动后，背景图片框是否需要画

    }

    public void setModel(OUserHeadIconModel model) {
        this.model = model;
    }

    public OUserHeadIconModel getModel() {
        return this.model;
    }

    public void setUI(OUserHeadIconUI ui) {
        super.setUI(ui);
    }

    public OUserHeadIconUI getUI() {
        return (OUserHeadIconUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * @deprecated 使用setImage(Image image)替代本方法
     */
    @Deprecated
    public void setHeadIconPath(String headIconPath) {
        model.setHeadIconPath(headIconPath);
    }

    /**
     * 将图片设置到模型里
     */
    public void setImage(Image image) {
       model.setImage(image);
    }

    public Image getImage(){
      return   model.getImage();
    }

    public float getComposite() {
        return composite;
    }

    public void setComposite(float composite) {
        this.composite = composite;
    }

    /**
     * @param isNeedClick 是否需要鼠标点击图片，组件可以实现替换图片功能
     */
    public void setIsNeedClick(boolean isNeedClick) {
        model.setIsNeedClick(isNeedClick);
    }

    /**
     * getImage must return a BufferedImage or null here, or the cast throws.
     */
    public void mouseClicked(MouseEvent e) {
        if (model.getIsNeedClick()) {

            String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
            chooseHeadIcon(title, (BufferedImage) getImage(), this);
        }
    }

    public void mousePressed(MouseEvent e) {
        // isMetaDown is true for the right mouse button, so right-button presses leave the look
        // unchanged.
        if (e.isMetaDown()){
            return;
        }
        if (model.getIsNeedClick()) {

            // Pressed look: a dark overlay color, hover off and press on. mouseReleased reverses
            // all three.
            model.setForeGroundColor(uIAdapterUtil.getGlobalColor("BLACK_PER4"));
            model.setMouseHover(false);
            model.setMousePress(true);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isMetaDown()){
            return;
        }
        if (model.getIsNeedClick() && drawFalg) {

            model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
            model.setMouseHover(true);
            model.setMousePress(false);
        }

    }

    public void mouseEntered(MouseEvent e) {
        if (model.getIsNeedClick()) {
            // Re-arms drawFalg so a release inside the icon can restore the hover look.
            drawFalg = true;
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            model.setBorderColor(uIAdapterUtil.getGlobalColor("SOFT_YELLOW"));
            model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
            model.setMouseHover(true);
        }

    }

    public void mouseExited(MouseEvent e) {
        if (model.getIsNeedClick()) {
            drawFalg = false;
            model.setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
            model.setMouseHover(false);
            model.setMousePress(false);
        }

    }

    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {

    }

    /**
     * If the dialog is still registered with the FrameManager, it is only brought to the front,
     * and the title and image are not refreshed. Otherwise the first call builds the panel and the
     * frame, and later calls reuse them with the new handler. Each call that gets this far sets
     * the title, loads the old image if there is one, and opens the frame.
     */
    public void chooseHeadIcon(String sTitle, BufferedImage oldimg, HeadImageChangeHandler handler) {
        if (dlgPanel != null && FrameManager.getInstance().getAllFrames().contains(dlgPanel)) {
            dlgPanel.active();
            return;
        }
        if (oUploadIconPanel == null) {
            oUploadIconPanel = new OUploadIconPanel(handler) {
                @Override
                public void closeFrame() {
                    // dlgPanel is read when the panel closes, not when it is created; it is
                    // assigned a few lines below, before the frame can be shown.
                    dlgPanel.close();
                }
            };
            Dimension size = oUploadIconPanel.getRecomendSize();
            dlgPanel = new ONormalFrame("", "OUserHeadIcon", false, null);
            // Adds a 60-pixel margin on each axis; for example, a recommended 300x200 gives a
            // 360x260 frame.
            dlgPanel.setSize(size.width + 60, size.height + 60);
            dlgPanel.setIconifiable(false);
            dlgPanel.setMaximizable(false);
            dlgPanel.setWorkPane(oUploadIconPanel);

            // The dialog takes the frame class and icon of the frame that holds this icon, if
            // there is one.
            OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
            if (parentFrame != null) {
                dlgPanel.setFrameClass(parentFrame.getFrameClass());
                dlgPanel.setFrameIcon(parentFrame.getFrameIcon());
            }
            oUploadIconPanel.setLockFrame(dlgPanel);
        } else {
            // A reused panel gets the handler from this call, and its flag is set to false before
            // it is reopened.
            oUploadIconPanel.setImgSelectHanlder(handler);
            oUploadIconPanel.setFlag(false);
        }
        dlgPanel.setTitle(sTitle);
        if (oldimg != null) {
            oUploadIconPanel.loadHeadIcon(oldimg);
        }
        dlgPanel.open();

    }

    public void procSelectedImage(BufferedImage headImage) {
        setImage(headImage);
        // The image is already set before this block, so a failed save is only logged and the new
        // image still shows.
        try {
            if(desktopPane!=null){
               desktopPane.repaint();
               UserManageService.getInstance().getCurrentUser().setUserhead(OFileTool.imageToBytes(headImage));
               UserManageService.getInstance().updateUser(UserManageService.getInstance().getCurrentUser());
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
