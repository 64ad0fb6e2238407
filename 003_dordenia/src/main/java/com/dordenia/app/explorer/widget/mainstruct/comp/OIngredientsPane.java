/*
 * Edits a recipe's ingredients as two stacked groups of rows: main ingredients first, then
 * accessory ones. Each row holds a name field, a count field and an add or delete button. setValue
 * splits incoming MainStruct entries into the two IngredientData lists and rebuilds the grid.
 * Typing in any field is written back into the matching list through the document listener, and
 * getValue zips the non-blank rows of both lists back into MainStruct entries. All rows share one
 * running grid index with main rows first, so an accessory row's list position is its grid index
 * minus listMain.size(). Adding or deleting a row edits a list and rebuilds every row from
 * scratch, and focusIndex carries the focused field across the rebuild.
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
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * Registers itself as the document and focus listener of every text field it creates, so all edits
 * go through textChange and all focus moves through focusGained and focusLost.
 */
public class OIngredientsPane extends JPanel  implements DocumentListener,CommonEditor,IAutoEditor,FocusListener {
    /**
     * Main ingredient rows; a row's position in this list equals its grid row index.
     */
    private List<IngredientData> listMain;
    /**
     * Accessory rows; element i sits on grid row listMain.size() + i.
     */
    private List<IngredientData> listAccessor;
    /**
     * Supplies spacing, line height and images, and holds the total row count written at the end
     * of initComponents.
     */
    private OIngredientPaneModel model;
    private JPanel panelContent;
    private UIAdapterUtil adapter;
    private ArrayList srcData;// 数据
    // Flag for data changed
    private boolean focus = false;
    /**
     * Set by row add or delete and, once a field has had focus, by text edits; only clearDirty or
     * an edit made before any field has focus resets it.
     */
    private boolean dirty = false;
    /**
     * Grid row and column (0 for name, 1 for count) of the field to refocus after a rebuild; -1
     * means none.
     */
    private int[] focusIndex = {-1, -1};
    /**
     * Builds the whole pane at once; both lists start empty, so initComponents gives each group
     * one blank row.
     */
    public OIngredientsPane() {
        init();
    }

