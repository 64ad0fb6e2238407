/*
 * Paints a contact editor as a rounded field holding a row of contact blocks, with a blinking
 * caret and a select-contact button. update draws the outer shape and border, then onPaint clips
 * and translates by the model's scroll offsets before it draws each visible block, or a caption
 * when there are none. The model supplies the geometry, colours, images and caret position, so
 * this class only draws. The class is also a Runnable: once startDrawCaretThread schedules it, it
 * flips cursorLight every 500 ms while the component has focus, and drawCaret reads that flag on
 * the next paint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorModel;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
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

public class OContactEditorUI extends BasicTextUI implements Runnable {

	/**
	 * comp
	 */
	private OContactEditor comp;
	/**
	 * model
	 */
	private OContactEditorModel model;
	/**
	 * Caret blink phase: it is toggled by run and read by drawCaret, and the caret is drawn only
	 * while it is true.
	 */
	private boolean cursorLight;
	/**
	 * Thread cursor
	 */
	private ScheduledFuture<?> scheduledFuture;

	/**
	 * Creates the UI delegate for a contact editor.
	 * @param comp
	 * @return
	 */
	public static ComponentUI createUI(JComponent comp) {
		return new OContactEditorUI(comp);
	}

	public OContactEditorUI(JComponent comp) {
		this.comp = (OContactEditor) comp;
		this.model = this.comp.getModel();
		this.cursorLight = true;
	}

	public void startDrawCaretThread() {
		// The first tick comes after 1 ms, then one every 500 ms, so the caret flips about twice a
		// second.
		scheduledFuture = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
	}

	public void stopDrawCaretThread() {
		if (scheduledFuture != null) {
			// The true argument lets a tick that is already running be interrupted; calling this
			// before the start method has no effect.
			scheduledFuture.cancel(true);
		}
	}

	public void run() {
		// The blink only changes while the editor has focus; repaint is safe to call from the
		// executor thread because Swing queues the request.
		if (comp.hasFocus()) {
			cursorLight = !cursorLight;
			comp.repaint();
		}
	}

	@Override
	public void update(Graphics g, JComponent c) {
		if (model == null) {
			model = comp.getModel();
		}
		int width = comp.getWidth();
		int height = comp.getHeight();
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		RoundRectangle2D r2d = null;
		Area area;
		// 绘制最外层区域
		int borderSize = model.getBorderSize();
		// An editable field gets a border. With focus it uses the focus border size and a shape
		// inset by 1px on each side (width - 3); without focus it uses the plain border size and
		// width - 1. A read-only field is filled at full size with no border.
		if (model.isCanEdit()) {
			if (comp.hasFocus()) {
				borderSize = model.getFocusborderSize();
				r2d = new RoundRectangle2D.Double(1, 1, width-3, height-3, model.getCornersize(), model.getCornersize());
			} else {
				r2d = new RoundRectangle2D.Double(0, 0, width-1, height-1, model.getCornersize(), model.getCornersize());
			}
			area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), borderSize);
		} else {
			r2d = new RoundRectangle2D.Double(0, 0, width, height, model.getCornersize(), model.getCornersize());
			area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());
		}

		// The content is drawn after the frame so the blocks and caret sit over the fill.
		onPaint(g2d);

		// The select-contact area is filled with the background again and its image drawn last, so
		// any block that scrolled under the button is hidden.
		if (model.isCanEdit()) {
			r2d = new RoundRectangle2D.Double(model.getRectSelectContact().x, model.getRectSelectContact().y,
					model.getRectSelectContact().width, model.getRectSelectContact().height, 0, 0);
			area = new Area(r2d);
			r2d = null;
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundcolor());
			// 绘制多联系人的展示按钮
			g2d.drawImage(model.getImageSelectContact(), model.getRectSelectContact().x, model.getRectSelectContact().y, null);
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	protected void onPaint(Graphics2D g2d) {
		// The clip is inset by the corner size on both axes so the content does not spill into the
		// rounded corners. Read-only fields and horizontally scrolling fields shrink the vertical
		// inset to 1px, which leaves more height for the row.
		int bordersizex = model.getCornersize();
		int bordersizey = model.getCornersize();

		if (!model.isCanEdit()) {
			bordersizex = model.getCornersize();
			bordersizey = 1;
		} else if (model.getContactEditorScrollType().equals(OContactEditorScrollType.SCROLL_X)) {
			bordersizey = 1;
		}

		g2d.clipRect(bordersizex, bordersizey, comp.getWidth() - bordersizex * 2, comp.getHeight() - (bordersizey * 2));
		// Drawing then happens in content coordinates shifted by the horizontal and vertical
		// scroll offsets; the matching positive translate at the end of the method undoes this for
		// update.
		g2d.translate(-model.getMviewX(), -model.getScrollY());

		List<OContactInnerBlock> contactInnerBlocks = model.getContactInnerBlock();
		if (contactInnerBlocks == null || contactInnerBlocks.isEmpty()) {
			drawCaption(g2d);
		} else {
			OContactInnerBlock obj;
			for (int i = 0; i < contactInnerBlocks.size(); i++) {
				obj = contactInnerBlocks.get(i);
				// 只绘制可见区域内的联系人
				if (((obj.getBlockRect().x + obj.getBlockRect().width) < model.getMviewX())
						|| (obj.getBlockRect().x > (model.getMviewX() + model.getWidth()))) {
				} else {
					drawInnerObject(g2d, obj);
				}
			}
		}
		
		if (model.isCanEdit()) {
			drawCaret(g2d);
		}

		g2d.translate(model.getMviewX(), model.getScrollY());
	}

	/**
	 * 画背景文字
	 * @param g2d
	 */
	private void drawCaption(Graphics2D g2d) {
		g2d.setFont(model.getFont());
		g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

		FontMetrics fm = g2d.getFontMetrics();
		// Example baseline: a component height of 30 and a font height of 16 give (30 - 16) / 2 +
		// 12 = 19.
		int top = ((comp.getHeight() - fm.getHeight()) / 2) + (int) (fm.getHeight() * 0.75);

		// A null or empty caption draws nothing, so an empty field is left blank.
		if (model.getCaption() != null && !"".equals(model.getCaption())) {
			OriPainter.drawString(g2d, model.getCaption(), model.getCellPadding() - 2, top);
		}
	}

	/**
	 * 画联系人
	 * @param g2d
	 * @param obj
	 */
	private void drawInnerObject(Graphics2D g2d, OContactInnerBlock obj) {
		g2d.setFont(model.getFont());
		FontMetrics fm = g2d.getFontMetrics();
		int offsetx = obj.getBlockRect().x;
		int offsety = obj.getBlockRect().y;

		int top = offsety + fm.getAscent();

		String text;
		text = model.getShowText(obj);

		// A block being edited is drawn as a dashed rounded outline (2px on, 2px off), with the
		// plain text 2px in from its left edge and no icons.
		if (obj.getContactItemMode() == OContactInnerBlock.OContactItemEditMode.EDITING) {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width,
					obj.getBlockRect().height, 8, 8);
			g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY"));
			float[] patter = {
					2f,
					2f
			};
			int cap = BasicStroke.CAP_SQUARE;
			int join = BasicStroke.JOIN_ROUND;
			BasicStroke dash = new BasicStroke(1.0f, cap, join, 10.0f, patter, 0f);
			g2d.setStroke(dash);
			g2d.draw(r2d);

			g2d.setColor(model.getTxtColorNormal());
			OriPainter.drawString(g2d, text, offsetx + 2, top);
		} else {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width,
					obj.getBlockRect().height, model.getSpace()*4+1, model.getSpace()*4+1);
			// A block that passes the format check gets theme grey colours; one that fails gets a
			// fixed fill and the error colour. The chosen text colour is stored on the block so
			// the later text and dividers reuse it.
			if (obj.isFormatCheck()) {
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
				g2d.draw(r2d);
				g2d.setColor(model.getTxtColorNormal());
				obj.setColorTxt(model.getTxtColorNormal());
			} else {
				g2d.setPaint(new Color(0xFE, 0xFD, 0xEB));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(model.getTxtColorError());
				g2d.draw(r2d);
				obj.setColorTxt(model.getTxtColorError());
			}

			offsetx += model.getSpace();

			// Only these three modes show a channel icon before the text. That icon is followed by
			// a divider, and offsetx moves past the icon, the gaps and the 1px line.
			if (model.getContactEditorMode() == OContactEditorMode.ACCOUNT_EMAIL
					|| model.getContactEditorMode() == OContactEditorMode.ACCOUNT_CYDOWCLOUD
					|| model.getContactEditorMode() == OContactEditorMode
							.ACCOUNT_CYDOWCLOUD_OR_MOBILE) {
				BufferedImage imageChannel = (BufferedImage) OContactEditorUtil
						.getImageByChannelType(obj.getContactChannelType());
				// The icon is centred vertically in the block; a block at y 4 and height 20 with a
				// 14px icon puts it at 4 + 3 = 7.
				int typeIconY = (int) r2d.getY() + ((int) r2d.getHeight() - imageChannel.getHeight()) / 2;
				OriPainter.drawImage(g2d, imageChannel, offsetx, typeIconY);

				//主要用于画分割线
				offsetx += 2;
				offsetx += imageChannel.getWidth();

				// 画分划线
				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2; //此处的偏移量用于控制分割线和下面的图标的位置！
			}

			// 联系人文字
			if (!obj.isRelationContact()) {
				// this is user edit contact!
				g2d.setColor(obj.getColorTxt());

				OriPainter.drawString(g2d, text, offsetx, top);

				// 画分划线
				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += 2;
				offsetx += g2d.getFontMetrics().stringWidth(text); //主要用于画分割线	
				
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());

				offsetx += 1;
				offsetx += 2; //此处的偏移量用于控制分割线和下面的图标的位置！

				int posy = (int) r2d.getY() + ((int) r2d.getHeight() - model.getImageAddContact().getHeight(null)) / 2 + 1;
				OriPainter.drawImage(g2d, (BufferedImage) model.getImageAddContact(), offsetx, posy);
			} else {
				g2d.setColor(obj.getColorTxt());

				OriPainter.drawString(g2d, text, offsetx, top);

				// 画分划线
				if (obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				} else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += g2d.getFontMetrics().stringWidth(text); //主要用于画分割线		
				offsetx += 2;
				
				boolean showSwitch = false;
				// A block with no channel type falls back to the mail channel only when the
				// model's email default flag is set; otherwise the block's own channel type, which
				// may be null, is checked.
				if (obj.getContactChannelType() == null && model.isEmailDefalutShow()) {
					showSwitch = obj.isCanSwitchAccounts(OContactChannelType.MAIL);
				} else {
					showSwitch = obj.isCanSwitchAccounts(obj.getContactChannelType());
				}

				// The switch icon appears only when the account can be switched and the editor is
				// editable. It takes its width plus 2px, and the divider and edit icon after it
				// shift right by that amount.
				if (showSwitch && model.isCanEdit()) {
					// 画切换图标
					int posy = (int) r2d.getY()
							+ ((int) r2d.getHeight() - model.getImageSwitchAccount().getHeight(null)) / 2 + 1;
					offsetx += 1; //此处的偏移量用于控制分割线和下面的图标的位置！
					OriPainter.drawImage(g2d, (BufferedImage) model.getImageSwitchAccount(), offsetx, posy);
					offsetx += model.getImageSwitchAccount().getWidth(null);
					offsetx += 1;
				}

				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2; //此处的偏移量用于控制分割线和下面的图标的位置！

				// 画编辑图标
				int posy = (int) r2d.getY()
						+ ((int) r2d.getHeight() - model.getImageEditContact().getHeight(null)) / 2 + 1;
				OriPainter.drawImage(g2d, (BufferedImage) model.getImageEditContact(), offsetx, posy);
			}
		}
	}

	/**
	 * 画输入光标
	 * @param g2d
	 */
	private void drawCaret(Graphics2D g2d) {
		if (comp.hasFocus() && cursorLight) {
			Stroke oldstroke = g2d.getStroke();
			Color oldColor = g2d.getColor();
			FontMetrics fm = g2d.getFontMetrics();

			// The caret position comes from the model in content coordinates, so it scrolls with
			// the blocks under the translate set in onPaint.
			int cur_pos = model.getMcpos().x;
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

			int top = model.getMcpos().y - (int) (fm.getHeight() * 0.05);

			// A 1px line with round cap and round join (constant 1 for both); it starts 1px right
			// of the stored x and 5% of a font height above the stored y, and it is one font
			// height long.
			Stroke stroke = new BasicStroke(1.0f, 1, 1);
			g2d.setStroke(stroke);
			cur_pos += 1;
			g2d.drawLine(cur_pos, top, cur_pos, top + (int) (fm.getHeight() * 1.0F));
			g2d.setStroke(oldstroke);
			g2d.setColor(oldColor);
		}
	}

	@Override
	protected String getPropertyPrefix() {
		// BasicTextUI looks up its UI defaults under this prefix, so the editor takes the standard
		// text-field defaults.
		return "TextField";
	}
}
