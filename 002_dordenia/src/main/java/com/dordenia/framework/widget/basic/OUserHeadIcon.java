/*
 * Shows a user's avatar image, which is held in an OUserHeadIconModel, and lets the user replace
 * it when clicking is enabled. The UI delegate is registered as the model's change listener, and
 * the mouse callbacks only change the model's hover, press, border and foreground colour state. A
 * click converts the current image to a BufferedImage and opens an upload panel inside an internal
 * frame, with this component as the handler. The chosen image comes back through
 * procSelectedImage, which stores it in the model. The panel and its frame are built on the first
 * click and reused afterwards.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.model.OUserHeadIconModel;
import com.dordenia.framework.widget.basic.plaf.OUserHeadIconUI;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * 用户头像控件.
 *
 */
public class OUserHeadIcon extends OComponent implements MouseListener, MouseMotionListener, HeadImageChangeHandler {

  /**
   * Log output is filed under the UIAdapterUtil logger category, not this class.
   */
  protected static Logger logger = OriLog.getLogger(UIAdapterUtil.class);

  /**
   * UI类ID.
   */
  private static final String uiClassID = "OUserHeadIconUI";

  /**
   * serialVersionUID.
   */
  private static final long serialVersionUID = -6497888280847098839L;

  /**
   * 模型.
   */
  private OUserHeadIconModel model;

  /**
   * Built on the first chooseHeadIcon call and reused by every later call, which only swaps its
   * handler.
   */
  private OUploadIconPanel oUploadIconPanel;

  /**
   * Internal frame that wraps the upload panel; while FrameManager still lists it, another click
   * brings it to the front instead of opening a second one.
   */
  private ONormalFrame dlgPanel;

  /**
   * composite.
   */
  private float composite;

  /**
   * 绘制标记.
   */
  private boolean drawFalg;
  private UIAdapterUtil uIAdapterUtil;

  /**
   * Stays null with the no-argument constructor, and then procSelectedImage skips the desktop
   * repaint.
   */
  private OBaseDesktopPane desktopPane;

  /**
   * 构造方法.
   */
  public OUserHeadIcon() {
    init();
  }

  /**
   * 构造方法.
   */
  public OUserHeadIcon(OBaseDesktopPane desktopPane) {
    this.desktopPane = desktopPane;
    init();
  }


  /**
   * The width and height arguments are not used, so the component keeps the 100x100 size set by
   * init.
   */
  @Deprecated
  public OUserHeadIcon(String headIconPath, int headIconWeight, int HeadIconHeight, boolean isNeedClick) {
    init();
    model.setHeadIconPath(headIconPath);
    model.setIsNeedClick(isNeedClick);
  }

  /**
   * 初始化.
   */
  public void init() {
    uIAdapterUtil = UIAdapterUtil.getInstance();
    addMouseListener(this);
    model = new OUserHeadIconModel();
    // The model is created before it is registered, so the delegate returned by getUI receives
    // every later model change.
    model.addChangeListener(getUI());
    setModel(model);
    setComposite(1.0f);
    setOpaque(false);
    setSize(100, 100);
    // Starts true so that a release before any enter still restores the hover look; mouseExited
    // clears it.
    drawFalg = true;
  }

  /**
   * 设置模型.
   *
   * @param model 模型
   */
  public void setModel(OUserHeadIconModel model) {
    this.model = model;
  }

  /**
   * 获取模型.
   *
   * @return 模型
   */
  public OUserHeadIconModel getModel() {
    return model;
  }

  /**
   * 设置UI.
   *
   * @param ui ui
   */
  public void setUI(OUserHeadIconUI ui) {
    super.setUI(ui);
  }

  @Override
  public OUserHeadIconUI getUI() {
    return (OUserHeadIconUI) ui;
  }

  @Override
  public String getUIClassID() {
    return uiClassID;
  }

  /**
   * 设置头部 icon 的 Path.
   *
   * @param headIconPath path
   */
  @Deprecated
  public void setHeadIconPath(String headIconPath) {
    model.setHeadIconPath(headIconPath);
  }

  /**
   * 设置头像image.
   *
   * @param image image
   */
  public void setImage(Image image) {
    model.setImage(image);
  }

  /**
   * 获取头像image.
   *
   * @return 头像image
   */
  public Image getImage() {
    return model.getImage();
  }


  /**
   * 获取composite.
   *
   * @return composite
   */
  public float getComposite() {
    return composite;
  }

  /**
   * 设置composite.
   *
   * @param composite composite
   */
  public void setComposite(float composite) {
    this.composite = composite;
  }

  /**
   * 设置是否需要点击.
   *
   * @param isNeedClick 是否需要点击
   */
  public void setIsNeedClick(boolean isNeedClick) {
    model.setIsNeedClick(isNeedClick);
  }

  /**
   * 鼠标点击事件.
   *
   * @param e 事件e
   */

  public void mouseClicked(MouseEvent e) {
    // Any Image type other than BufferedImage is first copied into a BufferedImage.
    // This component becomes the handler for the picked image.
    if (model.getIsNeedClick() == true) {
      String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
      // Passes null when there is no image or its size cannot be read, and the dialog then opens
      // without a preloaded picture.
      chooseHeadIcon(title, toBufferedImage(getImage()), this);
    }
  }

