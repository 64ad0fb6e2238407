/*
 * Paints an ODatetimePicker as a Swing UI delegate and keeps its year, month, hour and minute
 * sub-components in step with the picker's model. update draws the whole picker into an offscreen
 * image and reuses that image until stateChanged clears it or the size changes. The picture is
 * built from the model: a title band, two arrow triangles placed from the model's change blocks,
 * and a grid of day blocks whose colours come from their pressed, hover, selected, disabled,
 * active and today flags. The arrow shapes are built on their first paint and kept in changeArea.
 * stateChanged drops the image, copies the model's selected blocks into the sub-components' lists
 * and text fields, then revalidates and repaints so update draws afresh.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.common.date.Festivals;
import com.dordenia.framework.widget.basic.ODatetimePicker;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ODatetimePickerUI extends BasicPanelUI implements ChangeListener {

	/**
	 * Set in the constructor by a cast, so installing this delegate on a component that is not an
	 * ODatetimePicker fails with ClassCastException.
	 */
	private ODatetimePicker comp;

	/**
	 * Holds the last full rendering; null means the next update must redraw everything.
	 */
	private Image buffer;
	
	/**
	 * The code here fills only slots 1 (left arrow) and 2 (right arrow); each is built once and
	 * reused, so later paints keep the shape taken from the block rectangle seen on the first
	 * paint.
	 */
	private Area[] changeArea;

	public static ComponentUI createUI(JComponent c) {
		// Each call creates a new delegate, so the image cache and arrow shapes belong to one
		// component.
		return new ODatetimePickerUI(c);
	}

	public ODatetimePickerUI(JComponent component) {
		this.comp = (ODatetimePicker) component;

		buffer = null;
		changeArea = new Area[5];
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		ODatetimePickerModel model = comp.getModel();

		// The cached image is reused until stateChanged clears it or the component's size changes,
		// so the drawing below runs only after a model change or a resize.
		if (buffer != null && buffer.getWidth(null) == comp.getWidth() && buffer.getHeight(null) == comp.getHeight()) {
			g.drawImage(buffer, 0, 0, comp);
			return;
		}

		buffer = comp.createImage(comp.getWidth(), comp.getHeight());
		Graphics gbuffer = buffer.getGraphics();
		Graphics2D g2d = (Graphics2D) gbuffer;

		g2d.setColor(model.getItemNormalBackColor());
		g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());

		// The antialiasing hint is saved here and put back after drawing.
		Object render = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// DATE and any style other than TIME draw the same month and day areas; only TIME goes to
		// drawTimePickerPanel.
		if (model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
			drawDatePickerPanel(g2d, model);
		} else if (model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			drawTimePickerPanel(g2d, model);
		} else {
			drawDateTimePickerPanel(g2d, model);
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, render);
		gbuffer.dispose();
		g.drawImage(buffer, 0, 0, comp);
	}

	/**
	 * 绘制时间选择
	 */
	protected void drawTimePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
		Date date = model.getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
	}

	/**
	 * 绘制日期时间选择
	 */
	protected void drawDateTimePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
		drawMonthArea(g2d, model);
		drawDayArea(g2d, model);
	}

	/**
	 * 绘制日期选择
	 */
	protected void drawDatePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
		drawMonthArea(g2d, model);

		drawDayArea(g2d, model);
	}

	/**
	 * 绘制天的区域
	 */
	protected void drawDayArea(Graphics2D g2d, ODatetimePickerModel model) {
		List<ODatetimePickerModel.ItemAreaBlock> dayBlocks = model.getDayBlocks();

		for (ODatetimePickerModel.ItemAreaBlock itemBlock : dayBlocks) {
			g2d.setFont(model.getFntSmall());
			Rectangle rect = itemBlock.getRect();
			int x = rect.x;
			int y = rect.y;

			// Background priority: pressed, then hover on an enabled unselected block, then
			// selected, then normal.
			if (itemBlock.isPressed()) {
				g2d.setColor(model.getItemSelectedBackColor());
			} else if (itemBlock.isHover() && (!itemBlock.isDisabled()) && (!itemBlock.isSelected())) {
				g2d.setColor(model.getItemHoverBackColor());
			} else if (itemBlock.isSelected()) {
				g2d.setColor(model.getItemSelectedBackColor());
			} else {
				g2d.setColor(model.getItemNormalBackColor());
			}
			g2d.fillRect(x, y, rect.width, rect.height);

			// Today's outline is 2 px smaller than the block so the stroke stays inside it.
			if (!itemBlock.isDisabled() && itemBlock.isActive() && itemBlock.isIsToday() == true) {
				g2d.setColor(model.getItemIsTodayBackColor());
				g2d.drawRoundRect(x, y, rect.width - 2, rect.height - 2, 5, 5);
			}

			// Title colour is chosen by disabled or active state first; the day-header rule and
			// then the today rule below override it, in that order.
			if (itemBlock.isDisabled()) {
				g2d.setColor(model.getItemNonActiveTitleNormalColor());
			} else if (itemBlock.isActive()) {
				if (itemBlock.isPressed()) {
					g2d.setColor(model.getItemActiveTitleSelectedColor());
				} else if (itemBlock.isHover() && (!itemBlock.isSelected()) && (!itemBlock.isIsToday())) {
					g2d.setColor(model.getItemActiveTitleHoverColor());
				} else {
					g2d.setColor(model.getItemActiveTitleNormalColor());
				}
			} else {
				if (itemBlock.isPressed()) {
					g2d.setColor(model.getItemNonActiveTitleNormalColor());
				} else if (itemBlock.isHover()) {
					g2d.setColor(model.getItemNonActiveTitleHoverColor());
				} else {
					g2d.setColor(model.getItemNonActiveTitleNormalColor());
				}
			}

			if (itemBlock.getType().equals(ODatetimePickerModel.ItemBlockType.DAYHEADER)) {
				g2d.setColor(model.getFntColor());
			}

			if (!itemBlock.isDisabled() && itemBlock.isActive() && itemBlock.isIsToday() == true) {
				g2d.setColor(model.getItemIsTodayTitleColor());
			}

			String title = itemBlock.getTitle();
			FontMetrics fmt = g2d.getFontMetrics();
			int width = fmt.stringWidth(title);
			int height = fmt.getHeight();

			if (!itemBlock.getType().equals(ODatetimePickerModel.ItemBlockType.DAY)) {
				// Non-day blocks are centred: with rect.y 40, rect.height 30 and a font height of
				// 16, y is 40 + (30 + 8) / 2 = 59; a 20 px title in a 40 px block gets x moved
				// right by 10.
				y = (int) (y + ((rect.height + height * 0.5f) / 2));
				x += (rect.width - width) / 2;

				OriPainter.drawString(g2d, title, x, y);
			} else {
				// Day blocks put the title baseline one ascent below the block's top, leaving room
				// for a second line.
				y += fmt.getAscent();
				x += (rect.width - width) / 2;

				OriPainter.drawString(g2d, title, x, y);

				Object attached = itemBlock.getAttached();
				Festivals festivals = null;
				String desc = "";
				boolean isSpecial = false;

				g2d.setFont(model.getLunarFont());
				fmt = g2d.getFontMetrics();
				// The attached object is cast to Festivals; its description is cut to fit the
				// block width. It counts as special when the festival name is non-empty or the cut
				// text ends with a fixed character.
				if (attached != null) {
					festivals = (Festivals) attached;
					desc = festivals.getDescription();
					desc = OPaintTool.fetchReadStringInArea(desc, rect.width, fmt);
					if (!festivals.getName().equals("")) {
						isSpecial = true;
					} else {
						if (desc.endsWith("\u6708")) {
							isSpecial = true;
						}
					}
				}

				// Disabled or inactive blocks keep the title colour for the description; active
				// ones use red when special and grey otherwise.
				if (!itemBlock.isDisabled() && itemBlock.isActive()) {
					if (isSpecial) {
						g2d.setColor(new Color(0xcc, 0x0, 0x0));
					} else {
						g2d.setColor(new Color(0x99, 0x98, 0x9d));
					}
				}

				// The description's baseline is one lunar-font ascent below the title's baseline,
				// centred again from the block's left edge.
				y += fmt.getAscent();
				width = fmt.stringWidth(desc);
				x = rect.x + (rect.width - width) / 2;

				OriPainter.drawString(g2d, desc, x, y);
			}
		}
	}

	/**
	 * 绘制月份区域
	 */
	protected void drawMonthArea(Graphics2D g2d, ODatetimePickerModel model) {
		// 标题区域的颜色
		drawTitleArea(g2d, model);

		ODatetimePickerModel.ChangeAreaBlock leftBlock = model.getlChangeBlock();
		ODatetimePickerModel.ChangeAreaBlock rightBlock = model.getrChangeBlock();

		Rectangle rect = leftBlock.getRect();
		int x = rect.x;
		int y = rect.y;
		// Arrow colour priority: disabled, then pressed or hover (both blue), then white.
		if (leftBlock.isDisabled()) {
			g2d.setColor(model.getItemNonActiveTitleNormalColor());
		} else if (leftBlock.isPressed()) {
			g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
		} else if (leftBlock.isHover()) {
			g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
		} else {
			g2d.setColor(model.getAdapter().getGlobalColor("WHITE"));
		}

		// left arrow
		if (changeArea[1] == null) {
			// The tip sits at the left middle of the block, with the base 4 px in from the right
			// edge, running from a quarter to three quarters of the height.
			GeneralPath path = new GeneralPath();
			path.moveTo(x, y + rect.height / 2);
			path.lineTo(x + rect.width - 4, y + rect.height / 4);
			path.lineTo(x + rect.width - 4, y + 3 * rect.height / 4);
			path.closePath();
			changeArea[1] = new Area(path);
		}
		g2d.fill(changeArea[1]);

		rect = rightBlock.getRect();
		// Starting 4 px in puts the right arrow's tip at x + width - 4, which is exactly the
		// block's right edge.
		x = rect.x + 4;
		y = rect.y;

		if (rightBlock.isDisabled()) {
			g2d.setColor(model.getItemNonActiveTitleNormalColor());
		} else if (rightBlock.isPressed()) {
			g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
		} else if (rightBlock.isHover()) {
			g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
		} else {
			g2d.setColor(model.getAdapter().getGlobalColor("WHITE"));
		}

		// right arrow
		if (changeArea[2] == null) {
			GeneralPath path = new GeneralPath();
			path.moveTo(x, y + rect.height / 4);
			path.lineTo(x, y + rect.height * 3 / 4);
			path.lineTo(x + rect.width - 4, y + rect.height / 2);
			path.closePath();
			changeArea[2] = new Area(path);
		}
		g2d.fill(changeArea[2]);
	}

	/**
	 * 绘制表头区域的颜色的背景
	 */
	protected void drawTitleArea(Graphics2D g2d, ODatetimePickerModel model) {
		g2d.setColor(model.getItemSelectedBackColor());
		// With a space of 4, the band is 40 px tall with 4 px corner arcs, across the model's
		// recommended width.
		g2d.fillRoundRect(0, 0, model.getRecomendSize().width, model.getSpace() * 10, model.getSpace(), model.getSpace());
	}

	/**
	 * format date string
	 * 
	 * @param pattern
	 *            日期格式
	 * @param date
	 *            日期
	 */
	private String formatDate(String pattern, Date date) {
		// A new formatter is built on each call, so no formatter instance is shared between calls.
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		return formater.format(date);
	}

	/**
	 * 值发生改变的时候，调用该方法
	 */
	public void stateChanged(ChangeEvent e) {
		// 设置buffer为空
		buffer = null;

		// 如果不是时间选择
		if (!comp.getModel().getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			// 获得文本框内选中的值
			String textYear = ((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.YEAR)).getShowText();
			// 设置下拉的列表选中的值
			comp.getYearComp().getList()
					.setSelectedValue((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.YEAR), true);
			// 设置年的文本框
			comp.getYearComp().getTextField().setText(textYear);

			// Same steps as for the year: the selected block is cast to a list cell, selected in
			// the dropdown with scrolling, and its text put in the text field.
			String textMonth = ((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MONTH)).getShowText();
			comp.getMonthComp().getList()
					.setSelectedValue((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MONTH), true);
			comp.getMonthComp().getTextField().setText(textMonth);

			comp.getYearComp().getList().revalidate();
			comp.getYearComp().getList().repaint();

			comp.getMonthComp().getList().revalidate();
			comp.getMonthComp().getList().repaint();

		}

		// 如果不是日期选择
		if (!comp.getModel().getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
			// Every style other than DATE syncs the hour and minute, so the combined date-time
			// style runs both blocks.
			String textHour = ((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.HOUR)).getShowText();
			comp.getHourComp().getList()
					.setSelectedValue((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.HOUR), true);
			comp.getHourComp().getTextField().setText(textHour);

			String textMinute = ((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MINITUE)).getShowText();
			comp.getMinuteComp().getList()
					.setSelectedValue((DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MINITUE), true);
			comp.getMinuteComp().getTextField().setText(textMinute);

			comp.getHourComp().getList().revalidate();
			comp.getHourComp().getList().repaint();

			comp.getMinuteComp().getList().revalidate();
			comp.getMinuteComp().getList().repaint();
		}
		// With buffer cleared above, this repaint makes update draw the picker again from the new
		// model state.
		comp.revalidate();
		comp.repaint();
	}
}
