/*
 * Builds and paints the rows of a locate drop-down: category headers, empty placeholders, match
 * rows, a "more" row that opens a side popup, and history rows with a delete button.
 * getLocateMenuItem picks a component kind from the item type, sizes it, and for JMenuItem rows
 * adds mouse listeners that switch the action command and enabled state while the pointer is over
 * the right-hand button area. Every row paints through paintMenuItem, which chooses background,
 * border, icon and text layout by item type. Match rows bold-highlight the search words stored by
 * setKey in the shared static keys list.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * 创建并绘制定位下拉菜单中的各类菜单项。
 */
public class LocateMenuItemFactory {

    //普通项
    public static final int ITEM_MATCH_KIND = 0; //匹配项类目，不可用
    public static final int ITEM_MATCH_EMPTY = 1; //匹配项类目空
    public static final int ITEM_MATCH_LOCATE = 2; //匹配项
    public static final int ITEM_MATCH_MORE = 3; //更多项
    public static final int ITEM_HISTORY_KIND_KEY = 5; //搜索词类目
    public static final int ITEM_HISTORY_KIND_LOCATE = 6; //历史目录类目
    public static final int ITEM_HISTORY_EMPTY = 7; //历史空
    public static final int ITEM_HISTORY_ONE_KEY = 8; //搜索词
    public static final int ITEM_HISTORY_ONE_LOCATE = 9; //历史目录
    //删除按钮
    public static final int ITEM_HISTORY_KIND_KEY_DISABLED = -5; //不可用，删除按钮置灰显示
    public static final int ITEM_HISTORY_KIND_LOCATE_DISABLED = -6; //不可用，删除按钮置灰显示
    public static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Base layout unit; every margin, button slot and popup offset below is a multiple of it.
     */
    private static int space = adapterUtil.getGlobalBaseSize("SPACING");
    private static ImageIcon delOneIcon = new ImageIcon(adapterUtil.getGlobalImage("basic/widget/delete.png"));
    private static ImageIcon delAllIcon_enabled = new ImageIcon(adapterUtil.getLocalImage("explorer/toolbar/locate/delete_enabled.png"));
    private static ImageIcon delAllIcon_disabled = new ImageIcon(adapterUtil.getLocalImage("explorer/toolbar/locate/delete_disabled.png"));
    private static ImageIcon moreIcon = new ImageIcon(adapterUtil.getGlobalImage("basic/widget/arrow/sort_out_blue.png"));
    private static Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
    /**
     * Words from the latest setKey call, shared by all rows and read while painting
     * ITEM_MATCH_LOCATE rows.
     */
    private static List<String> keys = new ArrayList<String>();

    /**
     * Replaces the whole word list; null or empty input leaves it empty, so no match text gets
     * highlighted.
     */
    public static synchronized void setKey(String key) {
        keys.clear();
        if (key != null && !key.isEmpty()) {
            keys.addAll(Arrays.asList(key.split(" ")));
            // Removes only the first empty entry that a doubled or leading space leaves; a
            // remaining empty key matches with length zero and marks nothing.
            keys.remove("");
        }
    }

    /**
     * inBtn tells whether the pointer is over the row's button area; headers 5 and 6 are enabled
     * only there, so a click elsewhere on the header does nothing.
     */
    private static boolean getEnabled(int itemType, boolean inBtn) {
        switch (itemType) {
            case -6: //不可点击
            case -5: //不可点击
            case ITEM_MATCH_KIND: //不可点击
            case ITEM_MATCH_EMPTY: //不可点击
            case ITEM_HISTORY_EMPTY: //不可点击
                return false;
            case ITEM_HISTORY_KIND_KEY: //可点击删除按钮
            case ITEM_HISTORY_KIND_LOCATE: //可点击删除按钮
                return inBtn;
        }
        return true;
    }

    /**
     * Returns the type number as text, with "_del" added for history headers and entries when the
     * click lands on the button, e.g. type 8 gives "8" or "8_del".
     */
    private static String getCommand(int itemType, boolean inBtn) {
        switch (itemType) {
            case ITEM_HISTORY_KIND_KEY: //可点击删除按钮
            case ITEM_HISTORY_KIND_LOCATE: //可点击删除按钮
            case ITEM_HISTORY_ONE_KEY:
            case ITEM_HISTORY_ONE_LOCATE:
                if (inBtn)return itemType + "_del";
                break;
        }
        return itemType + "";
    }

