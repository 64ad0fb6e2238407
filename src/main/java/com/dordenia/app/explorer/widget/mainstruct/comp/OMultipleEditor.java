/*
 * Builds a Swing panel for editing a list of key/value entries. Each entry gets a key chooser (a
 * combo box when more than one key is allowed, otherwise a fixed label), a text field for its
 * value, and an add or remove button, plus an optional read-only "lazy" row beneath it. All state
 * lives in the values list, one map per entry with "key", "value" and "lazy" entries, and each
 * widget carries its entry's position as a property. Adding, removing or calling setValue rebuilds
 * every widget through reLayout, which then recomputes the height and broadcasts the change
 * through TableLayoutManager.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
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

public class OMultipleEditor extends JPanel
		implements
			DocumentListener,
			CommonEditor,
			IAutoEditor,
			FocusListener,
			ItemListener {

	public OMultipleEditor() {
		init();
	}

	/**
	 * Copies the outer list, so later adds and removes leave the caller's list alone, but the
	 * entry maps themselves are shared with the caller.
	 */
	public OMultipleEditor(List<String> canKeys, List<Map<String, String>> values) {
		this.canKeys = canKeys;
		this.values = values == null ? null : new ArrayList<Map<String, String>>(values);

		init();
	}

	/**
	 * The model must be created first because the widths below and the layout in initComponents
	 * read its spacing. Null or empty canKeys fall back to a single placeholder key.
	 */
	private void init() {
		model = new OLinePlusPaneModel();

		if (canKeys == null || canKeys.isEmpty()) {
			canKeys = new ArrayList<String>();
			canKeys.add("defaultKey");
		}

		if (values == null)
			values = new ArrayList<Map<String, String>>();

		// With a model space of 4, for example, leftSpace is 20, leftWidth is the label base size
		// minus 4, and rightWidth is the button base size plus 20.
		leftSpace = model.getSpace() * 5;
		leftWidth = UIAdapterUtil.getInstance()
				.getLocalBaseSize("CONTACTS_EDITOR_LABEL")
				- model.getSpace();
		rightWidth = UIAdapterUtil.getInstance()
				.getLocalBaseSize("CONTACTS_EDITOR_MORE")
				+ model.getSpace() * 5;

		setOpaque(false);
		initComponents();
	}

	private void initComponents() {
		// Three columns: a right-aligned key column fixed at leftWidth, a gap of twice the space,
		// a growing value column, then a fixed button column with no gap before it. leftSpace is
		// the gap before the first column.
		setLayout(new MigLayout("inset 0", leftSpace + "[right," + leftWidth
				+ "!]" + model.getSpace() * 2 + "[grow]0[left," + rightWidth
				+ "!]", "[]0[]"));

		int index = 0;

		// An empty list gets one blank entry with the first key, so the editor always shows at
		// least one row.
		if (values.isEmpty()) {
			Map<String, String> value = new HashMap<String, String>();
			value.put("key", canKeys.get(0));
			value.put("value", "");
			values.add(value);

			// The combo box and the colon label share cell 0; the zero gaps keep them touching.
			if (canKeys.size() > 1) {
				OComboBoxNoBorder comboBox = createComboBox(index, null);
				comboBox.setSelectedItem(canKeys.get(0));

				add(comboBox, "cell 0 " + index
						+ ",gapright 0,grow,h " + model.getHeightLine() + "!");

				JLabel jLabel = createLabel();
				jLabel.setText("：");
				add(jLabel, "cell 0 " + index
						+ ",gapleft 0,growy,h " + model.getHeightLine() + "!");
			} else {
				JLabel jLabel = createLabel();
				jLabel.setText(canKeys.get(0) + "：");
				add(jLabel, "cell 0 " + index
						+ ",gapright 0,growy,h " + model.getHeightLine() + "!");
			}

			OTextField textfield = createTextFiled(index, null, "");
			JButton add1 = createCtrlButton(true, 0, null);

			add(textfield, "cell 1 " + index
					+ ",grow,h " + model.getHeightLine() + "!");
			add(add1, "cell 2 " + index
					+ ",growy,h " + model.getHeightLine() + "!");

			if (lazyLabel != null && !lazyLabel.isEmpty()) {
				JLabel l = createLabel();
				l.setText(lazyLabel);
				add(l, "cell 0 " + (index + 1)
						+ ",growy,gaptop " + model.getSpace()
						+ ",h " + model.getHeightLine() + "!");

				OTextField createLazy = createLazy();
				createLazy.setText(value.get("lazy"));
				add(createLazy, "cell 1 " + (index + 1)
						+ ",grow,gaptop " + model.getSpace()
						+ ",h " + model.getHeightLine() + "!");
			}

			index++;
		} else {
			// index counts entries and is stored on the widgets, while row counts grid rows. With
			// a lazy label and two entries, entry 0 uses rows 0 and 1 and entry 1 uses rows 2 and
			// 3.
			int row = 0;

			for (int i = 0; i < values.size(); i++) {
				Map<String, String> value = values.get(i);

				if (canKeys.size() > 1) {
					OComboBoxNoBorder comboBox = createComboBox(index, null);

					if (value.get("key") != null)
						comboBox.setSelectedItem(value.get("key"));

					// Only the first grid row has no top gap; later rows are spaced by the model's
					// space.
					if (row == 0)
						add(comboBox, "cell 0 " + row
								+ ",gapright 0,grow,gaptop 0,h "
								+ model.getHeightLine() + "!");
					else
						add(comboBox,
								"cell 0 " + row
										+ ",gapright 0,grow,gaptop "
										+ model.getSpace() + ",h "
										+ model.getHeightLine() + "!");

					JLabel jLabel = createLabel();
					jLabel.setText("：");

					if (row == 0)
						add(jLabel, "cell 0 " + row
								+ ",gapleft 0,growy,gaptop 0,h "
								+ model.getHeightLine() + "!");
					else
						add(jLabel,
								"cell 0 " + row + ",gapleft 0,growy,gaptop "
										+ model.getSpace() + ",h "
										+ model.getHeightLine() + "!");
				} else {
					JLabel jLabel = createLabel();
					jLabel.setText(canKeys.get(0) + "：");

					if (row == 0)
						add(jLabel, "cell 0 "
								+ row + ",gapright 0,growy,gaptop 0,h "
								+ model.getHeightLine() + "!");
					else
						add(jLabel,
								"cell 0 "
										+ row
										+ ",gapright 0,growy,gaptop "
										+ model.getSpace() + ",h "
										+ model.getHeightLine() + "!");
				}

				OTextField textfield = createTextFiled(index,
						null, model.getCaption());

				if (value.get("value") != null)
					textfield.setText(value.get("value"));

				// Only the first entry gets the add button; every other entry gets a remove button
				// bound to its own position i, which equals index here.
				JButton add = createCtrlButton(index == 0, i, null);

				if (row == 0) {
					add(textfield, "cell 1 " + row
							+ ",grow,gaptop 0,h " + model.getHeightLine() + "!");

					add(add, "cell 2 " + row
							+ ",growy,gaptop 0,h " + model.getHeightLine() + "!");
				} else {
					add(textfield, "cell 1 " + row
							+ ",grow,gaptop " + model.getSpace()
							+ ",h " + model.getHeightLine() + "!");

					add(add, "cell 2 " + row
							+ ",growy,gaptop " + model.getSpace()
							+ ",h " + model.getHeightLine() + "!");
				}

				if (lazyLabel != null && !lazyLabel.isEmpty()) {
					row++;
					JLabel l = createLabel();
					l.setText(lazyLabel);
					add(l, "cell 0 " + row
							+ ",growy,gaptop " + model.getSpace()
							+ ",h " + model.getHeightLine() + "!");

					OTextField createLazy = createLazy();
					createLazy.setText(value.get("lazy"));
					add(createLazy, "cell 1 " + row
							+ ",grow,gaptop " + model.getSpace()
							+ ",h " + model.getHeightLine() + "!");
				}

				// Every text field is replaced on rebuild, so focus is restored to the entry
				// recorded in focusIndex. Its default of 0 focuses the first entry on the first
				// layout.
				if (i == focusIndex)
					textfield.requestFocus();

				index++;
				row++;
			}
		}

		// Stores the entry count, not the grid-row count; dynamicOper reads it back.
		model.setIndex(index);
	}

	/**
	 * A hidden editor reports zero so the parent layout reserves no space for it.
	 */
	@Override
	public Dimension getMinimumSize() {
		if (isVisible())
			return super.getMinimumSize();
		else
			return new Dimension(0, 0);
	}

	/**
	 * While visible, the requested height is replaced by the layout's minimum height. When the
	 * height changes, an event named "<name>_height" is fired whose new value is the difference;
	 * going from 30 to 62 sends 32.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		int oldHeight = getHeight();

		if (isVisible())
			height = getLayout().minimumLayoutSize(this).height;

		super.setBounds(x, y, width, height);

		if (height != oldHeight) {
			TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(
					this, getName() + "_" + "height", 0, height - oldHeight));
		}
	}

	/**
	 * Passes height 0 only to trigger setBounds, which substitutes the real minimum height and
	 * fires the change.
	 */
	private void updateLayout() {
		Rectangle bounds = getBounds();
		setBounds(bounds.x, bounds.y, bounds.width, 0);
	}

	/**
	 * The click handler reads the command and entry position back from the button itself, so each
	 * button removes exactly the entry it was created for. The button is not focusable, so
	 * clicking it does not take focus from a text field.
	 */
	public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
		final JButton button = new JButton();
		button.setMargin(new Insets(0, 0, 0, 0));

		if (isAdd)
			button.setActionCommand("ENTITY_ADD");
		else
			button.setActionCommand("ENTITY_DEL");

		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton btn = (JButton) e.getSource();

				if ("ENTITY_ADD".equals(btn.getActionCommand())) {
					dynamicOper(true, (Integer) btn
							.getClientProperty("ENTITY_INDEX"), btn
							.getClientProperty("ENTITY_CLAZZ"));

				} else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
					dynamicOper(false, (Integer) btn
							.getClientProperty("ENTITY_INDEX"), btn
							.getClientProperty("ENTITY_CLAZZ"));
				}
			}
		});

		if (isAdd)
			button.setIcon(new ImageIcon(model.getIamgeAdd()));
		else
			button.setIcon(new ImageIcon(model.getIamgeMove()));

		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(UIAdapterUtil.getInstance()
				.getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(UIAdapterUtil.getInstance().getGlobalColor(
				"BLACK"));

		button.putClientProperty("ENTITY_INDEX", index);
		button.putClientProperty("ENTITY_CLAZZ", clazz);

		return button;
	}

	/**
	 * Each combo box lists every allowed key and tags itself with its entry position, which
	 * itemStateChanged uses to find the map to update.
	 */
	@SuppressWarnings({"cast", "unchecked", "rawtypes"})
	public OComboBoxNoBorder createComboBox(int index, Object clazz) {
		OComboBoxNoBorder comboBox = new OComboBoxNoBorder();
		comboBox
				.setModel(new DefaultComboBoxModel(((List) (canKeys)).toArray()));
		comboBox.getVizModel().setBackGroundColor(model.getColorBg());
		comboBox.getVizModel().setTxtColor(model.getColorTxt());

		comboBox.putClientProperty("ENTITY_INDEX", index);
		comboBox.putClientProperty("ENTITY_CLAZZ", clazz);

		comboBox.addItemListener(this);

		return comboBox;
	}

	/**
	 * The position is stored on the Document rather than the field because document events expose
	 * only the document.
	 */
	public OTextField createTextFiled(int index, Object clazz, String caption) {
		OTextField textField = new OTextField();

		if (caption != null)
			textField.setCaption(caption);

		Document doc = textField.getDocument();
		doc.addDocumentListener(this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", clazz);

		textField.addFocusListener(this);

		return textField;
	}

	/**
	 * Lazy fields get no listener and cannot be edited, so their text never flows back into
	 * values.
	 */
	public OTextField createLazy() {
		OTextField textField = new OTextField();
		textField.setEditable(false);
		textField.getModel().setCanEdited(false);
		textField.setCaption(lazyCaption);

		return textField;
	}

	public JLabel createLabel() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(UIAdapterUtil.getInstance()
				.getGlobalFont("DESCRIPTION_FONT"));

		return label;
	}

	/**
	 * Adding appends a blank entry with the first key and moves focus to it. Deleting removes the
	 * entry and shifts focus down when it sat at or after the removed one: with focus on entry 2,
	 * deleting entry 1 leaves focus on entry 1.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		int rows = model.getIndex();

		if (isAdd) {
			Map<String, String> value = new HashMap<String, String>();
			value.put("key", canKeys.get(0));
			value.put("value", "");
			values.add(value);
			rows++;
			focusIndex = rows - 1;
		} else {
			values.remove(index);
			rows--;

			if (focusIndex >= index)
				focusIndex--;
		}

		model.setIndex(rows);

		reLayout();
		// Set after the rebuild because the rebuild's setText calls reach textChange, which
		// overwrites dirty with focus.
		dirty = true;
	}

	/**
	 * Discards every child and rebuilds from values, so any widget reference held outside becomes
	 * stale.
	 */
	public void reLayout() {
		removeAll();

		initComponents();
		updateLayout();

		validate();
		repaint();
	}

	/**
	 * Trims the document text and stores it in the entry found through the document's position
	 * property. A listener is notified only when the trimmed text differs and the listener's own
	 * class declares a method named loadLazy. The event is named "textChange" and carries the
	 * entry position as its new value.
	 */
	private void textChange(Document doc) {
		int index = (Integer) doc.getProperty("ENTITY_INDEX");
		try {
			String value = doc.getText(0, doc.getLength());
			value = value.trim();

			String old = values.get(index).get("value");
			values.get(index).put("value", value);

			// Typing "abc " over a stored "abc" trims back to "abc", so no event is sent.
			if (!value.equals(old)) {
				// notify only listeners that support lazy loading
				for (PropertyChangeListener listener : getPropertyChangeListeners()) {
					Method[] declaredMethods = listener.getClass()
							.getDeclaredMethods();

					for (Method method : declaredMethods) {
						if (method.getName().equals("loadLazy")) {
							listener
									.propertyChange(new PropertyChangeEvent(
											this, "textChange", 0, index));
							break;
						}
					}
				}
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		// focus is set by focusGained and cleared only by clearDirty, so text set during a rebuild
		// before any field had focus leaves dirty false. This line can also reset an earlier true
		// to false.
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
	 * Returns the live values list, not a copy. Entries without a key get the first allowed key;
	 * because the list was already put in the map, the result reflects that fix.
	 */
	@Override
	public Object getValue() {
		HashMap ret = new HashMap();
		ret.put("values", values);

		for (Map<String, String> value : values) {
			if (value.get("key") == null)
				value.put("key", canKeys.get(0));
		}

		return ret;
	}

	/**
	 * Null only rebuilds from the current data. Data that is not a HashMap appends a localized
	 * error text to canKeys as an extra key.
	 */
	@Override
	public void setValue(Object data) {
		if (data == null) {
			reLayout();
			return;
		}

		if (data != null && !(data instanceof HashMap))
			canKeys.add(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_Comp_InitError"));
		else if (data != null) {
			HashMap kvs = (HashMap) data;

			// A non-empty "canKeys" list replaces the allowed keys by reference; otherwise the
			// error text is added only if no keys remain.
			if (kvs.get("canKeys") != null && kvs.get("canKeys") instanceof List
					&& !((List) kvs.get("canKeys")).isEmpty())
				canKeys = (List) kvs.get("canKeys");
			else if (canKeys.isEmpty())
				canKeys.add(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_Comp_InitError"));

			// A supplied "values" list is adopted by reference, unlike in the constructor, and any
			// entry whose key is missing or not allowed is reset to the first key.
			if (kvs.get("values") != null && kvs.get("values") instanceof List) {
				values = (List<Map<String, String>>) kvs.get("values");

				for (Map<String, String> value : values) {
					if (value.get("key") != null
							&& canKeys.contains(value.get("key")))
						continue;

					value.put("key", canKeys.get(0));
				}
			} else {
				values.clear();

				Map<String, String> value = new HashMap<String, String>();
				value.put("key", canKeys.get(0));
				value.put("value", "");
				values.add(value);
			}

			// The lazy label and caption are overwritten only when supplied, so earlier ones
			// persist across calls.
			if (kvs.get("lazyLabel") != null)
				lazyLabel = kvs.get("lazyLabel").toString();

			if (kvs.get("lazyCaption") != null)
				lazyCaption = kvs.get("lazyCaption").toString();
		}

		reLayout();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Records which entry holds focus so a rebuild can restore it.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		focus = true;
		focusIndex = (Integer) ((OTextField) e.getSource()).getDocument()
				.getProperty("ENTITY_INDEX");
	}

	@Override
	public void focusLost(FocusEvent e) {
		focusIndex = -1;
	}

	/**
	 * Registers the listener only when it is a PropertyChangeListener, is not already registered,
	 * and ReflectUtil.containsMethod accepts eventType for the PropertyChangeListener interface.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		if (listener instanceof PropertyChangeListener
				&& !Arrays.asList(getPropertyChangeListeners()).contains(
				(PropertyChangeListener) listener)
				&& ReflectUtil.containsMethod(PropertyChangeListener.class,
						eventType))
			addPropertyChangeListener((PropertyChangeListener) listener);
	}

	/**
	 * Also clears focus, so edits made during later rebuilds stop counting as dirty until a field
	 * gains focus again.
	 */
	@Override
	public void clearDirty() {
		dirty = false;
		focus = false;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A change of selection fires a DESELECTED event before the SELECTED one; only the
		// SELECTED event carries the new key.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			OComboBoxNoBorder comboBox = (OComboBoxNoBorder) e.getSource();
			Integer index = (Integer) comboBox.getClientProperty("ENTITY_INDEX");

			String key = e.getItem().toString();
			String oldKey = values.get(index).get("key");

			// Re-selecting the stored key, as happens when a rebuilt combo box is given its
			// entry's key, leaves dirty untouched.
			if (key.equals(oldKey))
				return;

			values.get(index).put("key", key);

			dirty = true;
		}
	}

	public OLinePlusPaneModel getModel() {
		return model;
	}

	public void setModel(OLinePlusPaneModel model) {
		this.model = model;
	}

	public int getLeftWidth() {
		return leftWidth;
	}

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

	private OLinePlusPaneModel model;
	/**
	 * Allowed keys; the first one is the default for new entries and entries with an invalid key.
	 */
	private List<String> canKeys;
	private List<Map<String, String>> values;
	private boolean focus = false;
	private boolean dirty = false;
	/**
	 * Position of the entry to focus after a rebuild, or -1 once focus has left a field.
	 */
	private int focusIndex;
	private String lazyLabel, lazyCaption; /* 懒加载的相关信息 */
	private int leftWidth; /* 左边组件的宽度 */
	private int leftSpace; /* 左边留白 */
	private int rightWidth; /* 右边组件的宽度 */

	/** Kind of text the rows take (the contacts' editor marks phone rows). */
	public enum InputType {
		TEXT, PHONE
	}

	private InputType inputType = InputType.TEXT;

	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}

	/**
	 * A later textChange can overwrite a value set here with the current focus flag.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