  /**
   * Returns null and existing BufferedImages unchanged; other images are copied into an ARGB
   * buffer of the same size, for example 80x80 in and 80x80 out.
   */
  private static BufferedImage toBufferedImage(Image image) {
    if (image == null || image instanceof BufferedImage) {
      return (BufferedImage) image;
    }
    // Wrapping the image in an ImageIcon waits for it to load, so the width and height below are
    // real values rather than -1.
    Image loaded = new ImageIcon(image).getImage();
    int width = loaded.getWidth(null);
    int height = loaded.getHeight(null);
    // A size that is still unknown or failed to load gives null, not a zero-sized buffer.
    if (width <= 0 || height <= 0) {
      return null;
    }
    BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = buffered.createGraphics();
    g.drawImage(loaded, 0, 0, null);
    g.dispose();
    return buffered;
  }

  /**
   * 鼠标按下.
   *
   * @param e 事件e
   */

  public void mousePressed(MouseEvent e) {
    // isMetaDown is true for the right mouse button, so right clicks never change the pressed
    // look.
    if (e.isMetaDown()) {
      return;
    }
    if (model.getIsNeedClick() == true) {

      model.setForeGroundColor(uIAdapterUtil.getGlobalColor("BLACK_PER4"));
      model.setMouseHover(false);
      model.setMousePress(true);
    }
  }

  /**
   * 鼠标释放事件.
   *
   * @param e 事件e
   */

  public void mouseReleased(MouseEvent e) {
    if (e.isMetaDown()) {
      return;
    }
    // A release after the pointer has left, which cleared drawFalg, does not bring back the hover
    // colours.
    if (model.getIsNeedClick() == true && drawFalg == true) {
      model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
      model.setMouseHover(true);
      model.setMousePress(false);

    }
  }


  /**
   * 进入事件.
   *
   * @param e 事件e
   */

  public void mouseEntered(MouseEvent e) {
    if (model.getIsNeedClick() == true) {
      drawFalg = true;
      this.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
      model.setBorderColor(uIAdapterUtil.getGlobalColor("SOFT_YELLOW"));
      model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
      model.setMouseHover(true);
    }
  }

  /**
   * 退出事件.
   *
   * @param e e
   */

  public void mouseExited(MouseEvent e) {
    if (model.getIsNeedClick() == true) {
      // Clearing the flag stops a later mouseReleased outside the component from restoring the
      // hover state.
      drawFalg = false;
      model.setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
      model.setMouseHover(false);
      model.setMousePress(false);
    }
  }

  /**
   * 鼠标拖曳事件.
   *
   * @param e e
   */

  public void mouseDragged(MouseEvent e) {

  }

  /**
   * 鼠标移动事件.
   *
   * @param e e
   */

  public void mouseMoved(MouseEvent e) {

  }

  /**
   * 选择头像.
   */
  public void chooseHeadIcon(String sTitle, BufferedImage oldimg, HeadImageChangeHandler handler) {
    if (dlgPanel != null) {
      // A frame that was created before but is no longer registered falls through and is reopened
      // below.
      if (FrameManager.getInstance().getAllFrames().contains(dlgPanel)) {
        dlgPanel.active();
        return;
      }
    }

    if (oUploadIconPanel == null) {
      // closeFrame is overridden so the panel closes the frame created here, which is assigned
      // before the panel can call it.
      oUploadIconPanel = new OUploadIconPanel(handler) {

        @Override
        public void closeFrame() {
          dlgPanel.close();
        }

      };
      Dimension size = oUploadIconPanel.getRecomendSize();
      dlgPanel = new ONormalFrame("", "OUserHeadIcon", false, null);
      // Adds 60 pixels of chrome to each side of the panel's recommended size, for example 400x300
      // becomes 460x360.
      dlgPanel.setSize(size.width + 60, size.height + 60);
      dlgPanel.setIconifiable(false);
      dlgPanel.setMaximizable(false);
      dlgPanel.setWorkPane(oUploadIconPanel);

      // The dialog takes the class and icon of the internal frame that contains this component,
      // and shows in a window if that frame does.
      OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
      if (parentFrame != null) {
        dlgPanel.setFrameClass(parentFrame.getFrameClass());//如果父级窗体的图标已经设置过的话 则替换现在的图标
        dlgPanel.setFrameIcon(parentFrame.getFrameIcon());//如果父级窗体的图标已经设置过的话 则替换现在的图标
        if (parentFrame.isShowInWindow()) {
          dlgPanel.setShowInWindow(true);//如果父级窗体模式,是在window中显示的话,这里也嵌一层,默认是false
        }
      }
      oUploadIconPanel.setLockFrame(dlgPanel);
    } else {
      // On reuse only the handler and flag are reset; the frame keeps the size and parent settings
      // from the first call.
      oUploadIconPanel.setImgSelectHanlder(handler);
      oUploadIconPanel.setFlag(false);
    }

    // Title is set on every call, so each caller can give its own text.
    dlgPanel.setTitle(sTitle);
    if (oldimg != null) {
      oUploadIconPanel.loadHeadIcon(oldimg);
    }
    dlgPanel.open();
  }

  /**
   * 设置选择的图片
   *
   * @param headImage 图片
   */
  public void procSelectedImage(BufferedImage headImage) {
    setImage(headImage);
    try {
      if (desktopPane != null) {
        // Failures while repainting are logged and not passed on, after the model already holds
        // the new image.
        desktopPane.repaint();
      }
    } catch (Exception e){
      logger.error(e);
    }
  }
}
