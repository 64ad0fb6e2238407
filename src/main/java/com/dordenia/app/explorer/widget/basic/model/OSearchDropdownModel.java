/*
 * Holds the state of a search dropdown that shows recipients as blocks: theme sizes, colours,
 * fonts and channel icons loaded in the constructor, the ordered list of OInnerBlock entries with
 * their x offsets, a caret position and the change listeners. setValue and setContactItems rebuild
 * the block list and size each block from the icon width plus the text width from the FontMetrics
 * given to setFm, so setFm must be called first. updatePositions then lays the blocks out left to
 * right. getValue and getContactItems read the FIXED blocks back out. Of the setters, only
 * setWidth and setHeight notify listeners.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.widget.basic.controller.OSearchDropdownController;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock.INNERBLOCKTYPE;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 模糊搜索下拉框模型
 */
@Deprecated
public class OSearchDropdownModel {

    /**
     * Component size; setWidth and setHeight fire a change event, while setSize updates both
     * silently.
     */
    private int width;
    private int height;
    private Font font;
    private Color backgroundcolor;
    private Color borderColor;
    private boolean enableEdit;
    /**
     * Blocks in display order; updatePositions, getValue and getContactItems all walk this order.
     */
    private List<OInnerBlock> innerBlocks;
    /**
     * Created on the first notification and reused for every later one, since its only state is
     * the source.
     */
    private transient ChangeEvent changeEvent;
    private EventListenerList listenerList;
    private int itemSpacing;
    /**
     * Caret x coordinate; starts at -1 in the constructor, which skips the clamp in setMcpos.
     */
    private int mcpos;
    /**
     * x offset where layout starts (plus one) and the lower bound used to clamp the caret.
     */
    private static final int cellPadding = 15;
    // 每个BLOCK选项的坐标点
    private Map<OInnerBlock, Integer> positions = new HashMap<OInnerBlock, Integer>();
    /**
     * Stays null until setFm is called; setValue and setContactItems dereference it and fail with
     * a NullPointerException before that.
     */
    private FontMetrics fm = null;
    //间隔
    private int space;
    //边框大小
    private int borderSize;
    //获得焦点边框大小
    private int focusborderSize;
    //圆角大小
    private int cornersize;
    // 内边距
    private int topSpace;
    private int bottomSpace;
    private int rightSpace;
    private int leftSpace;

    private Color txtColor;

    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    // 邮箱聊天窗口头像
    private BufferedImage mailimg;

    // QQ聊天窗口头像
    private BufferedImage qqimg;

    // 微博窗口头像
    private BufferedImage weiboimg;

    // 无法识别的联系人图标
    private BufferedImage questionimg;

    // 云通道图标
    private BufferedImage dordeniaCloudImg;

    // 添加按钮图标
    private BufferedImage addimg;

    // 输入框内容
    private String caption;

    // 输入框绘图时X轴初始坐标
    private int mviewX;

    //该组件是否用于数据传输
    private boolean iSUsedInPips;

    //预选择的通道信息
    private ChannelType channelType;

    public int getMviewX() {
        return mviewX;
    }

