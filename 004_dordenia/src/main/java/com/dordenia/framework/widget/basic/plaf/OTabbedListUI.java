/*
 * Paints a horizontally scrolling tab strip for OTabbedList and turns mouse probes into hover,
 * press, scroll and action effects. Each repaint in update lazily takes the model and the arrow
 * buttons, then paints the background, the tabs, the add button, the move buttons, the border
 * strip and line, and finally redraws the selected tab's joins and settings button on top. Tabs
 * are painted in content coordinates shifted by the model's scrollX. The move buttons change
 * scrollX, and resetButtonStatus compares it against the max tab width that tab painting leaves in
 * the model. All state lives in the shared model and in the InnerButton instances.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 绘制TabbedList
 */
public class OTabbedListUI extends BasicPanelUI {

	/**
	 * 按钮类型
	 */
	public static enum ButtonType {
		/**
		 * LEFTITEM and RIGHTITEM scroll the strip; ADDITEM and SETITEM are painted through their
		 * own draw methods.
		 */
		LEFTITEM, RIGHTITEM, ADDITEM, SETITEM
	}

	/**
	 * Cast once in the constructor, so this UI only accepts OTabbedList components.
	 */
	private OTabbedList comp; // 控件

	/**
	 * Taken lazily from comp in update or setItemVisible. It must be non-null before any
	 * InnerButton is built, because the InnerButton constructor reads images from it.
	 */
	private OTabbedListModel model;// 模型

	// 移动按钮
	private InnerButton leftButton; // 左移按钮
	private InnerButton rightButton;// 右移按钮
	// 新增按钮
	private InnerButton addButton;
	// 设置按钮
	private InnerButton setButton;

	/**
	 * Vertical shift applied to every tab shape. It is -50 for the default direction and 0 for
	 * DOWN, and update resets it on each paint.
	 */
	private int offsety = -50;

	public static ComponentUI createUI(JComponent c) {
		return new OTabbedListUI(c);
	}

	public OTabbedListUI(JComponent com1) {
		this.comp = (OTabbedList) com1;
	}

	/**
	 * 绘制标签栏
	 */
	public void update(Graphics g, JComponent c) {

		// The model is fetched before the arrow buttons are created, because their constructor
		// loads images through the model.
		super.update(g, c);

		if (model == null)
			model = comp.getModel();
		if (leftButton == null)
			leftButton = new InnerButton(ButtonType.LEFTITEM);
		if (rightButton == null)
			rightButton = new InnerButton(ButtonType.RIGHTITEM);

		int width = comp.getWidth();
		int height = comp.getHeight();

		Graphics2D g2d = (Graphics2D) g;
		Object rendhint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// For the default direction, the border strip occupies the top bottomSpace rows and the
		// tab area lies below it. DOWN flips this, putting the strip at the bottom of the
		// component.
		int y = model.getBottomSpace();
		int offsetHeight = height - model.getBottomSpace();
		int offsetyBottom = 0;
		int offsetyBottomLine = model.getBottomSpace() - 1;
		offsety = -50;
		if (model.getItemDirectionType().equals(
				OTabbedListModel.ItemDirectionType.DOWN)) {
			y = 0;
			offsetyBottom = height - model.getBottomSpace() + 1;
			offsety = 0;
			offsetyBottomLine = height - model.getBottomSpace();
		}
		Color clr = g.getColor();

		// 绘制背景色
		if (comp.isOpaque()) {
			g.setColor(model.getBackGroundColor());
			g.fillRect(0, 0, width, height);
			Area area = new Area(new Rectangle(0, y, width, offsetHeight));
			OriPainter.gradientFillArea(g, area, model.getBackGroundColor(),
					model.getBackGroundColor(), true);
			area = null;
		}
		// 绘制Tab列表
		if (model.isHasAddBtn()) {
			// With an add button, tabs are rendered into an image that ends just left of the add
			// button, so scrolled tabs are cut off there instead of painting under it.
			BufferedImage createIcon = createIcon();
			g.drawImage(createIcon, 0, 0, c);
		} else
			drawTabItems(g2d); // 直接绘制Tab列表
		
		// 绘制新增Button
		if (model.isHasAddBtn()) {
			drawAddButton(g2d);
		}
		// 绘制移动按钮
		drawMoveButton(g2d);

		// 绘制底部线
		Area area = new Area(new Rectangle(0, offsetyBottom, width,
				model.getBottomSpace()));
		// The strip is filled with the selected-tab colour, so it visually joins the selected tab.
		OriPainter.gradientFillArea(g, area, model.getItemSelectedBackColor(),
				model.getItemSelectedBackColor(), true);

		g.setColor(model.getBorderColor());
		g.drawLine(0, offsetyBottomLine, width, offsetyBottomLine);

		// 补齐Item空白
		fillTabItem(g2d);

		// 补齐新增按钮空白
		if (model.isHasAddBtn()) {
			g.setColor(model.getBorderColor());
			// Redraws the border line from the gap before the add button to the right edge, after
			// fillTabItem has painted its part.
			g.drawLine(model.getRectAddBtn().x - model.getSpace() + 1,
					offsetyBottomLine, comp.getWidth(), offsetyBottomLine);
		}
		area = null; // 内存回收

		g.setColor(clr);

		// Restores the caller's antialiasing hint, including a null one.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				rendhint);

	}

