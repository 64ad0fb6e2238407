/*
 * Edits main and auxiliary ingredients as rows of name and amount fields inside a bordered panel
 * with an icon. setValue splits MainStruct records into listMain and listAccessor. initComponents
 * then lays out the main rows and after them the auxiliary rows in one shared grid, with at least
 * one row per section, and textChange writes each edit back to the list entry keyed on its
 * document. Add and delete buttons go through dynamicOper, which rebuilds the grid and reports one
 * row's height change via TableLayoutManager. getValue drops blank rows and merges both lists row
 * by row, and setBounds derives the height from the model's row count.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.IngredientData;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OIngredientPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * 成分内容
 */
public class OIngredientsPane extends JPanel implements DocumentListener, CommonEditor,
                                                        IAutoEditor, FocusListener {

    //主料数据
    private List<IngredientData> listMain;
    //辅料数据
    private List<IngredientData> listAccessor;
    //模型
    private OIngredientPaneModel model;
    //内容容器
    private JPanel panelContent;
    //界面适配
    private UIAdapterUtil adapter;
    //数据
    private ArrayList srcData;
    //焦点编辑
    private boolean focus = false;
    //脏标示
    private boolean dirty = false;

    public OIngredientsPane() {
        init();
    }

    /**
     * The model is created first because the border, the icon and initComponents all read from it.
     * The null checks make sure both lists exist before initComponents, which calls isEmpty on
     * them.
     */
    private void init() {
        //模型
        model = new OIngredientPaneModel();
        adapter = UIAdapterUtil.getInstance();
        //主数据list
        if (listMain == null) {
            listMain = new ArrayList<>();
        }
        //辅数据list
        if (listAccessor == null) {
            listAccessor = new ArrayList<>();

        }
        //布局：图标 数据容器
        setLayout(new MigLayout("inset 0", "[grow,15%][grow,85%]", "0[]0"));
        //内容容器布局
        panelContent = new JPanel(
                new MigLayout("inset 0", "[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]", "0[]0[]0"));
        //透明
        panelContent.setOpaque(false);
        // 设置背景
        Border border = new Border() {
            // Fills the whole border area white, then fills a second rounded rectangle 4 pixels in
            // on every side with the local background colour. That inset matches the 4-pixel
            // insets below, so only the white ring stays visible around the content.
            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // 1.开启抗锯齿
                Graphics2D g2d = (Graphics2D) g;
                // Only the antialiasing hint is saved and put back at the end. The text, LCD
                // contrast, fractional metrics and rendering hints set below stay on the Graphics
                // after the border is painted.
                Object hint = g2d.getRenderingHint(
                        RenderingHints.KEY_ANTIALIASING);
                // 设置打开抗锯齿
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // 设置文字抗锯齿
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                // 设置LCD文字对比度
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
                // 关闭小数字体度量
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                // 设置渲染
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
                //绘制外层
                g2d.setColor(adapter.getGlobalColor("WHITE"));
                g2d.fillRoundRect(x, y, width, height, 6, 6);
                //绘制内层
                g2d.setColor(adapter.getLocalColor("COMP_COOK_BG"));
                g2d.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 6, 6);
                // 恢复抗锯齿
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
            }

            /** 设置边框内边距 */
            @Override
            public Insets getBorderInsets(Component c) {
                // Four pixels on each side, 8 in all vertically, which is the constant that
                // setBounds adds to its computed height.
                return new Insets(4, 4, 4, 4);
            }

            // Reports that the border paints every pixel of its area, which holds because the
            // outer fillRoundRect covers the full bounds.
            @Override
            public boolean isBorderOpaque() {
                return true;
            }
        };
        this.setBorder(border);
        //图标
        BufferedImage icon = (BufferedImage) model.getImageIngre();
        JLabel label = new JLabel();
        label.setIcon(new ImageIcon(icon));
        //图标
        this.add(label, "growx,top,h " + icon.getHeight());
        //数据容器
        this.add(panelContent, "growx,growy");
        //数据布局
        initComponents();

        this.validate();
        this.repaint();
    }

    /**
     * 数据布局
     */
    private void initComponents() {
        //行索引
        int index = 0;
        // The model's spacing value is used as the gap above every row, both main and auxiliary.
        int offsety = model.getSpace();
        // 如果主料数据直接不存在就创建一条
        if (listMain.isEmpty()) {
            // The blank entry is added to listMain itself, so the list and the grid keep the same
            // row count. The text fields are left empty and no setText runs for this row.
            IngredientData innerData = new IngredientData();
            //添加到list
            listMain.add(innerData);
            //主料
            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance()
                    .getLocalString("ISEditor_OIngredientsPane_Label_Main"));
            //默认为空
            OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");
            //数量
            JLabel labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance()
                    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            // Field keys join a prefix with the grid row, for example "mainname0" and "mainnum0".
            // textChange later strips the prefix to find the list entry to update.
            OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");
            //按钮
            JButton add = createCtrlButton(true, 0, "main");
            //组件布局
            panelContent.add(labelName, "cell 0 " + index + ",growx,gaptop " + offsety + ",h "
                                        + model.getHeightLine() + "!");
            panelContent.add(textfieldName, "cell 1 " + index + ",growx,gaptop " + offsety + ",h "
                                            + model.getHeightLine() + "!");
            panelContent.add(labelNum, "cell 2 " + index + ",growx,gaptop " + offsety + ",h "
                                       + model.getHeightLine() + "!");
            panelContent.add(textfieldNum, "cell 3 " + index + ",growx,gaptop " + offsety + ",h "
                                           + model.getHeightLine() + "!");
            //添加按钮
            panelContent.add(add, "cell 4 " + index + ",growx,gaptop " + offsety + ",h "
                                  + model.getHeightLine() + "!");
            index++;
        } else {
            // 如果主料数据存在
            for (int i = 0; i < listMain.size(); i++) {
                // For main rows the grid row and the list position are the same number, which is
                // what dynamicOper and textChange rely on for "main".
                IngredientData innerData = listMain.get(i);
                //主料
                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_OIngredientsPane_Label_Main"));
                OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");
                //数量
                JLabel labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");
                //数据
                textfieldName.setText(innerData.getName());
                // setText fires document events, so textChange runs for these fields while the
                // grid is being built. It writes the trimmed text back into innerData and sets
                // dirty to the current focus flag.
                textfieldNum.setText(innerData.getCount());
                //首行为添加按钮，其余为删除按钮
                JButton add = createCtrlButton(i == 0, index, "main");
                panelContent.add(labelName, "cell 0 " + index + ",growx,gaptop " + offsety + ",h "
                                            + model.getHeightLine() + "!");
                panelContent.add(textfieldName, "cell 1 " + index + ",growx,gaptop " + offsety
                                                + ",h " + model.getHeightLine() + "!");
                panelContent.add(labelNum, "cell 2 " + index + ",growx,gaptop " + offsety + ",h "
                                           + model.getHeightLine() + "!");
                panelContent.add(textfieldNum, "cell 3 " + index + ",growx,gaptop " + offsety
                                               + ",h " + model.getHeightLine() + "!");
                panelContent.add(add, "cell 4 " + index + ",growx,gaptop " + offsety + ",h "
                                      + model.getHeightLine() + "!");
                index++;
            }
        }
        //如果辅料list为空
        if (listAccessor.isEmpty()) {
            // At this point index equals listMain.size(), so the auxiliary section starts on the
            // row after the last main row.
            IngredientData innerData = new IngredientData();
            listAccessor.add(innerData);
            //辅料
            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance()
                    .getLocalString("ISEditor_OIngredientsPane_Label_Access"));
            // Auxiliary keys also use the grid row. For example, with two main rows the first
            // auxiliary name field gets the key "accessorname2", and textChange maps it back to
            // listAccessor entry 2 - 2 = 0.
            OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");
            //数量
            JLabel labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance()
                    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");
            //按钮
            JButton add = createCtrlButton(true, index, "accessor");
            //布局
            panelContent.add(labelName, "cell 0 " + index + ",growx,gaptop " + offsety + ",h "
                                        + model.getHeightLine() + "!");
            panelContent.add(textfieldName, "cell 1 " + index + ",growx,gaptop " + offsety + ",h "
                                            + model.getHeightLine() + "!");
            panelContent.add(labelNum, "cell 2 " + index + ",growx,gaptop " + offsety + ",h "
                                       + model.getHeightLine() + "!");
            panelContent.add(textfieldNum, "cell 3 " + index + ",growx,gaptop " + offsety + ",h "
                                           + model.getHeightLine() + "!");
            //添加按钮
            panelContent.add(add, "cell 4 " + index + ",growx,gaptop " + offsety + ",h "
                                  + model.getHeightLine() + "!");

            index++;
        } else {
            //辅料list存在执行
            for (int i = 0; i < listAccessor.size(); i++) {
                // Row i of the auxiliary list sits at grid row listMain.size() + i. Its buttons
                // and field keys carry that grid row, not i.
                IngredientData innerData = listAccessor.get(i);
                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_OIngredientsPane_Label_Access"));
                OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");
                //数量
                JLabel labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");
                //设置数据
                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());
                //按钮
                JButton add = createCtrlButton(i == 0, index, "accessor");
                panelContent.add(labelName, "cell 0 " + index + ",growx,gaptop " + offsety + ",h "
                                            + model.getHeightLine() + "!");
                panelContent.add(textfieldName, "cell 1 " + index + ",growx,gaptop " + offsety
                                                + ",h " + model.getHeightLine() + "!");
                panelContent.add(labelNum, "cell 2 " + index + ",growx,gaptop " + offsety + ",h "
                                           + model.getHeightLine() + "!");
                panelContent.add(textfieldNum, "cell 3 " + index + ",growx,gaptop " + offsety
                                               + ",h " + model.getHeightLine() + "!");
                panelContent.add(add, "cell 4 " + index + ",growx,gaptop " + offsety + ",h "
                                      + model.getHeightLine() + "!");

                index++;
            }
        }
        //重置index
        model.setIndex(index);
    }

    /**
     * The height argument is ignored. The height is always rebuilt from the row count as (space +
     * line height) × rows + space + 8. For example, with a spacing of 5, a line height of 30 and 3
     * rows, the result is 35 × 3 + 5 + 8 = 118.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        int rowH = model.getSpace() + model.getHeightLine();
        // 加上边框
        height = rowH * model.getIndex() + model.getSpace() + 8;
        super.setBounds(x, y, width, height);
    }

    /** 布局刷新 */
    private void updateLayout() {
        Rectangle bounds = this.getBounds();
        // The 0 height is a placeholder, because the setBounds override replaces it with the
        // height for the current row count.
        this.setBounds(bounds.x, bounds.y, bounds.width, 0);
    }

    /**
     * 创建控制按钮
     *
     * @param isAdd
     *         是否是添加按钮
     * @param index
     *         索引
     * @param clazz
     *         字段
     * @return 按钮
     */
    public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
        // The action command chosen here decides in the listener whether a click adds or deletes.
        // The row index and the section are stored as client properties at the end of this method,
        // before the button can be clicked.
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        // 添加事件
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                // 点击所在行
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    // The stored index is unboxed from Integer to int, and the section object is
                    // passed on for dynamicOper to cast to String.
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                    // The event's new value is the height change of one row, line height plus
                    // spacing, which is the same per-row step that setBounds uses. The old value
                    // is always 0. The property name is the component name followed by "_height".
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(
                            OIngredientsPane.this, OIngredientsPane.this.getName() + "_" + "height",
                            0, model.getHeightLine() + model.getSpace()));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                    // Deleting reports the same one-row step, but negative.
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(
                            OIngredientsPane.this, OIngredientsPane.this.getName() + "_" + "height",
                            0, -model.getHeightLine() - model.getSpace()));
                }
            }
        });
        if (isAdd) {
            // 设置图标
            button.setIcon(new ImageIcon(model.getIamgeAdd()));
        } else {
            // 设置图标
            button.setIcon(new ImageIcon(model.getIamgeMove()));
        }
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(true);
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * 创建文本框
     *
     * @param index
     *         索引
     * @return 文本框
     */
    public OTextField createTextFiled(String index, Object clazz, String caption) {
        // index here is the full string key, such as "accessornum3", not a number. It is stored on
        // the field's Document, which is the object that textChange receives.
        OTextField textField = new OTextField();
        if (caption != null) {
            textField.setCaption(caption);
        }
        // 构建监听
        Document doc = textField.getDocument();
        // The pane itself listens to every field's document and focus. That is how any edit
        // reaches textChange and how a focused field turns on focus.
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);
        //添加焦点事件监听
        textField.addFocusListener(this);
        return textField;
    }

    /** 创建 Label */
    public JLabel createLabel() {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        return label;
    }

    /**
     * 添加或删除事件
     *
     * @param isAdd
     *         是否添加
     * @param index
     *         行索引
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
        // The row count set at the end is computed again by initComponents inside reLayout. dirty
        // is assigned only after reLayout, because the rebuilt fields' setText calls run
        // textChange, which sets dirty from the focus flag.
        int hIndex = model.getIndex();
        //是主料还是辅料
        String clazz = (String) entity;
        if (isAdd) {
            IngredientData innerData = new IngredientData();
            if (clazz.equals("main")) {
                // A new main row is always appended at the end, whatever the clicked row was.
                listMain.add(listMain.size(), innerData);
            } else if (clazz.equals("accessor")) {
                // This turns the grid row into a position in listAccessor. The add button sits on
                // the first auxiliary row, where index equals listMain.size(), so the position is
                // the list size and the row is appended. For example, with 2 main and 3 auxiliary
                // rows: 2 + 3 - 2 = 3.
                listAccessor.add(index + listAccessor.size() - listMain.size(), innerData);
            }
            hIndex++;
        } else {
            if (clazz.equals("main")) {
                // For main rows the grid row is the list position, so the clicked row is removed
                // directly.
                listMain.remove(index);
            } else if (clazz.equals("accessor")) {
                // The grid row is moved back by the main row count. For example, with 2 main rows,
                // a delete on grid row 4 removes listAccessor entry 2.
                listAccessor.remove(index - listMain.size());
            }
            hIndex--;
        }
        // 设置索引
        model.setIndex(hIndex);
        // 重新布局
        reLayout();
        // 设置脏标示
        dirty = true;
    }

    /** 重新布局：适合添加或者删除按钮 */
    public void reLayout() {
        // Every row component is discarded and rebuilt from the lists. This gives rows after a
        // removed or inserted one new grid indexes and field keys, so they stay aligned with list
        // positions.
        panelContent.removeAll();
        initComponents();
        updateLayout();
        this.validate();
        this.repaint();
    }

    /** 文本改变 */
    private void textChange(Document doc) {
        // The key selects the list and the field. The "mainname" and "mainnum" prefixes, and the
        // "accessorname" and "accessornum" prefixes, each differ, so at most one branch matches.
        String index = (String) doc.getProperty("ENTITY_INDEX");
        doc.getProperty("ENTITY_CLAZZ");
        try {
            // The whole document text is read on every insert, remove or change event and stored
            // trimmed, so the entry always holds the field's full current value.
            String value = doc.getText(0, doc.getLength());
            value = value.trim();
            if (index.startsWith("mainname")) {
                String num = index.replaceAll("mainname", "");
                listMain.get(Integer.valueOf(num)).setName(value);
            } else if (index.startsWith("mainnum")) {
                String num = index.replaceAll("mainnum", "");
                listMain.get(Integer.valueOf(num)).setCount(value);
            } else if (index.startsWith("accessorname")) {
                String num = index.replaceAll("accessorname", "");
                // The number in an auxiliary key is a grid row, so listMain.size() is subtracted.
                // For example, "accessorname3" with 2 main rows updates listAccessor entry 1.
                listAccessor.get(Integer.valueOf(num) - listMain.size()).setName(value);
            } else if (index.startsWith("accessornum")) {
                String num = index.replaceAll("accessornum", "");
                listAccessor.get(Integer.valueOf(num) - listMain.size()).setCount(value);
            }
        } catch (BadLocationException e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
        // dirty follows focus, so text set by code before any field has gained focus leaves the
        // pane clean, while typing after a field has gained focus marks it dirty.
        dirty = focus;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    /**
     * A null argument leaves both lists empty, so reLayout shows one blank main row and one blank
     * auxiliary row. A non-null argument must be an ArrayList of MainStruct.
     */
    @Override
    public void setValue(Object data) {
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        if (data != null) {
            ArrayList mainContent = (ArrayList) data;
            this.srcData = mainContent;
            for (int i = 0; i < mainContent.size(); i++) {
                MainStruct content = (MainStruct) mainContent.get(i);
                // One record can give both a main entry and an auxiliary entry. For example,
                // [{maindosing:A, maindosage:1, auxdosing:B}, {auxdosing:C}] gives main [A/1] and
                // auxiliary [B, C]. A dosage is copied only alongside a non-null name.
                if (content != null && content.get("maindosing") != null) {
                    MainStruct mainStru = new MainStruct();
                    mainStru.put("maindosing", content.get("maindosing"));
                    mainStru.put("maindosage", content.get("maindosage"));
                    main.add(mainStru);
                }
                if (content != null && content.get("auxdosing") != null) {
                    MainStruct auxStru = new MainStruct();
                    auxStru.put("auxdosing", content.get("auxdosing"));
                    auxStru.put("auxdosage", content.get("auxdosage"));
                    access.add(auxStru);
                }
            }
        }
        // 主料数据
        List<IngredientData> mainData = new ArrayList<IngredientData>();
        // 辅料数据
        List<IngredientData> accessData = new ArrayList<IngredientData>();
        // 设置主料数据
        for (MainStruct contMain : main) {
            IngredientData dataMain = new IngredientData();
            // Names and amounts are stored as their toString text. A null value leaves the
            // IngredientData field unset.
            if (contMain.get("maindosing") != null) {
                dataMain.setName(contMain.get("maindosing").toString());
            }
            if (contMain.get("maindosage") != null) {
                dataMain.setCount(contMain.get("maindosage").toString());
            }
            mainData.add(dataMain);
        }
        for (MainStruct contAccess : access) {
            IngredientData dataAccess = new IngredientData();
            if (contAccess.get("auxdosing") != null) {
                dataAccess.setName(contAccess.get("auxdosing").toString());
            }
            if (contAccess.get("auxdosage") != null) {
                dataAccess.setCount(contAccess.get("auxdosage").toString());
            }
            accessData.add(dataAccess);
        }
        // The old lists are replaced before reLayout, so the rebuilt fields and their keys refer
        // to the new entries.
        listMain = mainData;
        listAccessor = accessData;
        this.reLayout();
    }

    @Override
    public Object getValue() {
        // 整合为 MainStruct
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        // 主料
        for (IngredientData dataMain : listMain) {
            // A row whose name and amount are both null or whitespace is left out. A later row in
            // the same list therefore moves up one position in the merged result.
            if (isEmpty(dataMain.getName()) && isEmpty(dataMain.getCount())) {
                continue;
            } else {
                // A row that has only one of its two values still exports both keys, with "" for
                // the missing one.
                MainStruct contMain = new MainStruct();
                if (dataMain.getName() != null) {
                    contMain.put("maindosing", dataMain.getName());
                } else {
                    contMain.put("maindosing", "");
                }
                if (dataMain.getCount() != null) {
                    contMain.put("maindosage", dataMain.getCount());
                } else {
                    contMain.put("maindosage", "");
                }
                main.add(contMain);
            }
        }
        // 辅料
        for (IngredientData dataAccessor : listAccessor) {
            if (isEmpty(dataAccessor.getName()) && isEmpty(dataAccessor.getCount())) {
                continue;
            } else {
                MainStruct contAccessor = new MainStruct();
                if (dataAccessor.getName() != null) {
                    contAccessor.put("auxdosing", dataAccessor.getName());
                } else {
                    contAccessor.put("auxdosing", "");
                }
                if (dataAccessor.getCount() != null) {
                    contAccessor.put("auxdosage", dataAccessor.getCount());
                } else {
                    contAccessor.put("auxdosage", "");
                }
                access.add(contAccessor);
            }
        }
        // 按行合并主料和辅料
        List<MainStruct> mainContents = new ArrayList<MainStruct>();
        // 挑选大的
        List<MainStruct> largeList = null;
        // 小数据
        List<MainStruct> smallList = null;
        // When the sizes are equal, the auxiliary list is taken as the larger one. The main and
        // auxiliary keys differ, so the merge order does not change the content.
        if (main.size() > access.size()) {
            largeList = main;
            smallList = access;
        } else {
            largeList = access;
            smallList = main;
        }

        // Record i combines entry i of each list while both have one. For example, 2 main and 3
        // auxiliary entries give 3 records, and only the last one holds auxiliary keys alone.
        for (int i = 0; i < largeList.size(); i++) {
            MainStruct content = new MainStruct();
            content.putAll((Map) largeList.get(i));
            if (smallList.size() - 1 >= i) {
                content.putAll((Map) smallList.get(i));
            }
            // 添加
            mainContents.add(content);
        }
        return mainContents;
    }

    /**
     * 需要判断对象是否为空，还需要判断字符串为空
     *
     * @param o
     *         对象
     * @return 是否为空
     */
    public boolean isEmpty(Object o) {
        // Whitespace-only text counts as empty, the same as null.
        if (o == null) {
            return true;
        }
        if (o.toString().trim().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Any focused field turns on focus. From then on, text changes set dirty to true.
        this.focus = true;
    }

    /**
     * focus is left on when a field loses focus. Only clearDirty can turn it off again.
     */
    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener that is not a PropertyChangeListener is skipped. It is only added once, and
        // only when eventType is accepted by ReflectUtil.containsMethod for PropertyChangeListener.
        if (listener instanceof PropertyChangeListener
            && !Arrays.asList(this.getPropertyChangeListeners())
                .contains((PropertyChangeListener) listener)
            && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            this.addPropertyChangeListener((PropertyChangeListener) listener);
        }
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
        // Focus is reset as well, unless a field still holds it, so programmatic text changes made
        // after this call stay clean until a field is focused again.
        this.focus = panelContent.isAncestorOf(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }
}
