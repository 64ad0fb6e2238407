/*
 * Holds the term list, layout and caret arithmetic for a one-row query field, with fonts, colours
 * and sizes read from the global theme by key. The list-editing methods (setTerms, addTerm,
 * typing, splitting, deleting and merging) end by calling calItemLocations, which recomputes each
 * term's item, category-icon and delete rectangles from its text width. The hit tests and caret
 * methods read those rectangles. A caret position is an x coordinate: the caret methods find the
 * term under it with guessItem2Response, fall back to a neighbouring term when it lies in a gap,
 * turn pixel offsets into character indexes with calcPotentialPos, and return a new x. When a
 * category guessor is set and complex mode is on, guessed categories and icons are applied to
 * terms.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.QueryTermCatGuessor;
import com.dordenia.framework.widget.basic.element.QueryTerm;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 查询框的模型
 */
@Deprecated
public class OQueryTermFieldModel extends OBaseModel {
    /**
     * Terms in left-to-right display order. getTerms hands out this list itself, so a caller that
     * edits it directly must get calItemLocations run before any hit test or caret method reads
     * the areas.
     */
    List<QueryTerm>	qterms = new ArrayList<QueryTerm>();

    /**
     * Theme spacing. It is the gap between neighbouring terms, and half of it widens hit ranges
     * and pads caret positions.
     */
    int			space;

    Font				txtFont;
    FontMetrics		fontMetrics;
    Color				txtColor;
    Color				txtCleanColor;
    Color				backColor;
    Color				borderColor;

    Color				itemBackGroundColor;
    Color				itemBorderColor;

    int				borderSize;
    int				focusborderSize;

    int				cornersize;

    /**
     * Its width sizes terms that have an icon, places every delete area, and is subtracted in
     * calcMaxCursor.
     */
    Image				delimg;

    /**
     * Set to 0 in the constructor, and nothing in this class changes it afterwards.
     */
    int				requestHeight;

    private int		topSpace;

    private int		bottomSpace;

    private int		rightSpace;

    private int		leftSpace;

    /**
     * Shared source of theme values and of string width and height measurement for txtFont.
     */
    private UIAdapterUtil	uIAdapterUtil	= UIAdapterUtil.getInstance();

    // 查询窗口的此时已经显示到的X坐标位置
    private int		xviewpos;
    // 类别猜测器
    QueryTermCatGuessor	catguessor;
    // 复杂模式已经支持
    Boolean			isComplexMode;

    /**
     * Subtracted from the field width in calcMaxCursor.
     */
    private int		clrButtonSize;

    private int		clrButtonBorderSize;

    /**
     * Filled in the constructor in the order blue, deep gray, black.
     */
    private Color[]	color;

    /**
     * Starts as an empty rectangle. getClrButtonArea returns this same instance.
     */
    private Rectangle	clrButtonArea;

    /**
     * Stays null until setCaption is called.
     */
    private String	caption;

    private Color		captionColor;

    /**
     * 构造
     */
    public OQueryTermFieldModel () {
        // Every look-and-feel value comes from a theme key, so changing a key's value changes this
        // model without touching the code.
        txtFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        txtColor = uIAdapterUtil.getGlobalColor("WHITE");
        txtCleanColor = uIAdapterUtil.getGlobalColor("BLACK");
        cornersize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        focusborderSize = uIAdapterUtil.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        leftSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
        rightSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
        topSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");
        bottomSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");
        borderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        backColor = uIAdapterUtil.getGlobalColor("WHITE");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        // The cast requires the loaded image to be a BufferedImage, or a ClassCastException is
        // thrown.
        delimg = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
        requestHeight = 0;
        itemBackGroundColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
        itemBorderColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
        captionColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
        xviewpos = 0;
        // Complex mode starts off, so breakTwoTerms does not guess categories until
        // setComplexModeEnabled(true) is called.
        isComplexMode = false;
        clrButtonSize = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
        clrButtonBorderSize = uIAdapterUtil.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        clrButtonArea = new Rectangle(0, 0, 0, 0);

        // Three colours returned by getColor for the clear button.
        color = new Color[3];
        color[0] = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        color[1] = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
        color[2] = uIAdapterUtil.getGlobalColor("BLACK");

    }

    /**
     * 设置类别猜测器
     */
    public void setCatGuessor (QueryTermCatGuessor catguessor) {
        this.catguessor = catguessor;
    }

