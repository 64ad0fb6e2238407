/*
 * Builds a fixed-layout avatar editor: a chooser button, a 450x400 drawing area holding
 * OUploadIcon, left and right rotate buttons, a preview group of three head sizes, and OK/Cancel
 * buttons. Clicking the chooser button opens an OLocalSelectFilesWindow. Its completion callback
 * reads the chosen image, copying it off a phone first when needed, scales it to fit the drawer,
 * keeps it in ImageBuffer and enables OK. Rotation redraws ImageBuffer turned by 90 or 270
 * degrees. OK passes the drawer model's cut image to the HeadImageChangeHandler and closes the
 * lock frame. setLockFrame must be called before a file is chosen, because the chooser copies the
 * lock frame's class and icon.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowCancelListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.util.log.OriLog;
import com.thebuzzmedia.imgscalr.Scalr;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as the listener for every button and for the file window's completion and cancel events, so
 * chooser results come back through actionCompleted or actionCancel.
 */
public class OUploadIconPanel extends JPanel implements ActionListener,
		OLocalSelectFilesWindowListener, OLocalSelectFilesWindowCancelListener {
	private JPanel imageChoosePanel;
	private JPanel panelButton;
	private OButtonEx btnSelect;
	private OToolBarButton btnRotateL;
	private OToolBarButton btnRotateR;
	/**
	 * Current working image. actionCompleted sets it scaled, loadHeadIcon sets it unchanged, and
	 * each rotation replaces it; while it is null the rotate commands are ignored.
	 */
	private BufferedImage ImageBuffer;
	private OButtonEx btnOk;
	private OButtonEx btnCalcel;
	/**
	 * Drawer that shows the image and owns the cut model read on OK; initComp also hands it the
	 * preview group.
	 */
	private OUploadIcon uiDrawer;
	/**
	 * Rebuilt by createOFileChose on every chooser click, and closed when a file is accepted or
	 * cancelled.
	 */
	private OLocalSelectFilesWindow fileChose;
	JPanel panelBackGround;
	private UIAdapterUtil adapterUtil;
	/**
	 * Receiver of the final cut image; when null, OK does nothing.
	 */
	private HeadImageChangeHandler handler;
	/**
	 * Overall size the layout needs; filled in at the end of initComp and returned by
	 * getRecomendSize.
	 */
	private Dimension recommendsize;
	/**
	 * Host frame, used to style and lock the chooser and alert dialogs, and closed once the
	 * handler has the image.
	 */
	private OBaseFrame lockFrame;

	/**
	 * adapterUtil and recommendsize must exist before initComp runs, because the layout reads
	 * sizes from the adapter and writes the final size into recommendsize.
	 */
	public OUploadIconPanel(HeadImageChangeHandler handler) {
		super();
		this.handler = handler;
		adapterUtil = UIAdapterUtil.getInstance();
		recommendsize = new Dimension();
		initComp();
	}

	public OUploadIconPanel() {
		this(null);
	}

	public void setImgSelectHanlder(HeadImageChangeHandler handler) {
		this.handler = handler;
	}

	/**
	 * Places every child with absolute bounds under a null layout. offsety walks down the left
	 * column and offsetx marks the right column. With text height h and spacing s, the label takes
	 * h+s and the upload button starts at h+2s. The drawing area starts 30+2s below the button,
	 * and the rotate strip sits right under its 400 pixels. The right column starts at x =
	 * 450+15+40 = 505.
	 */
	private void initComp() {
		setLayout(null);
		int drawHeight = 400;
		int drawWidth = 450;
		int padding = 15;
		int btnHeight = adapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		int btnWidth = adapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		setBackground(adapterUtil.getGlobalColor("WHITE"));
		int offsety = 0;
		int offsetx = 0;
		
		JLabel formatLabel = new JLabel(
				adapterUtil.getGlobalString("Global_HeadCut_Tip_FormatMsg"));
		formatLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		formatLabel.setBounds(padding, 0, drawWidth,
				adapterUtil.getStringH(formatLabel.getFont()) + space);
		offsety += (adapterUtil.getStringH(formatLabel.getFont()) + space)
				+ space;
		add(formatLabel);
		offsetx += drawWidth + padding;

		btnSelect = new OButtonEx(
				adapterUtil.getGlobalString("Global_HeadCut_Tip_UploadBtn"),
				OButtonExModel.ButtonLevel.PAGE,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnSelect.setPreferredSize(btnSelect.getDefaultSize());
		btnSelect.setActionCommand("chooseimg");
		btnSelect.addActionListener(this);
		btnSelect.setBounds(padding, offsety, btnSelect.getDefaultSize().width,
				btnSelect.getDefaultSize().height);
		// Advances by a fixed 30 plus spacing, independent of the button's default height.
		offsety += 30 + space;
		add(btnSelect);

		offsety += space;
		panelBackGround = new JPanel();
		panelBackGround.setLayout(new BorderLayout());
		panelBackGround.setBackground(UIAdapterUtil.getInstance()
				.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		panelBackGround.setPreferredSize(new Dimension(drawWidth, drawHeight));
		panelBackGround.setBounds(padding, offsety, drawWidth, drawHeight);
		add(panelBackGround);

		// Added without a constraint, the drawer fills the CENTER of the gray panel's
		// BorderLayout. Its real size therefore follows that panel, not the 400x400 preferred
		// size, and actionCompleted reads the real size for scaling.
		uiDrawer = new OUploadIcon(this);
		uiDrawer.setOpaque(false);
		uiDrawer.setPreferredSize(new Dimension(drawHeight, drawHeight));
		panelBackGround.add(uiDrawer);

		btnRotateL = new OToolBarButton();
		btnRotateL.setToolTipText(adapterUtil
				.getGlobalString("Global_HeadCut_Tip_RotateLeft"));
		btnRotateL.setButtonIcons(new Image[] {
				adapterUtil.getGlobalImage("/basic/toolbar/rotate_left_enabled.png"),
				adapterUtil.getGlobalImage("/basic/toolbar/rotate_left_enabled.png") });
		btnRotateL.setPreferredSize(new Dimension(btnHeight, btnHeight));
		btnRotateL.addActionListener(this);
		btnRotateL.setActionCommand("rotateL");
		btnRotateL.setEnabled(true);

		btnRotateR = new OToolBarButton();
		btnRotateR.setToolTipText(adapterUtil.getGlobalString("Global_HeadCut_Tip_RotateRight"));
		btnRotateR.setButtonIcons(new Image[] {
				adapterUtil.getGlobalImage("/basic/toolbar/rotate_right_enabled.png"),
				adapterUtil.getGlobalImage("/basic/toolbar/rotate_right_enabled.png") });
		btnRotateR.setPreferredSize(new Dimension(btnHeight, btnHeight));
		btnRotateR.addActionListener(this);
		btnRotateR.setActionCommand("rotateR");
		btnRotateR.setEnabled(true);

		// uppane groups the two rotate buttons on a darker strip. downpane spans the drawing width
		// directly below the drawing area and centers that strip with the shared FlowLayout.
		JPanel uppane = new JPanel();
		FlowLayout flayout = new FlowLayout();
		flayout.setHgap(10);
		uppane.setBackground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
		uppane.setSize(btnHeight * 2 + 20, btnHeight + 8);
		uppane.setLayout(flayout);

		JPanel downpane = new JPanel();
		downpane.setBackground(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		downpane.setLayout(flayout);
		downpane.setBounds(padding, offsety + drawHeight, drawWidth, btnHeight + 14);
		uppane.add(btnRotateL);
		uppane.add(btnRotateR);
		downpane.add(uppane);
		add(downpane);

		// 头像组。

		JLabel discLabel = new JLabel(adapterUtil.getGlobalString("Global_HeadCut_Tip_HeadGroupMsg"));
		discLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		discLabel.setBounds(offsetx + 40, 0, 360 - space, adapterUtil
				.getStringH(formatLabel.getFont())
				* 2 + space);
		add(discLabel);

		// Default head images for the three preview sizes; the cast throws ClassCastException if
		// the adapter returns another Image type.
		BufferedImage bigImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/big.png");
		BufferedImage midImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/normal.png");
		BufferedImage smallImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/small.png");
		OUploadIconGroup oUploadIconGroup = new OUploadIconGroup();
		oUploadIconGroup.setPreferredSize(new Dimension(360, 280));
		oUploadIconGroup.setBufferImageBigHead(bigImage);
		oUploadIconGroup.setBufferImageMidHead(midImage);
		oUploadIconGroup.setBufferImageSmallHead(smallImage);
		oUploadIconGroup.setBounds(offsetx + 40, offsety, 360, 280);
		add(oUploadIconGroup);
		uiDrawer.setoUploadIconGroup(oUploadIconGroup);

		oUploadIconGroup.revalidate();
		oUploadIconGroup.repaint();

		panelButton = new JPanel();
		panelButton.setLayout(null);
		panelButton.setOpaque(false);

		btnOk = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Ok"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(this);
		// OK stays disabled until an image is loaded through setFlag or changed by a rotate
		// branch.
		btnOk.setEnabled(false);
		btnCalcel = new OButtonEx(adapterUtil
				.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCalcel.setActionCommand("cal");
		btnCalcel.addActionListener(this);
		btnOk.setBounds(0, 0, btnWidth, btnHeight);
		panelButton.add(btnOk);
		btnCalcel.setBounds(btnWidth + space, 0, btnWidth, btnHeight);
		panelButton.add(btnCalcel);
		// Right-aligns the button pair inside the 360-wide right column, inset by the padding, and
		// places it 14 pixels below the drawing area's bottom edge.
		panelButton.setBounds(offsetx + 40 + 360 - btnWidth * 2 - padding,
				offsety + 400 + 14, btnWidth * 2 + space, btnHeight);
		add(panelButton);
		// Width is the right column's right edge (505 + 360 = 865); height adds padding and the
		// button height below the drawing area.
		recommendsize.setSize(offsetx + 40 + 360, offsety + 400 + padding
				+ btnHeight + 14);
	}

	/**
	 * Dispatches on the action command and runs each branch on the event thread. The clicked
	 * component shows a wait cursor, then is reset to null so it inherits its parent's cursor.
	 * Rotations re-enable OK because the image changed; unknown commands, and rotations before any
	 * image exists, fall through.
	 */
	public void actionPerformed(ActionEvent e) {
		JComponent comp = (JComponent) e.getSource();
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (e.getActionCommand().equals("chooseimg")) {
			loadImageFromDisk();
		} else if (e.getActionCommand().equals("ok")) {
			// Takes the current cut from the drawer's model at click time.
			getSelectedImage(uiDrawer.getModel().getCutImage());
		} else if (e.getActionCommand().equals("cal")) {
			closeFrame();
		} else if (e.getActionCommand().equals("rotateL") && ImageBuffer != null) {
			leftImageRotate();
			btnOk.setEnabled(true);
		} else if (e.getActionCommand().equals("rotateR") && ImageBuffer != null) {
			rightImageRotate();
			btnOk.setEnabled(true);
		}
		comp.setCursor(null);
	}

	/**
	 * A positive angle turns clockwise in screen coordinates, so 270 is a quarter turn left. The
	 * redraw uses the fixed 450x400 area size, not the measured drawer size.
	 */
	private void leftImageRotate() {
		ImageBuffer = rotateImage(ImageBuffer, 270, "png");
		uiDrawer.setWholeImage(ImageBuffer, 450, 400);
	}

	private void rightImageRotate() {
		ImageBuffer = rotateImage(ImageBuffer, 90, "png");
		uiDrawer.setWholeImage(ImageBuffer, 450, 400);
	}

	public void closeFrame() {
	}

	/**
	 * Reads a file and, if it cannot be decoded, hides the chooser and alerts. Otherwise it scales
	 * the image to fit the drawer as actionCompleted does, but leaves ImageBuffer unchanged, so
	 * rotation keeps using the earlier image.
	 */
	private void procFileChoosing() throws IOException {
		String filePath = "";
		int pWidth = uiDrawer.getWidth();
		int pHeight = uiDrawer.getHeight();
		File file = new File(filePath);
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			fileChose.setVisible(false);
			fileChose = null;
			showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_DestoryMsg"));
		} else {
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			Double wscale = 1.0 * pWidth / imageWidth;
			Double hscale = 1.0 * pHeight / imageHeight;
			Double scale = Math.min(hscale, wscale);
			BufferedImage newImage = scaleImage(image, scale, false);
			uiDrawer.setWholeImage(newImage, pWidth, pHeight);
			panelBackGround.repaint();
			panelBackGround.revalidate();
			setFlag(true);
			fileChose.setVisible(false);
		}
	}

	/**
	 * Hands the image to the handler, then closes the lock frame; without a handler nothing
	 * happens and the frame stays open.
	 */
	public void getSelectedImage(BufferedImage image) {
		if (handler != null) {
			handler.procSelectedImage(image);
			lockFrame.close();
		}
	}

	/**
	 * Builds a fresh chooser each time and matches the lock frame's in-window mode.
	 * createOFileChose reads the lock frame's class and icon, so a lock frame must be set before
	 * this runs.
	 */
	protected void loadImageFromDisk() {
		createOFileChose();
		if (lockFrame != null) {
			fileChose.setShowInWindow(lockFrame.isShowInWindow());
		}
		fileChose.open();
		if (lockFrame != null) {
			fileChose.lockFrame(lockFrame);
		}
	}

	/**
	 * Configures a single-selection, file-only chooser with a search box, a jpg/png/bmp filter and
	 * the default start path. It registers this panel for both completion and cancel.
	 */
	public void createOFileChose() {
		fileChose = new OLocalSelectFilesWindow(UIAdapterUtil.getInstance()
				.getGlobalString("Widget_View_SelectIcon"));
		fileChose.setFrameClass(lockFrame.getFrameClass());
		fileChose.setFrameIcon(lockFrame.getFrameIcon());

		OFileListTableFileFilter filter = new OFileListTableFileFilter();
		String type = "(*.jpg, *.png, *.bmp)";
		filter.setDformat(type);

		fileChose.getTablePane().getModel().addFilter(filter);
		fileChose.setIsHasCheckBox(false);
		fileChose.setMultipleChoice(false);
		fileChose.setIsHasSearchBox(true);
		fileChose
				.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
		fileChose.naviToDefaultPath();

		fileChose.addWindowListener(this);
		fileChose.addWindowCancelListener(this);
	}

	/**
	 * Shows a caller-supplied image without fit scaling and makes it the rotation source; OK is
	 * not enabled here.
	 */
	public void loadHeadIcon(BufferedImage image) {
		ImageBuffer = image;
		uiDrawer.setWholeImage(image, 450, 400);
	}

	public Dimension getRecomendSize() {
		return recommendsize;
	}

	/**
	 * Opens a warning alert, styled and locked to the lock frame when one is set, otherwise shown
	 * on its own.
	 */
	public void showAlertDialog(String tipMsg) {
		OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Widget_View_MsgTip"), "WidgetAlert", tipMsg,
				OConfirmFrame.ConfirmType.WARN);
		if (lockFrame != null) {
			alertdialog.setFrameClass(lockFrame.getFrameClass());
			alertdialog.setFrameIcon(lockFrame.getFrameIcon());
			alertdialog.setShowInWindow(lockFrame.isShowInWindow());
			alertdialog.lockFrame(lockFrame);
		}
		alertdialog.open();
	}

	/**
	 * Scales both sides by one factor and truncates to int, using imgscalr's QUALITY method plus
	 * an antialias pass; for example, 900x600 at 0.5 becomes 450x300.
	 */
	protected BufferedImage scaleImage(BufferedImage image, Double scale,
			boolean keep) {
		// Now scale it
		Double width = image.getWidth() * scale;
		Double height = image.getHeight() * scale;
		BufferedImage scaledImg = Scalr.resize(image, Scalr.Method.QUALITY,
				width.intValue(), height.intValue(),
				new BufferedImageOp[] { Scalr.OP_ANTIALIAS });
		if (!keep)
			image = null;
		return scaledImg;
	}

	/**
	 * Takes a boxed Boolean, so passing null would throw on unboxing.
	 */
	public void setFlag(Boolean flag) {
		btnOk.setEnabled(flag);
	}

	/**
	 * Completion callback of the chooser; only the first item is read, matching the single-choice
	 * setup. A phone item is copied locally, read from the copy, and the copy is deleted right
	 * after reading. A failed copy alerts and returns without closing the chooser. An undecodable
	 * file closes the chooser and alerts, and an IOException is only logged.
	 */
	public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
		try {
			List<FileItem> files = olsfwe.getFiles();
			List<String> filePathes = new ArrayList<String>();
			FileItem fileItem = files.get(0);

			int pWidth = uiDrawer.getWidth();
			int pHeight = uiDrawer.getHeight();

			File file = fileItem.getFile();
			// 如果是从手机上取的照片，则先复制到本地，再读取。
			if (fileItem.getSource().equals(DataSource.Phone)) {
				try {
					FileItemManager manager = new FileItemManager();
					filePathes = manager.copyFilesFromDevice(files, null);
					if (filePathes != null && !filePathes.isEmpty()) {
						// If the copy yields no paths, the item's own file is read instead.
						file = new File(filePathes.get(0));
					}
				} catch (Exception e) {
					showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_ReadPhoneFileFailed"));
					OriLog.getLogger(OUploadIconPanel.class).error(e);
					return;
				}
			} 
			
			if (file != null) {
				BufferedImage image = ImageIO.read(file);

				// 如果是从手机上取的照片，读取后立即删除本地副本。
				if (fileItem.getSource().equals(DataSource.Phone)) {
					// Deleted whether or not decoding succeeded, since any image is already in
					// memory.
					file.delete();
				}

				if (image == null) {
					fileChose.close();
					showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_DestoryMsg"));
				} else {
					int imageWidth = image.getWidth();
					int imageHeight = image.getHeight();
					// Fit-inside scale: for a 450x400 drawer and a 900x600 image, wscale 0.5 and
					// hscale 0.667 give 0.5, producing 450x300.
					Double wscale = 1.0 * pWidth / imageWidth;
					Double hscale = 1.0 * pHeight / imageHeight;
					Double scale = Math.min(hscale, wscale);
					// The fitted image becomes the rotation source, so later rotations start from
					// this size.
					ImageBuffer = scaleImage(image, scale, false);
					uiDrawer.setWholeImage(ImageBuffer, pWidth, pHeight);
					panelBackGround.repaint();
					panelBackGround.revalidate();
					setFlag(true);
					fileChose.close();
				}
			} else {
				showAlertDialog(adapterUtil
						.getGlobalString("Global_HeadCut_Tip_ReadFileFailed"));
			}
		} catch (IOException ex) {
			OriLog.getLogger(OUploadIconPanel.class).error(ex);
		}
	}

	/**
	 * Closes the chooser if one exists; the panel's image and OK state are left as they were.
	 */
	public void actionCancel(OLocalSelectFilesWindowEvent e) {
		if (fileChose != null) {
			fileChose.close();
		}
	}

	public OBaseFrame getLockFrame() {
		return lockFrame;
	}

	public void setLockFrame(OBaseFrame lockFrame) {
		this.lockFrame = lockFrame;
	}

	/**
	 * 将传递进来的图像旋转一定的角度
	 * 
	 * @param srcImage
	 *            原始图像
	 * @param angel
	 *            旋转角度，不是弧度
	 * @param extName
	 *            图像类型，为 png 时使用透明画布
	 * @return 旋转后的图像
	 */
	public static BufferedImage rotateImage(final BufferedImage srcImage,
			int angel, String extName) {
		// 原始图像大小
		int width = srcImage.getWidth(null);
		int height = srcImage.getHeight(null);

		// Canvas size comes from CalcRotatedSize; for 90 or 270 degrees, a 450x300 image needs a
		// 300x450 canvas.
		Rectangle rect_des = CalcRotatedSize(new Rectangle(new Dimension(width,
				height)), angel);

		BufferedImage transImage = new BufferedImage(rect_des.width,
				rect_des.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = transImage.createGraphics();
		// png 使用支持透明的画布
		if (extName.equals("png")) {
			// For png, the RGB canvas is replaced by a translucent one for the same device, so
			// areas the rotated image does not cover stay transparent instead of black. The first
			// Graphics is disposed before drawing on the new canvas.
			transImage = g2d.getDeviceConfiguration().createCompatibleImage(
					rect_des.width, rect_des.height, Transparency.TRANSLUCENT);
			g2d.dispose();
			g2d = transImage.createGraphics();
		}

		// 位移到中点
		g2d.translate((rect_des.width - width) / 2,
				(rect_des.height - height) / 2);
		// 旋转一定角度
		g2d.rotate(Math.toRadians(angel), width / 2, height / 2);
		// 画原始图形
		g2d.drawImage(srcImage, null, null);
		// 释放画笔
		g2d.dispose();
		// Trace for 90 degrees on 450x300: the canvas is 300x450, the shift is (-75, 75) and the
		// turn is about (225, 150). Corner (0,0) lands at (300,0) and corner (450,300) at (0,450),
		// filling the canvas exactly.
		return transImage;
	}

	/**
	 * 计算图像旋转一定角度后的尺寸
	 * 
	 * @param src
	 *            原始图像区域
	 * @param angel
	 *            旋转角度，不是弧度
	 * @return 旋转后的图像区域
	 */
	public static Rectangle CalcRotatedSize(Rectangle src, int angel) {
		// 如果旋转的角度大于90度做相应的转换
		if (angel >= 90) {
			// Odd multiples of 90 swap width and height, and the remainder below 90 goes through
			// the geometry below. For example, 270 gives 3, which is odd, so 450x300 becomes
			// 300x450 with angel 0. The swap writes into src; rotateImage passes a fresh
			// rectangle.
			if (angel / 90 % 2 == 1) {
				int temp = src.height;
				src.height = src.width;
				src.width = temp;
			}
			angel = angel % 90;
		}

		// r is half the diagonal, and len is the chord a corner travels when turned by angel.
		// Projecting that chord onto each axis gives how far the corners stick out on each side.
		// For a 100x100 square at 45 degrees, r ≈ 70.71 and len ≈ 54.12, and the width projection
		// ≈ 20.7 truncates to 20, giving 140x140. At angel 0, len is 0 and the size is unchanged.
		double r = Math.sqrt(src.height * src.height + src.width * src.width) / 2;
		double len = 2 * Math.sin(Math.toRadians(angel) / 2) * r;
		double angel_alpha = (Math.PI - Math.toRadians(angel)) / 2;
		double angel_dalta_width = Math.atan((double) src.height / src.width);
		double angel_dalta_height = Math.atan((double) src.width / src.height);

		int len_dalta_width = (int) (len * Math.cos(Math.PI - angel_alpha
				- angel_dalta_width));
		int len_dalta_height = (int) (len * Math.cos(Math.PI - angel_alpha
				- angel_dalta_height));
		int des_width = src.width + len_dalta_width * 2;
		int des_height = src.height + len_dalta_height * 2;
		return new Rectangle(new Dimension(des_width, des_height));
	}

}
