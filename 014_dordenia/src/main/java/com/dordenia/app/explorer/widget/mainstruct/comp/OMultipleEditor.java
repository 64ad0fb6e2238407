/*
 * Edits a list of rows held as string maps with "key", "value", "lazy" and "isAdd" entries,
 * showing each row as Swing components in a three-column MigLayout grid. Rows whose key is
 * "cydowid" become numeric lazy fields when a lazy label is set, and every other row becomes a key
 * label or key combo box beside a text field. Document, item and focus events write edits straight
 * back into the shared values list. Add and remove buttons call dynamicOper, which changes that
 * list and schedules reLayout to rebuild every component through initComponents on the event
 * thread. The focus flag separates typing from programmatic setText, so that only typing marks the
 * editor dirty or fires input-change events.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.event.BeforeGetValueInputValidator;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaId;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * The panel registers itself as the document, focus, key and item listener of the components it
 * creates, so every edit arrives in one of its own callbacks.
 */
public class OMultipleEditor extends JPanel
		implements DocumentListener, CommonEditor, IAutoEditor, FocusListener, ItemListener, KeyListener, IExternalSetDirtyEditor, BeforeGetValueInputValidator {
	/**
	 * PHONE attaches an exclusion pattern to new text fields, strips whitespace and hyphens from
	 * stored values, and turns on lazy-id validation in handleInputValidate.
	 */
	public enum InputType {
		TEXT,PHONE
	}
	/**
	 * A negated character class, so it matches any character outside the listed digits, whitespace
	 * and punctuation; createTextFiled sets it as the field's exclude pattern.
	 */
	public static final String PHONE_EXCLUDE_CHAR = "[^\\.|\\+|\\-|#|\\*|\\(|\\)|\\/|;|\\s|0-9|,]";
	/**
	 * The two kind markers are stored as the "ENTITY_CLAZZ" client property on fields and buttons;
	 * textChange and dynamicOper branch on them.
	 */
	public static final String ENTITY_TEXT_NORMAL = "TextNormal";
	public static final String ENTITY_TEXT_LAZY = "TextLazy";
	/**
	 * Supplies spacing, line height, colours and icons, and stores the number of entries in values
	 * as its index, which dynamicOper reads as the row count.
	 */
	private OLinePlusPaneModel model;
	private List<String> canKeys;
	/**
	 * Live row data: getValue hands out this same list, and textChange, itemStateChanged and
	 * dynamicOper change it in place.
	 */
	private List<Map<String, String>> values;
	/**
	 * Cleared by clearDirty and held false during a programmatic setText; set true by focusGained
	 * and after any non-empty setText.
	 */
	private boolean focus = false;// 为true时文本变化才计为用户修改
	private boolean dirty = false;
	/**
	 * Position in values of the row whose field should get focus at the next rebuild; -1 means
	 * none.
	 */
	private int focusIndex = -1;
	/**
	 * When null or empty, no lazy components are drawn, and "cydowid" rows get no grid row at all.
	 */
	private String lazyLabel;
	private String lazyCaption;
	private int leftWidth, leftSpace;
	private int rightWidth;
	private List<OInputChangeListener> listInputListener; 
	private List<KeyListener> listKeyListener; 
	/**
	 * setValue can turn this off, but initComponents sets it back to true after each build, so
	 * false suppresses focus for a single rebuild only.
	 */
	private boolean requestFocus;
	private InputType inputType;
	
	private IsDordeniaId dordeniaIdValidator;

	protected UIAdapterUtil uIAdapterUtil;

	public OMultipleEditor() {
		super();
		init();
	}

	public OMultipleEditor(List<String> canKeys, List<Map<String, String>> values) {
		super();
		this.canKeys = canKeys;
		this.values = values;
		init();

	}

	/**
	 * The defaults for canKeys and values must exist before initComponents runs, because it reads
	 * canKeys.get(0) and may append to values.
	 */
	private void init() {
		inputType = InputType.TEXT;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		model = new OLinePlusPaneModel();
		if (canKeys == null) {
			canKeys = new ArrayList<String>();
			canKeys.add("defaultKey");
		}
		if (values == null) {
			values = new ArrayList<Map<String, String>>();
		}

		// For example, with a model space of 4, leftSpace is 20 px, leftWidth is the localized
		// label size minus 4, and rightWidth is the button size plus 20.
		leftSpace = model.getSpace() * 5;
		leftWidth = uIAdapterUtil.getLocalBaseSize("CONTACTS_EDITOR_LABEL") - (model.getSpace());
		rightWidth = uIAdapterUtil.getLocalBaseSize("CONTACTS_EDITOR_MORE") + model.getSpace() * 5;
		setOpaque(false);
		initComponents();

		listInputListener = new ArrayList<OInputChangeListener>();
		listKeyListener = new ArrayList<KeyListener>();
		dordeniaIdValidator=IsDordeniaId.IsDordeniaId();
		requestFocus = true;

	}

	/**
	 * Null is ignored, but duplicates are not checked here; addLayoutTplListener does that check.
	 */
	public void addOInputChangeListener(OInputChangeListener listener) {
		if (listener == null) {
			return;
		}
		listInputListener.add(listener);
	}

	public void removeOInputChangeListener(OInputChangeListener listener) {
		if (listInputListener == null) {
			return;
		}
		listInputListener.remove(listener);
	}

	public List<OInputChangeListener> getOInputChangeListenerList() {
		return listInputListener;
	}

	/**
	 * Listeners are called in registration order on the calling thread, and a null event is
	 * dropped.
	 */
	public void fireInputChanged(OInputChangeEvent e) {
		if (listInputListener == null) {
			return;
		}
		if (e == null) {
			return;
		}
		for (int i = 0; i < listInputListener.size(); i++) {
			listInputListener.get(i).inputChanged(e);
		}
	}

	public void addOKeyListener(KeyListener listener) {
		if (listener == null) {
			return;
		}
		listKeyListener.add(listener);
	}

	public void removeOKeyChangeListener(KeyListener listener) {
		if (listKeyListener == null) {
			return;
		}
		listKeyListener.remove(listener);
	}

	public List<KeyListener> getOKeyListenerList() {
		return listKeyListener;
	}

	/**
	 * keyReleased calls this only for the up, down and Enter keys.
	 */
	public void fireKeyReleased(KeyEvent e) {
		if (listKeyListener == null) {
			return;
		}
		if (e == null) {
			return;
		}
		for (int i = 0; i < listKeyListener.size(); i++) {
			listKeyListener.get(i).keyReleased(e);
		}
	}

	/**
	 * Rebuilds the whole grid from values: column 0 holds the label or combo, column 1 the field
	 * and column 2 the add or remove button. The index variable counts entries of values, while
	 * row counts grid rows, which a lazy line below a text row adds to.
	 */
	private void initComponents() {
		// 设置格式
		setLayout(new MigLayout("inset 0", // 边界设置
				leftSpace + "[right," + leftWidth + "!]" // left space + left
															// width
						+ model.getSpace() * 2 // gap between label and field
						+ "[grow]0" // center width
						+ "[left," + rightWidth + "!]", // right width
				"[]0[]"));// 行间距
		int index = 0;
		int row = 0;

		// An empty list is seeded with one blank text row using the first key and one "cydowid"
		// row that carries the add button.
		if (values.isEmpty()) {
			Map<String, String> value = new HashMap<String, String>();
			value.put("key", canKeys.get(0));
			value.put("value", "");
			values.add(value);
			value = new HashMap<String, String>();
			value.put("key", "cydowid");
			value.put("lazy", "");
			value.put("isAdd", "true");
			values.add(value);
		} else {// 执行检查处理
			Map<String, String> valueDordeniaAdd = null;
			Map<String, String> valuePhoneAdd = null;
			for (int i = 0; i < values.size(); i++) {
				Map<String, String> value = values.get(i);
				// Every row needs a non-null "key" here; setValue and getValue fill missing keys
				// with the first entry of canKeys.
				if (value.get("key").equals("cydowid")) {
					if (valueDordeniaAdd == null) {
						valueDordeniaAdd = value;
						valueDordeniaAdd.put("isAdd", "true");
					} else {
						value.put("isAdd", "false");
					}
				}else {
					valuePhoneAdd = value;
				}
			}
			if(valuePhoneAdd==null) {
				Map<String, String> value = new HashMap<String, String>();
				value.put("key", canKeys.get(0));
				value.put("value", "");
				values.add(0, value);
			}
			if(valueDordeniaAdd==null) {
				valueDordeniaAdd = new HashMap<String, String>();
				valueDordeniaAdd.put("key", "cydowid");
				valueDordeniaAdd.put("lazy", "");
				valueDordeniaAdd.put("isAdd", "true");
				values.add(valueDordeniaAdd);
			}
		}
		for (int i = 0; i < values.size(); i++) {
			Map<String, String> value = values.get(i);
			String key = value.get("key");
			String textfieldValue = value.get("value");
			String lazyValue = value.get("lazy");
			if (!key.equals("cydowid")) {
				// With several keys the row's key is chosen in a combo box; with a single key it
				// is shown as fixed label text instead.
				if (canKeys.size() > 1) {
					OComboBoxNoBorder comboBox = createComboBox(index, null);
					if (value.get("key") != null) {
						// The combo already has this panel as item listener, but itemStateChanged
						// returns early because the selected key equals the stored one, so dirty
						// stays unchanged.
						comboBox.setSelectedItem(value.get("key"));
					}
					// Only the first grid row has no top gap; every later row is spaced by the
					// model's space value.
					if (row == 0) {
						add(comboBox,
								"cell 0 " + row + "," + "gapright 0,grow,gaptop 0," + "h " + model.getHeightLine() + "!");
					} else {
						add(comboBox, "cell 0 " + row + "," + "gapright 0,grow,gaptop " + model.getSpace() + "," + "h "
								+ model.getHeightLine() + "!");
					}

					JLabel jLabel = createLabel();
					jLabel.setText("\uff1a");
					if (row == 0) {
						add(jLabel, "cell 0 " + row + "," + "gapleft 0,growy,gaptop 0," + "h " + model.getHeightLine() + "!");
					} else {
						add(jLabel, "cell 0 " + row + "," + "gapleft 0,growy,gaptop " + model.getSpace() + "," + "h "
								+ model.getHeightLine() + "!");
					}
				} else {
					JLabel jLabel = createLabel();
					jLabel.setText(canKeys.get(0) + "\uff1a");
					if (row == 0) {
						add(jLabel, "cell 0 " + row + "," + "gapright 0,growy,gaptop 0," + "h " + model.getHeightLine() + "!");
					} else {
						add(jLabel, "cell 0 " + row + "," + "gapright 0,growy,gaptop " + model.getSpace() + "," + "h "
								+ model.getHeightLine() + "!");
					}
				}

				OTextField textfield = createTextFiled(index, ENTITY_TEXT_NORMAL, model.getCaption());
				if(textfieldValue!=null) {
					textfield.setText(textfieldValue);
				}
				// Only the entry at position 0 of values gets the add button; every other text row
				// gets a remove button carrying its own position.
				JButton add = createCtrlButton((index == 0), i, ENTITY_TEXT_NORMAL);
				if (row == 0) {
					add(textfield, "cell 1 " + row + "," + "grow,gaptop 0," + "h " + model.getHeightLine() + "!");
					add(add, "cell 2 " + row + "," + "growy,gaptop 0," + "h " + model.getHeightLine() + "!");
				} else {
					add(textfield, "cell 1 " + row + "," + "grow,gaptop " + model.getSpace() + "," + "h "
							+ model.getHeightLine() + "!");
					add(add, "cell 2 " + row + "," + "growy,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine()
							+ "!");
				}
				// Restores focus to the row recorded before the rebuild, for example the row that
				// dynamicOper just added.
				if (i == focusIndex && requestFocus) {
					textfield.requestFocus();
				}
				row++;
				//开始创建，连续的若有legend，则依次往下排列
				if (lazyLabel != null && !lazyLabel.isEmpty()&&!StringUtils.isEmpty(lazyValue)) {
					JLabel l = createLabel();
					l.setText(lazyLabel);
					add(l, "cell 0 " + row + ",growy,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					OTextField createLazy = createLazy(false, index, ENTITY_TEXT_LAZY);
					createLazy.setText(lazyValue+uIAdapterUtil.getLocalString("Contacts_Editor_Caption_cydowid"));
					add(createLazy, "cell 1 " + row + ",grow,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					row++;
				}
			} else {
				// "cydowid" rows are drawn only when a lazy label is set; otherwise they stay in
				// values without any component.
				if (lazyLabel != null && !lazyLabel.isEmpty()) {
					//开始创建，连续的若有legend，则依次往下排列
					JLabel l = createLabel();
					l.setText(lazyLabel);
					add(l, "cell 0 " + row + ",growy,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					OTextField createLazy = createLazy(true, index, ENTITY_TEXT_LAZY);
					createLazy.setText(lazyValue);
					add(createLazy, "cell 1 " + row + ",grow,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					// Every "cydowid" row has an "isAdd" entry at this point, because the
					// normalization above or dynamicOper always sets it.
					JButton add = createCtrlButton((value.get("isAdd").equals("true")), index, ENTITY_TEXT_LAZY);
					add(createLazy, "cell 1 " + row + ",grow,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					add(add, "cell 2 " + row + ",growy,gaptop " + model.getSpace() + "," + "h " + model.getHeightLine() + "!");
					if (i == focusIndex && requestFocus) {
						createLazy.requestFocus();
					}
					row++;
				}
			}
			index++;
		}
		requestFocus = true;
		// Records the number of entries so that dynamicOper can count rows from it.
		model.setIndex(index);
	}

	 /**
     * 获取组件的最小大小，不可见时为0
     * @return 一个Dimension根据大小
     */
    @Override
    public Dimension getMinimumSize() {
        // A hidden editor reports zero size, so it takes no space in its container.
        if(isVisible()) {
            return super.getMinimumSize();
        } else {
            return new Dimension(0,0);
        }
    }
    
    /**
     * 按布局的最小高度设置大小，高度变化时通知布局管理器
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
    	// When visible, the requested height is replaced by the layout's minimum height. On a
    	// change the layout manager gets the difference as the new value: going from 60 to 90 px
    	// fires "<name>_height" with 30.
    	int oldHeight = getHeight();
        if (isVisible()) {
            height = getLayout().minimumLayoutSize(this).height;
        }

        super.setBounds(x, y, width, height);
        if (height != oldHeight) {
        	
            TableLayoutManager.firePropertyChangeEvent((new PropertyChangeEvent(this, getName() + "_height", 0, height - oldHeight)));
        }
    }
    
    private void updateLayout() {
    	// Height 0 is a placeholder; setBounds swaps in the layout's minimum height whenever the
    	// panel is visible.
    	Rectangle bounds = getBounds();
    	setBounds(bounds.x, bounds.y, bounds.width, 0);
    }

	/**
	 * The listener reads the action command and client properties at click time, then passes the
	 * stored row position and kind to dynamicOper.
	 */
	public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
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
				if ("ENTITY_ADD".equals(btn.getActionCommand())) {
					dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
				} else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
					// remove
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
		button.setContentAreaFilled(false);
		// The button never takes keyboard focus, so clicking it leaves the focused text field and
		// focusIndex as they were.
		button.setFocusable(false);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		button.putClientProperty("ENTITY_INDEX", index);
		button.putClientProperty("ENTITY_CLAZZ", clazz);
		return button;
	}

	/**
	 * Lists every entry of canKeys; itemStateChanged uses the stored position to find the row
	 * whose key it rewrites.
	 */
	public OComboBoxNoBorder createComboBox(int index, Object clazz) {
		OComboBoxNoBorder comboBox = new OComboBoxNoBorder();
		comboBox.setModel(new DefaultComboBoxModel<>(canKeys.toArray()));
		comboBox.getVizModel().setBackGroundColor(model.getColorBg());
		comboBox.getVizModel().setTxtColor(model.getColorTxt());
		comboBox.putClientProperty("ENTITY_INDEX", index);
		comboBox.putClientProperty("ENTITY_CLAZZ", clazz);
		comboBox.addItemListener(OMultipleEditor.this);
		return comboBox;
	}

	/**
	 * The override marks non-empty programmatic setText as not typed and sets focus true
	 * afterwards, so later edits count even without a focus event. The document keeps the row
	 * position and the field itself, while the field's own client property holds the kind string
	 * read by textChange.
	 */
	public OTextField createTextFiled(int index, Object clazz, String caption) {
		OTextField textField = new OTextField() {
			@Override
			public void setText(String t) {
				if(t==null||t.isEmpty()) {
					super.setText(t);
				}else {
					//程序赋值时不计为用户输入
					OMultipleEditor.this.focus = false;
					super.setText(t);
					OMultipleEditor.this.focus = true;
				}
			}
		};
		if (caption != null) {
			textField.setCaption(caption);
		}
		// The field takes the panel's name.
		textField.setName(getName());//文本框名字改成组件的名字
		
		// The input type is read only when the field is created, so a later setInputType affects
		// fields from the next rebuild on.
		if(inputType.equals(InputType.PHONE)) {
			//电话输入时排除非法字符
			Pattern compile = Pattern.compile(PHONE_EXCLUDE_CHAR);
			textField.getModel().setPatternExclude(compile);
		}
		Document doc = textField.getDocument();
		doc.addDocumentListener(OMultipleEditor.this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", textField);
		textField.addFocusListener(OMultipleEditor.this);
		textField.addKeyListener(OMultipleEditor.this);
		textField.putClientProperty("ENTITY_INDEX", index);
		textField.putClientProperty("ENTITY_CLAZZ", clazz);
		return textField;
	}

	/**
	 * The editable form is used for "cydowid" rows: up to 9 digits, with listeners wired so edits
	 * flow back into values. The read-only form shows lazyCaption and has no listeners, so its
	 * text never reaches values.
	 */
	public OTextField createLazy(boolean editable, int index, Object clazz) {
		OTextField textField = new OTextField() {
			@Override
			public void setText(String t) {
				if(t==null||t.isEmpty()) {
					super.setText(t);
				}else {
					//程序赋值时不计为用户输入
					OMultipleEditor.this.focus = false;
					super.setText(t);
					OMultipleEditor.this.focus = true;
				}
			}
		};
		if(editable) {
			textField.setMaxInputLength(9);//默认输入9位
			textField.setInputNumberOnly(true);//控制为数字
		}
		textField.setEditable(editable);
		textField.getModel().setCanEdited(editable);
		if(editable) {
			Document doc = textField.getDocument();
			doc.addDocumentListener(OMultipleEditor.this);
			doc.putProperty("ENTITY_INDEX", index);
			doc.putProperty("ENTITY_CLAZZ", textField);
			textField.addFocusListener(OMultipleEditor.this);
			textField.putClientProperty("ENTITY_INDEX", index);
			textField.putClientProperty("ENTITY_CLAZZ", clazz);			
		}else {
			textField.setCaption(lazyCaption);
		}
		return textField;
	}
	
	public JLabel createLabel() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		return label;
	}

	/**
	 * Returns the position just after the last entry that comes before the first "cydowid" row:
	 * for [text, text, cydowid] the loop stops at i=2 with index 1, and the method returns 2.
	 */
	private int getLastTextNormalIndex() {
		int index = 0;
		int size = values.size();
		for(int i=0;i<size;i++) {
			if(values.get(i).get("key").equals("cydowid")) {
				break;
			}
			index = i;
		}
		index = index + 1;
		return index;
	}
	/**
	 * Adding a text row (or any add with a null kind) inserts it after the last text row, and
	 * adding a lazy row appends it with a remove button; either way focusIndex points at the new
	 * row. Removing deletes the entry at index. In every case the model's count is updated, the
	 * grid is rebuilt later and the editor is marked dirty.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		int rows = model.getIndex();// 行数
		if (isAdd) {
			rows++;
			Map<String, String> value = new HashMap<String, String>();
			if (entity != null) {
				if (ENTITY_TEXT_NORMAL.equals(entity)) {
					value.put("key", canKeys.get(0));
					value.put("value", "");
					int lastTextNormalIndex = getLastTextNormalIndex();
					values.add(lastTextNormalIndex, value);
					focusIndex = lastTextNormalIndex;
				} else if (ENTITY_TEXT_LAZY.equals(entity)) {
					value.put("key", "cydowid");
					value.put("lazy", "");
					value.put("isAdd", "false");
					values.add(value);
					// rows already includes the new entry, so rows - 1 is its position whenever
					// the model's count matched the size of values.
					focusIndex = rows - 1;
				}
			} else {
				value.put("key", canKeys.get(0));
				value.put("value", "");
				int lastTextNormalIndex = getLastTextNormalIndex();
				values.add(lastTextNormalIndex, value);
				focusIndex = lastTextNormalIndex;
			}
		} else {
			values.remove(index);
			rows--;
			// This keeps the focus on the same row: with focusIndex 3, removing entry 1 moves the
			// target to 2.
			if (focusIndex >= index) {
				focusIndex--;
			}
		}
		model.setIndex(rows);
		reLayout();
		dirty = true;
	}

	public void reLayout() {
		// Deferring the rebuild lets the current event finish before removeAll discards
		// components, including the button that was just clicked. removeAll must run before
		// initComponents, or every component would be added twice.
		SwingUtilities.invokeLater(() -> {
			// 移除，重置后重新绘制
			removeAll();
			initComponents();
			updateLayout();//调整大小
			validate();
			repaint();
		});

	}

	// 文本修改事件，从这里同步文本数据
	private void textChange(Document doc) {
		// Finds the row through the document properties set at creation; the document's
		// "ENTITY_CLAZZ" is the field itself, and the field's own property gives the kind.
		int index = (Integer) doc.getProperty("ENTITY_INDEX");
		JComponent entity = (JComponent) doc.getProperty("ENTITY_CLAZZ");
		try {
			String value = doc.getText(0, doc.getLength());
			value = value.trim();
			// A text row may lack a "value" entry; the new value is compared with the old one.
			if (entity != null && entity.getClientProperty("ENTITY_CLAZZ").equals(ENTITY_TEXT_NORMAL)) {
				if(inputType.equals(InputType.PHONE)) {
					// In phone mode whitespace, '|' and '-' are removed, so "12 34-56" is stored
					// as "123456".
					value = value.replaceAll("[\\s|-]","");//去掉空白和连字符
				}
				String old = values.get(index).get("value");
				values.get(index).put("value", value);
				if (!value.equals(old)) {
					//值变化时通知带有loadLazy方法的监听器
					for (PropertyChangeListener listener: getPropertyChangeListeners()) {
	                     
	                    	// getDeclaredMethods sees only methods declared by the listener's own
	                    	// class, not inherited ones; the event carries the row position as its
	                    	// new value.
	                    	Method[] declaredMethods = listener.getClass().getDeclaredMethods();
	                    	for(Method method:declaredMethods) {
	                    		if(method.getName().equals("loadLazy")) {
	                    			listener.propertyChange(new PropertyChangeEvent(this, "textChange", 0, index));
	            					break;
	                    		}
	                    	}
	                }
				}
			} else if (entity != null && entity.getClientProperty("ENTITY_CLAZZ").equals(ENTITY_TEXT_LAZY)) {
				values.get(index).put("lazy", value);
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		// Programmatic text changes run with focus false, so they update values without marking
		// the editor dirty.
		if (focus) {
			dirty = true;
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		if (focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		if (focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		if (focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	@Override
	public Object getValue() {
		HashMap ret = new HashMap();
		ret.put("values", values);
		for (Map<String, String> value : values) {
			if (value.get("key") == null) {
				value.put("key", canKeys.get(0));
			}
		}
		return ret;
	}

	@Override
	public void setValue(Object data) {
		if (data == null) {
			reLayout();
			return;
		}
		if (data != null && !(data instanceof HashMap)) {
			canKeys.add(uIAdapterUtil.getLocalString("ISEditor_Comp_InitError"));
		} else if (data != null) {
			HashMap kvs = (HashMap) data;
			if (kvs.get("canKeys") != null && kvs.get("canKeys") instanceof List) {
				canKeys = (List<String>) kvs.get("canKeys");
			}else if(canKeys.isEmpty()){
				canKeys.add(uIAdapterUtil.getLocalString("ISEditor_Comp_InitError"));
			}
			if (kvs.get("values") != null && kvs.get("values") instanceof List) {
				values = (List<Map<String, String>>) kvs.get("values");
				for (Map<String, String> value : values) {
					if (value.get("key") == null) {
						value.put("key", canKeys.get(0));
					}
				}
			} else {
				// clear changes the current list in place, which may be the same list a caller got
				// from getValue.
				values.clear();
				Map<String, String> value = new HashMap<String, String>();
				value.put("key", canKeys.get(0));
				value.put("value", "");
				values.add(value);
			}

			if (kvs.get("lazyLabel") != null) {
				lazyLabel = kvs.get("lazyLabel").toString();
			}
			if (kvs.get("lazyCaption") != null) {
				lazyCaption = kvs.get("lazyCaption").toString();
			}
			if (kvs.get("requestfocus") != null) {
				// The entry must be a Boolean, or the cast throws ClassCastException.
				requestFocus = (Boolean) kvs.get("requestfocus");
			}

		}
		reLayout();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void focusGained(FocusEvent e) {
		focus = true;
		focusIndex = (Integer) ((OTextField) e.getSource()).getDocument().getProperty("ENTITY_INDEX");
	}

	@Override
	public void focusLost(FocusEvent e) {
		focusIndex = -1;
	}

	/**
	 * 添加监听事件
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		if (listener instanceof PropertyChangeListener
				&& !Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener)
				&& ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
			addPropertyChangeListener((PropertyChangeListener) listener);
		}
		 
		if (listener instanceof OInputChangeListener) {
			OInputChangeListener input = (OInputChangeListener) listener;
			if (!getOInputChangeListenerList().contains(input)) {
				addOInputChangeListener(input);
			}
		}
		if (listener instanceof KeyListener) {
			KeyListener key = (KeyListener) listener;
			if (!getOKeyListenerList().contains(key)) {
				addOKeyListener(key);
			}
		}
	}

	@Override
	public void clearDirty() {
		dirty = false;
		focus = false;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;

	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			OComboBoxNoBorder comboBox = (OComboBoxNoBorder) e.getSource();
			Integer index = (Integer) comboBox.getClientProperty("ENTITY_INDEX");
			String key = e.getItem().toString();
			String oldKey = values.get(index).get("key");
			if (key.equals(oldKey)) {
				return;
			}else {
				values.get(index).put("key", key);
				dirty = true;
			}
		}
	}

	public OLinePlusPaneModel getModel() {
		return model;
	}

	/**
	 * The new model is read at the next rebuild; its index should match the size of values,
	 * because dynamicOper counts rows from it.
	 */
	public void setModel(OLinePlusPaneModel model) {
		this.model = model;
	}

	public int getLeftWidth() {
		return leftWidth;
	}

	/**
	 * Widths and spacing are read only when initComponents builds the column spec, so changes show
	 * from the next reLayout.
	 */
	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}

	public int getRightWidth() {
		return rightWidth;
	}

	public void setRightWidth(int rightWidth) {
		this.rightWidth = rightWidth;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}
	
	public InputType getInputType() {
		return inputType;
	}
	
	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DOWN||e.getKeyCode() == KeyEvent.VK_UP||e.getKeyCode() == KeyEvent.VK_ENTER) {
			fireKeyReleased(e);
		}
	}
	
	@Override
	public boolean handleInputValidate() {
		boolean ret = true;
		if (values != null && canKeys != null && inputType.equals(InputType.PHONE)) {
			List<String> cydowidList = new ArrayList<>();
			for(int i = 0; i < values.size(); i++) {
				Map<String, String> mapLine = values.get(i);
				if (mapLine.get("lazy") != null) {
					String cydowid = mapLine.get("lazy").toString();
					if(!cydowid.isEmpty() && !cydowidList.contains(cydowid)) {
						cydowidList.add(cydowid);
						if(!dordeniaIdValidator.matches(cydowid)) {
							OISEditorTool.showAlertFrame(this, uIAdapterUtil.getLocalString("ISEditor_ErrorTip_DordeniaIdInput"));
							return false;
						}
					}
				}
			}
		}
		return ret;
	}

}
