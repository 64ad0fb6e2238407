/*
 * Shows a user avatar that can optionally be clicked to open an upload frame for picking a new
 * head image. The image and all visual state (hover, press, border and foreground colours, click
 * flag) live in an OUserHeadIconModel, which the mouse handlers update only when the model's click
 * flag is on. A click calls chooseHeadIcon, which builds an OUploadIconPanel inside an
 * ONormalFrame on first use and reuses both afterwards. The panel reports the chosen image back
 * through procSelectedImage, which stores it in the model and repaints the desktop pane if one was
 * given.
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
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class OUserHeadIcon extends OComponent implements MouseListener,
        MouseMotionListener, HeadImageChangeHandler {

	protected static Logger logger = OriLog.getLogger(UIAdapterUtil.class);

	/**
	 * @see #getUIClassID()
	 * @see #updateUI
	 */
	private static final String uiClassID = "OUserHeadIconUI";

	private static final long serialVersionUID = -6497888280847098839L;
	/**
	 * model
	 */
	private OUserHeadIconModel model;

	private OUploadIconPanel oUploadIconPanel;

	private ONormalFrame frame;

	/**
	 * Only stored and returned here; init sets it to 1f, and nothing in this class limits its
	 * range.
	 */
	private float composite;

	/**
	 * Tracks whether the pointer is inside the component: init and mouseEntered set it true,
	 * mouseExited sets it false, and mouseReleased restores the hover look only while it is true.
	 */
	private boolean drawFalg;

	private UIAdapterUtil uIAdapterUtil;

	/**
	 * Set only by the desktop-pane constructor; when it is null, procSelectedImage stores the
	 * image without repainting anything.
	 */
	private OBaseDesktopPane desktopPane;

	public OUserHeadIcon() {
		this.init();
	}

	public OUserHeadIcon(OBaseDesktopPane desktopPane) {
		this.desktopPane = desktopPane;
		this.init();
	}

	/**
	 * The width and height arguments are not used; init fixes the size at 100 by 100, and only the
	 * path and click flag reach the model.
	 */
	@Deprecated
	public OUserHeadIcon(String headIconPath, int headIconWeight,
                         int HeadIconHeight, boolean isNeedClick) {
		this.init();
		this.model.setHeadIconPath(headIconPath);
		this.model.setIsNeedClick(isNeedClick);
	}

	/**
	 * Every constructor runs this, and the other two constructors assign their fields only after
	 * or before it as needed. It registers this object as its own mouse listener and installs a
	 * fresh model.
	 */
	public void init() {
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		this.addMouseListener(this);

		// set model
		this.model = new OUserHeadIconModel();
		// The current UI delegate is registered as the model's change listener before setModel
		// stores the model.
		this.model.addChangeListener(this.getUI());
		this.setModel(model);
		this.setComposite(1f);

		this.setOpaque(false);
		this.setSize(100, 100);

		this.drawFalg = true;
	}

	/**
	 * Set the model that represents the controlled component.
	 * 
	 * @param newModel
	 *            the new Model
	 * @see #getModel
	 */
	public void setModel(OUserHeadIconModel newModel) {
		this.model = newModel;
	}

	/**
	 * Return the model that provides the data for this component.
	 * 
	 * @return the <code>OUserHeadIconModel</code> that provides
	 *         the component's data
	 * @see #setModel
	 */
	public OUserHeadIconModel getModel() {
		return this.model;
	}

	// make it public
	public void setUI(OUserHeadIconUI ui) {
		super.setUI(ui);
	}

	public OUserHeadIconUI getUI() {
		return (OUserHeadIconUI) ui;
	}

	/**
	 * Returns a string that identifies the UI class of this component.
	 * 
	 * @beaninfo expert: true description: A string that specifies the name of
	 *           the L&F class.
	 */
	public String getUIClassID() {
		return uiClassID;
	}

	// ////////////////////////////
	// APIs for comp
	// ///////////////////////////
	// for head icon path
	@Deprecated
	public void setHeadIconPath(String headIconPath) {
		this.model.setHeadIconPath(headIconPath);
	}

	/**
	 * @description set the head icon image,bufferimage in this case
	 */
	public void setImage(Image image) {
		this.model.setImage(image);
	}

	public Image getImage() {
		return this.model.getImage();
	}

	public float getComposite() {
		return this.composite;
	}

	public void setComposite(float composite) {
		this.composite = composite;
	}

	/**
	 * @description tell comp to show the icon choose grid when clicked
	 */
	public void setIsNeedClick(boolean isNeedClick) {
		this.model.setIsNeedClick(isNeedClick);
	}

	public void mouseClicked(MouseEvent e) {
		if (this.model.getIsNeedClick()) {
			// The cast below requires the model's image to be a BufferedImage or null; any other
			// Image type throws ClassCastException here.
			String title = this.uIAdapterUtil
					.getGlobalString("Global_HeadCut_Dialog_Title");
			// always use bufferedimage for image
			chooseHeadIcon(title, (BufferedImage) this.getImage(), this);
		}
	}

	// ////////////////////////////
	// APIs for listener
	// ///////////////////////////
	public void mousePressed(MouseEvent e) {
		// don't repaint popupMenu when right clicked
		if (e.isMetaDown())
			return;

		// Pressed look: darker foreground, hover cleared and press set. A right button (meta down)
		// returns before this.
		if (this.model.getIsNeedClick()) {
			this.model
					.setForeGroundColor(this.uIAdapterUtil
							.getGlobalColor("BLACK_PER4"));
			this.model.setMouseHover(false);
			this.model.setMousePress(true);
		}
	}

	public void mouseReleased(MouseEvent e) {
		// don't repaint popupMenu when right clicked
		if (e.isMetaDown())
			return;

		// Pointer still inside after the press, so the look returns to hover rather than plain.
		if (this.model.getIsNeedClick() && this.drawFalg) {
			this.model.setForeGroundColor(this.uIAdapterUtil
					.getGlobalColor("WHITE_PER1"));
			this.model.setMouseHover(true);
			this.model.setMousePress(false);
		}
	}

	public void mouseEntered(MouseEvent e) {
		// Entering resets drawFalg, shows a hand cursor and applies the hover border and
		// foreground colours.
		if (this.model.getIsNeedClick()) {
			this.drawFalg = true;

			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			this.model.setBorderColor(this.uIAdapterUtil
					.getGlobalColor("SOFT_YELLOW"));
			this.model.setForeGroundColor(this.uIAdapterUtil
					.getGlobalColor("WHITE_PER1"));
			this.model.setMouseHover(true);
		}
	}

	public void mouseExited(MouseEvent e) {
		// Leaving clears both hover and press, so a press dragged outside and released stays in
		// the plain look.
		if (this.model.getIsNeedClick()) {
			this.drawFalg = false;

			this.model
					.setBorderColor(this.uIAdapterUtil.getGlobalColor("WHITE"));
			this.model.setMouseHover(false);
			this.model.setMousePress(false);
		}
	}

	// UNUSED
	public void mouseDragged(MouseEvent e) {

	}

	// UNUSED
	public void mouseMoved(MouseEvent e) {

	}

	// ////////////////////////////
	// APIs for UI
	// ///////////////////////////
	/**
	 * Opens the head icon upload frame, or activates it if already open.
	 */
	public void chooseHeadIcon(String sTitle, BufferedImage oldimg,
                               HeadImageChangeHandler handler) {

		// The frame is reused while FrameManager still lists it as open, so repeated clicks only
		// bring the existing window forward instead of opening a second one.
		if (this.frame != null
				&& FrameManager.getInstance().getAllFrames()
						.contains(this.frame)) {
			this.frame.active();

			return;
		}

		// First call: the panel's closeFrame is overridden to close this component's frame, which
		// is the frame assigned just below.
		if (oUploadIconPanel == null) {
			this.oUploadIconPanel = new OUploadIconPanel(handler) {
				@Override
				public void closeFrame() {
					OUserHeadIcon.this.frame.close();
				}
			};
			Dimension size = this.oUploadIconPanel.getRecomendSize();
			this.frame = new ONormalFrame("", "OUserHeadIcon", false, null);
			// Frame size is the panel's recommended size plus its frame decorations. For example,
			// a 300 by 200 panel with 5-pixel insets and a 30-pixel title pane gives 310 by 240.
			this.frame.setSize(size.width + this.frame.getInsets().left * 2,
					size.height + this.frame.getInsets().bottom
							+ this.frame.getInsets().top
							+ this.frame.getTitlepaneh());
			this.frame.setIconifiable(false);
			this.frame.setMaximizable(false);
			frame.setWorkPane(oUploadIconPanel);
			// When the icon sits inside another frame, the new frame copies that frame's class,
			// its icon and its show-in-window mode.
			OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
			if (parentFrame != null) {
				this.frame.setFrameClass(parentFrame.getFrameClass());
				this.frame.setFrameIcon(parentFrame.getFrameIcon());
				if (parentFrame.isShowInWindow()) {
					this.frame.setShowInWindow(true);
				}
			}
			oUploadIconPanel.setLockFrame(frame);
		} else {
			// On later calls, the existing panel gets the new handler and its flag is reset to
			// false before the frame is opened again.
			oUploadIconPanel.setImgSelectHanlder(handler);
			oUploadIconPanel.setFlag(false);
		}

		this.frame.setTitle(sTitle);
		// A null old image leaves whatever the panel last showed.
		if (oldimg != null) {
			oUploadIconPanel.loadHeadIcon(oldimg);
		}
		this.frame.open();
	}

	@Override
	public void procSelectedImage(BufferedImage headImage) {
		setImage(headImage);
		try {
			if (this.desktopPane != null) {
				this.desktopPane.repaint();
			}
		} catch (Exception ex) {
			logger.error(ex);
		}

	}

}