	// 将Tab列表绘制到新增按钮左侧的图像中
	private BufferedImage createIcon() {
		// The width is rectAddBtn.x - space + 1. For example, add button x 300 and space 5 give a
		// 296-pixel image. Pixels beyond that width are simply dropped.
		BufferedImage icon = new BufferedImage(model.getRectAddBtn().x
				- model.getSpace() + 1, comp.getHeight(),
				BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = icon.createGraphics();
		drawTabItems(g);
		g.dispose();
		return icon;
	}

	private void drawTabItems(Graphics2D g2d) {

		// Shifts into content coordinates, so item areas are used unscrolled. The matching
		// translate at the end undoes it.
		g2d.translate(-model.getScrollX(), 0);

		Color clr = g2d.getColor();
		Font ft = g2d.getFont();
		// Called with 0 and then with each item's right edge in list order. The move and scroll
		// logic reads back whatever this leaves.
		model.setMaxTabWidth(0);
		// 选中Item下划线的纵向偏移
		int y = 0;
		for (OTabbedListModel.TabbedItem item : model.getItems()) {

			Rectangle r = item.getArea();
			if (item.getSelected()) {
				// 绘制区域
				drawTabItem(g2d, r, model.getItemSelectedBackColor(),
						model.getBorderColor());
				// 绘制下划线
				g2d.setColor(model.getItemSelectedBackColor());
				if (model.getItemDirectionType().equals(
						OTabbedListModel.ItemDirectionType.DOWN)) {
					// Draws a line one pixel outside the selected tab on the strip side, in the
					// tab's colour, covering the tab's border there.
					y = r.height + 1;
				} else {
					y = -1;
				}
				g2d.drawLine(r.x, r.y + y, r.x + r.width, r.y + y);
			} else if (item.getPressed()) // 鼠标按下的情况
				drawTabItem(g2d, r, model.getItemPressedBackColor(),
						model.getNoSelectBorderColor());
			else if (item.getHover()) // 鼠标悬停情况
				drawTabItem(g2d, r, model.getItemHoverBackColor(),
						model.getNoSelectBorderColor());
			else
				// 正常情况
				drawTabItem(g2d, r, model.getItemNoSelectedBackColor(),
						model.getNoSelectBorderColor());

			// Items with a null name get only their shape. Item types other than the three listed
			// also get no text.
			if (item.getSname() != null) {
				if (item.getSelected())
					g2d.setColor(model.getItemSelectedTxtColor());
				else if ((item.getHover() || item.getPressed())
						&& model.getItemHoverTxtColor() != null)
					g2d.setColor(model.getItemHoverTxtColor());
				else
					g2d.setColor(model.getTxtColor());
				if (item.getSelected() && model.getSelectedFont() != null)
					g2d.setFont(model.getSelectedFont());
				else
					g2d.setFont(model.getTxtFont());
				if (model.getItemType().equals(
						OTabbedListModel.TabbedItemType.FIXED_WIDTH))
					drawText(g2d, item.getSname(), r, item.getSelected());
				else if (model.getItemType().equals(
						OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH))
					drawText(g2d, item.getSname(), r, item.getSelected());
				else if (model.getItemType().equals(
						OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY))
					this.drawTextCompleteDisplay(g2d, item.getSname(), r);

			}
			// 设置Item最大尺寸
			model.setMaxTabWidth(r.x + r.width);
		}

		g2d.setFont(ft);
		g2d.setColor(clr);
		g2d.translate(model.getScrollX(), 0);
	}

	/**
	 * The shape is 50 pixels taller and shifted by offsety. For the default direction it spans
	 * r.y-50 to r.y+r.height, so its top corners lie above the item rectangle and only the bottom
	 * corners fall inside it.
	 */
	private void drawTabItem(Graphics2D g2d, Rectangle r,
			Color backgroundColor, Color borderColor) {
		g2d.setColor(backgroundColor);
		g2d.fillRoundRect(r.x, r.y + offsety, r.width, r.height + 50,
				model.getRoundSize(), model.getRoundSize());
		g2d.setColor(borderColor);
		g2d.drawRoundRect(r.x, r.y + offsety, r.width, r.height + 50,
				model.getRoundSize(), model.getRoundSize());

	}

	private void fillTabItem(Graphics2D g2d) {
		// Line row matches the border line drawn in update for each direction.
		int y = model.getBottomSpace() - 1;
		if (model.getItemDirectionType().equals(
				OTabbedListModel.ItemDirectionType.DOWN)) {
			y = comp.getHeight() - model.getBottomSpace();
		}

		g2d.translate(-model.getScrollX(), 0);
		Color clr = g2d.getColor();
		for (OTabbedListModel.TabbedItem item : model.getItems()) {
			Rectangle r = item.getArea();
			if (item.getSelected()) {
				// 绘制下划线
				g2d.setColor(model.getItemSelectedBackColor());
				// Paints over the border line under the selected tab in its own colour, so the tab
				// opens into the strip.
				g2d.drawLine(r.x, y, r.x + r.width, y);
				// 添加Set按钮 设置区域并绘制
				if (model.isShowSetBtn()) {
					// The settings area is the right half of the selected tab, in scrolled content
					// coordinates, because the translation is still in effect.
					model.setRectSetBtn(new Rectangle(r.x + r.width / 2,
							r.y, r.width / 2, r.height));
					drawSetButton(g2d);
				}

			}

		}

		g2d.setColor(clr);
		g2d.translate(model.getScrollX(), 0);
	}

	/**
	 * 绘制设置按钮
	 * 
	 * @param g2d
	 */
	private void drawSetButton(Graphics2D g2d) {

		// Created on first need with the normal image. The size is re-read from the current image
		// on every paint.
		if (setButton == null) {
			setButton = new InnerButton(ButtonType.SETITEM);
			setButton.setImg(model.getImageSetBtnNormal());
		}
		// 获取设置按钮宽度和高度
		model.setSetBtnWidth(setButton.getImg().getWidth(comp));
		model.setSetBtnHeight(setButton.getImg().getHeight(comp));
		// 设置设置按钮区域
		setButton.setBounds(model.getRectSetBtn().x + model.getRectSetBtn().width
				- model.getSetBtnWidth() - model.getSpace(),
				model.getRectSetBtn().y
						+ model.getRectSetBtn().height / 2 - model.getSetBtnHeight() / 2,
				model.getSetBtnWidth(), model.getSetBtnHeight());

		// 未滚动且设置按钮超出可显示区域时不绘制
		if (model.getScrollX() == 0
				&& model.getRectSetBtn().x + model.getRectSetBtn().width
						+ model.getWidthAddBtn() + model.getMoveBtnWidth()
						+ model.getSpace() * 2 > comp.getWidth()
				&& model.getRectSetBtn().x + model.getRectSetBtn().width
						- comp.getWidth() < 0)
			return;
		
		//如果setBtn已经越过AddBtn的位置，则不显示，此时AddBtn显示在最前端。
		if (model.getRectSetBtn().x + model.getRectSetBtn().width
						- model.getScrollX() > model.getRectAddBtn().x){
			return;
		}

		setButton.drawSetButton(g2d);
	}

	/**
	 * 绘制添加追加按钮
	 * 
	 * @param g2d
	 */
	private void drawAddButton(Graphics2D g2d) {
		if (addButton == null) {
			addButton = new InnerButton(ButtonType.ADDITEM);
			addButton.setImg(model.getImageAddBtn());
		}
		// 添加区域
		addButton.setBounds(model.getRectAddBtn().x, model.getRectAddBtn().y,
				model.getRectAddBtn().width, model.getRectAddBtn().height);
		addButton.drawAddButton(g2d);
	}

	/**
	 * 绘制移动按钮
	 * 
	 * @param g2d
	 */
	private void drawMoveButton(Graphics2D g2d) {
		if (model.isMoveBtnShow()) {
			// 获取按钮宽度
			int btnWidth = model.getMoveBtnWidth();
			// 获取headSpace
			int headerspace = model.getHeaderSpace();
			// 获取BottemSpace
			int bottomspace = model.getBottomSpace();
			// The buttons span from y down to height - bottomSpace. The top is bottomSpace for the
			// default direction and headerSpace for DOWN.
			int y = bottomspace;
			if (model.getItemDirectionType().equals(
					OTabbedListModel.ItemDirectionType.DOWN)) {
				y = headerspace;
			}
			// 绘制移动按钮
			if (model.getInnerType().equals(
					OTabbedListModel.InnerButtonType.LEFT))
				leftButton.setBounds(0, y, btnWidth, comp.getHeight() - y
						- bottomspace);
			else if (model.getInnerType().equals(
					OTabbedListModel.InnerButtonType.RIGHT))
				leftButton.setBounds(comp.getWidth() - btnWidth * 2, y,
						btnWidth, comp.getHeight() - y - bottomspace);
			leftButton.draw(g2d);
			rightButton.setBounds(comp.getWidth() - btnWidth, y, btnWidth,
					comp.getHeight() - y - bottomspace);
			rightButton.draw(g2d);
			// 计算按钮显示/隐藏状态
			resetButtonStatus();
		}
	}

	/** 绘制文本(自适应宽度) */
	private void drawText(Graphics2D g2d, String label, Rectangle r,
			boolean selected) {

		// 计算文字宽度和居中偏移量
		FontMetrics fmt = g2d.getFontMetrics();
		int width = fmt.stringWidth(label);
		// The selected tab reserves room for the settings icon plus one space.
		int setBtnW = selected
				&& model.isShowSetBtn() ? model.getImageSetBtnNormal()
				.getWidth(comp) + model.getSpace() : 0;
		// temp is the free width after the text, both side spaces and the icon. Only its sign is
		// used later, because offset is recomputed below.
		int temp = r.width - width - 2 * model.getSpace() - setBtnW;
		int offset = temp > 0 ? temp / 2 : model.getSpace();
		// 如果文字超出按钮宽度，按缩率算法省略末尾文字
		if (temp < 0) { // 文字宽过按钮区域
			// 求省略缩略符"..."的宽度
			width = fmt.stringWidth("...");
			int len = 0;
			for (int i = 0; i < label.length(); ++i) {
				width += fmt.charWidth(label.charAt(i));
				if (width - r.width + setBtnW > 0)
					break;
				len++;

			}
			if (len <= 0)
				label = "...";
			else
				label = label.substring(0, len - 1) + "...";
		}
		// 计算居中偏移量
		offset = (r.width - fmt.stringWidth(label) - setBtnW) / 2;
		// 渲染文字
		OriPainter.drawString(g2d, label, r.x + offset, r.y + r.height / 2
				+ fmt.getHeight() * 0.25f);
		if (selected && model.getSelectedLineColor() != null) {// 需要绘制选中的线
			g2d.setColor(model.getSelectedLineColor());
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(2f));
			// A 2-pixel underline placed half a font height below centre, inset by offset on both
			// sides.
			g2d.drawLine(r.x + offset, r.y + r.height / 2 + fmt.getHeight() / 2,
					r.x + r.width - offset, r.y + r.height / 2 + fmt.getHeight()
							/ 2);
			g2d.setStroke(stroke);
		}
	}

