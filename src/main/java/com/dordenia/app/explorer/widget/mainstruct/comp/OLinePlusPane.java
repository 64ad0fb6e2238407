/*
 * Edits a list of strings as a column of text field rows, each paired with an icon button: the
 * first row's button appends an empty row, and every later row's button removes its own row.
 * dataList is the single source of truth. Document listeners copy each field's trimmed text back
 * into dataList at the row index stored on that field's document, while add and remove rebuild
 * every component from dataList through reLayout. getValue and setValue convert the list to and
 * from one comma-joined string. The dirty flag counts changes only after a text field has gained
 * focus, and clearDirty resets both flags.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * 自由可编辑的模版<br>
 * 具有动态增加删除行的功能<br>
 * 如输入区:           <br><br>
 * <table border="1px" ><tr width='400px'><td>XXXX输入区</td><td>XXXX区</td></tr></table>
 * 上述XXXX区的增加删除功能<br>
 */
public class OLinePlusPane extends JPanel implements DocumentListener, CommonEditor, IAutoEditor, FocusListener {

    /**
     * Supplies the icons, row height, row gap, caption and the stored row count used when building
     * rows.
     */
    private OLinePlusPaneModel model;

    /**
     * One entry per displayed row: entry i backs the text field built for row i, so after each
     * rebuild its size equals the row count.
     */
    private List<String> dataList;
    /**
     * focus状态。<br>
     * 只有获得焦点时，文本框的变化才能认为是用户修改
     */
    private boolean focus = false;

    /**
     * 该编辑器的数据是否被修改
     */
    private boolean dirty = false;

    public OLinePlusPane() {
        this.model = new OLinePlusPaneModel();
        init();
    }

    /**
     * 构造方法的重载
     * 
     * @param dataList
     *            该模版的数据
     */
    public OLinePlusPane(List<String> dataList) {
        // The caller's list is kept, not copied, so edits and added rows are written into that
        // same list; an empty list gets one blank entry added by initComponents.
        this.dataList = dataList;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        this.model = new OLinePlusPaneModel();
        if (this.dataList == null) {
            this.dataList = new ArrayList<String>();
        }
        // Column 0 stretches, while column 1 is fixed (the ! suffix) to the width of the add icon
        // image; rows are separated by the model's spacing.
        setLayout(new MigLayout("inset 0",// 对齐方式
                "[grow]0[" + model.getIamgeAdd().getWidth(null) + "!]", // 列
                "[]" + model.getSpace() + "[]")); // 格式

        setOpaque(false);

        initComponents();
    }

