/*
 * Paints a contact editor text component: a rounded background with an optional border, the
 * contact blocks that fall inside the visible strip (or a caption when there are none), a blinking
 * caret and a select-contact icon. update draws the frame, then onPaint clips to an inner margin
 * and shifts by the model's view offsets before drawing blocks and caret, then shifts back. The
 * instance is also a Runnable: startDrawCaretThread schedules run on a shared executor, and run
 * toggles cursorLight and repaints while the component has focus, so drawCaret shows the caret on
 * alternate ticks. Block rectangles, caret position, colours and icons all come from the model;
 * nothing is laid out here.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorModel;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;

/**
 * 联系人编辑控件UI
 */
public class OContactEditorUI extends BasicTextUI implements Runnable {

	private OContactEditor comp;
	private OContactEditorModel model;
	/**
	 * Toggled by run on the executor thread and read by drawCaret while painting; starts lit.
	 */
	private boolean cursorLight;// 电标亮灭状态
	/**
	 * Set by startDrawCaretThread; stays null until then, which stopDrawCaretThread allows for.
	 */
	private ScheduledFuture<?> scheduledFuture;// 线程池调控

	public static ComponentUI createUI(JComponent comp) {
		return new OContactEditorUI(comp);
	}

	public OContactEditorUI(JComponent comp) {
		// The cast means the UI only works with an OContactEditor; the model captured here is
		// fetched again in update if it is null.
		this.comp = (OContactEditor) comp;
		this.model = this.comp.getModel();
		this.cursorLight = true;
	}