	/** 绘制文本(完整显示) */
	private void drawTextCompleteDisplay(Graphics2D g2d, String label,
			Rectangle r) {

		// 计算文字宽度和居中偏移量
		FontMetrics fmt = g2d.getFontMetrics();
		int width = fmt.stringWidth(label);
		int temp = r.width - width;
		// No truncation happens here. Text wider than the tab gets a negative offset and extends
		// past both edges.
		int offset = temp / 2;

		// 渲染文字
		OriPainter.drawString(g2d, label, r.x + offset, r.y + r.height / 2
				+ fmt.getHeight() * 0.25f);
	}

	/**
	 * 重置按钮鼠标位置状态
	 */
	public void resetHoverButtons() {
		leftButton.setHover(false);
		leftButton.setPressed(false);
		rightButton.setHover(false);
		rightButton.setPressed(false);
		// setButton stays null until the settings icon has been painted once, so it is guarded.
		if (model.isShowSetBtn() && setButton != null) {
			setButton.setHover(false);
			setButton.setPressed(false);
		}
	}

	/**
	 * 判断移动按钮
	 * 
	 * @param pt
	 * @param type
	 */
	public Boolean probeMoveButton(Point pt, ProbeType type) {
		Boolean ret = false;
		// Hidden move buttons never claim the point, and their state is left untouched.
		if (!model.isMoveBtnShow())
			return ret;
		// 处理左移按钮
		ret = probeInnerButtton(leftButton, pt, type);
		// The right button is probed only when the left one did not claim the point.
		if (ret)
			return ret;

		// 处理右移按钮
		ret = probeInnerButtton(rightButton, pt, type);
		return ret;

	}

