/*
 * Shows a title, a text field and an add button, and below them a wrapping flow of removable tags
 * kept in the OMarkModel. Typing a name and pressing Enter or clicking the button runs addMark,
 * which filters the text and hands it to addMarkLabelName; that method computes the tag's whole,
 * name and delete rectangles and grows the panel's height. A click inside a tag's delete rectangle
 * removes that tag, clears the model list and lays out all remaining tags again through
 * addMarkLabelList. These layout paths share the recorded bounds fields, the tmp cursor and
 * countHeight, and registered MarkOperatingListeners are told after each add or removal.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.MarkOperatingEvent;
import com.dordenia.framework.widget.basic.event.MarkOperatingListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OMarkModel;
import com.dordenia.framework.widget.basic.model.OMarkModel.MarkBean;
import com.dordenia.framework.widget.basic.plaf.OMarkUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class OMark extends JPanel implements MouseInputListener,
        ActionListener, KeyListener {

    private static final String uiClassID = "OMarkUI";

    private static final long serialVersionUID = -6497888280857098839L;

    private OMarkModel oMarkModel;

    /**
     * Position and size of the most recently placed tag, used as the flow cursor by
     * addMarkLabelList; tmpX and tmpY are also written by addMarkLabelName, and removeMarkLabel
     * zeroes all four before a rebuild.
     */
    private int tmpX;
    private int tmpY;
    private int tmpWidth;
    private int tmpHeight;

    /**
     * Last bounds passed to setBounds; the layout methods reuse x, y and width when they enlarge
     * the panel, and height is the threshold that decides whether a wrapped row makes the panel
     * taller.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    private FontMetrics fontMetrics;

    /**
     * Running height needed for the input row plus all tag rows; setBounds resets it to the height
     * it is given, so the add paths increase it and then pass it back to setBounds.
     */
    private int countHeight;

    private String markName;

    private JLabel label;

    private OButtonEx btnAdd;

    private OTextField markField;

    /**
     * 间隔
     */
    private int space;

    /**
     * 模块名称 的宽（像素）
     */
    private int fontWidth;


    /**
     * 添加按钮文字的宽（像素）
     */
    private int btnWidth;

    /**
     * 字体高度(像素),并设置textField的高度
     */
    private int fontHeight;

    /**
     * 是否是删除事件
     */
    private boolean del;

    /**
     * 标签个数限制
     */
    private int tagMaxCount;
    /**
     * 文本框宽（像素）,在setBounds中使用
     */
    private int txtFieldWidth;

    /**
     * Notified in registration order by fireElementStateChanged.
     */
    private List<MarkOperatingListener> oMarkListener;

    private UIAdapterUtil adapter;

    /**
     * The mark name must be set before init runs, because init measures it to size the title label
     * and to offset the text field.
     */
    public OMark(String markName) {
        this.markName = markName;
        this.adapter = UIAdapterUtil.getInstance();
        init();
    }

    /**
     * Order matters here: fontMetrics is taken from the model's font and must exist before the
     * title, the button text and later every tag can be measured.
     */
    protected void init() {
        this.setLayout(null);
        oMarkModel = new OMarkModel();
        setModel(oMarkModel);
        this.setOpaque(false);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // getUI() returns the delegate installed while the JPanel was being constructed, and that
        // delegate is registered to hear model changes.
        this.oMarkModel.addChangeListener(this.getUI());
        this.fontMetrics = this.getFontMetrics(oMarkModel.getTxtFont());
        this.oMarkListener = new ArrayList<MarkOperatingListener>();

        this.space = oMarkModel.getSpace();
        this.fontWidth = fontMetrics.stringWidth(this.getMarkName());
        this.fontHeight = fontMetrics.getHeight();

        this.label = new JLabel(this.getMarkName());
        this.label.setFont(oMarkModel.getTxtFont());
        this.label.setForeground(oMarkModel.getTitleColor());
        // Places the title at y 1, with the measured width and height of the mark name.
        this.label.setBounds(0, (fontHeight - this.fontHeight) / 2 + 1,
                fontWidth, fontHeight);
        this.add(label);

        this.markField = new OTextField();
        markField.setIsMark(true);
        this.add(markField);

        btnAdd = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Button_Add"), OButtonExModel.ButtonLevel.OTHER,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.btnWidth = fontMetrics.stringWidth(UIAdapterUtil.getInstance()
                .getGlobalString("Widget_Button_Add"));
        this.add(btnAdd);

        this.btnAdd.setActionCommand("addMark");
        this.btnAdd.addActionListener(this);

        // Enter in the field runs the same addMark path as the button.
        this.markField.addKeyListener(this);

        this.del = false;

    }

    /**
     * 布局文本框与添加按钮
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Every resize records the bounds and resets countHeight. The field starts just after the
        // title (space + fontWidth) and is txtFieldWidth wide, which stays 0 until
        // setTxtFieldWidth is called; the button follows after one more space. For example, space
        // 5, title 40 and field 120 put the field at x 45 and the button at x 170.
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;

        countHeight = height;

        markField.setBounds(space + fontWidth, 1, this.txtFieldWidth, fontHeight
                + space);
        btnAdd.setBounds(markField.getBounds().x + space + this.txtFieldWidth,
                1, adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH"), fontHeight + space);

        super.setBounds(x, y, width, countHeight);
    }

    /*
     * ===========[基本method]=================
     */

    public void setModel(OMarkModel model) {
        this.oMarkModel = model;
    }

    public OMarkModel getModel() {
        return oMarkModel;
    }

    public void setUI(OMarkUI ui) {
        super.setUI(ui);
    }

    public OMarkUI getUI() {
        return (OMarkUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /*
     * ===========[MouseListener]=================
     */

    protected void removeMarkLabel(Point pt) {
        // Removes each tag whose delete rectangle contains the click point. If none contains it,
        // nothing changes and no event fires. Otherwise the remaining names are collected, the
        // model list is cleared and the panel is reset to a height of 32, and then every tag is
        // laid out again from the top.
        boolean flag = true;
        for (int i = 0; i < this.oMarkModel.getListMarkLabel().size(); i++) {
            MarkBean bean = this.oMarkModel.getListMarkLabel().get(i);
            if (bean.getDelRect().contains(pt)) {
                this.oMarkModel.getListMarkLabel().remove(bean);
                flag = false;
            }
        }

        if (flag) {
            return;
        }

        List<String> listString = new ArrayList<String>();

        for (int i = 0; i < this.oMarkModel.getListMarkLabel().size(); i++) {
            listString.add(this.oMarkModel.getListMarkLabel().get(i)
                    .getMarkLabelName());
        }
        // Clearing is needed because addMarkLabelList stores each rebuilt bean in the model again.
        this.oMarkModel.getListMarkLabel().clear();

        setBounds(x, y, width, 32);

        // Zeroed so the rebuild starts its flow at the left edge with no previous tag width.
        this.tmpX = 0;
        this.tmpY = 0;
        this.tmpWidth = 0;
        this.tmpHeight = 0;

        // Sets the base height before the rebuild adds rows: only the input row (fontHeight + 2)
        // when no tags remain, otherwise 32.
        if (listString.size() <= 0) {
            this.countHeight = fontHeight + 2;
        } else {
            this.countHeight = 32;
        }

        // Makes the following addMarkLabelList call fire a remove event.
        this.del = true;

        addMarkLabelList(listString);

    }

    /**
     * 增加一个Mark标签
     */
    public void addMarkLabelName(String markLabelName) {
        // Sizes the tag as text width plus one space on each side plus the delete image: text 40,
        // space 5 and a 10 by 10 image give 60 wide and one font line tall. The name area starts
        // one space in and excludes the image, and the delete area covers the last 10 pixels,
        // centred vertically (offset 3 for a 17-pixel height).
        BufferedImage delImage = this.oMarkModel.getDelImage();
        // 标签删除点图片宽(像素)
        int delImageWidth = delImage.getWidth();
        // 标签删除点图片高(像素)
        int delImageHeight = delImage.getHeight();
        // Mark 标签宽（像素）
        int markWidth = this.fontMetrics.stringWidth(markLabelName) + 2
                * space + delImageWidth;
        // Mark标签高(像素)
        int markHeight = fontMetrics.getHeight();

        MarkBean bean = this.oMarkModel.createMarkBean();
        bean.setMarkLabelName(markLabelName);

        // 如果当前已有mark标签
        if (this.oMarkModel.getListMarkLabel().size() > 0) {

            // A new tag follows the last tag in the model list. If the last tag's right edge plus
            // a gap plus the new width exceeds the panel width, the tag starts a new row at x 0,
            // one tag height plus a gap lower.
            List<MarkBean> list = this.oMarkModel.getListMarkLabel();
            MarkBean tmpBean = list.get(list.size() - 1);
            Rectangle rect = tmpBean.getMarkRect();
            // 如若容器放不下当前的mark标签 换行
            if (markWidth + space + rect.x + rect.width > this.width) {

                this.tmpX = 0;
                this.tmpY = rect.y + rect.height + space;

                // Each new row adds markHeight + space to countHeight. The panel grows only once
                // that total passes the recorded height; otherwise it is resized to the recorded
                // height.
                this.countHeight = this.countHeight + markHeight + space;
                if (this.countHeight > this.height) {
                    this.setPreferredSize(new Dimension(this.width,
                            this.countHeight));
                    this.setBounds(x, y, this.width, countHeight);
                } else {
                    this.setPreferredSize(new Dimension(this.width, this.height));
                    this.setBounds(x, y, this.width, this.height);
                }
            } else {

                this.tmpX = rect.x + rect.width + space;
                this.tmpY = rect.y;
            }

            // mark整个区域
            bean.setMarkRect(tmpX, tmpY, markWidth, markHeight);

            // mark 标签名字 区域
            bean.setNameRect(tmpX + space, tmpY, markWidth - delImageWidth,
                    markHeight);

            // mark 删除按钮区域
            bean.setDelRect(tmpX + (markWidth - delImageWidth), tmpY
                    + (markHeight - delImageHeight) / 2, delImageWidth,
                    delImageHeight);
        } else {

            // mark整个区域
            bean.setMarkRect(0, space * 2 + this.fontHeight, markWidth,
                    markHeight);

            // mark 标签名字 区域
            bean.setNameRect(space, space * 2 + this.fontHeight, markWidth
                    - delImageWidth, markHeight);

            // mark 删除按钮区域
            bean.setDelRect(markWidth - delImageWidth, space * 2
                    + this.fontHeight + (markHeight - delImageHeight) / 2,
                    delImageWidth, delImageHeight);

            // The first tag sits below the input row at y = 2 * space + fontHeight (27 for space 5
            // and fontHeight 17), and it adds its height plus two gaps to countHeight.
            this.countHeight = this.countHeight + markHeight + 2 * space;

            this.setPreferredSize(new Dimension(this.width, this.countHeight));
            this.setBounds(x, y, this.width, countHeight);
        }

        // The bean is stored only after all its rectangles are set, and the add event fires after
        // it is stored.
        this.oMarkModel.setListMarkLabel(bean);

        // 1: 添加操作
        fireElementStateChanged(new MarkOperatingEvent(this, MarkOperatingEvent.CLICK_ADD));
        repaint();
        revalidate();

    }

    /**
     * 批量增加Mark标签
     */
    public void addMarkLabelList(List<String> list) {

        // An empty list only refreshes the preferred size. Execution still continues, so a pending
        // remove event is fired below.
        if (list.size() <= 0) {
            this.setPreferredSize(new Dimension(this.width, this.countHeight));
            repaint();
            revalidate();
        }

        // Rows start under the input row. tmpX, tmpWidth and tmpHeight come from the caller, which
        // zeroes them before a rebuild.
        this.tmpY = this.space * 2 + this.fontHeight;

        BufferedImage delImage = this.oMarkModel.getDelImage();
        // 标签删除点图片宽(像素)
        int delImageWidth = delImage.getWidth();
        // 标签删除点图片高(像素)
        int delImageHeight = delImage.getHeight();

        for (int i = 0; i < list.size(); i++) {
            MarkBean bean = this.oMarkModel.createMarkBean();
            // Mark 标签宽（像素）
            int markWidth = this.fontMetrics.stringWidth(list.get(i)) + 2
                    * space + delImageWidth;
            // Mark标签高(像素)
            int markHeight = fontMetrics.getHeight();

            // 第一次添加Mark标签 增加y轴方向高
            if (i == 0) {
                // The first tag adds its height plus three gaps to countHeight, one gap more than
                // the first-tag branch of addMarkLabelName.
                this.countHeight = this.countHeight + markHeight + 3 * space;
                this.setPreferredSize(new Dimension(this.width, this.countHeight));
                this.setBounds(x, y, this.width, countHeight);
            }

            // 如若容器放不下当前的mark标签 换行
            if (markWidth + space + this.tmpWidth + this.tmpX > this.width) {

                // Wrap case: the previous tag's right edge (tmpX + tmpWidth) plus a gap plus this
                // tag's width is past the panel width, so this tag starts a new row below the
                // previous one.
                this.tmpX = 0;
                this.tmpY = this.tmpY + this.tmpHeight + space;

                this.countHeight = this.countHeight + this.tmpHeight + space;
                if (this.countHeight > this.height) {
                    this.setPreferredSize(new Dimension(this.width,
                            this.countHeight));
                    this.setBounds(x, y, this.width, countHeight);
                } else {
                    this.setPreferredSize(new Dimension(this.width, this.height));
                    this.setBounds(x, y, this.width, this.height);
                }

            } else {
                // The first tag gets no leading gap, so with a zeroed cursor it lands at x 0.
                // Later tags sit one space after the previous one: a previous tag at x 0 with
                // width 60 and space 5 puts the next at x 65.
                if (i == 0) {
                    this.tmpX = this.tmpX + this.tmpWidth;
                } else {
                    this.tmpX = this.tmpX + this.tmpWidth + space;
                }
                this.tmpY = this.tmpY;

            }

            // Remembered so the next iteration can measure from this tag's right edge.
            this.tmpWidth = markWidth;
            this.tmpHeight = markHeight;

            bean.setMarkLabelName(list.get(i));

            // mark整个区域添加
            bean.setMarkRect(tmpX, tmpY, markWidth, markHeight);
            // mark 标签名字 区域
            bean.setNameRect(tmpX + space, tmpY, markWidth - delImageWidth,
                    markHeight);
            // mark 删除按钮区域
            bean.setDelRect(tmpX + (markWidth - delImageWidth), tmpY
                    + (markHeight - delImageHeight) / 2, delImageWidth,
                    delImageHeight);

            this.oMarkModel.setListMarkLabel(bean);

        }

        // Only a rebuild started by removeMarkLabel reports a removal; a plain batch add reports
        // nothing.
        if (this.del) {
            // 0: 删除操作
            fireElementStateChanged(new MarkOperatingEvent(this, MarkOperatingEvent.CLICK_REMOVE));
            this.del = false;
        }
        revalidate();
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
        // isMetaDown is true for right-button clicks, so only other buttons can delete a tag.
        if (e.isMetaDown()) {
            return;
        }

        removeMarkLabel(e.getPoint());

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {
        // Marks only the tags under the pointer as hovered and clears the rest; the hand cursor
        // shows whenever any tag is under the pointer.
        List<MarkBean> list = this.oMarkModel.getListMarkLabel();
        boolean hover = false;
        for (int i = 0; i < list.size(); i++) {
            MarkBean bean = list.get(i);
            if (bean.getMarkRect().contains(e.getPoint())) {
                hover = true;
                bean.setHover(true);
            } else {
                bean.setHover(false);
            }
        }
        setCursor(new Cursor(hover ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));

    }

    /*
     * ===========[OMarkListener]=================
     */

    public void addOMarkListener(MarkOperatingListener l) {
        oMarkListener.add(l);
    }

    public void removeOMarkListener(MarkOperatingListener l) {
        oMarkListener.remove(l);
    }

    /**
     * Each listener receives this panel rather than the event. The event type selects
     * mouseClickAdd for CLICK_ADD and mouseClickRemove for any other type.
     */
    public void fireElementStateChanged(MarkOperatingEvent event) {
        Iterator<MarkOperatingListener> iter = this.oMarkListener.iterator();
        while (iter.hasNext()) {
            event.getMarkBean();
            if (event.getType() == MarkOperatingEvent.CLICK_ADD) {
                iter.next().mouseClickAdd(this);
            } else {
                iter.next().mouseClickRemove(this);
            }
        }
    }

    /*
     * ===========[ActionListener]=================
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if ("addMark".equals(e.getActionCommand())) {
            this.addMark();
        }

    }

    /*
     * ===========[private method]=================
     */

    private void addMark() {
        // Blank input only clears the field. A positive tagMaxCount caps the number of tags, while
        // zero or less means there is no cap.
        String labelName = this.markField.getText().trim();

        if ("".equals(labelName) || labelName == null) {
            this.markField.setText("");
            return;
        }

        List<MarkBean> list = this.oMarkModel.getListMarkLabel();
        if (list.size() >= this.tagMaxCount && this.tagMaxCount > 0) {
            return;
        }
        // Duplicates are checked on the displayed form. Names longer than 10 characters are cut to
        // their first 10 plus "...", so "abcdefghijkl" and "abcdefghijXY" both become
        // "abcdefghij..." and the second one is rejected.
        for (MarkBean bean : list) {
            if (bean.getMarkLabelName().equals(labelName.length() > 10
                    ? labelName.substring(0, 10) + "..." : labelName)) {
                return;
            }
        }

        if (labelName.length() > 10) {
            labelName = labelName.substring(0, 10) + "...";
        }

        this.addMarkLabelName(labelName);
        // The field is cleared only after a successful add; a duplicate or an over-limit entry
        // stays in the field.
        this.markField.setText("");
    }

    /*
     * ===========[getter method|setter method]=================
     */

    /**
     * @return the markName
     */
    public String getMarkName() {
        return markName;
    }

    /**
     * @param markName the markName to set
     */
    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public List<MarkBean> getListMarkBean() {
        return this.oMarkModel.getListMarkLabel();
    }

    /**
     * @return the txtFieldWidth
     */
    public int getTxtFieldWidth() {
        return txtFieldWidth;
    }

    /**
     * @param txtFieldWidth the txtFieldWidth to set
     */
    public void setTxtFieldWidth(int txtFieldWidth) {
        // Must be set before the first setBounds, since the field width and the button position
        // are computed there.
        this.txtFieldWidth = txtFieldWidth;
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.addMark();
        }

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    public int getTagMaxCount() {
        return tagMaxCount;
    }

    public void setTagMaxCount(int tagMaxCount) {
        this.tagMaxCount = tagMaxCount;
    }

}
