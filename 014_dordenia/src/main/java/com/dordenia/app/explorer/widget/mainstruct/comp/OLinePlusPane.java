/*
 * Keeps an editable list of one-line text rows, each row backed by the entry at the same position
 * in dataList. Each row has a text field and an icon button: the first row's button appends a
 * blank row at the end, and every other row's button removes that row. Typing goes through the
 * document listener, which writes the trimmed text back to dataList using the row index stored on
 * the field's document. Adding or removing a row rebuilds every row through reLayout and then
 * restores focus. getValue joins the rows with commas, and setValue splits a comma string into
 * rows.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

public class OLinePlusPane extends JPanel
		implements DocumentListener, CommonEditor, IAutoEditor, FocusListener, KeyListener, IExternalSetDirtyEditor {
	private OLinePlusPaneModel model;
	private List<String> dataList;
	/**
	 * Rebuilt on every initComponents, so position i always matches dataList position i and the
	 * ENTITY_INDEX stored on that field's document.
	 */
	private List<OTextField> textFieldList;
	/**
	 * True only while dynamicOper runs reLayout, so initComponents puts focus back on a row after
	 * an add or delete.
	 */
	private boolean needRequestFocus = false;
	/**
	 * Goes up on each focusGained and down on each focusLost of any row field; initComponents also
	 * refocuses a row while this is positive.
	 */
	private int focusCount = 0;
	/**
	 * Row that held focus when the last rebuild began; it stays -1 until a scan finds a focused
	 * field.
	 */
	private int focusIndex = -1;
	/**
	 * Set on the first focus gain and cleared only by clearDirty; document events reach
	 * OInputChangeListeners only while it is true.
	 */
	private boolean focus = false;
	/**
	 * Set false by the overriding setText while it writes non-empty text, so the textChange this
	 * causes sets dirty to false instead of true.
	 */
	private boolean needChangeDirty = true;
	private boolean dirty = false;
	private List<OInputChangeListener> listInputListener;
	private List<KeyListener> listKeyListener;

	public OLinePlusPane() {
		init();
	}

	/**
	 * The given list becomes the backing list itself, so edits and row changes are written into
	 * it.
	 */
	public OLinePlusPane(List<String> dataList) {
		this.dataList = dataList;
		init();
	}

	private void init() {
		this.model = new OLinePlusPaneModel();
		if (this.dataList == null) {
			this.dataList = new ArrayList<String>();
		}
		this.textFieldList = new ArrayList<OTextField>();
		// Column 0 grows with the pane, column 1 is fixed to the add icon's width, and rows are
		// separated by the model's spacing.
		setLayout(new MigLayout("inset 0",
				"[grow]0" + "[" + this.model.getIamgeAdd().getWidth(null) + "!]", "[]" + this.model.getSpace() + "[]"));
		setOpaque(false);
		initComponents();
		this.listInputListener = new ArrayList<OInputChangeListener>();
		this.listKeyListener = new ArrayList<KeyListener>();
	}

	public void addOInputChangeListener(OInputChangeListener listener) {
		if (listener != null) {
			this.listInputListener.add(listener);
		}
	}

	public void removeOInputChangeListener(OInputChangeListener listener) {
		if (this.listInputListener == null) {
			return;
		}
		this.listInputListener.remove(listener);
	}

	public List<OInputChangeListener> getOInputChangeListenerList() {
		return this.listInputListener;
	}

	public void fireInputChanged(OInputChangeEvent e) {
		if ((this.listInputListener == null) || (e == null)) {
			return;
		}
		for (int i = 0; i < this.listInputListener.size(); i++) {
			this.listInputListener.get(i).inputChanged(e);
		}
	}

	public void addOKeyListener(KeyListener listener) {
		if (listener != null) {
			this.listKeyListener.add(listener);
		}
	}

	public void removeOKeyChangeListener(KeyListener listener) {
		if (this.listKeyListener == null) {
			return;
		}
		this.listKeyListener.remove(listener);
	}

	public List<KeyListener> getOKeyListenerList() {
		return this.listKeyListener;
	}

	public void fireKeyReleased(KeyEvent e) {
		if ((this.listKeyListener == null) || (e == null)) {
			return;
		}
		for (int i = 0; i < this.listKeyListener.size(); i++) {
			this.listKeyListener.get(i).keyReleased(e);
		}
	}

	/**
	 * Scans the old fields for focus before the list is cleared, because that index is the only
	 * record of which row to refocus after the rebuild.
	 */
	private void initComponents() {
		for (int i = 0; i < this.textFieldList.size(); i++) {
			if (this.textFieldList.get(i).hasFocus()) {
				this.focusIndex = i;
				break;
			}
		}
		this.textFieldList.clear();
		int index = 0;
		// An empty list gets one blank entry, so at least one row and its add button always exist.
		if (this.dataList.isEmpty()) {
			this.dataList.add("");
			OTextField textfield = createTextFiled(index, null, "");
			this.textFieldList.add(textfield);
			JButton add2 = createCtrlButton(true, 0, null);
			add(textfield, "cell 0 " + index + "," + "growx,h " + this.model.getHeightLine() + "!");
			add(add2, "cell 1 " + index + "," + "growx,h " + this.model.getHeightLine() + "!");
			index++;
		} else {
			for (int i = 0; i < this.dataList.size(); i++) {
				String innerData = this.dataList.get(i);
				OTextField textfield = createTextFiled(index, null, this.model.getCaption());
				this.textFieldList.add(textfield);
				// This fires insertUpdate, which stores the trimmed text back at index i;
				// non-empty text goes through the setText override, so dirty is set false.
				textfield.setText(innerData);
				// For three entries, row 0 gets an add button with index 0, and rows 1 and 2 get
				// delete buttons carrying indexes 1 and 2.
				JButton add1 = createCtrlButton(index == 0, i, null);
				add(textfield, "cell 0 " + index + "," + "growx,h " + this.model.getHeightLine() + "!");
				add(add1, "cell 1 " + index + "," + "growx,h " + this.model.getHeightLine() + "!");
				index++;
			}
		}
		// The model's index holds the number of rows just built.
		this.model.setIndex(index);
		if (((this.needRequestFocus) || (this.focusCount > 0)) && (this.focusIndex >= 0)) {
			// Clamps to the last row: if row 3 had focus and a delete leaves three rows, focus
			// goes to row 2.
			int realFocusIndex = Math.min(this.focusIndex, this.textFieldList.size() - 1);
			this.textFieldList.get(realFocusIndex).requestFocus();
		}
	}

	/**
	 * A hidden pane reports zero size so it takes no space in its parent.
	 */
	public Dimension getMinimumSize() {
		if (isVisible()) {
			return super.getMinimumSize();
		}
		return new Dimension(0, 0);
	}

	/**
	 * While the pane is visible, the layout's minimum height replaces the requested height. Any
	 * change is published with old value 0 and the change as new value: going from 24 to 54 sends
	 * 30.
	 */
	public void setBounds(int x, int y, int width, int height) {
		int oldHeight = getHeight();
		if (isVisible()) {
			height = getLayout().minimumLayoutSize(this).height;
		}
		super.setBounds(x, y, width, height);
		if (height != oldHeight) {
			TableLayoutManager.firePropertyChangeEvent(
					new PropertyChangeEvent(this, getName() + "_height", 0, height - oldHeight));
		}
	}

	/**
	 * The row index and clazz are stored as client properties and read back by the listener for
	 * dynamicOper. The button is not focusable, so clicking it does not take focus from a row
	 * field.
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
					// The height the row adds is reported by setBounds when the layout runs again.
					OLinePlusPane.this.dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
				} else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
					OLinePlusPane.this.dynamicOper(false,
							(Integer) btn.getClientProperty("ENTITY_INDEX"),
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
		button.setFocusable(false);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		button.putClientProperty("ENTITY_INDEX", index);
		button.putClientProperty("ENTITY_CLAZZ", clazz);
		return button;
	}

	/**
	 * The document carries its row index for textChange, and the field itself as the entity passed
	 * in OInputChangeEvents.
	 */
	public OTextField createTextFiled(int index, Object clazz, String caption) {
		OTextField textField = new OTextField() {
			public void setText(String t) {
				// Only non-empty text is treated as a fill from code that must not mark the pane
				// dirty; empty text leaves dirty handling unchanged.
				if ((t != null) && (!t.isEmpty())) {
					OLinePlusPane.this.needChangeDirty = false;
					super.setText(t);
					OLinePlusPane.this.needChangeDirty = true;
				} else {
					super.setText(t);
				}
			}
		};
		if (caption != null) {
			textField.setCaption(caption);
		}
		textField.setName(getName());
		Document doc = textField.getDocument();
		doc.addDocumentListener(this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", textField);
		textField.addFocusListener(this);
		textField.addKeyListener(this);
		return textField;
	}

	public ODatetimeEditor createDateEditor(int index, Object clazz) {
		ODatetimeEditor timeEditor = new ODatetimeEditor();

		return timeEditor;
	}

	public JLabel createLabel() {
		JLabel label = new JLabel();
		// 4 is SwingConstants.RIGHT.
		label.setHorizontalAlignment(4);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		return label;
	}

	/**
	 * An add always appends a blank entry at the end, whatever index is given. A delete removes
	 * the entry at index: for [a, b, c], deleting row 1 leaves [a, c] and the row count drops from
	 * 3 to 2. Either way all rows are rebuilt and the pane is marked dirty.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		int rows = this.model.getIndex();
		if (isAdd) {
			this.dataList.add(this.dataList.size(), "");
			rows++;
		} else {
			this.dataList.remove(index);
			rows--;
		}
		this.model.setIndex(rows);
		this.needRequestFocus = true;
		reLayout();
		this.needRequestFocus = false;
		this.dirty = true;
		if (isAdd) {
			// After an add, the new last row takes focus, overriding the restored focus.
			this.textFieldList.get(this.textFieldList.size() - 1).requestFocus();
		}
	}

	public void reLayout() {
		// Every cell is added again by initComponents, so the old ones are removed first;
		// revalidate then lays out again, and setBounds reports the new height.
		removeAll();
		initComponents();
		revalidate();
	}

	/**
	 * Removing and then inserting at the same index keeps the other entries in place. Dirty
	 * follows needChangeDirty, so code-driven non-empty fills set it false.
	 */
	private void textChange(Document doc) {
		int index = (Integer) doc.getProperty("ENTITY_INDEX");
		try {
			String value = doc.getText(0, doc.getLength());
			value = value.trim();
			this.dataList.remove(index);
			this.dataList.add(index, value);
		} catch (BadLocationException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		this.dirty = this.needChangeDirty;
	}

	public void changedUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		// Listeners hear of the change only after a row has gained focus since the last
		// clearDirty; the event's entity is the text field.
		if (this.focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	public void insertUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		if (this.focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	public void removeUpdate(DocumentEvent e) {
		textChange(e.getDocument());
		if (this.focus) {
			Object entity = e.getDocument().getProperty("ENTITY_CLAZZ");
			fireInputChanged(new OInputChangeEvent(entity, e));
		}
	}

	public List<String> getDataList() {
		return this.dataList;
	}

	/**
	 * Entries are joined with commas and no trailing comma: [a, b] gives "a,b", and a single blank
	 * row gives "".
	 */
	public Object getValue() {
		StringBuilder ret = new StringBuilder();
		if ((this.dataList == null) || (this.dataList.isEmpty())) {
			return "";
		}
		for (int i = 0; i < this.dataList.size(); i++) {
			ret.append(this.dataList.get(i));
			if (i >= this.dataList.size() - 1)
				continue;
			ret.append(",");
		}

		return ret.toString();
	}

	/**
	 * Null clears the list, and the rebuild then leaves one blank row. A List is adopted as the
	 * new backing list. A string is split on commas and blank pieces are dropped, so "a, ,b" gives
	 * the rows "a" and "b". Any other type leaves one blank row.
	 */
	public void setValue(Object data) {
		if (data == null) {
			this.dataList.clear();
			reLayout();
			return;
		}
		this.dataList.clear();

		if ((data instanceof List)) {
			this.dataList = ((List) data);
		} else if (((data instanceof String)) && (!data.toString().isEmpty())) {
			String[] substrs = data.toString().split(",");
			int lenth = substrs.length;
			for (int i = 0; i < lenth; i++) {
				if (substrs[i].trim().isEmpty())
					continue;
				// Pieces are kept untrimmed here, but setText on the rebuilt field triggers
				// textChange, which stores the trimmed text.
				this.dataList.add(substrs[i]);
			}

		}

		reLayout();
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void focusGained(FocusEvent e) {
		this.focus = true;
		this.focusCount += 1;
	}

	public void focusLost(FocusEvent e) {
		this.focusCount -= 1;
	}

	/**
	 * Registers the listener in each role it implements and skips any that is already registered.
	 * It is added as a property-change listener only when ReflectUtil finds eventType among
	 * PropertyChangeListener's methods.
	 */
	public void addLayoutTplListener(Object listener, String eventType) {
		if ((listener instanceof PropertyChangeListener)
				&& (!Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener))
				&& (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType))) {
			addPropertyChangeListener((PropertyChangeListener) listener);
		}

		if ((listener instanceof OInputChangeListener)) {
			OInputChangeListener input = (OInputChangeListener) listener;
			if (!getOInputChangeListenerList().contains(input)) {
				addOInputChangeListener(input);
			}
		}
		if ((listener instanceof KeyListener)) {
			KeyListener key = (KeyListener) listener;
			if (!getOKeyListenerList().contains(key))
				addOKeyListener(key);
		}
	}

	/**
	 * Also resets focus, so input-change events stop until a row field gains focus again.
	 */
	public void clearDirty() {
		this.dirty = false;
		this.focus = false;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Only Up, Down and Enter are passed on to the registered key listeners.
		if ((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_UP)
				|| (e.getKeyCode() == KeyEvent.VK_ENTER))
			fireKeyReleased(e);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
