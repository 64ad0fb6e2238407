/*
 * Holds the state of an on-screen crop selection over a source image: the cut rectangle, the
 * current drag action, eight resize handles and a two-button bar placed next to the selection.
 * setCutArea is the main entry point; it recomputes the handle and button rectangles in place and
 * then fires a change event. The setters for cut area, action, changing flag, hover and press
 * notify listeners, while the other setters only store values. getCutImage crops the stored image
 * using the current cut rectangle.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * 截取区域的数据模型
 */
public class DigestModel extends OButtonExModel {
	public final static float MASK_TRANSPARENCE = 0.30f;
	public final static Dimension DIM_FRAME = UIAdapterUtil.getInstance().getFrameSize();
	/**
	 * Vertical space kept free at the bottom of the frame: task bar height plus a function
	 * button's minimum height; calButtonArea subtracts it from the frame height.
	 */
	public final static int BUTTON_OFFSET_HEIGHT = UIAdapterUtil.getInstance().getTaskBarHeight() + UIAdapterUtil.getInstance().getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
	/**
	 * Side of each square resize handle in pixels; handles are centred on their anchor by
	 * subtracting EAR / 2, which is 3 in integer division.
	 */
	public final static int EAR = 7;
	/**
	 * The handle frame grows the cut area by this much in total, two pixels per side, matching the
	 * -2 offsets in resetHandlers.
	 */
	public final static int ADJUSTSIZE = 4;

	public final static int HANDLERNUMBER = 8;

	private DigestAction action;// 当前动作
	private BufferedImage originalImage;// 原图
	private Rectangle operationArea; // 可以操作的区域，比如编辑界面画布的有效区域
	private Rectangle cutArea; // 剪切区域
	private Boolean hasData;//是否有数据收集到
	private Boolean cutAreaChanging;

	private EventListenerList listenerList;
	private final ChangeEvent changeEvent;

	/**
	 * Allocated once and moved in place with setBounds, so arrays handed out by getHandlers and
	 * getButtons always show the latest positions.
	 */
	private Rectangle[] rHandlers;//手柄
	private Rectangle[] rButtions;//按钮

	private Point buttonPoint;//按钮位置

	// 按钮模型
	private OButtonExModel okModel = new OButtonExModel(ButtonLevel.FUNCTION, ButtonUsage.DARKBACKGROUND, adapter.getGlobalString("Global_Button_Ok"));
	private OButtonExModel cancelModel = new OButtonExModel(ButtonLevel.FUNCTION, ButtonUsage.DARKBACKGROUND, adapter.getGlobalString("Global_Button_Cancel"));

	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Starts with no cut area and action NOTHING; every handle and button rectangle is zero-sized
	 * until setCutArea gets a non-empty area.
	 */
	public DigestModel(BufferedImage img, Rectangle area) {
		super(ButtonLevel.FUNCTION, ButtonUsage.DARKBACKGROUND, adapter.getGlobalString("Global_Button_Ok"));

		if (originalImage != null)
			originalImage = null;

		originalImage = img;
		operationArea = area;
		cutArea = null;
		hasData = false;
		cutAreaChanging = false;
		listenerList = new EventListenerList();
		changeEvent = new ChangeEvent(this);

		action = DigestAction.NOTHING;

		rHandlers = new Rectangle[HANDLERNUMBER];

		for (int i = 0; i < HANDLERNUMBER; i++) {
			rHandlers[i] = new Rectangle(0, 0, 0, 0);
		}

		rButtions = new Rectangle[2];

		for (int i = 0; i < 2; i++) {
			rButtions[i] = new Rectangle(0, 0, 0, 0);
		}

		buttonPoint = new Point(0, 0);
	}

	/**************************功能方法***********************************/
	public Rectangle getCutArea() {
		return cutArea;
	}

	/**
	 * A null cutArea leaves the handles as they were. Handles and buttons are recomputed before
	 * listeners are notified, so listeners never see stale positions.
	 */
	public void setCutArea(Rectangle cutArea) {
		this.cutArea = cutArea;
		// 方法调用次序
		if (cutArea != null)
			resetHandlers();
		calButtonArea();

		fireStateChanged();
	}

	/**
	 * Handles run clockwise from the top-left corner: 0 top-left, 1 top-middle, 2 top-right, 3
	 * right-middle, 4 bottom-right, 5 bottom-middle, 6 bottom-left, 7 left-middle. Example: cut
	 * (10,20,100,50) gives rx=8, ry=18, width=104, height=54, so handle 0 is (5,15,7,7) and handle
	 * 4 is (109,69,7,7).
	 */
	private void resetHandlers() {
		Rectangle r = cutArea;
		int width = r.width + ADJUSTSIZE;
		int height = r.height + ADJUSTSIZE;
		int rx = r.x - 2;
		int ry = r.y - 2;

		rHandlers[0].setBounds(rx - EAR / 2, ry - EAR / 2, EAR, EAR);
		rHandlers[1].setBounds(rx + width / 2 - EAR / 2, ry - EAR / 2, EAR, EAR);
		rHandlers[2].setBounds(rx + width - EAR / 2, ry - EAR / 2, EAR, EAR);
		rHandlers[3].setBounds(rx + width - EAR / 2, ry + height / 2 - EAR / 2, EAR, EAR);
		rHandlers[4].setBounds(rx + width - EAR / 2, ry + height - EAR / 2, EAR, EAR);
		rHandlers[5].setBounds(rx + width / 2 - EAR / 2, ry + height - EAR / 2, EAR, EAR);
		rHandlers[6].setBounds(rx - EAR / 2, ry + height - EAR / 2, EAR, EAR);
		rHandlers[7].setBounds(rx - EAR / 2, ry + height / 2 - EAR / 2, EAR, EAR);
	}