    /**
     * Order matters: the model and adapter must exist before the border paints, and both lists
     * must be non-null before initComponents reads them.
     */
    private void init() {
        model=new OIngredientPaneModel();
        adapter = UIAdapterUtil.getInstance();
        //  创建数据集
        if (listMain == null) {
            listMain = new ArrayList<IngredientData>();
        }
        if (listAccessor == null) {
            listAccessor = new ArrayList<IngredientData>();
        }

        //  外层
        setLayout(new MigLayout("inset " + model.getSpace(), "[grow,15%][grow,85%]", ""));
        // Five columns: name label, name field, count label, count field and button; every row is
        // placed by explicit cell coordinates rather than in flow order.
        panelContent=new JPanel(new MigLayout("inset 0", "[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]", "[]" + model.getSpace() + "[]"));
        panelContent.setOpaque(false);
        //  边框
        Border border=new Border() {
            // Fills the whole area with a white rounded rectangle, then the COMP_COOK_BG colour
            // inset by 4 pixels on each side, leaving a 4-pixel white rim.
            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                final Graphics2D g2d=(Graphics2D)g;

                //  设置显示变量。
                final Object objOriAA=g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
                //  填充白色。
                g2d.setColor(adapter.getGlobalColor("WHITE"));
                g2d.fillRoundRect(x, y, width, height, 6, 6);

                g2d.setColor(adapter.getLocalColor("COMP_COOK_BG"));
                g2d.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 6, 6);

                //  恢复显示变量。
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, objOriAA);
            }

            @Override
            public Insets getBorderInsets(Component c) {
                // Same 4 pixels as the inner fill's inset, so child components start inside the
                // white rim.
                return new Insets(4, 4, 4, 4);
            }

            @Override
            public boolean isBorderOpaque() {
                return true;
            }
        };
        setBorder(border);
        //  图片
        BufferedImage icon=(BufferedImage)model.getImageIngre();
        final JLabel label = new JLabel();
        // The cast above requires getImageIngre to return a BufferedImage; its height also fixes
        // the icon label's row height.
        label.setIcon(new ImageIcon(icon));

        //  将两个部分都放置进来。
        add(label, "growx,top,h " + icon.getHeight());
        // The content panel takes the wide second column and grows in both directions.
        add(panelContent, "growx,growy");
        // 放置内容

        initComponents();
        // Needed because components were added after construction began; validate lays them out
        // before the first paint.
        validate();
        repaint();
    }

    /**
     * Places every row into panelContent, which must be empty first (reLayout clears it). index
     * counts grid rows across both groups: with 2 main and 1 accessory row, the accessory row
     * lands on grid row 2 and the model's index ends at 3.
     */
    private void initComponents() {
        int index = 0;
        
        // The blank row is added to the list itself, not only shown, so textChange has
        // listMain.get(0) to write into once the user types.
        if (listMain.isEmpty()) {
	        //  在末尾创建行
	        IngredientData innerData = new IngredientData();
	        listMain.add(innerData);

	         JLabel labelName = createLabel();
	        labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Main"));
	        final OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");
	        
	        final JLabel labelNum = createLabel();
	        labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
	        final OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");

	        // Row 0 of the main group always carries the add button.
	        final JButton add1 = createCtrlButton(true, 0, "main");

	        panelContent.add(labelName, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
	        panelContent.add(textfieldName, "cell 1 " + index + ",growx,h " +  model.getHeightLine() + "!");
	        panelContent.add(labelNum, "cell 2 " + index + ",growx,h " + model.getHeightLine() + "!");
	        panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h " + model.getHeightLine() + "!");
	        panelContent.add(add1, "cell 4 " + index + ",growx,h " + model.getHeightLine()  + "!");
	        index++;
        }
        else {
        	 for (int i = 0; i < listMain.size(); i++) {
                 final IngredientData innerData = listMain.get(i);

                 final JLabel labelName = createLabel();
                 labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Main"));
                 final OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");

                 final JLabel labelNum = createLabel();
                 labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                 final OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");

                 // 填充内容
                 textfieldName.setText(innerData.getName());
                 // setText fires document events; textChange then stores the trimmed text back
                 // into innerData and sets dirty from the focus flag.
                 textfieldNum.setText(innerData.getCount());

                 // Only the first row of a group gets the add button; every other row gets delete.
                 final JButton add = createCtrlButton(i == 0, index, "main");

                 panelContent.add(labelName, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
                 panelContent.add(textfieldName, "cell 1 " + index + ",growx,h " +  model.getHeightLine() + "!");
                 panelContent.add(labelNum, "cell 2 " + index + ",growx,h " + model.getHeightLine() + "!");
                 panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h " + model.getHeightLine() + "!");
                 panelContent.add(add, "cell 4 " + index + ",growx,h " + model.getHeightLine()  + "!");
                 // Restores keyboard focus to the field recorded before the rebuild, matched by
                 // grid row and then column.
                 if (index == focusIndex[0]) {
                     if (focusIndex[1] == 0) {
                         textfieldName.requestFocus();
                     }
                     if (focusIndex[1] == 1) {
                         textfieldNum.requestFocus();
                     }
                 }
                 index++;
             }
        }
        
        // Accessory rows continue the grid index after the main rows, and their tags carry that
        // grid index, not the list position.
        if (listAccessor.isEmpty()) {
            // 在末尾创建行
            final IngredientData innerData = new IngredientData();
            listAccessor.add(innerData);


            final JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Access"));
            final OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");

            final JLabel labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            final OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");

            // The button's index is the accessory group's first grid row, which dynamicOper uses
            // to find the end of listAccessor.
            final JButton add1 = createCtrlButton(true, index, "accessor");

            panelContent.add(labelName, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
            panelContent.add(textfieldName, "cell 1 " + index + ",growx,h " +  model.getHeightLine() + "!");
            panelContent.add(labelNum, "cell 2 " + index + ",growx,h " + model.getHeightLine() + "!");
            panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h " + model.getHeightLine() + "!");
            panelContent.add(add1, "cell 4 " + index + ",growx,h " + model.getHeightLine()  + "!");
            index++;
        }else {
            for (int i = 0; i < listAccessor.size(); i++) {
                final IngredientData innerData = listAccessor.get(i);

                final JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Access"));
                final OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");

                final JLabel labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                final OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");

                // 填充内容
                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());

                final JButton add = createCtrlButton(i == 0, index, "accessor");

                panelContent.add(labelName, "cell 0 " + index + ",growx,h " + model.getHeightLine() + "!");
                panelContent.add(textfieldName, "cell 1 " + index + ",growx,h " +  model.getHeightLine() + "!");
                panelContent.add(labelNum, "cell 2 " + index + ",growx,h " + model.getHeightLine() + "!");
                panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h " + model.getHeightLine() + "!");
                panelContent.add(add, "cell 4 " + index + ",growx,h " + model.getHeightLine()  + "!");
                if (index == focusIndex[0]) {
                    if (focusIndex[1] == 0) {
                        textfieldName.requestFocus();
                    }
                    if (focusIndex[1] == 1) {
                        textfieldNum.requestFocus();
                    }
                }
                index++;
            }
        }

        //表格重新打印完毕，更新
        model.setIndex(index);

    }

    /**
     * A hidden pane reports 0x0 so it takes no space in its parent's layout.
     */
    public Dimension getMinimumSize() {
    	if (isVisible())
            return super.getMinimumSize();
        else
        	return new Dimension(0, 0);
    }

    /**
     * While visible, the requested height is ignored and replaced by the layout's minimum height,
     * so the pane always fits its rows. Any change is broadcast as the delta under the name
     * getName() + "_height": going from 100 to 130 gives a new value of 30.
     */
    @Override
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
     * index is the button's grid row and clazz the group tag "main" or "accessor". Both ride on
     * the button as client properties, and the listener reads them back at click time to call
     * dynamicOper.
     */
    public JButton createCtrlButton(boolean isAdd, final int index, final Object clazz) {
        final JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final JButton btn = (JButton) e.getSource();
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn
                            .getClientProperty("ENTITY_CLAZZ"));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn
                            .getClientProperty("ENTITY_CLAZZ"));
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
        button.setContentAreaFilled(false);
        // Not focusable, so a click leaves keyboard focus, and the focusIndex it recorded, with
        // the text field last used.
        button.setFocusable(false);
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        // Autoboxed to Integer, which matches the cast in the listener.
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);

        return button;
    }

    /**
     * 创建文本框函数
     *
     * @param index 表格行标号
     * @param clazz 数据
     */
    public OTextField createTextFiled(String index, Object clazz, String caption) {
        // The first argument is a tag such as "mainname3" (prefix plus grid row) that textChange
        // and focusGained parse. Storing it on the Document lets the one shared listener tell all
        // fields apart.
        final OTextField textField = new OTextField();
        if (caption != null) {
            textField.setCaption(caption);
        }
        final Document doc = textField.getDocument();
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);
        textField.addFocusListener(this);
        return textField;
    }

    /**
     * 创建标签函数
     */
    public JLabel createLabel() {
        final JLabel label = new JLabel();
        // Right-aligned so each label sits against the field to its right.
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont ("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        return label;
    }

    /**
     * 删除、添加操作
     *
     * @param isAdd  true为添加false为删除
     * @param index  行标号
     * @param entity 数据
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
        // Starts from the row count saved by the last layout.
        int rows = model.getIndex();
        // entity must be a String; the buttons pass "main" or "accessor".
        final String rowFlag = (String)entity;
        if (isAdd) {//添加行
            final IngredientData innerData = new IngredientData();
            if (rowFlag.equals("main")) {
                // New main rows always go to the end, so after the add the new row's grid index is
                // listMain.size() - 1.
                listMain.add(listMain.size(), innerData);
                focusIndex[0] = listMain.size() - 1;
            }else if(rowFlag.equals("accessor")){
                // The add button sits on the accessory group's first grid row, where index equals
                // listMain.size(), so the position reduces to listAccessor.size(), the end. For
                // example, with 2 main and 3 accessory rows the button index is 2, giving 2 + 3 -
                // 2 = 3.
                listAccessor.add(index + listAccessor.size() - listMain.size(), innerData);
                // The old total row count is the grid index of the appended accessory row: 5 in
                // that example.
                focusIndex[0] = rows;
            }
            rows++;
        } else {//删除行
            if (rowFlag.equals("main")) {
                // For main rows the grid index equals the list position.
                listMain.remove(index);
            }else if (rowFlag.equals("accessor")) {
                // Converts grid index to list position: grid row 4 with 2 main rows removes
                // listAccessor element 2.
                listAccessor.remove(index - listMain.size());
            }
            rows--;
            // Keeps the remembered focus on the same field after the rows below the deleted one
            // shift up: focus on row 3 moves to 2 when row 2 is deleted.
            if (focusIndex[0] >= index) {
                focusIndex[0]--;
            }
        }
        // With no column recorded the name field is chosen, though a row of -1 still matches no
        // row.
        if (focusIndex[1] == -1) {
            focusIndex[1] = 0;
        }
        model.setIndex(rows);
        reLayout();
        // Set after reLayout so that the textChange calls fired while the rebuild refills fields
        // cannot reset it.
        dirty = true;
    }

    /**
     * Discards every row component and builds new ones from the lists; revalidate schedules a new
     * layout so the new rows are sized.
     */
    public void reLayout() {
        panelContent.removeAll();
        initComponents();
        this.revalidate();
    }

    /**
     * All three document events funnel into textChange, so any edit rewrites the field's whole
     * value into the list.
     */
    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    public void insertUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    /**
     * textFile改变函数
     *
     * @param doc
     */
    private void textChange(Document doc) {
        // The tag set by createTextFiled: its prefix picks the list and field, and its digits give
        // the grid row.
        final String index = (String) doc.getProperty("ENTITY_INDEX");
        final Object clazz = doc.getProperty("ENTITY_CLAZZ");
        try {
            String value = doc.getText(0, doc.getLength());
            // Stored trimmed, so surrounding spaces never reach the data.
            value = value.trim();
            if (index.startsWith("mainname")) {
                // Stripping the prefix leaves the grid row: "mainname3" gives 3.
                final String num = index.replaceAll("mainname", "");
                ((IngredientData) listMain.get(Integer.valueOf(num))).setName(value);
            } else if (index.startsWith("mainnum")) {
                final String num = index.replaceAll("mainnum", "");
                ((IngredientData) listMain.get(Integer.valueOf(num))).setCount(value);
            }else if (index.startsWith("accessorname")) {
                // Accessory tags hold the grid row, so listMain.size() is subtracted:
                // "accessorname4" with 2 main rows updates listAccessor element 2.
                final String num = index.replaceAll("accessorname", "");
                ((IngredientData) listAccessor.get(Integer.valueOf(num) - listMain.size())).setName(value);
            }else if (index.startsWith("accessornum")) {
                final String num = index.replaceAll("accessornum", "");
                ((IngredientData) listAccessor.get(Integer.valueOf(num) - listMain.size())).setCount(value);
            }
        } catch (BadLocationException ex) {
            // A failed read is logged and the list keeps its previous value.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        // Edits count as changes only once a field has gained focus since the last clearDirty;
        // text filled in by setValue or a rebuild before that sets dirty to false.
        dirty = focus;
    }

    /**
     * Expects a list of MainStruct. Each non-null entry yields a main row if maindosing or
     * maindosage is non-null, and an accessory row if auxdosing or auxdosage is non-null, so one
     * entry can feed both groups. Null data leaves both lists empty, and the rebuild then shows
     * one blank row per group.
     */
    @Override
    public void setValue(Object data) {
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        if (data != null) {
            ArrayList mainContent = (ArrayList)data;
            srcData=mainContent;
            for (int i = 0; i< mainContent.size(); i++) {
                MainStruct content = (MainStruct)mainContent.get(i);
                // Null entries are skipped and produce no row.
                if(content==null){
                    continue;
                }
                if (content.get("maindosing")!=null||content.get("maindosage")!=null) {
                    MainStruct mainStru = new MainStruct();
                    mainStru.put("maindosing",content.get("maindosing"));
                    mainStru.put("maindosage",content.get("maindosage"));
                    main.add(mainStru);
                }
                if (content.get("auxdosing")!=null||content.get("auxdosage")!=null) {
                    MainStruct auxStru = new MainStruct();
                    auxStru.put("auxdosing",content.get("auxdosing"));
                    auxStru.put("auxdosage",content.get("auxdosage"));
                    access.add(auxStru);
                }
            }
        }


        List<IngredientData> mainData = new ArrayList<IngredientData>();
        List<IngredientData> accessData = new ArrayList<IngredientData>();
        for (MainStruct contMain : main) {
            IngredientData dataMain = new IngredientData();
            if (contMain.get("maindosing")!=null) {
                dataMain.setName(contMain.get("maindosing").toString());
            }
            if (contMain.get("maindosage")!=null) {
                dataMain.setCount(contMain.get("maindosage").toString());
            }
            mainData.add(dataMain);
        }
        for (MainStruct contAccess : access) {
            IngredientData dataAccess = new IngredientData();
            if (contAccess.get("auxdosing")!=null) {
                dataAccess.setName(contAccess.get("auxdosing").toString());
            }
            if (contAccess.get("auxdosage")!=null) {
                dataAccess.setCount(contAccess.get("auxdosage").toString());
            }
            accessData.add(dataAccess);
        }
        // Replacing rather than appending discards any rows typed before this call.
        listMain = mainData;
        listAccessor = accessData;
        reLayout();
    }

    /**
     * Rows whose name and count are both null or blank are dropped, and null fields become "".
     * Surviving rows are paired by position: entry i merges main row i with accessory row i, and
     * the longer list sets the count. With 3 main and 1 accessory row the result has 3 entries,
     * and only the first holds aux keys.
     */
    @Override
    public Object getValue() {
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        //  主料
        for (IngredientData dataMain : listMain ) {
            if (isEmpty(dataMain.getName()) && isEmpty(dataMain.getCount())) {
                continue;
            }
            MainStruct contMain = new MainStruct();
            if(dataMain.getName()!=null) {
                contMain.put("maindosing", dataMain.getName());
            }else {
                contMain.put("maindosing", "");
            }
            if(dataMain.getCount()!=null){
                contMain.put("maindosage", dataMain.getCount());
            }else {
                contMain.put("maindosage", "");
            }
            main.add(contMain);
        }
        //  辅材
        for (IngredientData dataAccessor : listAccessor) {
            if (isEmpty(dataAccessor.getName()) && isEmpty(dataAccessor.getCount())) {
                continue;
            }
            MainStruct contAccessor = new MainStruct();
            if (dataAccessor.getName()!=null) {
                contAccessor.put("auxdosing", dataAccessor.getName());
            }else {
                contAccessor.put("auxdosing", "");
            }
            if (dataAccessor.getCount()!=null) {
                contAccessor.put("auxdosage", dataAccessor.getCount());
            }else {
                contAccessor.put("auxdosage", "");
            }
            access.add(contAccessor);
        }

        // 合并成统一的食材信息
        List<MainStruct> mainContents = new ArrayList<MainStruct>();
        List<MainStruct> largeList = null;
        List<MainStruct> smallList = null;
        // On a tie access counts as the longer list; main and aux keys differ, so the merge order
        // does not change the result.
        if (main.size() > access.size()){
            largeList = main;
            smallList = access;
        }else {
            largeList = access;
            smallList = main;
        }
        // 属性合并
        for (int i=0;i< largeList.size();i++) {
            MainStruct content = new MainStruct();
            content.putAll((Map) largeList.get(i));
            // True when smallList has an element at i.
            if (smallList.size()-1>=i) {
                content.putAll((Map) smallList.get(i));
            }
            mainContents.add(content);
        }
        return mainContents;
    }

    /**
     * 判断控件数据是否为空
     */
    public boolean isEmpty(Object o) {
        // Null, or a string form that is empty after trimming, counts as empty.
        if(o==null){
            return true;
        }
        if (o.toString().trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Reflects row add or delete and focused text edits since the last clearDirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Records the focused field as its grid row and its column (0 for name, 1 for count) for
     * initComponents to refocus after a rebuild. The row is read from the digits after the tag
     * prefix, whose lengths 8, 7, 12 and 11 match mainname, mainnum, accessorname and accessornum.
     * Setting focus here also lets later text edits mark the pane dirty.
     */
    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
        String index = (String) ((OTextField)e.getSource()).getDocument().getProperty("ENTITY_INDEX");
        if (index.startsWith("mainname")) {
            focusIndex[0] = Integer.valueOf(index.substring(8));
            focusIndex[1] = 0;
        } else if (index.startsWith("mainnum")) {
            focusIndex[0] = Integer.valueOf(index.substring(7));
            focusIndex[1] = 1;
        }else if (index.startsWith("accessorname")) {
            focusIndex[0] = Integer.valueOf(index.substring(12));
            focusIndex[1] = 0;
        }else if (index.startsWith("accessornum")) {
            focusIndex[0] = Integer.valueOf(index.substring(11));
            focusIndex[1] = 1;
        }
    }

    /**
     * Clears the recorded field, so a rebuild after focus leaves the pane refocuses nothing.
     */
    @Override
    public void focusLost(FocusEvent e) {
        focusIndex[0] = -1;
        focusIndex[1] = -1;
    }

    /**
     * Adds listener as a PropertyChangeListener only if it is not already registered and the
     * ReflectUtil check of eventType against PropertyChangeListener passes. A listener of another
     * type fails the cast.
     */
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        if (!(Arrays.asList(getPropertyChangeListeners())).contains((PropertyChangeListener)listener)
                && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            addPropertyChangeListener((PropertyChangeListener)listener);
        }
    }

    /**
     * Also resets focus, so text that changes before a field gains focus again does not mark the
     * pane dirty.
     */
    @Override
    public void clearDirty() {
        dirty = false;
        focus = false;
    }
}