    /**
     * 设置是否支持复杂模式
     */
    public void setComplexModeEnabled (Boolean isComplex) {
        // Passing null stores null and then throws NullPointerException at the unboxing in the
        // !isComplex test, after blank terms have already been removed.
        this.isComplexMode = isComplex;
        int size = qterms.size();
        // Walks backwards so that removing index i does not shift the items that are still to be
        // checked.
        for (int i = size - 1; i >= 0; i--) {
            QueryTerm item = qterms.get(i);
            if (item.getTerm().trim().isEmpty()) {
                qterms.remove(i);
            }
        }

        // Turning complex mode off clears each term's structure. Turning it on re-guesses every
        // remaining term, but only when a guessor is set.
        if (!isComplex) {
            for (QueryTerm term : qterms) {
                term.clearStruct();
            }
        } else {
            if (catguessor != null) {
                for (QueryTerm term : qterms) {
                    List<String> cats = catguessor.guessCategory(term.getTerm());
                    // The first guess becomes the term's category and the whole list is kept as
                    // possible categories. A null or empty guess leaves the term unchanged.
                    if (cats != null && cats.size() > 0) {
                        term.setCategory(cats.get(0));
                        term.setIcon(uIAdapterUtil.getGlobalImage(term.getImgId()));
                        term.setPosCats(cats);
                    }
                }
            }
        }

        // Relayout is needed because removing blank terms and changing icons changes widths and
        // positions.
        calItemLocations();

    }

    /**
     * 获取是否支持复杂模式
     */
    public Boolean isComplexMode () {
        return isComplexMode;
    }

    /**
     * 覆盖缺省实现
     */
    @Override
    public void setSize (int width, int height) {
        // The base class receives the size first. calItemLocations then centres the items using
        // the new height.
        super.setSize(width, height);

        setHeight(height);

        calItemLocations();

    }

    /**
     * 清除按钮背影颜色
     */
    public Color[] getColor () {
        return color;
    }

    /**
     * 获取查询框尾部的清除按钮区域
     */
    public Rectangle getClrButtonArea () {

        return clrButtonArea;

    }

    /**
     * 获取清除按钮的边框尺寸
     */
    public int getClrButtonBorderSize () {
        return clrButtonBorderSize;
    }

    /**
     * 获取清除按钮的尺寸
     */
    public int getClrButtonSize () {
        return clrButtonSize;
    }

    /**
     * 获取查询框的X轴坐标显示座标
     */
    public int getXviewpos () {
        return xviewpos;
    }

    /**
     * 设置查询框的X轴坐标显示座标
     */
    public void setXviewpos (int xviewpos) {
        this.xviewpos = xviewpos;
    }

    /**
     * 获取查询框的组件圆角参数
     */
    public int getCornersize () {
        return cornersize;
    }

    /**
     * 获取查询框的组件边框尺寸
     */
    public int getFocusborderSize () {
        return focusborderSize;
    }

    /**
     * 获取查询框的组件内部的一个单元的背景色
     */
    public Color getItemBackGroundColor () {
        return itemBackGroundColor;
    }

    /**
     * 获取查询框的组件内部的一个单元的边框颜色
     */
    public Color getItemBorderColor () {
        return itemBorderColor;
    }

    /**
     * 获取查询框的尺寸参数
     */
    public int getBorderSize () {
        return borderSize;
    }

    /**
     * 获取查询框的颜色参数
     */
    public Color getBorderColor () {
        return borderColor;
    }

    /**
     * 获取查询框的背景颜色参数
     */
    public Color getBackGroundColor () {
        return backColor;
    }

    /**
     * 获取查询框的圆角参数
     */
    public int getCornerSize () {
        // Returns the same value as getCornersize.
        return cornersize;
    }

    /**
     * 获取查询框的标准间隔
     */
    public int getSpace () {
        return space;
    }

    /**
     * 获取查询框的文本的左间隔
     */
    public int getLeftSpace () {
        return leftSpace;
    }

    /**
     * 获取查询框的文本的上间隔
     */
    public int getTopSpace () {
        return topSpace;
    }

    /**
     * 获取查询框的文本的下间隔
     */
    public int getBottomSpace () {
        return bottomSpace;
    }

    /**
     * 获取查询框的文本的右间隔
     */
    public int getRightSpace () {
        return rightSpace;
    }

    /**
     * 获取触发删除的图片
     */
    public Image getDelimg () {
        return delimg;
    }

    /**
     * 获取查询项目的列表
     */
    public List<QueryTerm> getTerms () {
        // Returns the live list, not a copy.
        return qterms;
    }

    /**
     * 获取查询框内的字体颜色
     */
    public Color getTxtColor () {
        return txtColor;
    }

    // 获取查询框内的无字状态下的字体颜色
    public Color getCleanTxtColor () {
        return txtCleanColor;
    }

    /**
     * 获取查询框内的字体参数
     */
    public Font getTxtFont () {
        return txtFont;
    }

    /**
     * 获取查询框的需求高度
     */
    public int getRequestHeight () {
        return requestHeight;
    }

    /**
     * 获取查询框的标题
     */
    public String getCaption () {
        return caption;
    }

    /**
     * 设置查询框的标题
     */
    public void setCaption (String caption) {
        this.caption = caption;
    }

    /**
     * 获取标题的颜色
     */
    public Color getCaptionColor () {
        return captionColor;
    }