    /**
     * With a null model, type 8 counts as having its delete icon; with a real model it shows only
     * while armed or rolled over, so painting hides it until hover.
     */
    private static ImageIcon getMenuItemBtnIcon(ButtonModel model, int itemType) {
        switch (itemType) {
            case ITEM_MATCH_MORE:
                return moreIcon;
            //存在删除按钮，但没效果
            case -6:
            case -5:
                return delAllIcon_disabled;
            case ITEM_HISTORY_KIND_KEY: //可点击删除按钮，不用显示鼠标经过
            case ITEM_HISTORY_KIND_LOCATE:
                return delAllIcon_enabled;
            case ITEM_HISTORY_ONE_KEY:
                //无模型时视为有按钮，否则仅鼠标经过时显示
                if (model == null || model.isArmed() || model.isRollover())
                    return delOneIcon;
                break;
            case ITEM_HISTORY_ONE_LOCATE:
                return delOneIcon;
        }
        return null;
    }

    /**
     * Called with a null model, so every type with any icon, type 8 included, gets a hit area. For
     * width 200 and space 4 it runs from x 180 to 196, leaving one space unit on the right.
     */
    private static Rectangle getMenuItemBtnRect(JMenuItem menuItem, int itemType) {
        ImageIcon btnIcon = getMenuItemBtnIcon(null, itemType);
        if (btnIcon != null) {
            return new Rectangle(menuItem.getWidth() - space * 5, 0, space * 4, menuItem.getHeight());
        }
        return null;
    }