	/**
	 * An empty or null cut area leaves the previous button rectangles unchanged.
	 */
	private void calButtonArea() {
		if (cutArea == null || cutArea.isEmpty())
			return;


		Dimension constraintSize = new Dimension(DIM_FRAME.width, DIM_FRAME.height - BUTTON_OFFSET_HEIGHT);
		Dimension btnAreaSize = new Dimension(2 * getDefaultSize().width + 1, getDefaultSize().height + 1);

		// The bar anchors at the selection's bottom-right corner, three pixels below it. Example
		// with 80x30 buttons, SPACING 10, cut (10,20,100,50): x=110 is raised to minX=170, y=73,
		// button 1 is (90,73,80,30) and button 0 is (0,73,80,30).
		int x = (int) cutArea.getMaxX();
		int y = (int) cutArea.getMaxY();
		y += 3;

		// x is kept at least two buttons plus SPACING wide so the bar does not start left of 0.
		int minX = 2 * getDefaultSize().width + adapter.getGlobalBaseSize("SPACING");
		if (x < minX)
			x = minX;
		// If the bar would overlap the reserved bottom strip, it moves above the selection with a
		// 2-pixel gap, or to y=0 when the space above is shorter than the bar.
		if (y > constraintSize.getHeight() - btnAreaSize.getHeight()) {
			if (cutArea.y < btnAreaSize.getHeight())
				y = 0;
			else
				y = cutArea.y - (int) btnAreaSize.getHeight() - 2;
		}

		// Button 1 ends at x, and button 0 sits one SPACING to its left; buttonPoint records the
		// bar's right edge rather than a button's corner.
		int px = x - getDefaultSize().width;
		int py = y;

		buttonPoint.setLocation(x, y);

		rButtions[0].setBounds(px - getDefaultSize().width - adapter.getGlobalBaseSize("SPACING"), py, getDefaultSize().width, getDefaultSize().height);
		rButtions[1].setBounds(px, py, getDefaultSize().width, getDefaultSize().height);
	}

	public Rectangle[] getHandlers() {
		return rHandlers;
	}

	public Rectangle[] getButtons() {
		return rButtions;
	}

	public Point getButtonLocation() {
		return buttonPoint;
	}

	public Boolean getCutAreaChanging() {
		return cutAreaChanging;
	}

	public void setCutAreaChanging(Boolean cutAreaChanging) {
		this.cutAreaChanging = cutAreaChanging;
		fireStateChanged();
	}

	/****************************数据处理方法*******************************/

	/**
	 * @return the hasData
	 */
	public Boolean getHasData() {
		return hasData;
	}

	/**
	 * @param hasData the hasData to set
	 */
	public void setHasData(Boolean hasData) {
		// Unlike setCutArea, setAction and setCutAreaChanging, this setter notifies no listeners.
		this.hasData = hasData;
	}

	/**
	 * @return the operationArea
	 */
	public Rectangle getOperationArea() {
		return operationArea;
	}

	/**
	 * @param operationArea the operationArea to set
	 */
	public void setOperationArea(Rectangle operationArea) {
		this.operationArea = operationArea;
	}

	/**
	 * @return the originalImage
	 */
	public BufferedImage getOriginalImage() {
		return originalImage;
	}

	/**
	 * 获取当前的动作
	 * @return
	 */
	public DigestAction getAction() {
		return action;
	}

	/**
	 * 设置当前的动作
	 * @param action
	 */
	public void setAction(DigestAction action) {
		this.action = action;
		fireStateChanged();
	}

	/**
	 * @param originalImage the originalImage to set
	 */
	public void setOriginalImage(BufferedImage originalImage) {
		this.originalImage = originalImage;
	}

	/**
	 * 获取切割的图片
	 * 
	 * @return
	 */
	public BufferedImage getCutImage() {
		// getSubimage shares pixel data with the original image and throws RasterFormatException
		// if the rectangle extends past the image bounds.
		if (cutArea == null || cutArea.isEmpty())
			return null;
		else
			return originalImage.getSubimage(cutArea.x, cutArea.y, cutArea.width, cutArea.height);
	}

	/**
	 * 获取面板剩余的空间
	 * @return
	 */
	public int getLeftBackSpace() {
		// This is the top offset of the operation area, the space above it.
		return operationArea.y;
	}

	public OButtonExModel getOKModel() {
		return okModel;
	}

	public OButtonExModel getCancelModel() {
		return cancelModel;
	}

	public void setHover(int type) {
		// Both rollover flags are cleared first, so 0 marks only OK, 1 marks only Cancel and any
		// other value clears both; setPress follows the same rule for pressed state.
		okModel.setRollover(false);
		cancelModel.setRollover(false);

		if (type == 0)
			okModel.setRollover(true);
		else if (type == 1)
			cancelModel.setRollover(true);

		fireStateChanged();
	}

	public void setPress(int type) {
		okModel.setPressed(false);
		cancelModel.setPressed(false);

		if (type == 0)
			okModel.setPressed(true);
		else if (type == 1)
			cancelModel.setPressed(true);

		fireStateChanged();
	}

}