    /**
     * 初始化构建可伸展单行模版<br>
     */
    private void initComponents() {
        int index = 0;// 行号,从零开始
        // An empty list is shown as one blank row with an add button, and the blank entry is added
        // to the list so row 0 has a slot for textChange to replace.
        if (dataList.isEmpty()) {// 显示单行
            dataList.add("");
            OTextField textfield = createTextFiled(index, null, "");
            JButton add = createCtrlButton(true, 0, null);
            add(textfield, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
            add(add, "cell 1 " + index + ",growx,h " + model.getHeightLine() + "!");
            index++;
        } else {// 显示n行
            for (int i = 0; i < dataList.size(); i++) {
                String innerData = dataList.get(i);// 行数据
                OTextField textfield = createTextFiled(index, null, model.getCaption());
                // setText fires insertUpdate, so textChange immediately stores the trimmed text
                // back at this index; for example, " b" becomes "b" in dataList, and the in-place
                // replacement keeps the list size unchanged during this loop.
                textfield.setText(innerData);
                // 首行为增加按钮，其余行为删除按钮
                JButton add = createCtrlButton(index == 0, i, null);

                int offsety = 0;
                if (i == 0) {
                    offsety = 0;
                } else {
                    offsety = model.getSpace();
                }

                add(textfield, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
                add(add, "cell 1 " + index + ",growx,h " + model.getHeightLine() + "!");
                // Only the last row asks for focus, so a newly appended row is the one ready for
                // typing.
                if (i == dataList.size() - 1) {
                    textfield.requestFocus();
                }
                index++;
            }
        }
        // The stored row count is recomputed here from the rows actually built, replacing any
        // value dynamicOper set before the rebuild.
        model.setIndex(index);
    }

    /**
     * A hidden pane reports a zero minimum size so it takes no room in its container.
     */
    public Dimension getMinimumSize() {
        if (isVisible()) {
            return super.getMinimumSize();
        } else {
            return new Dimension(0, 0);
        }
    }

    /**
     * When visible, the requested height is replaced by the layout's minimum height so the pane
     * fits its rows. Any change is sent to TableLayoutManager as a delta; for example, going from
     * 30 to 62 pixels sends old value 0 and new value 32.
     */
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = getHeight();
        if (isVisible()) {
            height = getLayout().minimumLayoutSize(this).height;
        }
        super.setBounds(x, y, width, height);

        if (height != oldHeight) {
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, getName() + "_" + "height", 0,
                    height - oldHeight));
        }
    }

    /**
     * 创建控制按钮： <br>
     * 包含"+"**和"-",用来增加或移除输入框 以及响应指定事件
     * 
     * @param isAdd
     *            true 增加区域，false 移除区域
     * @param index
     *            按钮行号
     * @param clazz
     *            按钮数据
     * @return
     */
    public JButton createCtrlButton(final boolean isAdd, int index, Object clazz) {
        final JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        // The action command chooses add or remove, and the row index and bound data are read back
        // from client properties at click time.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    // The height the row adds is reported by setBounds when the layout runs again.
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                }

            }
        });

        if (isAdd) {
            button.setIcon(new ImageIcon(model.getIamgeAdd()));
        } else {
            button.setIcon(new ImageIcon(model.getIamgeMove()));
        }

        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);// 不绘制区域
        button.setFocusable(true);
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

        // The listener above reads these properties, and ENTITY_INDEX must hold an Integer because
        // it is unboxed there.
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * 创建输入框： <br>
     * 输入框编号、行号
     * 
     * @param index
     *            输入框行号
     * @param clazz
     *            输入框绑定数据
     * @param caption
     *            输入框提示文字
     * @return
     */
    public OTextField createTextFiled(int index, Object clazz, String caption) {
        OTextField textField = new OTextField();

        if (caption != null) {
            textField.setCaption(caption);
        }

        // The row index is stored on the document because textChange receives only the document
        // and uses this property to find which list entry to replace.
        Document doc = textField.getDocument();
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);

        // Focus on any row marks later edits as user changes; see focusGained.
        textField.addFocusListener(this);

        return textField;
    }

    /**
     * 创建日期编辑器
     * 
     * @param index
     *            行号
     * @param clazz
     *            绑定数据
     * @return
     */
    public ODatetimeEditor createDateEditor(int index, Object clazz) {
        return new ODatetimeEditor();
    }

    /**
     * 创建标签:右对齐(客户标签常用)
     * 
     * @return
     */
    public JLabel createLabel() {
        JLabel label = new JLabel();

        label.setHorizontalAlignment(SwingConstants.RIGHT);// 右对齐

        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

        return label;
    }

    /**
     * 动态地增加删除行
     * 
     * @param isAdd
     *            true 增加行，false删除行
     * @param index
     *            操作行在面板中行号
     * @param entity
     *            操作行绑定的数据: <br>
     *            一般不需要处理,若模版扩展时，可在此处进行数据操作
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {

        // Adding appends an empty entry at the end, whatever row was clicked. Removing deletes the
        // clicked row's entry and shifts later ones down; for example, removing row 1 from [a, b,
        // c] gives [a, c], and the rebuild renumbers the rows 0 and 1.
        int rows = model.getIndex();
        if (isAdd) {
            dataList.add(dataList.size(), "");
            rows = rows + 1;
        } else {
            dataList.remove(index);
            rows = rows - 1;
        }
        model.setIndex(rows);
        reLayout();
        // This is set after reLayout because rebuilding calls setText, and its textChange would
        // otherwise overwrite dirty with the focus flag.
        dirty = true;
    }

    /**
     * 重布局
     */
    public void reLayout() {
        // 先清理
        removeAll();
        // 构建模型
        initComponents();
        // 再布局
        revalidate();
    }

    /**
     * Runs for every document change, including setText during a rebuild, so dirty ends up equal
     * to focus, and programmatic fills before any focus leave it false.
     */
    private void textChange(Document doc) {
        int index = (Integer) doc.getProperty("ENTITY_INDEX");
        try {
            // The whole text is read and trimmed, then written over this row's entry by a remove
            // and an insert at the same index, leaving the list size unchanged.
            String value = doc.getText(0, doc.getLength());
            value = value.trim();

            // 数据模型和显示层保持同步
            dataList.remove(index);
            dataList.add(index, value);
        } catch (BadLocationException ex) {
            // A read failure is only logged, so the entry keeps its old value, but dirty is still
            // updated below.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        dirty = focus;
    }

    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());

    }

    public void insertUpdate(DocumentEvent e) {
        textChange(e.getDocument());

    }

    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());

    }

    public List<String> getDataList() {
        return dataList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
        StringBuilder ret = new StringBuilder();
        // Entries are joined with commas and no trailing separator; for example, [a, b] gives
        // "a,b", [a, ""] gives "a,", and a null or empty list gives an empty string.
        if (dataList == null || dataList.isEmpty()) {
            return "";
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                ret.append(dataList.get(i));
                if (i < dataList.size() - 1) {
                    ret.append(",");
                }
            }
            return ret.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Object data) {
        // null clears every row, and the rebuild then shows one blank row.
        if (data == null) {
            dataList.clear();
            reLayout();

            return;
        }

        dataList.clear();

        if (data instanceof List) {
            // A List is adopted by reference through an unchecked cast, so its elements are
            // assumed to be strings and later edits write into it.
            dataList = (List<String>) data;
        } else if (data instanceof String && !data.toString().isEmpty()) {
            // Pieces that are blank after trimming are dropped, and the rest are stored untrimmed;
            // for example, "a, b,,c" gives [a, " b", c], and the rebuild's textChange then trims "
            // b" to "b". Any other type, or an empty string, leaves the list empty and shows one
            // blank row.
            String[] substrs = data.toString().split(",");

            int lenth = substrs.length;
            for (int i = 0; i < lenth; i++) {
                if (!substrs[i].trim().isEmpty()) {
                    dataList.add(substrs[i]);
                }
            }
        }

        // Rebuilding fires textChange for each non-empty row, so once a field has had focus, this
        // marks the pane dirty.
        reLayout();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void focusGained(FocusEvent e) {
        focus = true;
    }

    /**
     * Losing focus does not reset the flag, so it stays true until clearDirty.
     */
    public void focusLost(FocusEvent e) {

    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // 尚未注册该监听器且事件类型有效时才注册
        if (listener instanceof PropertyChangeListener
                && !(Arrays.asList(this.getPropertyChangeListeners())).contains((PropertyChangeListener) listener)) {
            // The listener is registered only when ReflectUtil reports eventType as a method of
            // PropertyChangeListener, and the check above skips duplicates. Once registered, it
            // receives every property change this pane fires, regardless of eventType.
            if (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
                this.addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {
        // Focus is reset too, so the next edit counts only after the user focuses a field again.
        this.dirty = false;
        this.focus = false;
    }
}