    /**
     * itemType is captured by the anonymous subclasses and listeners, so each component keeps its
     * own type for painting and hit testing.
     */
    public static JComponent getLocateMenuItem(String text, int itemType) {
        JComponent menuItem = null;
        switch (itemType) {
            case ITEM_MATCH_KIND:
            case ITEM_MATCH_EMPTY:
            case ITEM_HISTORY_EMPTY:
                // Rows that can never be clicked are plain labels, so they get no model, action
                // command or mouse listeners.
                menuItem = new JLabel(text) {
                    @Override
                    public void paint(Graphics g) {
                        paintMenuItem(g, this, itemType);
                    }
                };
                break;
            case ITEM_MATCH_MORE:
                menuItem = new ODordeniaMenu(text) {
                    @Override
                    public void paint(Graphics g) {
                        paintMenuItem(g, this, itemType);
                    }

                    // Only acts when the requested visibility differs from the current one, and a
                    // disabled menu may only hide its popup.
                    public void setPopupMenuVisible(boolean b) {
                        boolean isVisible = isPopupMenuVisible();
                        if (b != isVisible && (isEnabled() || !b)) {
                            // Called for its side effect before the first isShowing test on the
                            // popup.
                            getPopupMenu(); // creates the popup menu on first use
                            if (b && isShowing() && !getPopupMenu().isShowing()) {  //必须先isShowing在showing
                                Point p = new Point();
                                // A negative x opens the popup to the left of this row: for width
                                // 100 and space 4, x is -112 and the popup is 116 wide, so it
                                // overlaps the row by one space unit.
                                p.x -= getWidth() + space * 3 ;
                                getPopupMenu().setPopupSize(getWidth() + 4 * space, ((LocateMoreMenu) getPopupMenu()).getNeedHeight());
                                //解决显示区域在屏幕之外的异常
                                int offset = adapterUtil.getFrameHeight() - (getLocationOnScreen().y + getPopupMenu().getPreferredSize().height + adapterUtil.getTaskBarHeight());
                                // The offset is how far the popup's bottom would pass the frame
                                // height minus the taskbar; for frame 1080, row y 900, popup 200
                                // and taskbar 40 it is -60, so the popup moves up 60.
                                if (offset < 0) p.y += offset;
                                getPopupMenu().show(this, p.x, p.y);
                                //要setSelectedPath才能保持选择的状态，保留第一个，然后加三个
                                MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
                                // The new path runs from the root element down to the popup's
                                // child at index 1. The current selected path must be non-empty,
                                // and the popup needs a MenuElement at index 1, or these lines
                                // throw.
                                MenuElement[] newPath = new MenuElement[4];
                                //newPath必须是顺着来的
                                newPath[0] = selectedPath[0];
                                newPath[1] = this;
                                newPath[2] = getPopupMenu();
                                newPath[3] = (MenuElement) getPopupMenu().getComponent(1);
                                MenuSelectionManager.defaultManager().setSelectedPath(newPath);
                            } else {
                                // Any other case, including a popup that is already showing, hides
                                // it.
                                getPopupMenu().setVisible(false);
                            }
                        }
                    }

                    protected JPopupMenu createPopupMenu() {
                        // getNeedHeight is read from this LocateMoreMenu, which is why the cast
                        // above holds.
                        return new LocateMoreMenu();
                    }
                };
                break;
            default:
                menuItem = new OMenuItem(text) {
                    @Override
                    public void paint(Graphics g) {
                        paintMenuItem(g, this, itemType);
                    }
                };
                break;
        }
        // Starts in the off-button state; the listeners below re-evaluate it on each pointer move.
        menuItem.setEnabled(getEnabled(itemType, false));
        // Height is the font height plus one space unit top and bottom. Width adds four units of
        // padding plus the icon width, using the same null-model icon rule as the hit area.
        int height = adapterUtil.getStringH(font) + space * 2;
        int width = adapterUtil.getStringW(font, text) + space * 4;
        ImageIcon icon = getMenuItemBtnIcon(null, itemType);
        if (icon != null) width += icon.getIconWidth();
        menuItem.setPreferredSize(new Dimension(width, height));
        menuItem.setMinimumSize(new Dimension(width, height));
        // Only JMenuItem rows carry an action command and react to the button area.
        if (menuItem instanceof JMenuItem) {
            ((JMenuItem)menuItem).setActionCommand(getCommand(itemType, false));
            menuItem.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    JMenuItem menuItem = (JMenuItem) e.getSource();
                    Point point = e.getPoint();
                    Rectangle btnRect = getMenuItemBtnRect(menuItem, itemType);
                    if (btnRect != null) {
                        // Over the button, the command gains "_del" and headers 5 and 6 become
                        // enabled; a hand cursor is set only for enabled rows and only if the
                        // cursor is still the default one.
                        if (btnRect.contains(point)) {
                            menuItem.setActionCommand(getCommand(itemType, true));
                            menuItem.setEnabled(getEnabled(itemType, true));
                            if (menuItem.isEnabled() && menuItem.getCursor().getType() == Cursor.DEFAULT_CURSOR) {
                                menuItem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                        } else {
                            menuItem.setActionCommand(getCommand(itemType, false));
                            menuItem.setEnabled(getEnabled(itemType, false));
                            if (menuItem.getCursor().getType() == Cursor.HAND_CURSOR) {
                                menuItem.setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    }

                }


                // Leaving the row restores the off-button enabled state and cursor; the action
                // command keeps whatever value it had last.
                @Override
                public void mouseExited(MouseEvent e) {
                    JMenuItem menuItem = (JMenuItem) e.getSource();
                    menuItem.setEnabled(getEnabled(itemType, false));
                    if (menuItem.getCursor().getType() == Cursor.HAND_CURSOR) {
                        menuItem.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });
            // Repeats the entered logic on every move, so the state follows the pointer across the
            // button boundary inside one row.
            menuItem.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    JMenuItem menuItem = (JMenuItem) e.getSource();
                    Point point = e.getPoint();
                    Rectangle btnRect = getMenuItemBtnRect(menuItem, itemType);
                    if (btnRect != null) {
                        if (btnRect.contains(point)) {
                            menuItem.setActionCommand(getCommand(itemType, true));
                            menuItem.setEnabled(getEnabled(itemType, true));
                            if (menuItem.isEnabled() && menuItem.getCursor().getType() == Cursor.DEFAULT_CURSOR) {
                                menuItem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                        } else {
                            menuItem.setActionCommand(getCommand(itemType, false));
                            menuItem.setEnabled(getEnabled(itemType, false));
                            if (menuItem.getCursor().getType() == Cursor.HAND_CURSOR) {
                                menuItem.setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    }
                }
            });
        }

        return menuItem;
    }

    /**
     * For types 2, 3 and 9 the model is read, so it must be non-null; paintMenuItem supplies one
     * only for JMenuItem components.
     */
    public static Color getBGColor(ButtonModel model, int itemType) {
        switch (itemType) {
            case ITEM_MATCH_KIND:
                return adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
            case ITEM_MATCH_LOCATE:
            case ITEM_MATCH_MORE:
            case ITEM_HISTORY_ONE_LOCATE:
                if (model.isArmed() ||
                        model.isRollover() ||
                        model.isSelected())
                    return adapterUtil.getGlobalColor("SOFT_BLUE");
        }
        return null;
    }

    /**
     * Only history search-word rows get an outline, and only while hovered.
     */
    public static Color getBorderColor(ButtonModel model, int itemType) {
        switch (itemType) {
            case ITEM_HISTORY_ONE_KEY:
                if (model.isArmed() ||
                        model.isRollover())
                    return adapterUtil.getGlobalColor("LIGHT_BLUE");
        }
        return null;
    }

    //利于统一风格
    public static void paintMenuItem(Graphics g, JComponent comp, int itemType) {
        // Labels keep a null model, which the colour and icon helpers treat as no hover state.
        ButtonModel model = null;
        String text = "";
        if (comp instanceof JMenuItem) {
            model = ((JMenuItem)comp).getModel();
            text = ((JMenuItem)comp).getText();
        }
        if (comp instanceof JLabel) {
            text = ((JLabel)comp).getText();
        }
        int width = comp.getWidth();
        int height = comp.getHeight();
        Graphics2D g2d = (Graphics2D)g;
        g2d.setFont(font);
        //1、绘制背景边框
        Rectangle rectangle = new Rectangle(width, height);
        // A null colour leaves the background unpainted.
        Color bGColor = getBGColor(model, itemType);
        if (bGColor != null) {
            g2d.setColor(bGColor);
            g2d.fill(rectangle);
        }
        Color borderColor = getBorderColor(model, itemType);
        if (borderColor != null) {
            g2d.setColor(borderColor);
            // Shrinks the outline inside the row: with space 4 and height 24 it starts at y 2 and
            // is 18 high, one pixel narrower than the row's full width.
            rectangle.width -= 2;
            rectangle.height -= space + 2;
            rectangle.y += space / 2;
            g2d.draw(rectangle);
        }
        //2、绘制图标
        int textWidth = width - space * 2;
        ImageIcon btnIcon = getMenuItemBtnIcon(model, itemType);
        if (btnIcon != null) {
            //以短边宽度做宽，右对齐，放到右边界，也要向左偏一点，要不距离太近，且图可能不是正方形
            textWidth -= space * 4;
            // The icon is centred in the same slot that getMenuItemBtnRect uses for clicks: width
            // 200, space 4 and a 12-wide icon give x 182, spanning 182 to 194 inside 180 to 196.
            int iconY = (height - btnIcon.getIconHeight()) / 2;
            btnIcon.paintIcon(comp, g, width - space - btnIcon.getIconWidth() - (space * 4 - btnIcon.getIconWidth()) / 2, iconY);
        }
        //3、绘制文字
        int textY = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        // The baseline comes from centring the font box and adding the ascent: height 24, font
        // height 16 and ascent 12 give a baseline at 16.
        g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
        switch (itemType) {
            // Text is right-aligned so it ends where the icon slot begins.
            case ITEM_MATCH_MORE:
                //文字右对齐
                OriPainter.drawString(g2d, text, space + textWidth - g2d.getFontMetrics().stringWidth(text), textY);
                break;
            case ITEM_MATCH_LOCATE:
                // Shifts the origin to the text start and baseline, so the helper draws its first
                // row at y 0; the shift is undone afterwards.
                g2d.translate(space, textY);
                paintRowsWithKeyword(comp, text, textWidth, 1, keys, g2d, adapterUtil.getGlobalColor("DEEP_ORANGE"));
                g2d.translate(-space, -textY);
                break;
            default:
                // Text goes through OPaintTool with the space left of the icon slot before it is
                // drawn at one space unit from the left.
                text = OPaintTool.fetchReadStringInArea(text, textWidth, g2d.getFontMetrics());
                OriPainter.drawString(g2d, text, space, textY);
                break;
        }

    }

    /**
     * Splits text into runs of equal highlight state and lays them out left to right in at most
     * rows lines of the given width. Each line is drawn once it is full or the text ends, and an
     * ellipsis follows the last line when text is left over. Drawing starts at the current origin,
     * with y as the first baseline.
     */
    private static void paintRowsWithKeyword(JComponent comp, String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {
        if (text == null || text.isEmpty()) return;
        Color normalColor = g2d.getColor();
        Font curFont = g2d.getFont();
        //1、尽量不从点中间开始搜索
        int lightFrom = 0;
        // Searching starts at the last "-": in "abc-def", the key "d" matches at index 4, not
        // earlier.
        if (text.contains("-")) lightFrom = text.lastIndexOf("-");
        //2、存储高亮信息
        boolean[] lights = new boolean[text.length()];
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                //每个关键字只标记第一次出现的位置
                int keyIndex = text.toLowerCase().indexOf(key.toLowerCase(), lightFrom);
                // Matching ignores case, and only the first hit at or after lightFrom is marked;
                // overlapping keys simply mark the same characters again.
                if (keyIndex >= 0) {
                    for (int i = 0; i < key.length(); i++) {
                        lights[keyIndex + i] = true;
                    }
                }
            }
        }
        //3、分段累加式绘制
        //3.1、一些显示设置
        FontMetrics normalFm = comp.getFontMetrics(curFont);
        // Highlighted runs are measured with the bold metrics because they are drawn bold.
        Font lightFont = curFont.deriveFont(Font.BOLD);
        FontMetrics lightFm = comp.getFontMetrics(curFont.deriveFont(Font.BOLD));
        //3.2、需要绘制或粘贴的子串，包含尚未确定是否粘贴上的字符串
        int lineW = 0;
        // Finished runs of the current line and their highlight flags, kept side by side at the
        // same index.
        List<String> lineStrs = new ArrayList<String>();
        List<Boolean> lineLights = new ArrayList<Boolean>();
        // cutIndex is the first character not yet placed in a finished run.
        int cutIndex = 0;
        int row = 0;
        int x = 0; //每行的起始横坐标
        int y = 0;
        // Each step tries to extend the pending run text[cutIndex..i]; if it overflows, i steps
        // back until the run fits, then the loop continues from there for the next line.
        for (int i = 0; i < text.length(); i++) {
            //先分割，在有粘的做累加
            boolean lineEnd = false;
            //只要在高亮切换处就截成新字符串,行尾也要截
            boolean lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);
            // A pending run never crosses a highlight change, so the font chosen by lights[i] fits
            // the whole run.
            String str = text.substring(cutIndex, i + 1); //包含i
            int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
            int moreW = 0;
            //加粘上时宽度溢出换行,刚好不用换行，不含右间距
            while (lineW + strW > width - moreW) {
                //当有刚好时，退一步，重新算，若然有刚好会到lineEnd的
                i--;
                // If not even one character of the pending run fits, the line ends with only its
                // finished runs.
                if (i + 1 == cutIndex) {//一个字符都放不进
                    lineEnd = true;
                    str = null;//表示未累积有文字
                    break;
                }
                // On the last row the ellipsis width is reserved only after the first overflow, so
                // text that fits completely needs no room for it.
                moreW = row == rows - 1 ? normalFm.stringWidth("...") : 0;
                str = text.substring(cutIndex, i + 1); //包含i
                strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
                // Example: width 50, 10-pixel characters, 15-pixel ellipsis, one row: "abcdef"
                // overflows, then "abcde" and "abcd" exceed 35 and "abc" fits, giving "abc...".
                if (lineW + strW <= width - moreW) {
                    lineEnd = true;
                    break;
                }
            }
            // The last character always ends the line, even if it fits.
            if (!lineEnd && i == text.length() - 1) {
                lineEnd = true;
            }
            //加粘上时刚好不用换行或不用换行
            if ((lineEnd || (!lineEnd && lightChange)) && str != null) {
                //把累加的部分粘上，str就是累加的部分
                lineStrs.add(str);
                // A run is finished at a line end or a highlight change, and its width is added to
                // the line.
                lineLights.add(lights[i]);
                lineW += strW;
                cutIndex = i + 1;
            }
            //或到行尾换行，或到右边界换行
            if (lineEnd) {
                //最后一行且文字未显示完时显示省略号
                boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW  + moreW <= width;
                //遍历绘制
                int lineX = x;
                int lineY = y;
                // Highlighted runs get a key-colour box from the top of the bold font down through
                // its full height, then bold text in the caller's colour.
                for (int k = 0; k < lineStrs.size(); k++) {
                    String lineStr = lineStrs.get(k);
                    // Each run takes the highlight state recorded with it at the same position.
                    boolean light = lineLights.get(k);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
                    if (light) {
                        g2d.setColor(keyColor);
                        //第一个减去ascend才是顶点
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    //字体着色集中做
                    g2d.setFont(light ? lightFont : curFont);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);
                    lineX += lineStrW;
                }
                //最后一行要没到右边界则显示省略号
                if (showMore) {
                    //获得省略号颜色设置，若右方还有高亮其颜色与高亮一样,上逻辑已保证lineX + 3个省略号宽度 <= left + width
                    boolean light = false;
                    // The ellipsis is highlighted when any character after the cut is still
                    // marked.
                    for (int j = i + 1; j < lights.length; j++) {
                        light = lights[j];
                        if (light) break;
                    }
                    int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
                    if (light) {
                        g2d.setColor(keyColor);
                        //第一个减去ascend才是顶点
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    //字体着色集中做
                    g2d.setFont(light ? lightFont : curFont);
                    OriPainter.drawString(g2d, "...", lineX, lineY);
                }
                // Resets line state and moves the baseline down one normal line height.
                lineStrs.clear();
                lineLights.clear();
                lineW = 0;
                y += normalFm.getHeight();
                row++;
            }
            // With rows set to 1, as paintMenuItem uses, the method ends after the first line.
            if (row == rows) break;
        }
        // Restores the caller's font, since the runs may have left bold set.
        g2d.setFont(curFont);
    }
}