    /**
     * 设置查询内容
     */
    public void setTerms (List<QueryTerm> terms) {
        // The incoming list is not kept, but its QueryTerm objects are. A null list throws
        // NullPointerException after the old terms have been cleared.
        this.qterms.clear();
        for (QueryTerm term : terms) {
            // Whitespace-only terms are dropped, which matches the blank-term cleanup done
            // elsewhere.
            if (term.getTerm().trim().isEmpty()) {
                continue;
            }
            this.qterms.add(term);
        }

        // Unlike addTerm, no state change event is fired here.
        calItemLocations();

    }

    /**
     * 新增查询项目，将完成图标的设置
     */
    public void addTerm (String category, String term) {
        // A whitespace-only term passes this check because only an empty string is rejected.
        if (category == null || term == null || term.isEmpty()) {
            return;
        }
        QueryTerm qterm = new QueryTerm(category, term);
        // The icon is loaded only when the category maps to an image id. Otherwise the term is
        // laid out as text plus spacing.
        if (qterm.getImgId() != null) {
            qterm.setIcon(uIAdapterUtil.getGlobalImage(qterm.getImgId()));
        }
        // New terms go in at index 0, so the most recently added term is shown leftmost.
        qterms.add(0, qterm);

        calItemLocations();

        fireStateChanged();

    }

    /**
     * 在指定位置插入查询项目
     */
    public void addItem (int index, QueryTerm term) {

        // No relayout happens here. Callers such as calcAfterKeyTyped call calItemLocations right
        // after. The index must lie in 0..size or List.add throws IndexOutOfBoundsException.
        qterms.add(index, term);

    }

    /**
     * 计算元素的位置
     */
    protected void calItemLocations () {

        // Lays out the terms left to right in one row. With leftSpace 4, space 8, delete image 12
        // wide and a 40 px term that has an icon: width = 40 + 2*12 + 12 = 76, delete area starts
        // at 4 + 76 - 12 - 4 = 64, and the next term starts at 4 + 76 + 8 = 88. Without an icon
        // the same term is 40 + 8 = 48 wide.
        int offsetx = leftSpace;

        // Every item gets the same height: the text height of txtFont plus half a space.
        int itemHeight = uIAdapterUtil.getStringH(txtFont) + space / 2;
        // Centres each item vertically, so this depends on getHeight(); setSize therefore stores
        // the height before calling this method.
        int offsety = (getHeight() - itemHeight) / 2;

        // Each term's x depends on the widths of all terms before it, so any change to one term's
        // text or icon moves every term after it.
        for (QueryTerm qterm : qterms) {
            String term = qterm.getTerm();
            int needwidth = uIAdapterUtil.getStringW(txtFont, term);
            if (qterm.getIcon() != null) {
                // The 2 * delete image width leaves room for both the category icon and the delete
                // image. This assumes the icon is no wider than delimg.
                needwidth += 2 * delimg.getWidth(null) + (space * 3) / 2;
            } else {
                needwidth += space;
            }

            qterm.setArea(offsetx, offsety, needwidth, itemHeight);

            int iconWidth = 0;
            if (qterm.getIcon() != null) {
                iconWidth = qterm.getIcon().getWidth(null);
                // The category area starts half a space inside the item and uses the icon's own
                // width. Terms without an icon get no category area from this method.
                qterm.setCatarea(offsetx + space / 2, offsety, iconWidth, itemHeight);

            }

            iconWidth = delimg.getWidth(null);
            // The delete area is always placed at the right end of the item, even for terms
            // without an icon. probeItemDelArea relies on this.
            qterm.setDelfuncarea(offsetx + needwidth - iconWidth - space / 2, offsety, iconWidth, itemHeight);

            // Adds a full space between items. The hit tests rely on this gap to tell neighbouring
            // terms apart.
            offsetx += needwidth + space;

        }

    }

    /**
     * 检测是否被删除
     */
    public int probeItemDelClick (Point pt) {
        // Only block terms can be removed by a click on their delete area. The result is a caret x
        // shifted by xviewpos, space when the first term was removed, or -1 when nothing was
        // removed. No state change event is fired.
        QueryTerm ret = probeItemDelArea(pt);

        if (ret != null && ret.needDrawBlock()) {
            // The index is taken before removal so that index - 1 still points to the term that
            // preceded the deleted one.
            int ind = qterms.indexOf(ret);
            qterms.remove(ret);

            calItemLocations();
            if (ind > 0) {
                Rectangle rect = qterms.get(ind - 1).getArea();
                return rect.x + rect.width + space / 2 - xviewpos;
            } else {
                return space;
            }
        }

        return -1;
    }