	/**
	 * 探测添加按钮
	 * 
	 * @param pt
	 * @param type
	 * @return
	 */
	public boolean probeAddButton(Point pt, ProbeType type) {
		boolean ret = false;
		if (!model.isHasAddBtn())
			return ret;

		// addButton exists only after the first paint with an add button, so earlier probes return
		// false.
		if (addButton == null)
			return ret;

		// Hover and press are cleared first, so a point outside leaves the button in its normal
		// state.
		addButton.hover = false;
		addButton.pressed = false;
		if (model.getRectAddBtn().contains(pt)) {
			ret = true;

			addButton.hover = true;
			if (type.equals(ProbeType.CLICK)) {
				// The event has this UI as its source, id 1 and command "ADDTAB".
				comp.fireActionPerformed(new ActionEvent(this,
						1, "ADDTAB"));
			} else if (type.equals(ProbeType.PRESS)) {
				addButton.pressed = true;
			} else if (type.equals(ProbeType.RELEASE)) {
				addButton.pressed = false;
			}
		}
		return ret;
	}

	/**
	 * 探测设置按钮
	 * 
	 * @param pt
	 * @param type
	 */
	public boolean probeSetButton(Point pt, ProbeType type) {
		boolean ret = false;
		if (model.isShowSetBtn() && setButton != null) {
			setButton.hover = false;
			setButton.pressed = false;
			if (model.getRectSetBtn().contains(pt)) {
				ret = true;
				setButton.hover = true;
				if (type.equals(ProbeType.CLICK)) {
					if (comp.isShowPopupMenu()
							&& comp.getPopupMenu() != null) {
						
						// The popup is shown on the window ancestor. Its x is the settings area's
						// left edge in component coordinates, less 1.5 spaces (integer math: space
						// 5 gives 7), converted to window coordinates. Its y is the component's
						// screen y plus the area's bottom, less the frame offset from
						// UIAdapterUtil.
						comp.getPopupMenu().show(SwingUtilities
								.getWindowAncestor(comp),
								SwingUtilities.convertPoint(comp,
										model.getRectSetBtn().x
										- model.getScrollX() - model.getSpace()*3/2,
										0, SwingUtilities.getWindowAncestor(comp)).x,
								comp.getLocationOnScreen().y
										+ model.getRectSetBtn().y +
										 model.getRectSetBtn().height
												- UIAdapterUtil.getInstance()
														.getFrameY());
					}
				} else if (type.equals(ProbeType.PRESS)) {
					setButton.pressed = true;
				} else if (type.equals(ProbeType.RELEASE)) {
					setButton.pressed = false;
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * 探测具体移动按钮
	 * 
	 * @param button
	 * @param pt
	 */
	private Boolean probeInnerButtton(InnerButton button, Point pt,
			ProbeType type) {

		Boolean ret = false;
		button.hover = false;
		button.pressed = false;
		// A disabled button keeps hover and press cleared and never claims the point. A MOVE probe
		// only sets hover.
		if (button.rect.contains(pt)) {
			if (!button.disabled) {
				ret = true;
				button.hover = true;
				if (type.equals(ProbeType.CLICK)) {
					// One click scrolls by one item width plus one space.
					fireMoveButtonClick(button.type, model.getItemWidth()
							+ model.getSpace());
				} else if (type.equals(ProbeType.PRESS)) {
					button.pressed = true;
				} else if (type.equals(ProbeType.RELEASE)) {
					button.pressed = false;
				}
			}
		}
		return ret;
	}

	/**
	 * 触发移动Button事件
	 * 
	 * @param type
	 *            哪个Button被触发
	 * @param moveWidth
	 *            移动间距
	 */
	private void fireMoveButtonClick(ButtonType type, int moveWidth) {
		if (type.equals(ButtonType.LEFTITEM)) {
			// Left scrolling is clamped at 0 instead of going negative.
			if (model.getScrollX() - moveWidth < 0) {// 已经是最左，不能再左移
				model.setScrollX(0);
			} else {
				model.decreaseScrollX(moveWidth);
			}
		} else if (type.equals(ButtonType.RIGHTITEM)) {
			model.increaseScrollX(moveWidth);
			// 超出右边界时回退到最右位置
			if (comp.getWidth() + model.getScrollX() - model.getMoveBtnWidth()
					* 2 - model.getSpace() * 2
					- model.getRectAddBtn().width > model.getMaxTabWidth()) {
				int scrollx = model.getMaxTabWidth() - comp.getWidth()
						+ model.getMoveBtnWidth() * 2 + model.getSpace()
						* 2
						+ model.getRectAddBtn().width;
				model.setScrollX(scrollx);
			}
		}
		resetButtonStatus();
		comp.repaint();
	}

	/**
	 * 设置Item显示出来。（索引下标版）
	 * 
	 * @param index
	 *            需要显示的item下标
	 */
	public void setItemVisible(int index) {
		// An unlaid-out component has no width to scroll against, so nothing changes.
		if (comp.getWidth() <= 0)
			return;
		if (model == null)
			this.model = comp.getModel();

		int tabLocationByIndex = model.getTabLocationByIndex(index,
				comp.getWidth());

		// A tab left of the view is scrolled to, then backed off by leftSpace if that keeps
		// scrollX non-negative.
		if (tabLocationByIndex < model.getScrollX()) {
			model.setScrollX(tabLocationByIndex);
			if (model.getScrollX() - model.getLeftSpace() >= 0) {
				model.decreaseScrollX(model.getLeftSpace());
			}
		} else {
			int offsetx = 0;
			// offsetx is how far the tab's right edge, plus item spacing, passes the component's
			// right edge. It then grows by the room the arrows and add button take. Tabs other
			// than the last also get ten spaces of margin so the next tab peeks in.
			offsetx = tabLocationByIndex
					+ model.getItems().get(index).getArea().width
					- model.getScrollX() - comp.getWidth()
					+ model.getItemSpace();
			if (model.isMoveBtnShow()) {
				offsetx += model.getMoveBtnWidth() * 2;
				offsetx += model.getSpace();
			}
			if (model.isHasAddBtn()) {
				offsetx += model.getWidthAddBtn();
				offsetx += model.getSpace();
			}
			if (index != model.getItems().size() - 1) {
				offsetx += model.getSpace() * 10;
			}
			if (offsetx > 0) {
				model.increaseScrollX(offsetx);
			}
			// For the last tab with an add button and no arrows, scrollX is set so the tab ends
			// exactly two spaces left of the add button on screen.
			if (index == model.getItems().size() - 1
					&& model.isHasAddBtn()
					&& !model.isMoveBtnShow()
					&& tabLocationByIndex
							+ model.getItems().get(index).getArea().width > comp
							.getWidth() - model.getWidthAddBtn() - 10
							* model.getSpace()) {
				offsetx = model.getItems().get(index).getArea().width + 2
						* model.getSpace()
						- (model.getRectAddBtn().x - tabLocationByIndex);
				model.setScrollX(offsetx);
			}
		}

		comp.repaint();
	}

	/**
	 * 设置Item显示出来。（区域版）
	 * 
	 * @param rect
	 *            区域范围
	 */
	public void setItemVisible(Rectangle rect) {
		// Reuses the arrow scrolling with a step of the rect width plus ten spaces. The right case
		// only applies when the arrows are shown and the rect ends under the right arrow.
		if (rect.x < model.getScrollX())
			fireMoveButtonClick(ButtonType.LEFTITEM, rect.width
					+ model.getSpace() * 10);
		else if (model != null && model.isMoveBtnShow()
				&& (rect.x + rect.width - model.getScrollX()) > (comp
						.getWidth() - model.getMoveBtnWidth()))
			fireMoveButtonClick(ButtonType.RIGHTITEM, rect.width
					+ model.getSpace() * 10);
	}

	/**
	 * 重置按钮状态
	 */
	public void resetButtonStatus() {
		if (leftButton == null)
			leftButton = new InnerButton(ButtonType.LEFTITEM);
		if (rightButton == null)
			rightButton = new InnerButton(ButtonType.RIGHTITEM);
		// Left is disabled only at scrollX 0 or below. Right is disabled once the width left of
		// the two arrows, shifted by scrollX, passes the max tab width.
		if (model.getScrollX() <= 0)
			leftButton.setDisabled(true);
		else
			leftButton.setDisabled(false);

		if (comp.getWidth() + model.getScrollX() - model.getMoveBtnWidth() * 2 > model
				.getMaxTabWidth())
			rightButton.setDisabled(true);
		else if (rightButton.disabled) {
			rightButton.setDisabled(false);
			comp.repaint();
		}
	}

	/**
	 * 设置新的模型
	 * 
	 * @param model
	 */
	public void setModel(OTabbedListModel model) {
		this.model = model;
	}

	/**
	 * 内部使用的按钮类
	 */
	class InnerButton {
		public void setBounds(int x, int y, int w, int h) {
			rect.setRect(x, y, w, h);
		}

		ButtonType type; // 类型
		Boolean hover; // 鼠标悬停
		Boolean pressed;// 鼠标按下
		Rectangle rect; // 区域
		Boolean disabled; // 禁用
		Image img;
		/**
		 * Image shown while disabled. It is set only for the arrow types.
		 */
		Image imgd;

		public InnerButton() {
			hover = false;
			pressed = false;
			rect = new Rectangle(0, 0, 0, 0);
			disabled = true; // 默认为禁用状态
		}

		public InnerButton(ButtonType type) {
			this.type = type;
			hover = false;
			pressed = false;
			rect = new Rectangle(0, 0, 0, 0);
			disabled = true; // 默认为禁用状态

			// Reads the outer model, so construction needs it already set. Add and settings
			// buttons get their images set separately.
			if (type.equals(ButtonType.LEFTITEM)) {
				img = model
						.getImageById("/basic/widget/arrow/left_enabled.png");
				imgd = model
						.getImageById("/basic/widget/arrow/left_disabled.png");
			} else if (type.equals(ButtonType.RIGHTITEM)) {
				img = model
						.getImageById("/basic/widget/arrow/right_enabled.png");
				imgd = model
						.getImageById("/basic/widget/arrow/right_disabled.png");
			}
		}

		/**
		 * 绘制
		 */
		public void draw(Graphics2D g2d) {
			// Add and settings buttons delegate to their own painters. Both arrow types share
			// drawLeftButton, which picks img or imgd from the disabled flag.
			if (type.equals(ButtonType.ADDITEM)) {
				drawAddButton(g2d);
				return;
			} else if (type.equals(ButtonType.SETITEM)) {
				drawSetButton(g2d);
				return;
			}
			if (type.equals(ButtonType.LEFTITEM)) {
				drawLeftButton(g2d);
			} else if (type.equals(ButtonType.RIGHTITEM)) {
				drawLeftButton(g2d);
			}
		}

		private void drawLeftButton(Graphics2D g2d) {
			// Paints in button-local coordinates and translates back at the end, so callers'
			// transforms are preserved.
			g2d.translate(rect.x, rect.y);
			Color clr = g2d.getColor();
			if (pressed) // 鼠标按下的情况
				g2d.setColor(model.getItemPressedBackColor());
			else if (hover) // 鼠标悬停情况
				g2d.setColor(model.getItemHoverBackColor());
			else
				// 正常情况
				g2d.setColor(model.getItemNoSelectedBackColor());
			// 画面按钮
			int w = rect.width, h = rect.height;
			g2d.fillRect(0, 0, w, h);
			if (!disabled)
				g2d.drawImage(img, w / 2 - img.getWidth(comp) / 2, h / 2
						- img.getHeight(comp) / 2, comp);
			else
				g2d.drawImage(imgd, w / 2 - imgd.getWidth(comp) / 2, h / 2
						- imgd.getHeight(comp) / 2, comp);
			g2d.setColor(model.getBorderColor());
			g2d.drawRect(0, 0, w, h);
			g2d.setColor(clr);
			g2d.translate(-rect.x, -rect.y);
		}

		public void drawAddButton(Graphics2D g2d) {
			g2d.translate(rect.x, rect.y);
			Color clr = g2d.getColor();
			int w = rect.width, h = rect.height;

			// 绘制大背景
			if (comp.isOpaque()) {
				g2d.setColor(model.getBackGroundColor()); // 设置背景层颜色
				// With arrows shown, the backing fill reaches one space further right to cover the
				// gap before the arrows.
				if (model.isMoveBtnShow()) {
					g2d.fillRect(0, 0, w + model.getSpace(), h);
				} else {
					g2d.fillRect(0, 0, w, h); // 覆盖AddButton后方的背景
				}
			}

			if (pressed) // 鼠标按下的情况
				g2d.setColor(model.getItemPressedBackColor());
			else if (hover) // 鼠标悬停情况
				g2d.setColor(model.getItemHoverBackColor());
			else
				// 正常情况
				g2d.setColor(model.getItemNoSelectedBackColor());
			// 画面按钮
			g2d.fillRoundRect(0, 0, w, h, model.getRoundSize(),
					model.getRoundSize());
			g2d.setColor(model.getNoSelectBorderColor());
			g2d.drawRoundRect(0, 0, w, h, model.getRoundSize(),
					model.getRoundSize());
			g2d.drawImage(img, w / 2 - img.getWidth(comp) / 2, h / 2
					- img.getHeight(comp) / 2, comp);
			g2d.setColor(clr);
			g2d.translate(-rect.x, -rect.y);
		}

		public void drawSetButton(Graphics2D g2d) {
			g2d.translate(rect.x, rect.y);
			Color clr = g2d.getColor();
			int w = rect.width, h = rect.height;
			// The image is re-chosen from the press and hover state on every paint, overwriting
			// img.
			if (pressed) // 鼠标按下的情况
				img = model.getImageSetBtnPressed();
			else if (hover) // 鼠标悬停情况
				img = model.getImageSetBtnHover();
			else
				// 正常情况
				img = model.getImageSetBtnNormal();

			g2d.drawImage(img, w / 2 - img.getWidth(comp) / 2, h / 2
					- img.getHeight(comp) / 2, comp);
			g2d.setColor(clr);
			g2d.translate(-rect.x, -rect.y);
		}

		public Boolean getHover() {
			return hover;
		}

		public void setHover(Boolean hover) {
			this.hover = hover;
		}

		public Boolean getPressed() {
			return pressed;
		}

		public void setPressed(Boolean pressed) {
			this.pressed = pressed;
		}

		/**
		 * 鼠标移动
		 * 
		 * @param e
		 * @return
		 */
		public Boolean procMouseMove(MouseEvent e) {

			return true;
		}

		/**
		 * 鼠标点击事件
		 * 
		 * @param e
		 * @return
		 */
		public Boolean procMouseClick(MouseEvent e) {
			// Returns true only for an enabled button whose bounds contain the event point.
			if (this.disabled)
				return false;
			if (this.rect.contains(e.getPoint())) {
				return true;
			} else
				return false;
		}

		public Boolean getDisabled() {
			return disabled;
		}

		public void setDisabled(Boolean disabled) {
			this.disabled = disabled;
		}

		public Image getImg() {
			return img;
		}

		public void setImg(Image img) {
			this.img = img;
		}

		public Rectangle getRect() {
			return rect;
		}

		public void setRect(Rectangle rect) {
			this.rect = rect;
		}
	}

	/**
	 * 探测类型
	 */
	public static enum ProbeType {
		/**
		 * MOVE updates only hover; CLICK also acts; PRESS and RELEASE set and clear the pressed
		 * state.
		 */
		MOVE, CLICK, PRESS, RELEASE
	}
}
