/*
 * Swing panel that edits two groups of ingredient rows, main and auxiliary, where each row holds a
 * name field and a count field, the group's first row has an add button and every later row has a
 * delete button. setValue splits a list of MainStruct records into the two IngredientData lists
 * and calls reLayout, which clears the grid and lets initComponents rebuild every row from those
 * lists. Each text field's document is tagged with a key such as mainname2 or accessornum5, whose
 * number is the row's position in the shared grid. textChange and focusGained parse that key back,
 * subtracting the main row count for auxiliary rows. getValue zips the non-blank rows of both
 * groups back into records, while the dirty and focus flags and focusIndex track edits and bring
 * the caret back after each rebuild.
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
 * <p>
 * Title: Prescription
 * </p>
 */
public class Prescription extends JPanel implements DocumentListener,
		CommonEditor, IAutoEditor, FocusListener {

	/**
	 * 成分数组
	 * */
	private List<IngredientData> listMain;

	/**
	 * 辅助剂数组
	 * */
	private List<IngredientData> listAccessor;

	/**
	 * 界面显示属性model
	 * */
	private OIngredientPaneModel model;

	/**
	 * 页面主面板
	 * */
	private JPanel panelContent;

	/**
	 * 获取全局资源adapter
	 * */
	private UIAdapterUtil adapter;

	/**
	 * 保持编辑前数组
	 * */
	private ArrayList srcData;

	/**
	 * 是否获得过焦点
	 * */
	private boolean focus = false;

	/**
	 * 是否有变更
	 * */
	private boolean dirty = false;

	/**
	 * arraylist焦点位置
	 * */
	private int[] focusIndex = { -1, -1 };

	/**
	 * All layout, including one blank row per group, is built here, so the panel is usable before
	 * setValue is ever called.
	 */
	public Prescription() {
		init();
	}

	// model初始化相关
	private void init() {
		// The model must exist before the layout strings below, which read its spacing and line
		// height.
		this.model = new OIngredientPaneModel();
		this.adapter = UIAdapterUtil.getInstance();

		// Both lists are still null on the first run from the constructor, so these checks create
		// them, and initComponents then puts one blank row in each.
		if (listMain == null) {
			listMain = new ArrayList<IngredientData>();
		}
		if (listAccessor == null) {
			listAccessor = new ArrayList<IngredientData>();
		}

		setLayout(new MigLayout("inset " + model.getSpace(), "[grow]", ""));

		// Five columns per row: the group label, the name field, the count label, the count field
		// and the add or delete button, with the model spacing as the gap between rows.
		panelContent = new JPanel(
				new MigLayout("inset 0",
						"[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]",
						"[]" + model.getSpace() + "[]"));
		// Kept transparent so the blue fill painted by the border shows behind the rows.
		panelContent.setOpaque(false);

		// The frame is a white rounded rectangle over the full bounds, then a soft-blue rounded
		// rectangle inset by 4 pixels on each side, which matches the 4-pixel insets returned
		// below.
		Border border = new Border() {
			public void paintBorder(Component c, Graphics g, int x, int y,
					int width, int height) {
				Graphics2D g2d = (Graphics2D) g;
				// 保存原始渲染选项
				Object hint = g2d
						.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
						RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_DEFAULT);
				// 绘制背景
				g2d.setColor(adapter.getGlobalColor("WHITE"));
				g2d.fillRoundRect(x, y, width, height, 6, 6);
				// 绘制色块
				g2d.setColor(adapter.getGlobalColor("SOFT_BLUE"));
				g2d.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 6, 6);
				// 恢复原始渲染选项
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			}

			public Insets getBorderInsets(Component c) {
				return new Insets(4, 4, 4, 4);
			}

			public boolean isBorderOpaque() {
				return true;
			}
		};
		setBorder(border);

		add(panelContent, "growx,growy");

		initComponents();
	}

	// 界面元素初始化相关
	private void initComponents() {
		// index is both the grid row and the number in each field's key; it continues from the
		// main rows into the auxiliary rows, so auxiliary keys start at listMain.size().
		int index = 0;

		// 主加
		if (listMain.isEmpty()) {
			// An empty group gets one blank entry stored in the list itself, so the group always
			// shows a row with its add button and typing into that row updates the list.
			IngredientData innerData = new IngredientData();

			this.listMain.add(innerData);

			JLabel labelName = createLabel();
			labelName.setText(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_OIngredientsPane_Label_Main"));
			OTextField textfieldName = createTextFiled("mainname" + index,
					innerData, "");
			JLabel labelNum = createLabel();
			labelNum.setText(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_OIngredientsPane_Label_Num"));
			OTextField textfieldNum = createTextFiled("mainnum" + index,
					innerData, "");
			// The lone blank main row sits in grid row 0, so its add button carries index 0.
			JButton add = createCtrlButton(true, 0, "main");

			panelContent.add(labelName, "cell 0 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(textfieldName, "cell 1 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(labelNum, "cell 2 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(add, "cell 4 " + index + ",growx,h "
					+ model.getHeightLine() + "!");

			index++;
		} else {
			for (int i = 0; i < this.listMain.size(); i++) {
				IngredientData innerData = this.listMain.get(i);

				JLabel labelName = createLabel();
				labelName.setText(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_OIngredientsPane_Label_Main"));
				OTextField textfieldName = createTextFiled("mainname" + index,
						innerData, "");
				JLabel labelNum = createLabel();
				labelNum.setText(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_OIngredientsPane_Label_Num"));
				OTextField textfieldNum = createTextFiled("mainnum" + index,
						innerData, "");

				// setText fires document events, so textChange runs here, writes the trimmed text
				// back into innerData and sets dirty to the current focus flag.
				textfieldName.setText(innerData.getName());
				textfieldNum.setText(innerData.getCount());

				// Only the group's first row gets the add button; every later row gets a delete
				// button bound to its own grid row.
				JButton add = createCtrlButton(i == 0, index, "main");

				panelContent.add(labelName, "cell 0 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(textfieldName, "cell 1 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(labelNum, "cell 2 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(add, "cell 4 " + index + ",growx,h "
						+ model.getHeightLine() + "!");

				// focusIndex holds the grid row and the column (0 name, 1 count) that had focus
				// before reLayout, and the matching new field asks for focus again.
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

		// 辅加
		if (listAccessor.isEmpty()) {
			// With n main rows the blank auxiliary row lands on grid row n, and its add button
			// carries n.
			IngredientData innerData = new IngredientData();

			this.listAccessor.add(innerData);

			JLabel labelName = createLabel();
			labelName.setText(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_OIngredientsPane_Label_Access"));
			OTextField textfieldName = createTextFiled("accessorname" + index,
					innerData, "");
			JLabel labelNum = createLabel();
			labelNum.setText(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_OIngredientsPane_Label_Num"));
			OTextField textfieldNum = createTextFiled("accessornum" + index,
					innerData, "");
			JButton add = createCtrlButton(true, index, "accessor");

			panelContent.add(labelName, "cell 0 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(textfieldName, "cell 1 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(labelNum, "cell 2 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			panelContent.add(add, "cell 4 " + index + ",growx,h "
					+ model.getHeightLine() + "!");
			index++;
		} else {
			for (int i = 0; i < this.listAccessor.size(); i++) {
				IngredientData innerData = this.listAccessor.get(i);

				JLabel labelName = createLabel();
				labelName.setText(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_OIngredientsPane_Label_Access"));
				// Auxiliary keys use the continuing grid row, so with two main rows the first
				// auxiliary name field is accessorname2.
				OTextField textfieldName = createTextFiled("accessorname"
						+ index, innerData, "");
				JLabel labelNum = createLabel();
				labelNum.setText(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_OIngredientsPane_Label_Num"));
				OTextField textfieldNum = createTextFiled("accessornum" + index,
						innerData, "");

				textfieldName.setText(innerData.getName());
				textfieldNum.setText(innerData.getCount());

				JButton add = createCtrlButton(i == 0, index, "accessor");

				panelContent.add(labelName, "cell 0 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(textfieldName, "cell 1 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(labelNum, "cell 2 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(textfieldNum, "cell 3 " + index + ",growx,h "
						+ model.getHeightLine() + "!");
				panelContent.add(add, "cell 4 " + index + ",growx,h "
						+ model.getHeightLine() + "!");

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

		// The model index ends as the total row count of both groups, which dynamicOper reads as
		// the current number of rows.
		this.model.setIndex(index);

	}

	/**
	 * Reports zero while hidden, so the enclosing layout gives a hidden panel no space.
	 */
	public Dimension getMinimumSize() {
		if (!isVisible()) {
			return new Dimension(0, 0);
		} else {
			return super.getMinimumSize();
		}
	}

	/**
	 * While visible, the requested height is replaced by the layout's minimum height, so the panel
	 * takes exactly the height its rows need.
	 */
	public void setBounds(int x, int y, int width, int height) {
		int oldHeight = getHeight();
		if (isVisible()) {
			height = getLayout().minimumLayoutSize(this).height;
		}
		super.setBounds(x, y, width, height);
		// A height change is broadcast through TableLayoutManager as a property named after this
		// component plus _height, with old value 0 and the difference as the new value; growing
		// from 60 to 90 sends 30.
		if (height != oldHeight) {
			TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(
					this, new StringBuilder().append(getName()).append("_")
							.append("height").toString(), 0, height - oldHeight));
		}
	}

	/**
	 * 创建控制按钮
	 * 
	 * @param isAdd
	 * @param index
	 * @param clazz
	 * @return
	 */
	public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
		// The action command decides between add and delete, and the row index and group tag
		// travel as client properties so the listener can route any button to dynamicOper.
		JButton button = new JButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		if (isAdd) {
			button.setActionCommand("ENTITY_ADD");
		} else {
			button.setActionCommand("ENTITY_DEL");
		}
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JButton btn = (JButton) e.getSource();
				if ("ENTITY_ADD"
						.equals(btn.getActionCommand())) {
					dynamicOper(true, (Integer) btn
							.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
				} else if ("ENTITY_DEL".equals(btn
						.getActionCommand())) {
					dynamicOper(
							false,
							(Integer) btn
									.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
				}
			}

		});

		if (isAdd) {
			button.setIcon(new ImageIcon(this.model.getIamgeAdd()));
		} else {
			button.setIcon(new ImageIcon(this.model.getIamgeMove()));
		}
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		// A non-focusable button does not pull focus away from the text field being edited when it
		// is clicked.
		button.setFocusable(false);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT"));
		button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
		
		return button;
	}

	/**
	 * 创建文本输入组件
	 * 
	 * @param index
	 * @param clazz
	 * @param caption
	 * @return
	 */
	public OTextField createTextFiled(String index, Object clazz, String caption) {
		// The key and the owning data are stored on the document rather than the field, because a
		// DocumentEvent exposes only the document.
		OTextField textField = new OTextField();
		if (caption != null) {
			textField.setCaption(caption);
		}
		Document doc = textField.getDocument();
		doc.addDocumentListener(this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", clazz);

		textField.addFocusListener(this);

		return textField;
	}

	/**
	 * 创建标签
	 * 
	 * @return
	 */
	public JLabel createLabel() {
		// Right-aligned so each caption sits against the field to its right.
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance()
				.getGlobalColor("BLACK"));
		return label;
	}

	/**
	 * 动态添加移除组件结构
	 * 
	 * @param isAdd
	 * @param index
	 * @param entity
	 **/
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		// rows starts as the total grid row count that initComponents stored in the model.
		int rows = this.model.getIndex();
		// entity must be the String main or accessor; any other string changes neither list but
		// still rebuilds the panel and marks it dirty.
		String rowFlag = (String) entity;

		if (isAdd) {
			IngredientData innerData = new IngredientData();

			if (rowFlag.equals("main")) {
				// The new main row is appended, so after the add its grid row is
				// listMain.size()-1, and that row becomes the focus row.
				this.listMain.add(this.listMain.size(), innerData);

				focusIndex[0] = listMain.size() - 1;

			} else if (rowFlag.equals("accessor")) {
				// Only the first auxiliary row has an add button, so index equals listMain.size()
				// and the position reduces to listAccessor.size(), an append. With 2 main and 3
				// auxiliary rows this gives 2+3-2=3, and focusIndex takes the old row count 5, the
				// grid row of the new line.
				this.listAccessor.add(index + this.listAccessor.size()
						- this.listMain.size(), innerData);

				// 焦点位置定位到最后一个
				focusIndex[0] = rows;
			}

			// rows only mirrors the new count; initComponents recomputes it and stores it again
			// during reLayout.
			rows++;

		} else {

			if (rowFlag.equals("main")) {
				// For main rows the grid row is the same as the list position.
				this.listMain.remove(index);

			} else if (rowFlag.equals("accessor")) {
				// Auxiliary grid rows are offset by the main count, so grid row 4 with 2 main rows
				// removes auxiliary entry 2.
				this.listAccessor.remove(index - this.listMain.size());
			}

			rows--;

			// 如果焦点在移除行的后面，要减一
			if (focusIndex[0] >= index) {
				// Rows below the removed one move up, so a focus row at or after it shifts with
				// them; with focus on row 4, deleting row 2 gives row 3.
				focusIndex[0]--;
			}
		}

		// 主辅界面焦点参数初始化
		if (focusIndex[1] == -1) {
			// When no column is recorded, the name field is chosen, so after an add the new row's
			// name field takes focus.
			focusIndex[1] = 0;
		}

		this.model.setIndex(rows);

		reLayout();

		// Structure changes always count as edits, whatever the focus flag is.
		this.dirty = true;
	}

	/**
	 * 
	 * 重画界面
	 * 
	 */
	public void reLayout() {
		// Every row is discarded and rebuilt from listMain and listAccessor, so callers must
		// update the lists first; revalidate then lets setBounds pick up the new minimum height.
		this.panelContent.removeAll();
		initComponents();
		revalidate();
	}

	/**
	 * 此方法通过TEXTFIELD的DOCUMENT，使成分，规格在OTEXTFIELD输入过程中实时变化
	 * */
	private void textChange(Document doc) {
		// The key names the group, the field and the grid row; for example, accessornum4 with 2
		// main rows writes the count of auxiliary entry 2.
		String index = (String) doc
				.getProperty("ENTITY_INDEX");
		doc.getProperty("ENTITY_CLAZZ");

		try {
			// Text is trimmed before it is stored, so leading and trailing spaces never reach the
			// lists.
			String value = doc.getText(0, doc.getLength());
			value = value.trim();

			if (index.startsWith("mainname")) {
				// Stripping the prefix leaves the grid row digits, so mainname3 gives 3, which for
				// main rows is also the list position.
				String num = index.replaceAll("mainname", "");
				this.listMain.get(Integer.valueOf(num)).setName(value);
			}

			else if (index.startsWith("mainnum")) {
				String num = index.replaceAll("mainnum", "");
				this.listMain.get(Integer.valueOf(num)).setCount(value);
			}

			else if (index.startsWith("accessorname")) {
				String num = index.replaceAll("accessorname", "");
				this.listAccessor.get(Integer.valueOf(num) - this.listMain.size())
						.setName(value);
			}

			else if (index.startsWith("accessornum")) {
				String num = index.replaceAll("accessornum", "");
				this.listAccessor.get(Integer.valueOf(num) - this.listMain.size())
						.setCount(value);
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		// dirty is assigned rather than OR-ed, so text events before any field has gained focus,
		// or after clearDirty, leave it false, and once focus has been gained any text event sets
		// it true, rebuilds included.
		this.dirty = focus;
	}

	/**
	 * All three document callbacks re-read the whole text, so attribute changes, inserts and
	 * removals are handled the same way.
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
	 * data must be null or an ArrayList of MainStruct records, and the list is kept in srcData.
	 */
	public void setValue(Object data) {
		List<MainStruct> main = new ArrayList<MainStruct>();
		List<MainStruct> access = new ArrayList<MainStruct>();
		if (data != null) {
			ArrayList mainContent = (ArrayList) data;
			this.srcData = mainContent;
			for (int i = 0; i < mainContent.size(); i++) {
				MainStruct content = (MainStruct) mainContent.get(i);
				if (content != null) {
					// A record joins the main group when either main key is non-null, and the
					// auxiliary group likewise, so one record can feed both groups and a record
					// with neither pair is dropped.
					if (content.get("maindosing") != null
							|| content.get("maindosage") != null) {
						MainStruct mainStru = new MainStruct();
						mainStru.put("maindosing", content.get("maindosing"));
						mainStru.put("maindosage", content.get("maindosage"));
						main.add(mainStru);
					}
					if (content.get("auxdosing") != null
							|| content.get("auxdosage") != null) {
						MainStruct auxStru = new MainStruct();
						auxStru.put("auxdosing", content.get("auxdosing"));
						auxStru.put("auxdosage", content.get("auxdosage"));
						access.add(auxStru);
					}
				}
			}
		}

		// Null values stay unset on IngredientData; all other values are converted with toString.
		List<IngredientData> mainData = new ArrayList<IngredientData>();
		List<IngredientData> accessData = new ArrayList<IngredientData>();
		for (MainStruct contMain : main) {
			IngredientData dataMain = new IngredientData();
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

		// The lists are replaced, not merged, and reLayout adds a blank row to any empty group, so
		// null data leaves one blank row in each group.
		this.listMain = mainData;
		this.listAccessor = accessData;

		// Rebuilding sets each field's text, which runs textChange and sets dirty to the focus
		// flag; setValue itself does not clear dirty.
		reLayout();
	}

	/**
	 * 获取值时,只返回原来的成分相关数据,如果原来该组件值不完整如来源是辅药成分然后保存结构值为成分，药型，剂量
	 * 则需要有部分数据丢弃
	 * */
	public Object getValue() {
		List<MainStruct> main = new ArrayList<MainStruct>();
		List<MainStruct> access = new ArrayList<MainStruct>();

		// Rows whose name and count are both null or blank are skipped, and a missing half of a
		// kept row is written as an empty string.
		for (IngredientData dataMain : this.listMain) {
			if (this.isEmpty(dataMain.getName())
					&& this.isEmpty(dataMain.getCount())) {// 如果两个都为空才忽略
				continue;
			}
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

		for (IngredientData dataAccessor : this.listAccessor) {
			if (this.isEmpty(dataAccessor.getName())
					&& this.isEmpty(dataAccessor.getCount())) {// 如果两个都为空才忽略
				continue;
			}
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

		// The groups are zipped by position: the longer list drives, and record i merges entry i
		// of both lists, whose keys never collide. For example, 3 main rows and 1 auxiliary row
		// yield 3 records, and only the first holds all four keys.
		List<MainStruct> mainContents = new ArrayList<MainStruct>();
		List<MainStruct> largeList = null;
		List<MainStruct> smallList = null;
		if (main.size() > access.size()) {
			largeList = main;
			smallList = access;
		} else {
			largeList = access;
			smallList = main;
		}
		for (int i = 0; i < largeList.size(); i++) {
			MainStruct content = new MainStruct();
			content.putAll((Map) largeList.get(i));
			if (smallList.size() - 1 >= i) {
				content.putAll((Map) smallList.get(i));
			}
			mainContents.add(content);
		}
		// When no row has content, the result is an empty list.
		return mainContents;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param o
	 * @return boolean
	 **/
	public boolean isEmpty(Object o) {
		// Null, or a value whose toString is empty after trimming, counts as empty.
		if (o == null) {
			return true;
		}
		if (o.toString().trim().isEmpty()) {
			return true;
		}

		return false;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void focusGained(FocusEvent e) {
		// Setting focus here lets later text events mark the panel dirty.
		focus = true;
		OTextField field = (OTextField) e.getSource();
		String index = (String) field.getDocument().getProperty(
				"ENTITY_INDEX");

		// Each branch strips its own prefix to get the grid row, and the field type gives the
		// column; for example, accessornum5 gives row 5, column 1.
		if (index.startsWith("mainname")) {
			this.focusIndex[0] = Integer.valueOf(index.substring("mainname"
					.length()));
			focusIndex[1] = 0;
		} else if (index.startsWith("mainnum")) {
			this.focusIndex[0] = Integer.valueOf(index.substring("mainnum"
					.length()));
			focusIndex[1] = 1;
		} else if (index.startsWith("accessorname")) {
			this.focusIndex[0] = Integer.valueOf(index
					.substring("accessorname".length()));
			focusIndex[1] = 0;
		} else if (index.startsWith("accessornum")) {
			this.focusIndex[0] = Integer.valueOf(index
					.substring("accessornum".length()));
			focusIndex[1] = 1;
		}

	}

	public void focusLost(FocusEvent e) {
		// 当失去焦点时，焦点位置角标置-1
		focusIndex[0] = -1;
		// With -1 in both slots there is no field to refocus, so a rebuild after focus has left
		// brings focus to no field.
		focusIndex[1] = -1;

	}

	public void addLayoutTplListener(Object listener, String eventType) {
		// The listener is registered once at most, and only when ReflectUtil.containsMethod
		// accepts eventType for PropertyChangeListener; the cast throws ClassCastException for any
		// other listener type.
		if ((!Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener))
				&& ReflectUtil.containsMethod(PropertyChangeListener.class,
						eventType)) {
			addPropertyChangeListener((PropertyChangeListener) listener);
		}
	}

	public void clearDirty() {
		// Resetting focus as well keeps text events from marking the panel dirty until a field
		// gains focus again.
		this.dirty = false;
		this.focus = false;
	}

}