    public void setMviewX(int mviewX) {
        this.mviewX = mviewX;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public BufferedImage getAddimg() {
        return addimg;
    }

    public BufferedImage getQuestionimg() {
        return questionimg;
    }

    public BufferedImage getMailimg() {
        return mailimg;
    }

    public BufferedImage getQQimg() {
        return qqimg;
    }

    public BufferedImage getWeiboimg() {
        return weiboimg;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public int getLeftSpace() {
        return leftSpace;
    }

    public int getTopSpace() {
        return topSpace;
    }

    public int getBottomSpace() {
        return bottomSpace;
    }

    public int getRightSpace() {
        return rightSpace;
    }

    public int getCornersize() {
        return cornersize;
    }

    public int getFocusborderSize() {
        return focusborderSize;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public int getSpace() {
        return space;
    }

    public FontMetrics getFm() {
        return fm;
    }

    public void setFm(FontMetrics fm) {
        this.fm = fm;
    }

    public Map<OInnerBlock, Integer> getPositions() {
        return positions;
    }

    public void setPositions(Map<OInnerBlock, Integer> positions) {
        this.positions = positions;
    }

    /**
     * Rebuilds the offset map from scratch: the first block starts at 1 + 15 = 16 and each next
     * one at the previous x + its width + itemSpacing. With widths 40 and 60 and spacing 9, the
     * offsets are 16 and 65. Keys are the block objects, so blocks that compare equal share one
     * entry.
     */
    public void updatePositions() {
        int offsetx = 1 + getCellPadding();
        Iterator<OInnerBlock> iter = iterBlock();
        if (!positions.isEmpty()) {
            positions.clear();
        }
        while (iter.hasNext()) {
            OInnerBlock obj = iter.next();
            positions.put(obj, offsetx);
            offsetx = offsetx + obj.getBlockWidth();
            offsetx = offsetx + getItemSpacing();
        }
    }

    public int getMcpos() {
        return mcpos;
    }

    public void setMcpos(int mcpos) {
        // Any value up to 14 becomes 15 - 4 = 11, so -1 or 5 become 11, while 20 stays 20.
        if (mcpos <= getCellPadding() - 1) { //受到限制，不能将光标放在第一个坐标之前
            this.mcpos = getCellPadding() - 4;
        } else {
            this.mcpos = mcpos;
        }
    }

    public int getCellPadding() {
        return cellPadding;
    }

    /**
     * Every channel icon is sized by the mail icon's width for layout; callers in this class pass
     * a null observer.
     */
    public int getImgWidth(Component comp) {
        return mailimg.getWidth(comp);
    }

    public int getImgHeight(Component comp) {
        return mailimg.getHeight(comp);
    }

    public int getAddImgWidth(Component comp) {
        return addimg.getWidth(comp);
    }

    public int getAddImgHeight(Component comp) {
        return addimg.getHeight(comp);
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public Color getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(Color backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    /**
     * Gets the value of font.
     *
     * @return the font
     */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setHeight(int height) {
        this.height = height;
        fireStateChanged();
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
        fireStateChanged();
    }

    public int getWidth() {
        return width;
    }

    /**
     * Takes height before width and, unlike the single setters, notifies no listeners.
     */
    public void setSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * @return 是否可编辑
     */
    public boolean isEnableEdit() {
        return enableEdit;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
    }

    public int indexOf(OInnerBlock block) {
        return this.innerBlocks.indexOf(block);
    }

    /**
     * Iterates the live list, so adding or removing blocks during the iteration makes ArrayList
     * throw ConcurrentModificationException.
     */
    public Iterator<OInnerBlock> iterBlock() {
        return innerBlocks.iterator();
    }

    public OInnerBlock getBlock(int ind) {
        return innerBlocks.get(ind);
    }

    public void removeBlock(OInnerBlock block) {
        innerBlocks.remove(block);
    }

    /**
     * Overload that removes by position; removeBlock(OInnerBlock) removes the first equal element
     * instead.
     */
    public void removeBlock(int index) {
        innerBlocks.remove(index);
    }

    public int blockSize() {
        return innerBlocks.size();
    }

    /**
     * Only constructs the block; it isn't added to the list until addBlock is called.
     */
    public OInnerBlock createObject(final String text, final int blockWidth, final ChannelType channelType, final INNERBLOCKTYPE type) {
        return new OInnerBlock(text, blockWidth, channelType, type);
    }

    /**
     * Inserts without recomputing offsets; call updatePositions afterwards so the positions map
     * matches the list.
     */
    public void addBlock(int index, OInnerBlock block) {
        innerBlocks.add(index, block);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * getListenerList returns flat pairs of class and listener, so the loop steps by two from the
     * last pair. The most recently added listener is therefore told first.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Sizes, colours and the font come from named global theme keys. Icons are cast to
     * BufferedImage, which throws ClassCastException if the loader returns another Image type.
     * Defaults are itemSpacing 9, mviewX 20, an empty caption and EMAIL as the channel.
     */
    public OSearchDropdownModel() {
        this.font = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        this.backgroundcolor = uIAdapterUtil.getGlobalColor("WHITE");
        this.txtColor = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
        this.cornersize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        this.borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        this.focusborderSize = uIAdapterUtil.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        this.leftSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
        this.rightSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
        this.topSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");
        this.bottomSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");

        this.borderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        this.enableEdit = true;

        this.changeEvent = null;
        this.mailimg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/mail.png");
        this.weiboimg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/weibo.png");
        this.qqimg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/qq.png");
        this.questionimg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/question.png");
        this.addimg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/add.png");
        this.dordeniaCloudImg = (BufferedImage) uIAdapterUtil.getLocalImage("/channel/cydowcloud.png");
        this.itemSpacing = 9;
        mcpos = -1;
        innerBlocks = new ArrayList<OInnerBlock>();
        listenerList = new EventListenerList();
        this.caption = "";
        this.mviewX = 20;
        this.channelType = ChannelType.EMAIL;//默认为EMAIL
    }

    /**
     * 获得
     *
     * @return 值：当前收件人数据
     */
    public String getValue() {
        StringBuilder builder = new StringBuilder(1024);
        for (OInnerBlock block : innerBlocks) {
            if (block.getType() == INNERBLOCKTYPE.FIXED) {
                String tmp = block.getInnerText().trim();
                if (tmp.isEmpty()) {
                    continue;
                }
                builder.append(tmp).append(",");
            }
        }
        // Trimming leaves the trailing comma, so the substring drops exactly that last character.
        String ret = builder.toString().trim();
        if (ret.isEmpty()) {
            return "";
        }
        return ret.substring(0, ret.length() - 1);
    }

    /**
     * @param data 设置传过来的收件人数据
     */
    public void setValue(List<OInnerBlock> data) {
        // Reuses the given blocks themselves and sets their width and contact flag. Width is icon
        // width + text width + 8, measuring the display text if it is non-empty and the inner text
        // otherwise. With a 16 px icon and 50 px of text, a block is 74 wide, or 90 if it isn't a
        // known contact.
        this.innerBlocks.clear();
        for (OInnerBlock obj : data) {
            int objwidth = 0;
            if (obj.getText() != null && !"".equals(obj.getText())) {
                objwidth = getImgWidth(null) + getFm().stringWidth(obj.getText()) + 8;
            } else {
                objwidth = getImgWidth(null) + getFm().stringWidth(obj.getInnerText()) + 8;
            }
            // Only FIXED blocks with inner text get the contact lookup; an unknown one gets one
            // more icon width.
            if (obj.getType().equals(INNERBLOCKTYPE.FIXED) && obj.getInnerText() != null) {
                //判断是否已存在该联系人
                boolean ret = OSearchDropdownController.validateContactExists(obj.getInnerText(), obj.getChannelType());
                obj.setIsISContact(ret);
                if (!ret) {
                    objwidth += getImgWidth(null);
                }
            }
            obj.setBlockWidth(objwidth);
            this.innerBlocks.add(obj);
        }
    }

    /**
     * Builds one ContactItem per FIXED block in display order, passing a null last argument.
     * Blocks of other types are left out.
     */
    public List<ContactItem> getContactItems() {
        List<ContactItem> retItems = new ArrayList<ContactItem>();
        for (OInnerBlock block : innerBlocks) {
            if (block.getType() == INNERBLOCKTYPE.FIXED) {
                retItems.add(new ContactItem(block.getId(), block.getText(), block.getChannelType().getType(), block.getInnerText(), null));
            }
        }
        return retItems;
    }

    /**
     * Returns the model's own list, so changes made through it bypass width and position updates.
     */
    public List<OInnerBlock> getAllBlocks() {
        return this.innerBlocks;
    }

    /**
     * 设置联系人
     *
     * @param data 联系人数据
     */
    public void setContactItems(List<ContactItem> data) {
        // Creates fresh blocks. The display text is the name, or the channel anchor when the name
        // is null or empty, and the inner text is always the anchor. An EMAIL anchor must pass
        // retrieveEmail and a CYDOWCLOUD anchor must pass retrieveDordeniaCloudID; a failing block
        // becomes ERROR and is narrowed by an icon width minus 4. For example, 16 + 80 + 8 = 104
        // becomes 92. Blocks of any other channel type are always FIXED.
        this.innerBlocks.clear();
        for (ContactItem item : data) {
            OInnerBlock obj = new OInnerBlock();
            obj.setId(item.getId());
            obj.setChannelType(getChannelTypeByName(item.getChltype()));
            int objwidth = 0;
            if (item.getName() != null && !"".equals(item.getName())) {
                objwidth = getImgWidth(null) + getFm().stringWidth(item.getName()) + 8;
                obj.setText(item.getName());
            } else {
                objwidth = getImgWidth(null) + getFm().stringWidth(item.getChlanchor()) + 8;
                obj.setText(item.getChlanchor());
            }
            String addr = item.getChlanchor();
            obj.setInnerText(addr);
            // 验证地址正确性
            if (ChannelType.EMAIL.equals(obj.getChannelType()) && !retrieveEmail(addr)) {
                obj.setType(INNERBLOCKTYPE.ERROR);
                objwidth = objwidth - getImgWidth(null) + 4;
            } else if (ChannelType.CYDOWCLOUD.equals(obj.getChannelType()) && !retrieveDordeniaCloudID(addr)) {
                obj.setType(INNERBLOCKTYPE.ERROR);
                objwidth = objwidth - getImgWidth(null) + 4;
            } else {
                obj.setType(INNERBLOCKTYPE.FIXED);
            }
            // Known contacts keep the base width; unknown FIXED blocks widen by one icon, as in
            // setValue.
            if (obj.getType().equals(INNERBLOCKTYPE.FIXED)) {
                //判断是否已存在该联系人
                boolean ret = OSearchDropdownController.validateContactExists(addr, obj.getChannelType());
                obj.setIsISContact(ret);
                if (!ret) {
                    objwidth += getImgWidth(null);
                }
            }
            obj.setBlockWidth(objwidth);
            this.innerBlocks.add(obj);
        }
    }

    /**
     * Linear search on each constant's type string. A null or unmatched value falls back to EMAIL,
     * so callers never get null.
     */
    public ChannelType getChannelTypeByName(final String value) {
        ChannelType type = null;
        for (ChannelType t : ChannelType.values()) {
            if (t.getType().equals(value)) {
                type = t;
                break;
            }
        }
        if (type == null) {
            type = ChannelType.EMAIL;
        }
        return type;
    }

    /**
     * 验证邮箱
     */
    private boolean retrieveEmail(String text) {
        boolean ret = false;
        if (text != null) {
            String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            ret = mat.find();
        }
        return ret;
    }

    /**
     * 验证6位数字的云ID
     */
    private boolean retrieveDordeniaCloudID(String text) {
        // Accepts exactly six digits: "123456" passes, while "12345" and "1234567" fail, and so
        // does null.
        boolean ret = false;
        if (text != null) {
            String check = "^(\\d){6}+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            ret = mat.find();
        }
        return ret;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean isISUsedInPips() {
        return this.iSUsedInPips;
    }

    public void setISUsedInPips(boolean iSUsedInPips) {
        this.iSUsedInPips = iSUsedInPips;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /**
     * Preselected channel, EMAIL by default; this class only stores it and doesn't use it when
     * building blocks.
     */
    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public BufferedImage getDordeniaCloudImg() {
        return dordeniaCloudImg;
    }

    public void setDordeniaCloudImg(BufferedImage dordeniaCloudImg) {
        this.dordeniaCloudImg = dordeniaCloudImg;
    }
}
