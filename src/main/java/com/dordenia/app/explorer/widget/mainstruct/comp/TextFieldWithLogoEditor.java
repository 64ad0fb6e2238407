/*
 * Extends the text editor to edit a JSON object holding a "company" text and "logo" image bytes. A
 * round IconBtn sits at the right end of the field, placed by a custom layout, and shows the logo
 * or a default image. Clicking the button opens or reuses an OUploadIconFrame. The frame calls
 * back procSelectedImage as the HeadImageChangeHandler, which stores the new image and marks the
 * editor dirty. getValue writes the trimmed text and the image bytes into one reused JSONObject.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUploadIconPanel;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.frame.OUploadIconFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class TextFieldWithLogoEditor extends TextFieldEditor implements HeadImageChangeHandler {

	/**
	 * Loaded once in init; shown whenever no usable logo bytes or selected image exist.
	 */
	private Image defaultLogo;
	private String company;
	/**
	 * The current logo; null means the default is shown and getValue stores "" as the logo.
	 */
	private Image image;
	private IconBtn iconBtn;
	/**
	 * Created once in init and returned by every getValue call, so all callers share the same
	 * instance and each call overwrites its two keys.
	 */
	private JSONObject data;
	private OUploadIconPanel oUploadIconPanel;
	private OUploadIconFrame frame;
	private UIAdapterUtil adapter;

	public TextFieldWithLogoEditor() {
		// Runs this class's private init after the superclass constructor has run its own private
		// init; both are private, so neither replaces the other.
		init();
	}

	@Override
	public void setValue(Object data) {
		// A null or non-JSON value only resets the button to the default logo; the text and the
		// stored image are left as they were.
		if (data != null && data instanceof JSONObject) {
			JSONObject jsonData = ((JSONObject) data);
			company = jsonData.optString("company");
			// Goes through TextFieldEditor.setValue and setText, so loading a non-empty company
			// name leaves the editor clean.
			super.setValue(company);
			Object logoData = jsonData.opt("logo");
			image = null;
			// The logo must be a byte array; any other type, including the "" that getValue
			// writes, falls back to the default image.
			if (logoData == null || logoData == JSONObject.NULL || !(logoData instanceof byte[])) {
				iconBtn.setIconImage(defaultLogo);
			} else {
				// An empty byte array counts as no logo, so image stays null.
				if (((byte[]) logoData).length == 0) {
					iconBtn.setIconImage(defaultLogo);
				} else {
					image = OFileTool.bytesToImage((byte[]) logoData);
					iconBtn.setIconImage(image);
				}
			}
		} else {
			iconBtn.setIconImage(defaultLogo);
		}
	}

	@Override
	public Object getValue() {
		try {
			company = super.getValue().toString();
			data.put("company", company);
			if (image != null) {
				// The stored image is cast to BufferedImage before being turned into bytes.
				data.put("logo", OFileTool.imageToBytes((BufferedImage) image));
			} else {
				// An empty string stands for no logo, so a value read back through setValue shows
				// the default image.
				data.put("logo", "");
			}
		} catch (JSONException ex) {
			// On a JSON error the failure is only logged, and the object is returned as far as it
			// was filled.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return data;
	}

	/**
	 * Called by the upload frame; null means the logo was deleted, so the default is shown and
	 * getValue will store "". Dirty is set directly because an image change fires no document
	 * event.
	 */
	public void procSelectedImage(BufferedImage image) {
		this.image = image;
		if (image == null) {
			iconBtn.setIconImage(defaultLogo);
		} else {
			iconBtn.setIconImage(image);
		}
		dirty = true;
	}

	private void selectLogo() {
		// Passes the current image, which may be null, and this editor as the handler that
		// receives the result.
		chooseHeadIcon(adapter.getLocalString("Logo_Editor_Title"), (BufferedImage) image, this);

	}

	public void chooseHeadIcon(String sTitle, BufferedImage oldimg, HeadImageChangeHandler handler) {
		// A new frame is built only when none exists yet or FrameManager no longer lists it;
		// otherwise the open one is brought forward. In that case the title and old image passed
		// here are ignored.
		if (null == frame || !FrameManager.getInstance().getAllFrames().contains(frame)) {
			frame = new OUploadIconFrame(sTitle, oldimg, handler);
			frame.getBtnDelete().setText(adapter.getLocalString("Logo_Editor_Button_Delete"));

			// When the editor sits inside a frame, the dialog takes that frame's class, icon and
			// window mode, and is owned by it.
			OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
			if (parentFrame != null) {
				frame.setFrameClass(parentFrame.getFrameClass());
				frame.setFrameIcon(parentFrame.getFrameIcon());
				if (parentFrame.isShowInWindow()) {
					frame.setShowInWindow(true);
				}
				frame.setFrameOwner(parentFrame);
			}
			frame.open();
			frame.showButtonDelete();
		} else {
			frame.active();
		}
		return;
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		data = new JSONObject();
		// 默认logo
		defaultLogo = (BufferedImage) adapter.getLocalImage("/isEditor/widget/company_default_logo.png");

		iconBtn = new IconBtn();

		iconBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectLogo();
			}
		});
		this.add(iconBtn);

		// Only the IconBtn is positioned; the field's own text area is kept clear of it through
		// the model's right space.
		setLayout(new LayoutManager() {
			@Override
			public void addLayoutComponent(String name, Component comp) {

			}

			@Override
			public void removeLayoutComponent(Component comp) {

			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return minimumLayoutSize(parent);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return null;
			}

			@Override
			public void layoutContainer(Container parent) {
				for (Component component : parent.getComponents()) {
					if (component instanceof IconBtn) {
						TextFieldWithLogoEditor groupsEditor = TextFieldWithLogoEditor.this;
						Rectangle rect = groupsEditor.getBounds();
						// Reserves a strip as wide as the field is high, so typed text does not
						// run under the button.
						groupsEditor.getModel().setRightSpace(rect.height);
						// For a field 200 wide and 30 high with space 8, size is 22, x is
						// 200-22-4=174 and y is 4: a square inset by half the spacing.
						int size = rect.height - groupsEditor.getModel().getSpace();

						int x = rect.width - size - groupsEditor.getModel().getSpace() / 2;
						int y = groupsEditor.getModel().getSpace() / 2;
						component.setBounds(x, y, size, size);
					}
				}
			}
		});
	}

	/**
	 * A transparent button that paints a white background and the logo cropped to a circle and
	 * fitted to its bounds.
	 */
	private class IconBtn extends JButton {

		private Image iconImage;

		public IconBtn() {
			setContentAreaFilled(false);
			setOpaque(false);

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					setCursor(Cursor.getDefaultCursor());
				}
			});
		}

		@Override
		public void paint(Graphics g) {
			// paint is overridden completely, so no standard button look is drawn; the crop uses
			// the button width as its size.
			Area area = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
			// 填充背景色
			OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);
			// 画Logo
			if (null != iconImage)
				OriPainter.drawFitImageEx(g, ImageUtils.cutCycleImage((BufferedImage) iconImage, getWidth()), area);
		}

		public Image getIconImage() {
			return iconImage;
		}

		/**
		 * Repaints at once so a new or reset logo appears without waiting for another event.
		 */
		public void setIconImage(Image iconImage) {
			this.iconImage = iconImage;
			repaint();
		}
	}
}