    /**
     * 探测指定坐标所在的删除区域
     */
    public QueryTerm probeItemDelArea (Point pt) {
        // Returns the first term whose delete rectangle contains pt. The point is compared with
        // the stored areas with no xviewpos adjustment.
        QueryTerm ret = null;
        for (QueryTerm item : qterms) {
            if (item.getDelfuncarea().contains(pt)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * 检测是否是类别图标
     */
    public QueryTerm probeItemCatChangeClick (Point pt) {
        // Returns the first term whose category-icon rectangle contains pt, or null.
        QueryTerm ret = null;
        for (QueryTerm item : qterms) {
            if (item.getCatarea().contains(pt)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * 检测指定坐标所在的项目区域
     */
    public QueryTerm probeItemBackChangeClick (Point pt) {
        // Tests the whole item rectangle, so a point inside a term's icon or delete area also
        // matches here.
        QueryTerm ret = null;
        for (QueryTerm item : qterms) {
            if (item.getArea().contains(pt)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * Both ends are inclusive, and the first matching term wins.
     */
    protected QueryTerm guessItem2Response (int x) {
        int pos = x;
        QueryTerm ret = null;
        Iterator<QueryTerm> iter = qterms.iterator();
        while (iter.hasNext()) {
            QueryTerm probe = iter.next();
            int start = probe.getArea().x;
            // With the layout example in calItemLocations, the first term covers 4..80 and the
            // next starts at 88, so x = 84 falls in the gap and returns null.
            int end = probe.getArea().x + probe.getArea().width;

            if (pos >= start && pos <= end) {
                ret = probe;
                break;
            }
        }

        return ret;
    }

    /**
     * Each term's area is widened by space/2 on both sides so that a caret in the gap between
     * terms still hits one of them. A caret beyond the last term's right edge maps to the last
     * index. Returns -1 when the list is empty or the caret lies before the first term.
     */
    protected int guessPreviousItemByCaretPos (int x) {
        int ret = -1;
        int ind = 0;
        int pos = x;
        int maxsize = 0;

        Iterator<QueryTerm> iter = qterms.iterator();
        while (iter.hasNext()) {
            QueryTerm probe = iter.next();
            // With space 8, the first term at 4..80 matches 0..84 and a term starting at 88
            // matches 84..; x = 84 picks the earlier term because it is tested first.
            int start = probe.getArea().x - space / 2;
            int end = probe.getArea().x + probe.getArea().width + space / 2;

            if (pos >= start && pos <= end) {
                ret = ind;
                break;
            }
            // Holds the right edge of the last term checked. When nothing matched, that is the
            // last term in the list.
            maxsize = (int) probe.getArea().getMaxX();
            ind++;
        }

        if (ret == -1 && pos >= maxsize && qterms.size() > 0) {
            ret = qterms.size() - 1;
        }

        return ret;
    }

    /**
     * Returns the index of the first term that starts at least 2 px right of the caret, or -1 if
     * there is none.
     */
    private int guessNextItemByCaretPos (int x) {
        int ret = -1;
        int ind = 0;
        int pos = x;

        Iterator<QueryTerm> iter = qterms.iterator();
        while (iter.hasNext()) {
            QueryTerm probe = iter.next();
            int start = probe.getArea().x;
            // The 2 px margin means a caret at a term's start, or 1 px left of it, does not select
            // that term. With a term at 88, x = 86 selects it and x = 87 does not.
            if (pos <= start - 2) {
                ret = ind;
                break;
            }
            ind++;
        }

        return ret;
    }

    /**
     * 按键按下后引发的项目变化
     */
    public int calcAfterKeyTyped (char c, int cursorpos) {
        // Returns the caret x after the keystroke. The cursorpos parameter is reused as the
        // working caret once a new term has been inserted.
        int newcursorpos = cursorpos;
        QueryTerm obj = guessItem2Response(cursorpos);

        // A caret in a gap gets a new empty term. If the caret is right of the previous term's
        // midpoint, the term is inserted after it. For example, with the previous term at x 4 and
        // width 76, the midpoint is 42, so a caret at 84 gives index 1.
        if (obj == null) {
            obj = new QueryTerm("NONE", "");

            int index = guessPreviousItemByCaretPos(cursorpos);

            // When the caret is before the first term or the list is empty, the new term goes to
            // the front.
            if (index == -1) {
                index = 0;
            } else {
                QueryTerm selitem = qterms.get(index);
                if (selitem.getArea().x + selitem.getArea().width / 2 < cursorpos) {
                    index++;
                }

            }

            addItem(index, obj);
            calItemLocations();

            // The caret snaps to the new term's start, so the character offset computed below is 0
            // or -1.
            cursorpos = obj.getArea().x;

        }

        // Characters are never typed into a block item. An empty term is inserted in front of the
        // block to receive the character.
        if (obj.needDrawBlock()) {

            int index = qterms.indexOf(obj);
            obj = new QueryTerm("NONE", "");

            addItem(index, obj);
            calItemLocations();
            cursorpos = obj.getArea().x;

        }

        newcursorpos = cursorpos;
        // Type 1 turns the pixel offset inside the term into a character index. An empty term
        // gives -1, which insertChar2Term treats as append.
        int charOffset = calcPotentialPos(obj, cursorpos - obj.getArea().x, 1);
        // A comma, a full-width comma or a space splits the term at the caret. At offset 0 or -1
        // there is nothing on the left to split off, so the character is inserted instead.
        if ((c == ',' || c == '，' || c == ' ') && charOffset > 0) {

            // A null result means the right part was blank. The caret then moves past the current
            // term.
            QueryTerm newTerm = breakTwoTerms(obj, charOffset);
            if (newTerm != null) {
                newcursorpos = newTerm.getArea().x;
            } else {
                newcursorpos = obj.getArea().x + obj.getArea().width + space;
            }

        } else {
            // A space typed into an empty term is not a split, because the offset is -1, so it is
            // inserted as text.
            if (obj.getTerm().isEmpty() && ((c == ',') || (c == '，'))) {
                // 空项目不接受逗号
            } else {
                // The caret advances by the pixel width the term gained.
                newcursorpos += insertChar2Term(c, charOffset, obj);
            }
        }

        return newcursorpos;
    }

    /**
     * 计算字符的插入位置
     */
    protected int calcPotentialPos (QueryTerm item, int w, int type) {
        // Type 0 returns the pixel width of the text before the chosen index, and type 1 returns
        // the index itself.
        String display = item.getTerm();

        // For an empty term, type 1 returns -1. Callers such as insertChar2Term read -1 as
        // "append".
        if (display.length() == 0) {
            if (type == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        // A caret on or left of the item start counts as index 0, not as an error.
        if (w <= 0) {
            if (type == 0) {
                return -1;
            } else {
                return 0;
            }
        }

        int flag = -1;

        int len = display.length();
        double lw = 0.0, mw = 0.0, rw = 0.0;
        // Index i is chosen when w lies between the midpoints of neighbouring prefix widths. For
        // "ab" at 10 px per character, index 0 covers 0..5 and index 1 covers 5..15, and w = 18
        // matches neither, so it maps to 2. At a shared bound the lower index wins.
        for (int i = 0; i < len; i++) {
            lw = 0;
            if (i >= 1) {
                lw = uIAdapterUtil.getStringW(txtFont, display.substring(0, i - 1));
            }

            mw = uIAdapterUtil.getStringW(txtFont, display.substring(0, i));
            if (i < len - 1) {
                rw = uIAdapterUtil.getStringW(txtFont, display.substring(0, i + 1));
            } else {
                rw = uIAdapterUtil.getStringW(txtFont, display);
            }

            if (w >= (lw + mw) / 2.0 && w <= (mw + rw) / 2.0) {
                flag = i;
                break;
            }
        }

        // If no midpoint range matched, the caret sits after the last character.
        if (flag == -1) {
            flag = len;
        }

        if (type == 0) {
            return uIAdapterUtil.getStringW(txtFont, display.substring(0, flag));
        } else {
            return flag;
        }

    }

    /**
     * 将键盘输入到查询框内
     */

    public int insertChar2Term (char c, int offset, QueryTerm term) {
        // The offset must be -1 or within 0..length, or StringBuilder.insert throws.
        int nOldWidth = uIAdapterUtil.getStringW(txtFont, term.getTerm());
        StringBuilder builder = new StringBuilder();
        builder.append(term.getTerm());

        // 没有指定插入位置，就是默认需要在尾部追加字符
        if (offset != -1) {
            builder.insert(offset, c);
        } else {
            builder.append(c);
        }

        term.setTerm(builder.toString());

        builder = null;
        int nNewWidth = uIAdapterUtil.getStringW(txtFont, term.getTerm());

        calItemLocations();

        fireStateChanged();

        // The width difference lets the caller move the caret by exactly the inserted character's
        // width.
        return nNewWidth - nOldWidth;
    }

    /**
     * 打断item原来的信息，而且构造一个新的项目
     */
    public QueryTerm breakTwoTerms (QueryTerm term, int offset) {
        // The offset must lie within 0..length. The left part stays in the existing term and the
        // right part becomes a new term after it. The separator character that triggered the split
        // is not stored in either part.
        QueryTerm ret = null;
        StringBuilder builder = new StringBuilder();
        builder.append(term.getTerm());
        String sLeft = builder.substring(0, offset);
        String sRight = builder.substring(offset);
        term.setTerm(sLeft);
        // Only the left part gets a guessed category. The new right term keeps the NONE category.
        if (catguessor != null && isComplexMode) {
            List<String> cats = catguessor.guessCategory(term.getTerm());
            if (cats != null && cats.size() > 0) {
                term.setCategory(cats.get(0));
                term.setIcon(uIAdapterUtil.getGlobalImage(term.getImgId()));
                term.setPosCats(cats);
            }
        }

        // A right part that is blank is discarded, together with its whitespace, and null is
        // returned.
        if (!sRight.trim().isEmpty()) {
            ret = new QueryTerm("NONE", "");
            ret.setTerm(sRight);

            int ind = qterms.indexOf(term);
            qterms.add(ind + 1, ret);
        }

        calItemLocations();
        fireStateChanged();

        return ret;
    }

    /**
     * 光标原坐标，
     * 手动用户因为点击左移引发的光标位置变化
     */
    public int calcAfterLeftMoveCursorPos (int cursorpos) {
        int newcursorpos = cursorpos;
        QueryTerm obj = guessItem2Response(cursorpos);
        QueryTerm cursorTerm = obj;

        // A caret in a gap moves to the previous term: to its start if it is a block or empty,
        // otherwise to the end of its text. Before the first term the caret stays put.
        if (obj == null) {

            int ind = guessPreviousItemByCaretPos(cursorpos);

            if (ind == -1) {
                return newcursorpos;
            }

            obj = qterms.get(ind);

            if (obj.needDrawBlock()) {
                newcursorpos = obj.getArea().x;
            } else {
                if (obj.getTerm().isEmpty()) {
                    newcursorpos = obj.getArea().x;
                } else {
                    newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont,
                            obj.getTerm().substring(0, obj.getTerm().length()));
                }
            }

        } else {
            // Inside a term, the pixel offset is converted to a character index.
            int charPos = calcPotentialPos(cursorTerm, cursorpos - cursorTerm.getArea().x, 1);

            // At index 0, or -1 for an empty term, the caret jumps to the end of the previous
            // term's text, or to its start if it is a block. On the first term the caret does not
            // move.
            if (charPos <= 0) {
                // 需要去定位到前一个原点，如果是第一个，直接返回

                int ind = qterms.indexOf(obj);
                if (ind == 0) {
                    newcursorpos = cursorpos;
                } else {
                    obj = qterms.get(ind - 1);
                    if (obj.needDrawBlock()) {
                        newcursorpos = obj.getArea().x;
                    } else {
                        newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, obj.getTerm());
                    }
                }
            } else {
                // Moves one character left. For "ab" at 10 px per character, a caret at x + 20
                // gives index 2, and the new caret is x + 10.
                newcursorpos = cursorTerm.getArea().x
                        + uIAdapterUtil.getStringW(txtFont, cursorTerm.getTerm().substring(0, charPos - 1));
            }
        }

        return newcursorpos;

    }

    /**
     * 光标原坐标，
     * 手动用户因为点击右移引发的光标位置变化
     */
    public int calcAfterRightMoveCursorPos (int cursorpos) {
        int newcursorpos = cursorpos;
        QueryTerm obj = guessItem2Response(cursorpos);
        QueryTerm cursorTerm = obj;

        // A caret in a gap moves to the next term that starts at least 2 px to its right: past a
        // block plus half a space, or half a space into a text term.
        if (obj == null) {

            int ind = guessNextItemByCaretPos(cursorpos);

            // 已经无法移动下一个
            if (ind == -1) {
                return newcursorpos;
            }

            if (qterms.size() > 0) {
                obj = qterms.get(ind);
                if (obj.needDrawBlock()) {
                    newcursorpos = obj.getArea().x + obj.getArea().width + space / 2;
                } else {
                    newcursorpos = obj.getArea().x + space / 2;
                }
            }

        } else {
            // A caret on a block skips past it by a full space.
            if (obj.needDrawBlock()) {
                newcursorpos = obj.getArea().x + obj.getArea().width + space;
            } else {
                int charPos = calcPotentialPos(cursorTerm, cursorpos - cursorTerm.getArea().x, 1);

                // 需要去定位到下一个原点，如果是最后一个，返回尾部
                if (charPos == cursorTerm.getTerm().length()) {
                    int ind = qterms.indexOf(obj);
                    // At the end of the last term, the caret settles half a space past that term's
                    // area.
                    if (ind == qterms.size() - 1) {
                        newcursorpos = obj.getArea().x + obj.getArea().width + space / 2;
                    } else {
                        obj = qterms.get(ind + 1);
                        if (obj.needDrawBlock()) {
                            newcursorpos = obj.getArea().x + obj.getArea().width + space;
                        } else {
                            // For a text term, the caret goes to the next term's start.
                            newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, "");
                        }
                    }
                } else if (charPos == -1) {
                   
                    // The index -1 only comes from an empty term, whose caret position is its
                    // start.
                    if (obj.getTerm().isEmpty()) {
                        newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, "");
                    } else {
                        newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, obj.getTerm().substring(0, 1));
                    }
                } else {
                    // Moves one character right. For "ab" at 10 px per character, a caret at x +
                    // 10 gives index 1, and the new caret is x + 20.
                    newcursorpos = cursorTerm.getArea().x + uIAdapterUtil.getStringW(txtFont, cursorTerm.getTerm().substring(0, charPos + 1));
                }
              
            }
        }

        return newcursorpos;

    }

    /**
     * 依据界面上的座标，推演查询的座标
     */
    public int calcSuitableCursorPos (int cursorpos) {
        // Snaps a clicked x to a valid caret position. Returns -1 when the list is empty or the
        // click lies before the first term's widened range.
        int pcursorpos = -1;
        int ind = -1;

        ind = guessPreviousItemByCaretPos(cursorpos);
        if (ind == -1) {
            return pcursorpos;
        }

        QueryTerm obj = qterms.get(ind);
        // For a block, the caret goes to whichever side of it is nearer, judged by the block's
        // midpoint.
        if (obj.needDrawBlock()) {
            if (cursorpos > obj.getArea().x + obj.getArea().width / 2) {
                return obj.getArea().x + obj.getArea().width + space / 2;
            } else {
                return obj.getArea().x - space / 2;
            }
        } else {
            // For text, the caret snaps to the nearest character boundary, and -1 (an empty term)
            // maps to the term's start.
            int charpos = calcPotentialPos(obj, cursorpos - obj.getArea().x, 1);
            if (charpos != -1) {
                pcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, obj.getTerm().substring(0, charpos));
                // A click more than one delete-image width past the text snaps the caret to after
                // the item instead of inside it.
                if (pcursorpos + getDelimg().getWidth(null) < cursorpos) {
                    pcursorpos = obj.getArea().x + obj.getArea().width + space / 2;
                }

            } else {
                pcursorpos = obj.getArea().x;
            }
        }

        return pcursorpos;

    }

    /**
     * 获取查询框游标的结尾位置
     */
    public int calcEndCursorPos () {
        // An empty list returns leftSpace without subtracting xviewpos. The non-empty case
        // subtracts it.
        if (qterms.size() <= 0) {
            return leftSpace;
        }
        Rectangle rect = qterms.get(qterms.size() - 1).getArea();
        return rect.x + rect.width + space / 2 - xviewpos;
    }

    /**
     * 后退后删除动作的触发
     */
    public int calcAfterBackDeleteCursorPos (int cursorpos) {
        // Removes what lies to the right of the caret. A caret in a gap removes the next term
        // whole. Text edits leave the caret x unchanged. No state change event is fired.
        int newcursorpos = cursorpos;
        QueryTerm obj = guessItem2Response(cursorpos);

        if (obj == null) {
            int ind = guessNextItemByCaretPos(cursorpos);

            // 已经无法移动下一个
            if (ind == -1) {
                return newcursorpos;
            }

            qterms.remove(ind);

            calItemLocations();
        } else {

            // A block or empty term under the caret is removed. The caret goes half a space past
            // the previous term, or to leftSpace if the removed term was first.
            if (obj.needDrawBlock() || obj.getTerm().isEmpty()) {

                int ind = qterms.indexOf(obj);
                qterms.remove(obj);

                calItemLocations();

                if (ind > 0) {
                    Rectangle rect = qterms.get(ind - 1).getArea();
                    newcursorpos = rect.x + rect.width + space / 2;
                } else {
                    newcursorpos = leftSpace;
                }

            } else {
                int charPos = calcPotentialPos(obj, cursorpos - obj.getArea().x, 1);
                // At the end of a term's text, the next term is merged into it, or removed if it
                // is a block. The last term has nothing to merge, so nothing changes.
                if (charPos == obj.getTerm().length()) {
                    int ind = qterms.indexOf(obj);
                    if (ind >= qterms.size() - 1) {
                        // no operation performed
                    } else {
                        QueryTerm term = qterms.get(ind + 1);

                        if (term.needDrawBlock()) {
                            qterms.remove(term);
                            calItemLocations();
                        } else {
                            // The joined text is trimmed, so spaces at the join or at either end
                            // are lost.
                            obj.setTerm(obj.getTerm().concat(term.getTerm()).trim());
                            qterms.remove(term);

                            calItemLocations();
                        }
                    }
                } else {
                    StringBuilder buf = new StringBuilder();
                    buf.append(obj.getTerm());

                    // Otherwise the character right of the caret, at index charPos, is deleted.
                    // The term stays in the list even if it becomes empty.
                    if (charPos >= 0) {
                        buf.deleteCharAt(charPos);
                    }

                    obj.setTerm(buf.toString());

                    calItemLocations();

                }
            }

        }

        return newcursorpos;

    }

    /**
     * 键盘删除字符的动作触发
     */
    public int calcAfterForwardDeleteCursorPos (int cursorpos) {
        // Removes what lies to the left of the caret. The caret x is returned, not shifted by
        // xviewpos, and no state change event is fired.
        int newcursorpos = cursorpos;
        QueryTerm obj = guessItem2Response(cursorpos);

        if (obj == null) {
            int ind = guessPreviousItemByCaretPos(cursorpos);

            // 已经无法移动下一个
            if (ind == -1) {
                return newcursorpos;
            }

            obj = qterms.get(ind);

            // In a gap, a preceding block is removed. A preceding text term is not edited; the
            // caret just moves to the end of its text.
            if (obj.needDrawBlock()) {
                qterms.remove(ind);

                calItemLocations();

                if (ind > 0) {
                    obj = qterms.get(ind - 1);
                    newcursorpos = obj.getArea().x + obj.getArea().width + space / 2;
                } else {
                    newcursorpos = leftSpace;
                }
            } else {
                newcursorpos = obj.getArea().x + uIAdapterUtil.getStringW(txtFont, obj.getTerm());
            }
        } else {
            int charPos = calcPotentialPos(obj, cursorpos - obj.getArea().x, 1);
            // The index -1 means the term under the caret is empty. The widened-range lookup then
            // picks a term to remove, normally this one, and the caret lands at the end of the
            // term before it.
            if (charPos == -1) {
                int ind = guessPreviousItemByCaretPos(cursorpos);

                // 已经无法移动下一个
                if (ind == -1) {
                    return newcursorpos;
                }

                qterms.remove(ind);

                calItemLocations();

                if (ind > 0) {
                    obj = qterms.get(ind - 1);
                    newcursorpos = obj.getArea().x + obj.getArea().width;
                } else {
                    newcursorpos = leftSpace;
                }

            } else if (charPos > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(obj.getTerm());

                char ch = buf.charAt(charPos - 1);
                buf.deleteCharAt(charPos - 1);

                obj.setTerm(buf.toString());
                if (obj.getTerm().trim().isEmpty()) {
                    qterms.remove(obj);
                }

                calItemLocations();

                newcursorpos -= uIAdapterUtil.getStringW(txtFont, String.format("%c", ch));

            } else {
                // At index 0, the previous term is merged into or removed. If this is the first
                // term, nothing changes.
                int ind = qterms.indexOf(obj);
                if (ind > 0) {
                    QueryTerm term = qterms.get(ind - 1);
                    // When the previous term is a block, removing it shifts this term left, so the
                    // caret is read from the term's new area.
                    if (term.needDrawBlock()) {
                        qterms.remove(term);
                        calItemLocations();
                        newcursorpos = obj.getArea().x;
                    } else {
                        // The previous term's old text width is kept so the caret lands at the
                        // join point after merging.
                        String sTmp = term.getTerm();
                        term.setTerm(term.getTerm().concat(obj.getTerm()).trim());
                        qterms.remove(obj);

                        calItemLocations();

                        newcursorpos = term.getArea().x + uIAdapterUtil.getStringW(txtFont, sTmp);

                    }
                }
            }
        }

        return newcursorpos;
    }

    /**
     * 计算查询框允许的最大坐标
     */
    public int calcMaxCursor (int width) {
        // Usable width is the field width less 4, the delete image width and the clear button
        // size. For example, 300 - 4 - 16 - 20 = 260.
        return width - 4 - delimg.getWidth(null) - clrButtonSize;
    }

    /**
     * 依据当前查询框诉求的类别变化，重新计算查询框的位置变化
     */
    public int updateItemCategory (QueryTerm term, String category) {
        // The icon follows the new category's image id and is cleared when there is none.
        term.setCategory(category);
        if (term.getImgId() != null) {
            term.setIcon(uIAdapterUtil.getGlobalImage(term.getImgId()));
        } else {
            term.setIcon(null);
        }

        // 如果带有空白项目，清除之
        int size = qterms.size();
        // Blank terms are dropped before the relayout, so the returned position reflects the new
        // layout only if term is still in the list afterwards.
        for (int i = size - 1; i >= 0; i--) {
            QueryTerm item = qterms.get(i);
            if (item.getTerm().trim().isEmpty()) {
                qterms.remove(i);
            }
        }

        calItemLocations();

        Rectangle rect = term.getArea();

        // The caret goes half a space past the re-categorised term.
        return rect.x + rect.width + space / 2;

    }

    /**
     * 删除所有查询的申请项目
     */
    public void clearTerms () {
        // No layout update or state change event is fired here.
        this.qterms.clear();
    }

    /**
     * 获取最后的位置
     */
    public int calcLastCursorPos () {
        // The caret position is not shifted by xviewpos, unlike calcEndCursorPos. An empty list
        // gives leftSpace.
        if (qterms.isEmpty()) {
            return leftSpace;
        }

        int size = qterms.size();
        QueryTerm term = qterms.get(size - 1);
        // An empty last term puts the caret at its start, a block puts it half a space past the
        // block, and text puts it at the end of the text.
        if (term.getTerm().isEmpty()) {
            return term.getArea().x;
        }

        if (term.needDrawBlock()) {
            return term.getArea().x + term.getArea().width + space / 2;
        }

        return term.getArea().x + uIAdapterUtil.getStringW(txtFont, term.getTerm());

    }

}
