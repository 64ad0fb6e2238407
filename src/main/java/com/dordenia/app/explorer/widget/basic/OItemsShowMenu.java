/*
 * Shows a list of items as a popup that can scroll, where the current item follows the mouse
 * pointer or the Up and Down keys. A click, Enter or Space sends that item to the registered
 * listeners and hides the popup. Row geometry and settings are kept in an OItemsShowMenuModel that
 * is shared with the inner MenuPanel. MenuPanel turns the model's list into row rectangles, which
 * drive both mouse hit-testing and painting. setDataList or setWidth has to run after any change
 * that affects layout, so that the rectangles and the viewport size are rebuilt.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OItemsShowMenuData;
import com.dordenia.app.explorer.widget.basic.model.OItemsShowMenuModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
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
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * 弹出展示多条结果的菜单界面
 * 
 */
public class OItemsShowMenu extends OPopupMenu implements MouseListener,
MouseMotionListener, KeyListener {

	/**
	 * Read by both the outer menu and MenuPanel. setMenuModel swaps this reference without calling
	 * init or resetSize, so row rectangles built from the previous model stay in place until
	 * setDataList or setWidth runs.
	 */
	private OItemsShowMenuModel model = new OItemsShowMenuModel();
	private MenuPanel innerPane;
	private OScrollBar scrollBar;
	private JScrollPane scrollPane;
	/**
	 * Created lazily on the first addItemSelectionListener, so it is null until then.
	 */
	private List<ItemSelectionListener> listeners;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();


	public OItemsShowMenu() {
		innerPane = new MenuPanel();
		innerPane.addMouseListener(this);
		innerPane.addMouseMotionListener(this);
		// The panel must be focusable so that the key listener receives arrow, Enter and Space
		// presses after show or innerPaneRequestFocus.
		innerPane.addKeyListener(this);
		innerPane.setFocusable(true);
		initScrollPane(innerPane);
		this.setBorder(null);
		this.setLayout(new BorderLayout());
		add(scrollPane);
		this.setBorder(new EmptyBorder(6, 6, 6, 6));
	}

	/**
	 * The view panel and viewport are made non-opaque so the popup's own background shows behind
	 * the rows, and the vertical bar appears only when content is taller than the viewport.
	 */
	private void initScrollPane(Component component) {
        this.scrollBar = new OScrollBar(JScrollBar.VERTICAL,adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
        scrollPane = new JScrollPane(component);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(this.scrollBar);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setEnabled(false);
	}


	/**
	 * Resets the current item to the first row before focusing, so keyboard navigation always
	 * starts from the top.
	 */
	public void innerPaneRequestFocus() {
		if (model.getDataList() != null && !model.getDataList().isEmpty()) {
			model.setCurItem(model.getDataList().get(0));
			innerPane.repaint();
		}
		innerPane.requestFocus();
	}


	/**
	 * With a null or empty list the popup is not shown at all; otherwise the panel takes focus so
	 * keys work right away.
	 */
	public void show(Component invoker, int x, int y) {
		if (model.getDataList() != null && !model.getDataList().isEmpty()) {
			super.show(invoker, x, y);
			innerPane.requestFocus();
		}
	}

 
	/**
	 * Sends whatever item the last mouse movement made current; it does not hit-test the click
	 * point itself.
	 */
	public void mouseClicked(MouseEvent e) {
		fireListeners();
	}


	/**
	 * The point is in innerPane coordinates, which match the rectangles built by init. The rows
	 * are stacked and do not overlap, so at most one rectangle contains it.
	 */
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		Map<OItemsShowMenuData, Rectangle> itemarea = innerPane.getItemArea();
		Iterator<OItemsShowMenuData> iter = itemarea.keySet().iterator();
		while (iter.hasNext()) {
			OItemsShowMenuData key = iter.next();
			if (itemarea.get(key).contains(p)) {
				model.setCurItem(key);
				innerPane.repaint();
				break;
			}
		}
	}


	public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) {}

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


	public void keyTyped(KeyEvent e) {}


	/**
	 * Enter and Space both confirm the current item; Up and Down step through rows with
	 * wrap-around.
	 */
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

	/**
	 * One event is built with the current index and item and passed to each listener in the order
	 * they were added. The popup hides even when no listener is registered.
	 */
	public void fireListeners(){
		if (listeners != null) {
			ItemSelectionEvent event = new ItemSelectionEvent(this,
					getCurIndex(), model.getCurItem());
            for (ItemSelectionListener listener : listeners) {
                listener.itemValueChanged(event);
            }
		}
        this.setVisible(false);
	}

	/**
	 * Returns -1 for an empty list, for no current item, or for a current item that is not in the
	 * list. The data list must already be set.
	 */
	public int getCurIndex(){
		List<OItemsShowMenuData> items = model.getDataList();
		int index = 0;
		int size = items.size();
		if (size < 1) {
			return -1;
		}
		if (model.getCurItem() == null) {
			index = -1;
		} else {
			index = items.indexOf(model.getCurItem());
		}
		return index;
	}

	/**
	 * Moves the current item by delta and wraps at both ends. On a wrap, delta is flipped so the
	 * scroll logic below treats the jump as movement the other way. Example: with 5 items, index 4
	 * plus 1 becomes 5, which wraps to 0 with delta -1, and the bar then scrolls to the top.
	 */
	private void changeItem(int delta) {
		List<OItemsShowMenuData> items = model.getDataList();
		int index = 0;
		int size = items.size();
		if (size < 1) {
			return;
		}
		if (model.getCurItem() == null) {
			index = -1;
		} else {
			index = items.indexOf(model.getCurItem());
		}
		index += delta;
		if (index >= items.size()) {
			index = 0;
			delta = - 1;
		} else if (index < 0) {
			index = items.size() - 1;
			delta = 1;
		}
		model.setCurItem(items.get(index));
		if(this.scrollBar.isVisible()){
			 //行高
	        int step = model.getItemHeight();
	        //最大显示条数
	        int shownum = model.getShowmax();
	        //当前滚动条的高度值
	        int oldval = this.scrollBar.getValue();
	        //当前隐藏的条数
	        int hidenum = oldval/step;
	        // Example: with item height 30, showmax 8 and bar value 60, hidenum is 2 and rows 2 to
	        // 9 are visible. Moving down to index 10 gives 11 > 10, so the value becomes (11-8)*30
	        // = 90 and rows 3 to 10 are visible.
	        if(index + 1 > hidenum + shownum && delta == 1){
	        	this.scrollBar.setValue((index + 1 - shownum) * step);
	        }else if(index + 1  <= hidenum && delta == -1){
	        	this.scrollBar.setValue(index * step);
	        }
		}
		innerPane.repaint();
	}


	public void keyReleased(KeyEvent e) {}


	/**
	 * The viewport height is item height times the smaller of showmax and the item count. For
	 * example, 3 items of height 30 with showmax 8 give 90, so short lists leave no empty space.
	 */
	private void resetSize() {
		int showmax = model.getShowmax();
		if (model.getDataList() != null && model.getDataList().size() < showmax) {
			showmax = model.getDataList().size();
		}
		int itemH = model.getItemHeight();
		scrollPane.setPreferredSize(new Dimension(model.getWidth(), itemH * showmax));
	}

	/**
	 * items must not be null. The first item becomes current, then the rectangles and the viewport
	 * size are rebuilt from the new list.
	 */
	public void setDataList(List<OItemsShowMenuData> items) {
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

	/**
	 * Only stored here; the row width and viewport height use the new value once setDataList or
	 * setWidth runs.
	 */
	public void setShowmax(int showmax) {
		model.setShowmax(showmax);
	}

	public void setWidth(int width) {
		model.setWidth(width);
		innerPane.init();
    	resetSize();
	}

	/**
	 * Like setShowmax, this does not re-layout; it takes effect on the next init and resetSize.
	 */
	public void setItemHeight(int itemHeight) {
		model.setItemHeight(itemHeight);
	}

	/**
	 * Set on both this menu's model and the inherited popup model, so rows and the popup frame
	 * share the colour.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		model.setBackgroundColor(backgroundColor);
		this.getModel().setBackgroundColor(backgroundColor);
	}

	public void setFontColor(Color fontColor) {
		model.setFontColor(fontColor);
	}

	public void setKeyFontColor(Color keyFontColor) {
		model.setKeyFontColor(keyFontColor);
	}

	public void setSelectColor(Color selectColor) {
		model.setSelectColor(selectColor);
	}

	public void setMenuFont(Font font) {
		model.setFont(font);
	}

	public void setKeyFont(Font keyFont) {
		model.setKeyFont(keyFont);
	}

	public void setMenuModel(OItemsShowMenuModel model) {
		this.model = model;
	}

	public OItemsShowMenuModel getMenuModel() {
		return this.model;
	}

    class MenuPanel extends JPanel {

		/**
		 * Keyed by item, so items that are equal share one entry, and paint order follows hash
		 * order rather than list order.
		 */
		private Map<OItemsShowMenuData, Rectangle> itemArea;


		MenuPanel() {
			super();
			this.setOpaque(false);
			itemArea = new HashMap<OItemsShowMenuData, Rectangle>();
		}

		public void init() {
			itemArea.clear();
			List<OItemsShowMenuData> items = model.getDataList();
			if (items == null) {
				return;
			}
			int itemH = model.getItemHeight();
			// The height of item height times count is what gives the scroll pane its scrollable
			// range.
			setPreferredSize(new Dimension(itemH, itemH * items.size()));
			int x = 0;
			int y = 0;
			// When there are more items than showmax, rows are narrowed by the scroll bar's width
			// so text does not run under it; otherwise they use the full width.
			int panelWid = model.getWidth() - OScrollBarModel.DEFAULT_SIZE;
			if(items.size() <= model.getShowmax()){
				panelWid = panelWid + OScrollBarModel.DEFAULT_SIZE;
			}
		    for (OItemsShowMenuData item : items) {
		    	Rectangle rec = new Rectangle(x, y, panelWid, itemH);
		        itemArea.put(item, rec);
		        y = y + itemH;
		    }
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Iterator<OItemsShowMenuData> iter = itemArea.keySet()
					.iterator();
			// The cast holds because this panel is the scroll pane's view.
			JViewport viewport = (JViewport)this.getParent();
			Rectangle viewRect = viewport.getViewRect();
			while (iter.hasNext()) {
				OItemsShowMenuData key = iter.next();
				Rectangle itemRect = itemArea.get(key);
				// Only rows that at least touch the visible band are drawn; the comparisons
				// include the edges.
				if(itemRect.y + itemRect.height >= viewRect.y && itemRect.y <= viewRect.y + viewRect.height){
					drawItem(g, itemArea.get(key), key);
				}
			}
		}

		private void drawItem(Graphics g, Rectangle rect,OItemsShowMenuData item) {
			if (item.equals(model.getCurItem())) {
				// The highlight is inset by one pixel and uses the popup's corner radius.
				RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x + 1,
		                rect.y + 1, rect.width - 1, rect.height - 1, PopupMenuModel.CORNERRADIUS,
		                PopupMenuModel.CORNERRADIUS);
				Area area = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g, area, model.getSelectColor());
			}
			Image img = null;
			if (item.getIcon() != null) {
				img = item.getIcon();
			}
			int textX = rect.x + model.getLeftSpace();
			int h = adapterUtil.getGlobalBaseSize("SPACING");
			if (model.isShowImg() && img != null) {
				OriPainter.drawImage(g, (BufferedImage)img, textX, rect.y);
				// The icon is treated as a square of row height, so text starts one row height
				// further right.
				textX += rect.height;
			}
			StringBuilder builder = new StringBuilder(1024);
			if (item.getText() != null && !item.getText().isEmpty()) {
				builder.append(item.getText());
			}
			// Text width runs from textX to the row's right edge, minus the model's right space.
			int textWid = rect.width + rect.x - textX - model.getRightSpace();
			Rectangle arect = new Rectangle(textX, rect.y, textWid, rect.height);
			// Three cases: the whole text matches the keyword ignoring case, so all of it uses the
			// key font; the text is longer and contains the keyword, so it is drawn in segments;
			// otherwise it is drawn plainly.
			if (model.isKeywordHighlight() && model.checkSpecialChars()) {
				if(builder.toString().equalsIgnoreCase(model.getKeyword())){
					OriPainter.drawString(g, model.getKeyFont(), new Area(arect),
							cutText(builder.toString(),textWid,model.getKeyFont(),true), model.getKeyFontColor());
				}else if(builder.toString().length() > model.getKeyword().length() && builder.toString().toLowerCase().contains(
						model.getKeyword().toLowerCase())){
					int length = 0;
					// Non-keyword segments use the normal font and each keyword slice uses the key
					// font. Slices are cut from the original text by position, so the displayed
					// case is kept. Example: "AbcKeyXyz" with keyword "key" splits into
					// ["abc","xyz"] and draws "Abc", "Key", "Xyz", stopping when textnum reaches
					// 9.
					String[] keys = builder.toString().toLowerCase().split(model.getKeyword().toLowerCase());
					if(keys != null && keys.length > 0){
						int x = arect.x;
						int textnum = 0;
						String drawText = "";
						for(String key : keys){
							// Drawing stops once the remaining width could no longer fit an
							// ellipsis.
							if(length + adapterUtil.getStringW(model.getKeyFont(), "...") >= textWid){
								break;
							}
							arect.setBounds(x + length, arect.y, arect.width, arect.height);
							// Empty segments appear when the text starts with the keyword or
							// repeats it back to back; only the keyword slice is drawn for them.
							if(!key.equals("")){
								drawText = builder.toString().substring(textnum,textnum + key.length());
								OriPainter.drawString(g, model.getFont(), new Area(arect),
										cutText(drawText,textWid - length,model.getFont(),true),	model.getFontColor());
								length = length + adapterUtil.getStringW(model.getFont(), drawText);
								textnum = textnum + key.length();
							}
							if(length + adapterUtil.getStringW(model.getFont(), "...") >= textWid){
								break;
							}
							if(textnum >= builder.toString().length()){
								break;
							}
							arect.setBounds(x + length, arect.y, arect.width, arect.height);
							drawText = builder.toString().substring(textnum,textnum + model.getKeyword().length());
							OriPainter.drawString(g, model.getKeyFont(), new Area(arect),
									cutText(drawText,textWid - length,model.getKeyFont(),true),	model.getKeyFontColor());
							length = length + adapterUtil.getStringW(model.getKeyFont(), drawText);
							textnum = textnum + model.getKeyword().length();
						}
						// String.split drops trailing empty strings, so a text ending in the
						// keyword leaves characters unconsumed. Example: "abkeykey" gives ["ab"],
						// the loop stops at textnum 5, and the remaining 3 characters form one
						// more keyword slice.
						if(textnum < builder.toString().length()){
							int lastNum = builder.toString().length() - textnum;
							int count =  lastNum / model.getKeyword().length();
							if(count > 0 && (lastNum % model.getKeyword().length() == 0)){
								for(int i = 0;i < count;i ++){
									arect.setBounds(x + length, arect.y, arect.width, arect.height);
									drawText = builder.toString().substring(textnum,textnum + model.getKeyword().length());
									OriPainter.drawString(g, model.getKeyFont(), new Area(arect),
											cutText(drawText,textWid - length,model.getKeyFont(),true),	model.getKeyFontColor());
									length = length + adapterUtil.getStringW(model.getKeyFont(), drawText);
									textnum = textnum + model.getKeyword().length();
								}
							}
						}
					}else{
						OriPainter.drawString(g, model.getKeyFont(), new Area(arect),
								cutText(builder.toString(),textWid,model.getKeyFont(),true),	model.getKeyFontColor());
					}
				}else{
					OriPainter.drawString(g, model.getFont(), new Area(arect),
							cutText(builder.toString(),textWid,model.getFont(),true), model.getFontColor());
				}

			} else {
				OriPainter.drawString(g, model.getFont(), new Area(arect),
						cutText(builder.toString(),textWid,model.getFont(),true) ,model.getFontColor());
			}
		}

		/**
		 * Returns an empty string for null text or a width of zero or less. Otherwise it reserves
		 * the SPACING size plus, if asked, the width of "...", and appends characters while the
		 * width of the prefix so far plus that reserve stays under the limit. At the first
		 * character that fails, it adds the ellipsis and stops.
		 */
		private String cutText(String text, int length, Font font, boolean showEllipsis){
			if (text != null && length > 0) {
				char[] chars = text.toCharArray();
				int append = adapterUtil.getGlobalBaseSize("SPACING");
				if(showEllipsis){
					append += adapterUtil.getStringW(font, "...");
				}
				StringBuilder  builder = new StringBuilder(1024);
				for (char ch : chars) {
					if(append + adapterUtil.getStringW(font, builder.toString()) < length){
						builder.append(ch);
					}else{
						if(showEllipsis){
							builder.append("...");
						}
						break;
					}
				}
				return builder.toString();
			} else {
				return "";
			}
		}


		/**
		 * Returns the live map, which mouseMoved reads directly for hit-testing.
		 */
		public Map<OItemsShowMenuData, Rectangle> getItemArea() {
			return itemArea;
		}

	}

}
