/*
 * A Swing panel that edits a list of school timetables held in a SchoolTimeTableModel, showing one
 * row per timetable with a label, a read-only text field and an add or remove button. Rows are
 * never patched in place; reLayout throws them away and initComponents rebuilds them from the
 * model after every add, delete, clear, detail-frame result or setValue. Clicking a field opens a
 * SchoolTimeTableFrame on a clone of that timetable, and the frame reports back through
 * stateChanged. Changes set the dirty flag and are announced as property change events through
 * TableLayoutManager, as are height changes from setBounds.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.OTextFieldEx;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTableModel;
import com.dordenia.app.explorer.widget.iseditor.frame.SchoolTimeTableFrame;
import com.dordenia.app.explorer.widget.mainstruct.event.SchoolTimeTableSupport;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as its own mouse, action and change listener, so the source of each event decides which
 * branch of the handlers runs.
 */
public class OSchoolTimeTableEditor extends JPanel implements CommonEditor, IAutoEditor, MouseListener, ChangeListener,
        ActionListener, SchoolTimeTableSupport {
    /**
     * Single source of the rows: every label, field and button is built from its timetable list.
     */
    private SchoolTimeTableModel model;

    /**
     * Set by add, delete, clear and detail-frame results; only clearDirty resets it, and setValue
     * leaves it alone.
     */
    private boolean dirty = false;

    /**
     * Column widths for the MigLayout. If getSpace() returned 4, leftWidth would be the localized
     * six-word width plus 8 and rightWidth would be 24.
     */
    private int leftWidth;
    private int leftSpace;
    private int rightWidth;

    public OSchoolTimeTableEditor() {
        model = new SchoolTimeTableModel();
        leftSpace = 0;
        leftWidth = UIAdapterUtil.getInstance().getLocalBaseSize("ISEDITOR_SIX_WORD_WIDTH") + model.getSpace() * 2;
        rightWidth = model.getSpace() * 6;
        setOpaque(false);
        initComponents();
        // Registered after the first build, so model change events reach the SchoolTimeTableModel
        // branch of stateChanged.
        model.addChangeListener(this);
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        // 变量定义
        JLabel jLabel;
        OTextFieldEx textfield;
        JButton add;
        int row;
        ImageIcon icon;
        // 画面布局
        setLayout(new MigLayout("inset 0", leftSpace + "[right," + leftWidth + "!]" + model.getSpace() * 2 + "[grow]0[left,"
                + rightWidth + "!]", "[]0[]"));
        // An empty model gets a fresh timetable added here, so the panel always shows at least one
        // row and building the view also changes the model.
        if (model.getSchoolTimeTables().isEmpty()) {
            String id = DataStoreUtil.createGlobalID();
            model.addSchoolTimeTable(model.createSchoolTimeTable(id));
            // 标签
            jLabel = createLabel();
            jLabel.setText(model.getShowName());
            icon = new ImageIcon(model.getAdapter().getLocalImage("/isEditor/content/remind.png"));
            jLabel.setIcon(icon);
            this.add(jLabel, "cell 0 0,gapright 0,growy,h " + model.getHeightLine() + "!");
            // 文本框
            textfield = createTextField(id, "");
            // 正负号按钮
            add = createCtrlButton(true, id, null);
            this.add(textfield, "cell 1 0,grow,h " + model.getHeightLine() + "!");
            this.add(add, "cell 2 0,left,growy,h " + model.getHeightLine() + "!");
        } else {
            row = 0;

            for (int i = 0; i < model.getSchoolTimeTables().size(); i++) {
                SchoolTimeTable value = model.getSchoolTimeTables().get(i);
                jLabel = createLabel();
                jLabel.setText(model.getShowName());
                icon = new ImageIcon(model.getAdapter().getLocalImage("/isEditor/content/remind.png"));
                jLabel.setIcon(icon);
                // The first row sits flush at the top; each later row is pushed down by getSpace()
                // to separate it from the row above.
                if (row == 0) {
                    this.add(jLabel, "cell 0 " + row + ",gapright 0,growy,gaptop 0,h " + model.getHeightLine() + "!");
                } else {
                    this.add(jLabel, "cell 0 " + row + ",gapright 0,growy,gaptop " + model.getSpace() + ",h "
                            + model.getHeightLine() + "!");
                }
                // The field carries the timetable id, which later clicks use to find the timetable
                // again in the model.
                textfield = createTextField(value.getId(), value.getTimeTableName());

                // Only the first row carries an add button; every other row carries a remove
                // button.
                add = createCtrlButton(i == 0, value.getId(), null);
                if (row == 0) {
                    this.add(textfield, "cell 1 " + row + ",grow,gaptop 0,h " + model.getHeightLine() + "!");
                    this.add(add, "cell 2 " + row + ",growy,gaptop 0,h " + model.getHeightLine() + "!");
                } else {
                    this.add(textfield, "cell 1 " + row + ",grow,gaptop " + model.getSpace() + ",h "
                            + model.getHeightLine() + "!");
                    this.add(add, "cell 2 " + row + ",growy,gaptop " + model.getSpace() + ",h " + model.getHeightLine()
                            + "!");

                }
                row++;
            }
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // A hidden editor reports 0 by 0, so it takes no room in the parent layout.
        if (isVisible()) {
            return super.getMinimumSize();
        } else {
            return new Dimension(0, 0);
        }
    }

    /**
     * 创建一个标签
     * 
     * @return 标签
     */
    public JLabel createLabel() {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        return label;
    }

    /**
     * 创建大文本框
     * 
     * @return 大文本框
     */
    public OTextFieldEx createTextField(final String id, String content) {
        // The subclass handles clicks on the field's clear-button area; the editor's own
        // mouseClicked returns early for that area, so a click there does not also open the detail
        // frame.
        OTextFieldEx textField = new OTextFieldEx() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isEnabled() || e.isMetaDown()) {
                    return;
                }
                Point pt = e.getPoint();
                if (getModel().getClrButtonArea().contains(pt)) { // 清空
                    final String id = (String) this.getClientProperty("ENTITY_INDEX");
                    // For a timetable with no name, deleteOne removes the row straight away and
                    // this listener never runs. For a named one, the listener runs only when Yes
                    // is pressed, and it empties the name and times but keeps the row.
                    OSchoolTimeTableEditor.this.deleteOne(id, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setText("");
                            getModel().setContent(null);
                            fireStateChanged(new InputClearEvent(this));
                            SchoolTimeTable stt = OSchoolTimeTableEditor.this.model.getSchoolTimeTable(id);
                            stt.setTimeTableName(null);
                            stt.getSchoolTimes().clear();
                            // Rebuilding replaces this text field with a new one built from the
                            // cleared timetable.
                            OSchoolTimeTableEditor.this.reLayout();
                            OSchoolTimeTableEditor.this.dirty = true;
                            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(
                                    OSchoolTimeTableEditor.this, "schooltimetableChanged", null,
                                    OSchoolTimeTableEditor.this.getValue()));
                        }
                    });
                }
            }
        };
        // The text can't be typed in; content only changes through the detail frame or the clear
        // button.
        textField.setEditable(false);
        textField.setIcon(true);
        textField.setCut(true);
        textField.setIconImage((BufferedImage) model.getAdapter().getGlobalImage("/basic/widget/calendar.png"));
        textField.setText(content == null ? "" : content);
        textField.setCaption(model.getCaption());
        textField.putClientProperty("ENTITY_INDEX", id);
        // The editor's mouseClicked opens the detail frame for this field.
        textField.addMouseListener(this);
        return textField;
    }

    /**
     * 创建增减按钮
     * 
     * @return 当前按钮
     */
    public JButton createCtrlButton(boolean isAdd, String id, Object clazz) {
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        button.addActionListener(this);
        if (isAdd) {
            button.setIcon(new ImageIcon(model.getIamgeAdd()));
        } else {
            button.setIcon(new ImageIcon(model.getIamgeMove()));
        }
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(true);
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        button.putClientProperty("ENTITY_INDEX", id);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * 动态操作编辑器
     * 
     * @param isAdd
     * @param id
     */
    public void dynamicOper(boolean isAdd, String id) {
        if (isAdd) {
            String newId = DataStoreUtil.createGlobalID();
            model.addSchoolTimeTable(model.createSchoolTimeTable(newId));
        } else {
            model.removeSchoolTimeTable(id);
        }
        reLayout();
        dirty = true;
    }

    /**
     * 显示确认框
     * 
     * @param content 内容
     */
    public OConfirmFrame showConfirmFrame(String content) {
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        String frameclass = FrameUtil.getParentFrame(this).getFrameClass();
        OConfirmFrame frame = new OConfirmFrame(title, frameclass, content, OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[] { true, true, false });
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.open();
        frame.lockFrame(FrameUtil.getParentFrame(this));
        return frame;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // 调整高度自适应
        int oldHeight = getHeight();
        // While visible, the requested height is replaced by the layout's minimum height, so the
        // panel grows and shrinks with its rows whatever the parent asks for.
        if (isVisible()) {
            height = getLayout().minimumLayoutSize(this).height;
        }
        super.setBounds(x, y, width, height);
        // 发送改变通知类
        if (height != oldHeight) {
            // The event name is the component name plus "_height", with 0 as old value and the
            // height change as new value. Going from 60 to 90 pixels fires 30.
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, getName() + "_" + "height", 0,
                    height - oldHeight));
        }
    }

    /**
     * 重新布局
     */
    public void reLayout() {
        // revalidate lays the panel out again, which reaches setBounds and announces any height
        // change.
        removeAll();
        initComponents();
        revalidate();
    }

    public void setMaxLessonNum(int maxLessonNum) {
        // Only pushes a different value, so repeating the same number does not reach the model.
        if (maxLessonNum != model.getMaxLessonNum()) {
            model.setMaxLessonNum(maxLessonNum);
        }
    }

    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if (source instanceof OTextFieldEx) {
            OTextFieldEx ttf = (OTextFieldEx) source;
            // Disabled editors and right-clicks (isMetaDown) do nothing.
            if (!isEnabled() || e.isMetaDown()) {
                return;
            }
            // Clicks on the clear-button area are left to the field's own handler.
            if (ttf.getModel().getClrButtonArea().contains(e.getPoint())) {
                return;
            }
            String id = (String) ttf.getClientProperty("ENTITY_INDEX");
            SchoolTimeTable stt = model.getSchoolTimeTable(id);
            if (stt != null) {
                // A timetable whose name is null or only whitespace is initialized by the model
                // before it is shown.
                if (stt.getTimeTableName() == null || stt.getTimeTableName().trim().isEmpty()) {
                    model.initSchoolTimeTable(stt);
                }
                showDetail(stt);
            }
        }
    }

    public void showDetail(SchoolTimeTable table) {
        // The frame edits a clone, so the model is untouched until the frame fires a change event
        // back to stateChanged.
        SchoolTimeTableFrame sttFrame = new SchoolTimeTableFrame(table.clone());
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        sttFrame.setTitle(UIAdapterUtil.getInstance().getLocalString("SchoolTimeTable_Info_Title"));
        sttFrame.setFrameClass(parentFrame.getFrameClass());
        sttFrame.setFrameIcon(parentFrame.getFrameIcon());
        sttFrame.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("LESSON_EDIT_FRAME_WIDTH"), UIAdapterUtil
                .getInstance().getLocalBaseSize("ESSON_EDIT_FRAME_HEIGHT"));
        sttFrame.open();
        sttFrame.lockFrame(parentFrame);
        // The frame receives the names of all other timetables, excluding this one's id.
        sttFrame.setOtherTableNames(model.getOtherSchoolTimeTableNames(table.getId()));
        sttFrame.addChangeListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Only the control buttons register this listener, so the source is always a JButton.
        JButton btn = (JButton) e.getSource();
        if ("ENTITY_ADD".equals(btn.getActionCommand())) {
            // The id is passed but dynamicOper ignores it when adding.
            dynamicOper(true, (String) btn.getClientProperty("ENTITY_INDEX"));
        } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
            final String id = (String) btn.getClientProperty("ENTITY_INDEX");
            deleteOne(id, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dynamicOper(false, id);
                }
            });
        }
    }

    /**
     * Assumes the id exists in the model; table is dereferenced without a null check.
     */
    private void deleteOne(String id, ActionListener yesListener) {
        SchoolTimeTable table = model.getSchoolTimeTable(id);
        if (table.getTimeTableName() == null || table.getTimeTableName().trim().isEmpty()) {
            dynamicOper(false, id);
        } else {
            // The timetable name is formatted into the localized delete prompt.
            OConfirmFrame confirmFrame = showConfirmFrame(String.format(UIAdapterUtil.getInstance().getLocalString(
                    "SchoolTimeTable_Tip_Delete"), table.getTimeTableName()));
            confirmFrame.getBtnYes().addActionListener(yesListener);
        }
    }

    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        // A SchoolTimeTable source is the edited clone coming back from the detail frame. It is
        // handed to addSchoolTimeTable, then the rows are rebuilt and the editor is marked dirty.
        if (source != null && source instanceof SchoolTimeTable) {
            SchoolTimeTable table = (SchoolTimeTable) source;
            model.addSchoolTimeTable(table);
            reLayout();
            dirty = true;
        } else if (source != null && source instanceof SchoolTimeTableModel) {
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, "schooltimetableChanged", null,
                    getValue()));
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void setValue(Object value) {
        // Expects a HashMap holding the timetable list under "schooltimetable" and the lesson
        // limit under "maxlessonnum"; any other value is ignored. Loading data rebuilds the rows
        // but does not mark the editor dirty.
        if (value != null && value instanceof HashMap<?, ?>) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) value;
            @SuppressWarnings("unchecked")
            ArrayList<SchoolTimeTable> tables = (ArrayList<SchoolTimeTable>) map.get("schooltimetable");
            Integer maxLessonNum = (Integer) map.get("maxlessonnum");
            model.setData(tables, maxLessonNum);
            reLayout();
        }
    }

    public Object getValue() {
        // Returns whatever the model builds from its data; the same value goes out in
        // schooltimetableChanged events.
        return model.getData();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void addLayoutTplListener(Object listener, String eventType) {
        // Skips anything that is not a PropertyChangeListener and any listener already registered,
        // so no listener is added twice.
        if (!(listener instanceof PropertyChangeListener)
                || Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener)) {
            return;
        } else if (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            addPropertyChangeListener((PropertyChangeListener) listener);
        }
    }

}