	// 启动开始画电标线程
	public void startDrawCaretThread() {
		// First tick after 1 ms, then one every 500 ms, so a focused caret is shown for 500 ms and
		// hidden for 500 ms.
		scheduledFuture = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1l, 500l, TimeUnit.MILLISECONDS);
	}

	// 启动结束画电标线程
	public void stopDrawCaretThread() {
		if (scheduledFuture != null) {
			// cancel(true) may interrupt a tick that is running at that moment.
			scheduledFuture.cancel(true);
		}
	}

	// 入口
	@Override
	public void run() {
		// Without focus the blink state is left unchanged and no repaint is queued.
		if (comp.hasFocus()) {
			this.cursorLight = !cursorLight;
			comp.repaint();
		}
	}

	// 更新绘制联系人组件
	@Override
	public void update(Graphics g, JComponent c) {
		if (this.model == null) {
			this.model = comp.getModel();
		}
		int width = comp.getWidth();
		int height = comp.getHeight();
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		RoundRectangle2D r2d = null;
		// 绘制组合框背景
		int borderSize = model.getBorderSize();
		// Editable editors get a border; with focus the focus border size is used and the
		// rectangle is inset one pixel per side so the thicker stroke stays inside the bounds,
		// e.g. a 100x30 editor gives a 97x27 rectangle at (1,1).
		if (this.model.isCanEdit()) {
			if (comp.hasFocus()) {
				borderSize = model.getFocusborderSize();
				r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, model.getCornersize(), model.getCornersize());
			} else {
				r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, model.getCornersize(), model.getCornersize());
			}
			Area area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), borderSize);
		} else {
			// Read-only editors fill their full bounds and draw no border.
			r2d = new RoundRectangle2D.Double(0, 0, width, height, model.getCornersize(), model.getCornersize());
			Area area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());
		}

		// Content is painted after the background but before the select button, so the button's
		// fill covers any block that scrolls beneath it.
		onPaint(g2d); // 绘制组件的内容
		if (this.model.isCanEdit()) {
			// 绘制选择按钮背景
			r2d = new RoundRectangle2D.Double(model.getRectSelectContact().x, model.getRectSelectContact().y, model.getRectSelectContact().width, model.getRectSelectContact().height, 0, 0);
			Area area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());

			// 绘制图标
			g2d.drawImage(model.getImageSelectContact(), model.getRectSelectContact().x, model.getRectSelectContact().y, null);
		}
		// Restores the caller's antialiasing hint.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	protected void onPaint(Graphics2D g2d) {
		int bordersizex = 10; // 边界宽度
		int bordersizey = 1; // 边界高度
		// Keeps 10 px free on each side and 1 px top and bottom, e.g. a 200x30 editor is clipped
		// to (10,1,180,28); the clip is not reset, so it also applies to the select button drawn
		// afterwards in update.
		g2d.clipRect(bordersizex, bordersizey, comp.getWidth() - bordersizex * 2, comp.getHeight() - bordersizey * 2);
		// Moves into content coordinates; the inverse translate at the end of this method returns
		// update to component coordinates.
		g2d.translate(-model.getMviewX(), -model.getScrollY());
		List<OContactInnerBlock> contactInnerBlocks = model.getContactInnerBlock();
		if (contactInnerBlocks == null || contactInnerBlocks.isEmpty()) { // 当无节点时，绘制提示信息
			this.drawCaption(g2d);
		} else {
			OContactInnerBlock obj = null;
			for (int i = 0; i < contactInnerBlocks.size(); i++) {
				obj = contactInnerBlocks.get(i);
				// Draws only blocks that overlap the range from mviewX to mviewX plus the model
				// width, e.g. with mviewX 50 and width 200 a block at x 20, width 40 (ending at
				// 60) is drawn and one at x 260 is skipped.
				if (obj.getBlockRect().x + obj.getBlockRect().width >= model.getMviewX() && obj.getBlockRect().x <= model.getMviewX() + model.getWidth()) {
					drawInnerObject(g2d, obj);
				}
			}
		}

		// 绘制电标
		if (this.model.isCanEdit()) {
			this.drawCaret(g2d);
		}
		g2d.translate(model.getMviewX(), model.getScrollY());
	}

	// 绘制提示标注
	private void drawCaption(Graphics2D g2d) {
		g2d.setFont(model.getFont());
		g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		FontMetrics fm = g2d.getFontMetrics();
		// Centres the line height vertically and adds 0.75 of it as an approximate ascent: height
		// 30 and font height 16 give 7 + 12 = 19.
		int top = (comp.getHeight() - fm.getHeight()) / 2 + (int) (fm.getHeight() * 0.75);
		if (model.getCaption() != null && !"".equals(model.getCaption())) {
			OriPainter.drawString(g2d, model.getCaption(), model.getCellPadding() - 2, top);
		}
	}

	private void drawInnerObject(Graphics2D g2d, OContactInnerBlock obj) {
		g2d.setFont(model.getFont());
		FontMetrics fm = g2d.getFontMetrics();

		int offsetx = obj.getBlockRect().x;
		int offsety = obj.getBlockRect().y;

		int top = offsety + fm.getAscent();

		String text = model.getShowText(obj);
		// An editing block gets a dashed outline (2 on, 2 off; cap 2 is square, join 1 is round)
		// and its text in the normal colour.
		if (obj.getContactItemMode() == OContactInnerBlock.OContactItemEditMode.EDITING) { // 绘制编辑状态界面
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width, obj.getBlockRect().height, 8, 8);
			g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY"));

			float[] patter = { 2f, 2f };
			int cap = 2;
			int join = 1;
			BasicStroke dash = new BasicStroke(1.0f, cap, join, 10.0f, patter, 0.0f);
			g2d.setStroke(dash);
			g2d.draw(r2d);
			g2d.setColor(model.getTxtColorNormal());
			OriPainter.drawString(g2d, text, offsetx + 2, top);
		} else {
			// Other blocks are pills; a block passing the format check gets a grey fill, a failing
			// one a pale fill with error-coloured border and text, and that colour is stored on
			// the block for the text and dividers drawn below.
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width, obj.getBlockRect().height, model.getSpace() * 4 + 1, model.getSpace() * 4 + 1);
			if (obj.isFormatCheck()) {
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
				g2d.draw(r2d);
				g2d.setColor(model.getTxtColorNormal());
				obj.setColorTxt(model.getTxtColorNormal());
			} else {
				g2d.setPaint(new Color(254, 253, 235));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(model.getTxtColorError());
				g2d.draw(r2d);
				obj.setColorTxt(model.getTxtColorError());
			}
			// From here offsetx walks left to right: padding, optional channel icon, text,
			// optional switch icon, divider, trailing icon. Example with block x 100, space 4,
			// channel icon 16 wide, text 40 wide: icon at 104, divider at 122, text at 125,
			// divider at 167, add icon at 170.
			offsetx += model.getSpace();
			if (this.model.getContactEditorMode() == OContactEditorMode.ACCOUNT_EMAIL || this.model.getContactEditorMode() == OContactEditorMode.ACCOUNT_CYDOWCLOUD) {
				// Only in the two account modes; the channel icon is centred vertically in the
				// block and followed by a divider.
				BufferedImage imageChannel = (BufferedImage) OContactEditorUtil.getImageByChannelType(obj.getContactChannelType());

				int typeIconY = (int) r2d.getY() + ((int) r2d.getHeight() - imageChannel.getHeight()) / 2;
				OriPainter.drawImage(g2d, imageChannel, offsetx, typeIconY);
				offsetx += 2;
				offsetx += imageChannel.getWidth();

				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;
			}

			if (obj.isRelationContact()) {
				g2d.setColor(obj.getColorTxt());
				OriPainter.drawString(g2d, text, offsetx, top);

				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += 2;
				offsetx += g2d.getFontMetrics().stringWidth(text);

				boolean showSwitch = false;
				// A block with no channel type is checked for switching as MAIL when the model
				// shows email by default.
				if (obj.getContactChannelType() == null && this.model.isEmailDefalutShow()) {
					showSwitch = obj.isCanSwitchAccounts(OContactChannelType.MAIL);
				} else {
					showSwitch = obj.isCanSwitchAccounts(obj.getContactChannelType());
				}

				// The switch icon appears only when the editor is editable, pushing the divider
				// and edit icon further right.
				if (showSwitch && this.model.isCanEdit()) {
					int posy = (int) r2d.getY() + ((int) r2d.getHeight() - model.getImageSwitchAccount().getHeight(null)) / 2 + 1;
					offsetx += 1;
					OriPainter.drawImage(g2d, (BufferedImage) model.getImageSwitchAccount(), offsetx, posy);
					offsetx += model.getImageSwitchAccount().getWidth(null);
					offsetx += 1;
				}

				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;

				int posy = (int) r2d.getY() + ((int) r2d.getHeight() - model.getImageEditContact().getHeight(null)) / 2 + 1;
				// The edit icon is drawn 2 px further right than the add icon in the other branch.
				OriPainter.drawImage(g2d, (BufferedImage) model.getImageEditContact(), offsetx + 2, posy);
			} else {
				g2d.setColor(obj.getColorTxt());
				OriPainter.drawString(g2d, text, offsetx, top);

				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += 2;
				offsetx += g2d.getFontMetrics().stringWidth(text);
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;

				int posy = (int) r2d.getY() + ((int) r2d.getHeight() - model.getImageAddContact().getHeight(null)) / 2 + 1;
				OriPainter.drawImage(g2d, (BufferedImage) model.getImageAddContact(), offsetx, posy);
			}
		}
	}

	/**
	 * 画电标
	 * 
	 * @param g2d
	 */
	private void drawCaret(Graphics2D g2d) {
		// Drawn only on the lit half of the blink while focused; stroke and colour are saved and
		// restored so later painting is unaffected.
		if (comp.hasFocus() && cursorLight) {
			Stroke oldstroke = g2d.getStroke();
			Color oldColor = g2d.getColor();
			FontMetrics fm = g2d.getFontMetrics();
			int cur_pos = model.getMcpos().x;

			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

			// The caret starts 5% of the font height above the model's caret y, runs one font
			// height down and sits one pixel right of the caret x.
			int top = model.getMcpos().y - (int) (fm.getHeight() * 0.05);
			Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2d.setStroke(stroke);
			cur_pos += 1;
			g2d.drawLine(cur_pos, top, cur_pos, top + (int) (fm.getHeight() * 1f));
			g2d.setStroke(oldstroke);
			g2d.setColor(oldColor);
		}
	}

	@Override
	protected String getPropertyPrefix() {
		// With this prefix BasicTextUI installs the TextField entries from the look-and-feel
		// defaults.
		return "TextField";
	}

}
