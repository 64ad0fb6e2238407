/*
 * Edits two lists of ingredient rows, a main group and an accessor group, shown as a grid where
 * each entry gets one row of label, name field, label, count field and an add or remove button,
 * with main rows first. setValue splits a list of MainStruct maps into the two lists and rebuilds
 * the grid, while getValue pairs the non-blank rows of both lists back into maps by position.
 * Typing writes each field's trimmed text into its list entry through document listeners keyed by
 * a row tag. The buttons grow or shrink a list, rebuild the grid and fire a height-change event so
 * the enclosing layout can resize. Adds and removes always set the dirty flag; text changes set it
 * only once a field has gained focus since clearDirty.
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
 * The panel listens to its own text fields' documents and focus, so every field created here feeds
 * textChange and the focus flag.
 */
public class Prescription extends JPanel 
    implements DocumentListener,	CommonEditor,
    IAutoEditor, FocusListener {

    /**
     * Entries shown in grid rows 0 to size-1; their positions double as the row numbers used by
     * tags and buttons.
     */
    private List<IngredientData> listMain;
    /**
     * Entries shown right after the main rows, so accessor entry k sits in grid row
     * listMain.size() + k.
     */
    private List<IngredientData> listAccessor;
  
    private OIngredientPaneModel model;
    
    private JPanel panelContent;
    
    private UIAdapterUtil adapter;
    
    private ArrayList srcData;

	/**
	 * Set by any field gaining focus and kept until clearDirty recomputes it; textChange copies it
	 * into dirty, so text set by code before any focus does not count as an edit.
	 */
	private boolean focus = false;

	/**
	 * Read by isDirty and reset by clearDirty.
	 */
	private boolean dirty = false;
    
    public Prescription() {
	super();
	init();
    }

    private void init() {
	model = new OIngredientPaneModel();
	adapter = UIAdapterUtil.getInstance();
	
	    // Always true here since fields start null; an empty list makes initComponents show one
	    // blank row for the group.
	    if (listMain == null)
		listMain = new ArrayList<IngredientData>();

	    if (listAccessor == null)
		listAccessor = new ArrayList<IngredientData>();

	// Outer inset is twice the row gap; the content panel fills the single growing column.
	setLayout(new MigLayout("inset " + 2 * model.getSpace() + "", "[grow]",
		"0[]0"));

	// Five columns hold label, name field, label, count field and button, matching the cell 0 to
	// cell 4 constraints used in initComponents.
	panelContent = new JPanel(new MigLayout("inset 0", "[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]", 
		"0[]0[]0"));
	panelContent.setOpaque(false);
	//添加圆角边框
	Border border = new Border() {
	    // Paints a white rounded rectangle over the whole border area, then a soft blue one 4
	    // pixels in on every side, so only a 4-pixel white rim stays visible around the content.
	    public void paintBorder(Component c, Graphics g, int x, int y,
		    int width, int height) {
		Graphics2D g2d = (Graphics2D) g;

		// The antialiasing hint is saved so it can be put back after painting.
		Object hint = g2d.getRenderingHint(
			RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
			RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, 
			RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, 
			RenderingHints.VALUE_RENDER_DEFAULT);

		g2d.setColor(adapter.getGlobalColor("WHITE"));
		g2d.fillRoundRect(x, y, width, height, 6, 6);

		g2d.setColor(adapter.getGlobalColor("SOFT_BLUE"));
		g2d.fillRoundRect(x + 4, y + 4, width - 4 * 2, height - 4 * 2, 6, 6);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	    }

	    public Insets getBorderInsets(Component c) {
		// Matches the 4-pixel rim painted above, so content starts inside the white edge.
		return new Insets(4, 4, 4, 4);
	    }

	    public boolean isBorderOpaque() {
		return true;
	    }
	};

	setBorder(border);

	add(panelContent, "growx,growy");
	initComponents();
	validate();
	repaint();
    }

    /**
     * Rebuilds every row from the two lists, numbering grid rows with one counter across both
     * groups; each row number goes into the field tags and the button index.
     */
    private void initComponents() {
	int index = 0;
	// Every row gets the same top gap and a fixed line height from the model.
	int offsety = model.getSpace();
	
	// An empty group still shows one blank row, and a fresh entry is added to the list so typing
	// into it has something to write to.
	if (listMain.isEmpty()) {
	    
    	    IngredientData innerData = new IngredientData();
    	    listMain.add(innerData);
    	    
    	    JLabel labelName = createLabel();
    	    labelName.setText(
    		    UIAdapterUtil.getInstance()
    		    .getLocalString("ISEditor_OIngredientsPane_Label_Main"));
    	    // Tags look like mainname0, which textChange parses back into a list position.
    	    OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");
    	    
    	    JLabel labelNum = createLabel();
    	    labelNum.setText(
    		    UIAdapterUtil.getInstance()
    		    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
    	    OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");
    	    
    	    // Row 0 is the only main row here, so the index passed matches the counter.
    	    JButton add = createCtrlButton(true, 0, "main");
    	    
    	    panelContent.add(labelName, "cell 0 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(textfieldName, "cell 1 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(labelNum, "cell 2 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(textfieldNum, "cell 3 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(add, "cell 4 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    
    	    index ++;
	} else {
	
    	    // Rows follow list order, so grid row i holds listMain entry i.
    	    for (int i=0; i < listMain.size(); i++) {
    		IngredientData innerData = listMain.get(i);
    		JLabel labelName = createLabel();
        	    labelName.setText(
        		    UIAdapterUtil.getInstance()
        		    .getLocalString("ISEditor_OIngredientsPane_Label_Main"));
        	    OTextField textfieldName = createTextFiled("mainname" + index, innerData, "");
        	    
        	    JLabel labelNum = createLabel();
        	    labelNum.setText(
        		    UIAdapterUtil.getInstance()
        		    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
        	    OTextField textfieldNum = createTextFiled("mainnum" + index, innerData, "");
        	    
        	    // The listeners are already attached, so these calls run textChange, which writes
        	    // the trimmed text back into the same entry.
        	    textfieldName.setText(innerData.getName());
        	    textfieldNum.setText(innerData.getCount());
        	    
        	    // Only the group's first row gets an add button; every later row gets a remove
        	    // button.
        	    JButton add = createCtrlButton(i == 0 ? true : false, index, "main");
        	    
        	    panelContent.add(labelName, "cell 0 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(textfieldName, "cell 1 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(labelNum, "cell 2 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(textfieldNum, "cell 3 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(add, "cell 4 " + index 
                	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    
        	    index ++;
    	    }
	}
	
	// Same pattern for accessor rows, whose counter carries on from the main rows.
	if (listAccessor.isEmpty()) {
	    
    	    IngredientData innerData = new IngredientData();
    	    listAccessor.add(innerData);
    	    
    	    JLabel labelName = createLabel();
    	    labelName.setText(
    		    UIAdapterUtil.getInstance()
    		    .getLocalString("ISEditor_OIngredientsPane_Label_Access"));
    	    // Example: with two main rows the first accessor tag is accessorname2, and textChange
    	    // subtracts listMain.size() to reach list position 0.
    	    OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");
    	    
    	    JLabel labelNum = createLabel();
    	    labelNum.setText(
    		    UIAdapterUtil.getInstance()
    		    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
    	    OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");
    	    
    	    // The add button here carries the grid row, not 0, since accessor rows start after the
    	    // main rows.
    	    JButton add = createCtrlButton(true, index, "accessor");
    	    
    	    panelContent.add(labelName, "cell 0 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(textfieldName, "cell 1 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(labelNum, "cell 2 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(textfieldNum, "cell 3 " + index 
        	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    panelContent.add(add, "cell 4 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
    	    
    	    index ++;
	} else {
	
    	    for (int i=0; i < listAccessor.size(); i++) {
    		IngredientData innerData = listAccessor.get(i);
    		JLabel labelName = createLabel();
        	    labelName.setText(
        		    UIAdapterUtil.getInstance()
        		    .getLocalString("ISEditor_OIngredientsPane_Label_Access"));
        	    OTextField textfieldName = createTextFiled("accessorname" + index, innerData, "");
        	    
        	    JLabel labelNum = createLabel();
        	    labelNum.setText(
        		    UIAdapterUtil.getInstance()
        		    .getLocalString("ISEditor_OIngredientsPane_Label_Num"));
        	    OTextField textfieldNum = createTextFiled("accessornum" + index, innerData, "");
        	    
        	    textfieldName.setText(innerData.getName());
        	    textfieldNum.setText(innerData.getCount());
        	    
        	    JButton add = createCtrlButton(i == 0 ? true : false, index, "accessor");
        	    
        	    panelContent.add(labelName, "cell 0 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(textfieldName, "cell 1 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(labelNum, "cell 2 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(textfieldNum, "cell 3 " + index 
            	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    panelContent.add(add, "cell 4 " + index 
                	    + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
        	    
        	    index ++;
    	    }
	}
	
	// Stores the total row count, which setBounds uses to size the panel.
	model.setIndex(index);
    }

    /**
     * The requested height is ignored. It is always one line plus a gap per row, the outer inset of
     * two gaps on top and bottom, and the 4-pixel border on top and bottom. Example: space 5, line
     * height 25 and 3 rows give 3 * 30 + 20 + 8 = 118.
     */
    public void setBounds(int x, int y, int width, int height) {
	int rowH = model.getSpace() + model.getHeightLine();
	height = rowH * this.model.getIndex() + 4 * model.getSpace() + 4 * 2;
	super.setBounds(x, y, width, height);
    }
    
    private void updateLayout() {
	Rectangle bounds = this.getBounds();
	// The height given is replaced in setBounds, so 0 only triggers the recalculation from the
	// current row count.
	setBounds(bounds.x, bounds.y, bounds.width, 0);
    }
    
    /**
     * The command, index and group tag are stored on the button itself, and the listener reads
     * them back from the event source.
     */
    public JButton createCtrlButton(final boolean isAdd, final int index, final Object clazz) {
	JButton button = new JButton();
	button.setMargin(new Insets(0, 0, 0, 0));
	if (isAdd)
	    button.setActionCommand("ENTITY_ADD");
	else
	    button.setActionCommand("ENTITY_DEL");
	button.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {

		JButton btn = (JButton) e.getSource();
		if ("ENTITY_ADD".equals(btn.getActionCommand())) {
		    // After the lists change, a height-change event named after the panel carries the
		    // one-row delta as new value with 0 as old value; example: line height 25 and gap 5
		    // send 30 on add and -30 on remove.
		    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"), 
			    btn.getClientProperty("ENTITY_CLAZZ"));
		    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(Prescription.this, 
        	    	    Prescription.this.getName()+"_"+"height", 0, model.getHeightLine() + model.getSpace()));
		} else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
		    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"), 
			    btn.getClientProperty("ENTITY_CLAZZ"));
		    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(Prescription.this, 
        	    	    Prescription.this.getName()+"_"+"height", 0, -model.getHeightLine() - model.getSpace()));
		}

	    }

	});

	if (isAdd)
	    button.setIcon(new ImageIcon(this.model.getIamgeAdd()));
	else
	    button.setIcon(new ImageIcon(this.model.getIamgeMove()));
	button.setBorderPainted(false);
	button.setFocusPainted(false);
	button.setContentAreaFilled(false);
	button.setFocusable(true);
	button.setCursor(MainContConstants.HAND_CURSOR);
	button.setFont(UIAdapterUtil.getInstance()
		.getGlobalFont("DESCRIPTION_FONT"));
	button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
	button.putClientProperty("ENTITY_INDEX", index);
	button.putClientProperty("ENTITY_CLAZZ", clazz);

	return button;
    }

    /**
     * Each field's document holds its row tag and the entry it edits, and the panel is added as
     * document and focus listener.
     */
    public OTextField createTextFiled(String index, Object clazz, String caption) {
	OTextField textField = new OTextField();
	if (caption != null) {
	    textField.setCaption(caption);
	}
	Document doc = textField.getDocument();
	doc.addDocumentListener(Prescription.this);
	doc.putProperty("ENTITY_INDEX", index);
	doc.putProperty("ENTITY_CLAZZ", clazz);
	
	textField.addFocusListener(this);
	return textField;
    }

    public JLabel createLabel() {
	JLabel label = new JLabel();
	label.setHorizontalAlignment(SwingConstants.RIGHT);
	label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
	label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
	return label;
    }

    /**
     * Changes one list by one entry, then rebuilds the grid; index is the button's grid row and
     * entity names the group.
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
	int rows = this.model.getIndex();
	String rowFlag = (String)entity;
	if (isAdd) {
	    IngredientData innerData = new IngredientData();
	    if (rowFlag.equals("main")) {
		// Main rows are always appended at the end of the list, whatever the index.
		listMain.add(listMain.size(), innerData);
	    } else if (rowFlag.equals("accessor")) {
		// Only first-row add buttons reach here, whose index is listMain.size(), so the position
		// works out to listAccessor.size(), an append; example: 2 main and 1 accessor entry give 2
		// + 1 - 2 = 1.
		listAccessor.add(index + listAccessor.size() - listMain.size(), innerData);
	    }
	    /* 行数加1 */
	    rows = rows + 1;
	} else {
	    if (rowFlag.equals("main")) {
		// For main rows the grid row equals the list position.
		listMain.remove(index);
	    } else if (rowFlag.equals("accessor")) {
		// Accessor grid rows are shifted by the main rows; example: grid row 3 with 2 main entries
		// removes accessor entry 1.
		listAccessor.remove(index - listMain.size());
	    }
	    /* 行数减1 */
	    rows = rows - 1;
	}
	// reLayout recounts rows in initComponents, so this value is replaced with the rebuilt count.
	this.model.setIndex(rows);
	reLayout();
	
	// Must come after reLayout, because the rebuild's setText calls run textChange, which sets
	// dirty back to the focus flag.
	this.dirty = true;
    }

    /**
     * Drops all rows and recreates them from the lists, then resizes to the new row count.
     */
    public void reLayout() {
	panelContent.removeAll();
	initComponents();
	updateLayout();
	validate();
	repaint();
    }

    /**
     * Finds the entry from the document's tag and stores the trimmed field text in its name or
     * count.
     */
    private void textChange(Document doc) {
	String index = (String) doc.getProperty("ENTITY_INDEX");
	Object clazz = doc.getProperty("ENTITY_CLAZZ");

	try {
	    String value = doc.getText(0, doc.getLength());
	    value = value.trim();
	    
	    // The prefix selects list and field, and the rest of the tag is the grid row; accessor
	    // rows subtract listMain.size() to get the list position.
	    if (index.startsWith("mainname")) {
		String num = index.replaceAll("mainname","");
		listMain.get(Integer.valueOf(num)).setName(value);
	    } else if (index.startsWith("mainnum")) {
		String num = index.replaceAll("mainnum","");
		listMain.get(Integer.valueOf(num)).setCount(value);
	    } else if (index.startsWith("accessorname")) {
		String num = index.replaceAll("accessorname","");
		listAccessor.get(Integer.valueOf(num)-listMain.size()).setName(value);
	    } else if (index.startsWith("accessornum")) {
		String num = index.replaceAll("accessornum","");
		listAccessor.get(Integer.valueOf(num)-listMain.size()).setCount(value);
	    }
	} catch (BadLocationException ex) {
	    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
	}
	
	// A text change marks the panel dirty only if a field has had focus; before that it also
	// clears a flag left by an add or remove.
	this.dirty = this.focus;
    }

    /**
     * All three document events route to the same handler, so any insert, remove or attribute
     * change rereads the whole text.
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

    @Override
    public void setValue(Object data) {
	
	List<MainStruct> main = new ArrayList<>();
	List<MainStruct> access = new ArrayList<>();
	
	// Null data leaves both lists empty, so the rebuild shows one blank main row and one blank
	// accessor row.
	if (data != null) {
	    ArrayList mainContent = (ArrayList)data;
	    this.srcData = mainContent;
	    for (int i = 0; i < mainContent.size(); i++) {
		MainStruct content = (MainStruct) mainContent.get(i);
		if (content.get("maindosing") != null) {
		    MainStruct mainStru = new MainStruct();
		    mainStru.put("maindosing", content.get("maindosing"));
		    mainStru.put("maindosage", content.get("maindosage"));
		    main.add(mainStru);
		}
		if (content.get("auxdosing") != null) {
		    MainStruct auxStru = new MainStruct();
		    auxStru.put("auxdosing", content.get("auxdosing"));
		    auxStru.put("auxdosage", content.get("auxdosage"));
		    access.add(auxStru);
		}
	    }
	}
	
	List<IngredientData> mainData = new ArrayList<>();
	List<IngredientData> accessData = new ArrayList<>();
	
	for (MainStruct contMain : main) {
	    IngredientData dataMain = new IngredientData();
	    // A missing dosage leaves the count unset rather than empty.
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
	
	// The lists are replaced, not filled, so fields made before this call are tied to the old
	// entries until reLayout rebuilds them.
	this.listMain = mainData;
	this.listAccessor = accessData;
	
	reLayout();
    }

    @Override
    public Object getValue() {

	List<MainStruct> main = new ArrayList<>();
	List<MainStruct> access = new ArrayList<>();
	
	for (IngredientData dataMain : listMain) {
	    if (isEmpty(dataMain.getName()) && isEmpty(dataMain.getCount())) 
		continue;
	    MainStruct contMain = new MainStruct();
	    if (dataMain.getName() != null) 
		contMain.put("maindosing", dataMain.getName());
	    else
		contMain.put("maindosing", "");
	    
	    if (dataMain.getCount() != null)
		contMain.put("maindosage", dataMain.getCount());
	    else
		contMain.put("maindosage", "");
	    main.add(contMain);
	}
	
	for (IngredientData dataAccessor : listAccessor) {
	    if (isEmpty(dataAccessor.getName()) && isEmpty(dataAccessor.getCount())) 
		continue;
	    MainStruct contAccessor = new MainStruct();
	    if (dataAccessor.getName() != null) 
		contAccessor.put("auxdosing", dataAccessor.getName());
	    else
		contAccessor.put("auxdosing", "");
	    
	    if (dataAccessor.getCount() != null)
		contAccessor.put("auxdosage", dataAccessor.getCount());
	    else
		contAccessor.put("auxdosage", "");
	    access.add(contAccessor);
	}
	
	// Maps are as many as the longer list; example: 3 main and 1 accessor entry give 3 maps, only
	// the first holding auxdosing and auxdosage.
	List<MainStruct> mainContents = new ArrayList<MainStruct>();
	
	List<MainStruct> largeList = null;
	List<MainStruct> smallList = null;
	
	// On equal sizes the accessor list is taken as the longer, which changes nothing because both
	// groups use different keys.
	if (main.size() > access.size()) {
	    largeList = main;
	    smallList = access;
	} else {
	    largeList = access;
	    smallList = main;
	}
		
	for (int i=0; i<largeList.size(); i++) {
	    MainStruct content = new MainStruct();
	    content.putAll((Map) largeList.get(i));
	    // Only positions the shorter list has get its keys merged in.
	    if (smallList.size()-1 >= i) {
		content.putAll((Map) smallList.get(i));
	    }
	    mainContents.add(content);
	}
	
	return mainContents;
    }
    
    /**
     * Null, or text that is empty after trimming, counts as empty.
     */
    public boolean isEmpty(Object o) {
	if (o == null) {
	    return true;
	} else {
	    if (o.toString().trim().isEmpty()) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    @Override
    public boolean isDirty() {
	return this.dirty;
    }

    @Override
    public void focusGained(FocusEvent e) {
	// Any of the panel's text fields gaining focus turns on dirty tracking for text changes.
	this.focus = true;
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
	// The listener is added only once, only if it is a PropertyChangeListener, and only if
	// ReflectUtil.containsMethod approves eventType against that interface.
	if(listener instanceof PropertyChangeListener
		&& !Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener)listener)
		&& ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
	    this.addPropertyChangeListener((PropertyChangeListener)listener);
	}
	
    }

    @Override
    public void clearDirty() {
	this.dirty = false;
	// Focus is reset to whether one of this panel's text fields holds keyboard focus right now, so
	// typing in it goes on marking the panel dirty.
	Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	this.focus = owner instanceof OTextField && panelContent.isAncestorOf(owner);
    }
}
