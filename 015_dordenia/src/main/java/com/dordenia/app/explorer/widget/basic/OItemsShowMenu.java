/*
 * A popup list of OItemsShowMenuData entries, drawn by hand inside a scrollable inner panel, with
 * mouse and keyboard selection and optional highlighting of a keyword inside each entry's text.
 * Data and styling live in OItemsShowMenuModel. setDataList selects the first entry, has
 * MenuPanel.init lay out one fixed-height row rectangle per entry, and sizes the scroll pane to
 * show at most showmax rows. Mouse moves and the up/down keys change the model's current item; the
 * arrow keys wrap at the ends and scroll the item into view. A click, Enter or Space reports the
 * current index and item to ItemSelectionListeners and hides the popup.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OItemsShowMenuData;
import com.dordenia.app.explorer.widget.basic.model.OItemsShowMenuModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.PopupMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class OItemsShowMenu extends OPopupMenu implements MouseListener, MouseMotionListener, KeyListener {

	private OItemsShowMenuModel model = new OItemsShowMenuModel();
	private MenuPanel innerPane;
	private OScrollBar scrollBar;
	private JScrollPane scrollPane;
	/**
	 * Created on the first add; fireListeners skips notification while this is still null.
	 */
	private List<ItemSelectionListener> listeners;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	public OItemsShowMenu() {
		super();
		// The inner panel, not the popup, receives mouse and key events, and it must be focusable
		// for the arrow keys to reach keyPressed.
		innerPane = new MenuPanel();
		innerPane.addMouseListener(this);
		innerPane.addMouseMotionListener(this);
		innerPane.addKeyListener(this);
		innerPane.setFocusable(true);
		initScrollPane(innerPane);
		this.setBorder(null);
		this.setLayout(new BorderLayout());
		this.add(scrollPane);
		this.setBorder(new EmptyBorder(6, 6, 6, 6));
	}
	
	private void initScrollPane(Component component) {
		scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));        
		scrollPane = new JScrollPane(component);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(scrollBar);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setEnabled(false);
	}
	public void innerPaneRequestFocus() {
		// Resets the selection to the first entry before taking focus, so keyboard navigation
		// starts at the top.
		if (model.getDataList() != null && !model.getDataList().isEmpty()) {
			model.setCurItem(model.getDataList().get(0));
			innerPane.repaint();
		}
		innerPane.requestFocus();
	}

	@Override
	public void show(Component invoker, int x, int y) {
		// An absent or empty list keeps the popup closed; otherwise focus moves to the inner panel
		// so keys work at once.
		if(model.getDataList() != null && !model.getDataList().isEmpty()) {
			super.show(invoker, x, y);
			innerPane.requestFocus();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Fires for the current item, which mouseMoved has already set to the row under the
		// pointer.
		fireListeners();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		// Hit-tests the pointer against the row rectangles built by MenuPanel.init; rows are
		// stacked without overlap, so the first match is the only one, and a point outside every
		// row leaves the selection unchanged.
		Map<OItemsShowMenuData, Rectangle> itemarea = innerPane.getItemArea();
		Iterator<OItemsShowMenuData> iter = itemarea.keySet().iterator();
		while(iter.hasNext()){
			OItemsShowMenuData key = iter.next();
			if(itemarea.get(key).contains(p)){
				model.setCurItem(key);
				innerPane.repaint();
				break;
			}
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	public void addItemSelectionListener(ItemSelectionListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ItemSelectionListener>();
		}
		listeners.add(listener);
	}
	
	public void removeItemSelectionListener(ItemSelectionListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}		
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			fireListeners();
			break;
		case KeyEvent.VK_SPACE:
			fireListeners();
			break;
		case KeyEvent.VK_UP:
			changeItem(-1);
			break;
		case KeyEvent.VK_DOWN:
			changeItem(1);
			break;
		default:
			break;
		}
	}

	public void fireListeners() {
		if(listeners != null){
			// getCurIndex gives -1 when nothing is selected or the list is empty; the popup hides
			// whether or not any listener is registered.
			ItemSelectionEvent event = new ItemSelectionEvent(this, getCurIndex(), model.getCurItem());
			for (ItemSelectionListener listener : listeners) {
				listener.itemValueChanged(event);
			}
		}
		this.setVisible(false);
	}

	public int getCurIndex() {
		List<OItemsShowMenuData> items = model.getDataList();
		int size = items.size();
		if(size < 1) return -1;
		int index = 0;
		if (this.model.getCurItem() == null) {
			index = -1;
		} else {
			// indexOf compares with equals, so -1 also results when the current item is not in the
			// list.
			index = items.indexOf(model.getCurItem());
		}
		return index;
	}

	private void changeItem(int i) {
		List<OItemsShowMenuData> items = model.getDataList();
		int size = items.size();
		// Moves the selection by i rows, which is plus or minus one from the arrow keys. With no
		// current item, index starts at -1, so moving down selects the first row.
		if(size < 1) return;
		int index = 0;
		if (this.model.getCurItem() == null) {
			index = -1;
		} else {
			index = items.indexOf(model.getCurItem());
		}
		index += i;
		if (index >= items.size()) {
			index = 0;
			// On a wrap, i is flipped, so the scroll step below treats a jump to the first row
			// like a move up and a jump to the last row like a move down.
			i=-1;
		} else if(index < 0){
            index =  items.size()-1;
            i=1;
        }
		model.setCurItem(items.get(index));
		if (scrollBar.isVisible()) {
			// The scroll math treats every row as the model's item height, the same height rows
			// are laid out with.
			int step = model.getItemHeight();
			int shownum = this.model.getShowmax();
			int oldval = scrollBar.getValue();
			int hidenum = oldval / step;

			// Scroll values are pixels and hidenum is the number of whole rows scrolled off the
			// top. Example: step 20, showmax 5 and value 40 give hidenum 2, so rows 2–6 are
			// visible. Moving down to index 7 gives 8 > 7, so the value becomes (8−5)·20 = 60 and
			// row 7 is the last visible row. Moving up to index 1 gives 2 ≤ 2, so the value
			// becomes 20.
			if (index + 1 > hidenum + shownum && i==1) {
				scrollBar.setValue((index + 1 - shownum) * step);
			} else if (index + 1 <= hidenum && i==-1) {
				scrollBar.setValue(index * step);
			}
		}
		innerPane.repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	private void resetSize() {
		// Caps the viewport height at showmax rows, or fewer if the list is shorter; e.g. item
		// height 24, showmax 8 and 3 entries give 72 pixels, and an empty list gives 0.
		int showmax = model.getShowmax();
		if (model.getDataList() != null && model.getDataList().size() < showmax) {
			showmax = model.getDataList().size();
		}
		int itemH = model.getItemHeight();
		scrollPane.setPreferredSize(new Dimension(model.getWidth(), itemH * showmax));
	}
	
	public void setDataList(List<OItemsShowMenuData> items) {
		// items must be non-null, since its size is read here; the first entry becomes current
		// before the rows are rebuilt and the viewport is resized.
		model.setDataList(items);
		if (items.size() > 0) {
			model.setCurItem(model.getDataList().get(0));
		}
		innerPane.init();
		resetSize();
	}

	public void setCurItem(OItemsShowMenuData curItem) {
		model.setCurItem(curItem);
	}

	public void setShowImg(Boolean showImg) {
		model.setShowImg(showImg);
	}

	public void setKeywordHighlight(Boolean keywordHighlight) {
		model.setKeywordHighlight(keywordHighlight);
	}

	public void setKeyword(String keyword) {
		model.setKeyword(keyword);
	}

	public void setShowmax(int showmax) {
		// Changes the layout only at the next setDataList or setWidth, which rebuild the rows and
		// the viewport size.
		model.setShowmax(showmax);
	}

	public void setWidth(int width) {
		model.setWidth(width);
		innerPane.init();
		resetSize();
	}

	public void setItemHeight(int itemHeight) {
		// Like showmax, a new height reaches the row rectangles and the viewport only through the
		// next setDataList or setWidth.
		model.setItemHeight(itemHeight);
	}

	public void setBackgroundColor(Color backgroundColor) {
		model.setBackgroundColor(backgroundColor);
		// The color is also stored on the model returned by the inherited getModel, which is
		// separate from the menu model field.
		this.getModel().setBackgroundColor(backgroundColor);
	}

	public void setFontColor(Color fontColor) {
		model.setFontColor(fontColor);
	}

	public void setKeyFontColor(Color keyFontColor) {
		this.model.setKeyFontColor(keyFontColor);
	}
	
	public void setSelectColor(Color selectColor) {
		model.setSelectColor(selectColor);
	}

	public void setMenuFont(Font font) {
		this.model.setFont(font);
	}

	public void setKeyFont(Font keyFont) {
		this.model.setKeyFont(keyFont);
	}
	
	public void setMenuModel(OItemsShowMenuModel model) {
		// Only the reference is replaced; row rectangles and viewport size stay as they are until
		// setDataList or setWidth.
		this.model = model;
	}

	public OItemsShowMenuModel getMenuModel() {
		return model;
	}

	
	/**
	 * Keeps one rectangle per entry, keyed by the entry itself, for mouseMoved hit-testing and for
	 * painting.
	 */
	class MenuPanel extends JPanel {

		private Map<OItemsShowMenuData, Rectangle> itemArea;

		MenuPanel() {
			this.setOpaque(false);
			itemArea = new HashMap<OItemsShowMenuData, Rectangle>();
		}

		public void init() {
			itemArea.clear();
			List<OItemsShowMenuData> items = model.getDataList();
			if(items == null){
				return;
			}
			int itemH = model.getItemHeight();
			// The height is one row per entry, which sets how far the scroll pane can scroll.
			this.setPreferredSize(new Dimension(itemH, itemH
					* items.size()));
			int x = 0, y = 0;
			// Rows are 13 pixels narrower than the menu to leave room for the scroll bar, unless
			// every entry fits within showmax rows. Example: width 200, showmax 8 and 10 entries
			// give 187-pixel rows; with 5 entries, rows are 200 wide.
			int panelWid = model.getWidth() - 13;
			if (items.size() <= model.getShowmax()) {
				panelWid += 13;
			}
			for(OItemsShowMenuData item : items) {
				Rectangle rec = new Rectangle(x, y, panelWid, itemH);
				// Equal entries share one key, so a later duplicate replaces the earlier entry's
				// rectangle.
				itemArea.put(item, rec);
				y += itemH;
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// HashMap order is arbitrary, but each row carries its own rectangle, so drawing order
			// does not change where rows appear.
			Iterator<OItemsShowMenuData> iter = itemArea.keySet().iterator();
			while(iter.hasNext()){
				OItemsShowMenuData key = iter.next();
				drawItem(g,itemArea.get(key),key);
			}
		}

		private void drawItem(Graphics g, Rectangle rect, OItemsShowMenuData item) {
			if (item.equals(OItemsShowMenu.this.model.getCurItem())) {
				RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x + 1, rect.y + 1, rect.width - 1, rect.height - 1,
						PopupMenuModel.CORNERRADIUS, PopupMenuModel.CORNERRADIUS);
				Area area = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g, area, OItemsShowMenu.this.model.getSelectColor());
			}
			Image img = null;
			if (item.getIcon() != null) {
				img = item.getIcon();
			}
			// When images are shown and the entry has an icon, the icon sits at the left inset and
			// the text moves right by the row height.
			int textX = rect.x + OItemsShowMenu.this.model.getLeftSpace();
			adapterUtil.getGlobalBaseSize("SPACING");
			if (OItemsShowMenu.this.model.isShowImg()) {
				if (img != null) {
					OriPainter.drawImage(g, (BufferedImage) img, textX, rect.y);
					textX = textX + rect.height;
				}
			}
			
			StringBuilder builder = new StringBuilder(1024);
			String tips = "...";
			if (item.getText() != null && (!item.getText().isEmpty())) {
				builder.append(item.getText());
			}
			// The text area runs from textX to the row's right edge, less the model's right inset.
			int textWid = rect.width + rect.x - textX - OItemsShowMenu.this.model.getRightSpace();
			Rectangle arect = new Rectangle(textX, rect.y, textWid, rect.height);
			// Highlighting needs both the flag and checkSpecialChars. Text equal to the keyword is
			// drawn whole in the key font, longer text that contains it is drawn piece by piece,
			// and any other text uses the normal font.
			if (OItemsShowMenu.this.model.isKeywordHighlight() && OItemsShowMenu.this.model.checkSpecialChars()) {
				if (builder.toString().equals(OItemsShowMenu.this.model.getKeyword())) {
					OriPainter.drawString(g, OItemsShowMenu.this.model.getKeyFont(), new Area(arect),
							cutText(builder.toString(), textWid, OItemsShowMenu.this.model.getKeyFont(), true), OItemsShowMenu.this.model
									.getKeyFontColor());
				} else {
					if (builder.toString().length() > OItemsShowMenu.this.model.getKeyword().length()
							&& builder.toString().contains(OItemsShowMenu.this.model.getKeyword())) {
						int length = 0;
						int textwid = 0;
						// split treats the keyword as a regular expression. Each pass draws one
						// non-keyword piece in the normal font and then one keyword in the key
						// font, adding the measured widths to length and the character counts to
						// textnum. Example: "abXYcd" with "XY" draws "ab", "XY", "cd"; textnum
						// then reaches 6, so no keyword follows "cd".
						String[] keys = builder.toString().split(OItemsShowMenu.this.model.getKeyword());
						if (keys != null && keys.length > 0) {
							int x = arect.x;
							int textnum = 0;
							for (String key : keys) {
								// A step runs only while the pen position plus the width of "..."
								// still fits; cutText shortens whatever it draws to the remaining
								// width.
								if (length + adapterUtil.getStringW(OItemsShowMenu.this.model.getKeyFont(), tips) < textWid) {
									arect.setBounds(x + length, arect.y, arect.width, arect.height);
									// A leading keyword produces an empty first piece, which draws
									// nothing, but its keyword is still drawn.
									if (!key.equals("")) {
										OriPainter.drawString(g, OItemsShowMenu.this.model.getFont(), new Area(arect),
												cutText(key, textWid - length, OItemsShowMenu.this.model.getFont(), true), OItemsShowMenu.this.model
														.getFontColor());
										textwid = adapterUtil.getStringW(OItemsShowMenu.this.model.getFont(), key);
										length += textwid;
										textnum += key.length();
									}

									if (length + adapterUtil.getStringW(OItemsShowMenu.this.model.getFont(), tips) < textWid
											&& textnum < builder.toString().length()) {
										arect.setBounds(x + length, arect.y, arect.width, arect.height);
										OriPainter.drawString(g, OItemsShowMenu.this.model.getKeyFont(), new Area(arect),
												cutText(OItemsShowMenu.this.model.getKeyword(), textWid - length,
														OItemsShowMenu.this.model.getKeyFont(), true), OItemsShowMenu.this.model
														.getKeyFontColor());
										textwid = adapterUtil.getStringW(OItemsShowMenu.this.model.getKeyFont(),
												OItemsShowMenu.this.model.getKeyword());
										length += textwid;
										textnum += OItemsShowMenu.this.model.getKeyword().length();
									} else {
										break;
									}
								} else {
									break;
								}
							}
							// split() drops trailing empty parts, so keywords at the end of the text are drawn here
							if (textnum < builder.toString().length()) {
								int lastNum = builder.toString().length() - textnum;
								// The remaining characters are drawn as keywords only if they
								// divide into whole keyword lengths. Example: "abXYXY" with "XY"
								// splits to just "ab"; the loop draws "ab" and one "XY", leaving 2
								// characters, so one more keyword is drawn here.
								int count = lastNum / OItemsShowMenu.this.model.getKeyword().length();
								if (count > 0 && lastNum % OItemsShowMenu.this.model.getKeyword().length() == 0) {
									for (int i = 0; i < count; i++) {
										arect.setBounds(x + length, arect.y, arect.width, arect.height);
										OriPainter.drawString(g, OItemsShowMenu.this.model.getKeyFont(), new Area(arect),
												cutText(OItemsShowMenu.this.model.getKeyword(), textWid - length,
														OItemsShowMenu.this.model.getKeyFont(), true), OItemsShowMenu.this.model
														.getKeyFontColor());
										textwid = adapterUtil.getStringW(OItemsShowMenu.this.model.getKeyFont(),
												OItemsShowMenu.this.model.getKeyword());
										length += textwid;
										textnum += OItemsShowMenu.this.model.getKeyword().length();
									}
								}
							}
						} else {
							// split returns an empty array when the text is only repeated
							// keywords, e.g. "XYXY" with "XY", so the text is drawn whole in the
							// key font.
							OriPainter.drawString(g, OItemsShowMenu.this.model.getKeyFont(), new Area(arect),
									cutText(builder.toString(), textWid, OItemsShowMenu.this.model.getKeyFont(), true), OItemsShowMenu.this.model
											.getKeyFontColor());
						}
					} else {
						OriPainter.drawString(g, OItemsShowMenu.this.model.getFont(), new Area(arect),
								cutText(builder.toString(), textWid, OItemsShowMenu.this.model.getFont(), true), OItemsShowMenu.this.model
										.getFontColor());
					}
				}
			} else {
				OriPainter.drawString(g, OItemsShowMenu.this.model.getFont(), new Area(arect),
						cutText(builder.toString(), textWid, OItemsShowMenu.this.model.getFont(), true), OItemsShowMenu.this.model
								.getFontColor());
			}
		}

		/**
		 * 剪切字符串，使不超过指定区域的宽度
		 * 
		 * @param text 文字
		 * @param length 区域宽度
		 * @param ommish 后面是否加3个点“...”
		 * @return 返回输出的文字
		 */
		private String cutText(String text, int length, Font font, boolean ommish) {
			// Appends characters while the global spacing, plus the width of "..." when ommish is
			// set, plus the width of the text built so far stays under length. The width tested
			// leaves out the character about to be added. The first character that fails ends the
			// loop and, with ommish, adds "...". If every character fits, no ellipsis is added.
			if (text == null || length <= 0) return "";
			char[] chars = text.toCharArray();
			int append = adapterUtil.getGlobalBaseSize("SPACING");
			if (ommish) append += adapterUtil.getStringW(font, "...");
			StringBuilder builder = new StringBuilder(1024);
			for (char ch : chars) {
				if (append + adapterUtil.getStringW(font, builder.toString()) < length) {
					builder.append(ch);
				} else {
					if (ommish) builder.append("...");
					break;
				}
			}
			return builder.toString();
		}

		/**
		 * @return the itemArea
		 */
		public Map<OItemsShowMenuData, Rectangle> getItemArea() {
			// Returns the live map, which init clears and refills, not a snapshot.
			return itemArea;
		}

	}
}
