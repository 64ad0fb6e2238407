/*
 * A Swing panel for picking a time of day, with two digit-only text fields for hour and minute
 * split by a colon and a hidden scrolling list under or over each field. Clicking a field toggles
 * its list; clicking a list row copies that value into the field, rebuilds the "HH:MM" string,
 * notifies change listeners and moves editing to the other field. Typing two digits or Enter pads
 * and clamps the text, then either jumps to the other field or hands focus to the panel. Losing
 * focus pads and clamps again, hides that field's list and fires a change. Change events carry the
 * "HH:MM" string as source on value updates, and the clicked field when its list opens.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

/**
 * 时间选择组件，可显示小时和分钟的选择列表
 */
public class OTimePicker extends JPanel {
    /**
     * 分钟选择的间隔，可以设置1分和五分两种
     */
    public enum MinuteInterval {
        One, Five
    }

    private UIAdapterUtil adapter;
    /**
     * Global spacing size, used as the MigLayout row gaps in layout.
     */
    private int space;

    private TimeField hourField;
    private JScrollPane hScrollPane;
    private JList hourList;

    private TimeField minuteField;
    private JScrollPane mScrollPane;
    private JList minuteList;

    private JLabel speratorLabel;

    /**
     * True puts the lists in the row above the fields; false puts them below.
     */
    private boolean isUpward;

    private MinuteInterval mInterval;

    /**
     * One instance serves as the mouse listener for both fields and both lists, telling them apart
     * by event source.
     */
    private Handler handler;

    private Font txtNormalFont;
    private Font txtHoverFont;
    private Font listFont;
    private Color scrollBarColor;
    private Color selectTxtColor;
    private Color txtColor;
    private Color txtHoverColor;
    /**
     * Last "HH:MM" string built by updateTimeValue; it stays null until that method first runs.
     */
    private String timeValue;

    private List<ChangeListener> listeners;

    public OTimePicker(boolean isUpward) {
        this(isUpward, MinuteInterval.One);
    }

    public OTimePicker(boolean isUpward, MinuteInterval mInterval) {
        this.isUpward = isUpward;
        this.mInterval = mInterval;
        this.handler = new Handler();
        this.listeners = new ArrayList<ChangeListener>();

        setOpaque(false);
        initResource();
        createComps();
        layout(isUpward);
        // Shows "00" in both fields but neither sets timeValue nor fires a change.
        refreshData(0, 0);
        initListener();

        //开始时自动选中Hour的编辑
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                hourField.beginEdit();
            }
        });
    }

    private void initResource() {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        txtNormalFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        txtHoverFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        scrollBarColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        selectTxtColor = adapter.getGlobalColor("LIGHT_BLUE");
        txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        txtHoverColor = adapter.getGlobalColor("WHITE");
        listFont = adapter.getGlobalFont("SMALL_FONT");
    }

    private void createComps() {
        // The panel must accept focus so clearFocus can pull focus out of the time fields.
        setFocusable(true);
        hourField = new TimeField("00", "23");
        hourField.setHorizontalAlignment(SwingConstants.CENTER);
        hourField.addMouseListener(handler);
        hourField.setFont(txtNormalFont);
        hourField.setForeground(txtColor);
        hourField.setSelectionColor(selectTxtColor);
        hourField.setOpaque(false);


        minuteField = new TimeField("00", "59");
        minuteField.setHorizontalAlignment(SwingConstants.CENTER);
        minuteField.addMouseListener(handler);
        minuteField.setFont(txtNormalFont);
        minuteField.setForeground(txtColor);
        minuteField.setSelectionColor(selectTxtColor);
        minuteField.setOpaque(false);

        speratorLabel = new JLabel(":");
        speratorLabel.setFont(txtNormalFont);
        speratorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        speratorLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        // Builds the 24 hour labels "00" to "23", zero-padded to two characters so they match the
        // field text exactly.
        List<String> hourArr = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourArr.add("0" + i);
            } else {
                hourArr.add("" + i);
            }
        }

        // Sixty labels for One, or twelve ("00", "05" ... "55") for Five.
        List<String> minuteArr = new ArrayList<String>();
        if (mInterval == MinuteInterval.One) {
            for (int j = 0; j < 60; j++) {
                if (j < 10) {
                    minuteArr.add("0" + j);
                } else {
                    minuteArr.add("" + j);
                }
            }
        } else if (mInterval == MinuteInterval.Five) {
            for (int j = 0; j < 60; j += 5) {
                if (j < 10) {
                    minuteArr.add("0" + j);
                } else {
                    minuteArr.add("" + j);
                }
            }
        }

        // A single renderer is shared by both lists, so its hover state records which list it
        // belongs to.
        ElementCellRender renderer = new ElementCellRender();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);

        hScrollPane = new JScrollPane();
        hourList = new JList(hourArr.toArray(new String[0]));
        hourList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        hourList.setFont(listFont);
        // Row height is the small font's text height plus 6 pixels of padding.
        hourList.setFixedCellHeight(adapter.getStringH(adapter.getGlobalFont("SMALL_FONT")) + 6);
        hourList.setBorder(null);
        hourList.setCellRenderer(renderer);
        hourList.setSelectionForeground(adapter.getGlobalColor("LIGHT_BLUE"));

        minuteList = new JList(minuteArr.toArray(new String[0]));
        minuteList.setFont(listFont);
        minuteList.setFixedCellHeight(adapter.getStringH(adapter.getGlobalFont("SMALL_FONT")) + 6);
        minuteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        minuteList.setBorder(null);
        minuteList.setCellRenderer(renderer);
        minuteList.setSelectionForeground(adapter.getGlobalColor("LIGHT_BLUE"));

        hScrollPane = new JScrollPane(hourList);
        hScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        hScrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, Color.GRAY));

        mScrollPane = new JScrollPane(minuteList);
        mScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        mScrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, Color.GRAY));

        // Lists and panes refuse focus so a click on a row leaves focus in the field and does not
        // trigger its focusLost handling.
        hourList.setFocusable(false);
        minuteList.setFocusable(false);
        hScrollPane.setFocusable(false);
        mScrollPane.setFocusable(false);

        // Both lists start hidden and are shown only by clicking a field or calling showHourList
        // or showMinuteList.
        hScrollPane.setVisible(false);
        mScrollPane.setVisible(false);
    }

    private void layout(boolean isUpward) {
        // Clears the old children first so setUpward can rebuild the grid with the same
        // components.
        removeAll();

        if (isUpward) {
            // Columns split 47/6/47 percent for hour, colon and minute; the lists sit in row 0
            // over the fields in row 1.
            setLayout(new MigLayout("insets 0",
                    "[47%,grow][6%,grow][47%,grow]",
                    space + "[grow]" + space + "[]" + space
            ));

            add(hourField, "cell 0 1,growx");
            add(speratorLabel, "cell 1 1,grow");
            add(minuteField, "cell 2 1,grow");

            add(hScrollPane, "cell 0 0,grow");
            add(mScrollPane, "cell 2 0,grow");
        } else {
            // Fields take row 0 and the growing list row is row 1 beneath them.
            setLayout(new MigLayout("insets 2",
                    "[47%,grow][6%,grow][47%,grow]",
                    space + "[]" + space + "[grow]" + space
            ));

            add(hourField, "cell 0 0,grow");
            add(speratorLabel, "cell 1 0,growx");
            add(minuteField, "cell 2 0,growx");

            add(hScrollPane, "cell 0 1,grow");
            add(mScrollPane, "cell 2 1,grow");
        }
    }

    private void initListener() {
        hourList.addMouseListener(handler);
        minuteList.addMouseListener(handler);
    }

    /**
     * Pads each value under 10 with a leading zero, e.g. (7, 5) gives "07" and "05"; values are
     * not range-checked here.
     */
    public void refreshData(int hour, int minute) {
        String hourText = "" + hour;
        String minuteText = "" + minute;

        if (hour < 10) {
            hourText = "0" + hourText;
        }

        if (minute < 10) {
            minuteText = "0" + minuteText;
        }

        hourField.setText(hourText);

        minuteField.setText(minuteText);

        hourField.revalidate();
        hourField.repaint();

        minuteField.revalidate();
        minuteField.repaint();
    }

    /**
     * The event source is the new time string itself, e.g. "09:30".
     */
    public void updateTimeValue(boolean fireEvent) {
        timeValue = hourField.getText() + ":" + minuteField.getText();
        if (fireEvent) {
            fireChangeEvent(timeValue);
        }
    }

    public void showHourList(boolean show) {
        // Changes visibility and relays out only when the requested state differs from the current
        // one.
        if (show && !hScrollPane.isVisible()) {
            hScrollPane.setVisible(show);
            revalidate();
            repaint();
        } else if (!show && hScrollPane.isVisible()) {
            hScrollPane.setVisible(show);
            revalidate();
            repaint();
        }
    }

    public void showMinuteList(boolean show) {
        if (show && !mScrollPane.isVisible()) {
            mScrollPane.setVisible(show);
            revalidate();
            repaint();
        } else if (!show && mScrollPane.isVisible()) {
            mScrollPane.setVisible(show);
            revalidate();
            repaint();
        }
    }

    /**
     * Only the minute list model is replaced; the text already in the minute field is kept.
     */
    public void setMinuteInterval(MinuteInterval interval) {
        if (mInterval != interval) {
            mInterval = interval;

            List<String> minuteArr = new ArrayList<String>();
            if (mInterval == MinuteInterval.One) {
                for (int j = 0; j < 60; j++) {
                    if (j < 10) {
                        minuteArr.add("0" + j);
                    } else {
                        minuteArr.add("" + j);
                    }
                }
            } else if (mInterval == MinuteInterval.Five) {
                for (int j = 0; j < 60; j += 5) {
                    if (j < 10) {
                        minuteArr.add("0" + j);
                    } else {
                        minuteArr.add("" + j);
                    }
                }
            }
            minuteList.setListData(minuteArr.toArray(new String[0]));
        }
    }

    public boolean isUpward() {
        return isUpward;
    }

    public void setUpward(boolean isUpward) {
        this.isUpward = isUpward;

        // Removes and re-adds every child in the new row order.
        layout(isUpward);

        revalidate();
        repaint();
    }

    /**
     * Leaving a field moves editing to the other field and fires the new value; a list source only
     * moves editing, because the list click has already fired.
     */
    public void autoSwtichFocus(Object source) {
        if (source == hourField) {
            minuteField.beginEdit();
            updateTimeValue(true);
            // Hides the selection highlight of the field being left so only the active field shows
            // one.
            hourField.getCaret().setSelectionVisible(false);
        } else if (source == minuteField) {
            hourField.beginEdit();
            updateTimeValue(true);
            minuteField.getCaret().setSelectionVisible(false);
        } else if (source == hourList) {
            minuteField.beginEdit();
        } else if (source == minuteList) {
            hourField.beginEdit();
        }
    }

    /**
     * 隐藏列表pane
     */
    public void hideListPane(Object source) {
        if (source == hourField) {
            showHourList(false);
        } else if (source == minuteField) {
            showMinuteList(false);
        }
    }

    /**
     * 清除焦点
     */
    public void clearFocus() {
        // Moves focus to the focusable panel, which makes the field holding focus run its
        // focusLost cleanup.
        this.requestFocus();
    }

    public void addChangeListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Listeners are called in the order added; one added twice is called twice.
     */
    public void fireChangeEvent(Object source) {
        ChangeEvent event = new ChangeEvent(source);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }

    public class Handler extends MouseAdapter implements ListSelectionListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            Object source = e.getSource();
            if (source == hourField) {
                // Toggles this field's list; on opening, selects and scrolls to the row equal to
                // the field text.
                hScrollPane.setVisible(!hScrollPane.isVisible());
                if (hScrollPane.isVisible()) {
                    hourList.setSelectedValue(hourField.getText(), true);
                    // Fired with the field as source, so listeners can tell a list opening from a
                    // value change.
                    fireChangeEvent(hourField);
                }
                // Opening or closing one list always closes the other.
                mScrollPane.setVisible(false);

                revalidate();
                repaint();
            } else if (source == minuteField) {
                mScrollPane.setVisible(!mScrollPane.isVisible());
                if (mScrollPane.isVisible()) {
                    minuteList.setSelectedValue(minuteField.getText(), true);
                    fireChangeEvent(minuteField);
                }
                hScrollPane.setVisible(false);
                revalidate();
                repaint();
            } else if (source == hourList) {
                // locationToIndex gives the nearest row, or -1 when the list is empty, which the
                // check below skips.
                int index = hourList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    hourList.getModel().getElementAt(index);
                    String selectValue = (String) hourList.getModel().getElementAt(index);
                    hourField.setText(selectValue);
                    updateTimeValue(true);
                    hScrollPane.setVisible(false);
                    // Hands editing to the minute field after an hour pick; a minute pick goes
                    // back to the hour field.
                    autoSwtichFocus(source);

                    revalidate();
                    repaint();
                }
            } else if (source == minuteList) {
                int index = minuteList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    String selectValue = (String) minuteList.getModel().getElementAt(index);
                    minuteField.setText(selectValue);
                    updateTimeValue(true);
                    mScrollPane.setVisible(false);
                    autoSwtichFocus(source);

                    revalidate();
                    repaint();
                }
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            Object source = e.getSource();
            if (source == hourList) {

            } else if (source == minuteList) {

            }
        }
    }

    /**
     * Fills the hovered row, or the selected row when this list has no hover, with the highlight
     * color; a selected row that is not hovered shows only highlighted text.
     */
    class ElementCellRender extends DefaultListCellRenderer {

        /**
         * Row under the mouse, or -1 for none, in hoverList.
         */
        private int hoverIndex = -1;
        private JList hoverList;

        public ElementCellRender() {
            setBorder(null);
            setFocusable(false);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setBorder(null);

            // Hover set for the other list counts as no hover here.
            int hover = (list == this.hoverList) ? this.hoverIndex : -1;
            if (hover < 0 && isSelected) {
                setBackground(selectTxtColor);
                setForeground(txtColor);
            } else if (index == hover) {
                setBackground(selectTxtColor);
                setForeground(txtColor);
            } else if (isSelected) {
                setBackground(list.getBackground());
                setForeground(selectTxtColor);
            } else {
                setBackground(list.getBackground());
                setForeground(txtColor);
            }

            // The client property marks the list once so the motion listener is added only on the
            // first cell render, not for every repaint.
            if (list.getClientProperty(ElementCellRender.class) == null) {
                list.putClientProperty(ElementCellRender.class, Boolean.TRUE);
                list.addMouseMotionListener(new MouseAdapter() {
                    @Override
                    public void mouseMoved(MouseEvent e) {
                        int index = list.locationToIndex(e.getPoint());
                        // Since locationToIndex snaps to the nearest row, the bounds test resets
                        // to -1 when the pointer is below the last row.
                        setHoverIndex(list.getCellBounds(index, index).contains(e.getPoint()) ? index : -1);
                    }

                    private void setHoverIndex(int index) {
                        // Unchanged hover causes no repaint.
                        if (hoverList == list && hoverIndex == index)
                            return;
                        JList previous = hoverList;
                        hoverList = list;
                        hoverIndex = index;
                        // Repaints the list the hover left so its old highlight is cleared.
                        if (previous != null && previous != list) {
                            previous.repaint();
                        }
                        list.repaint();
                    }
                });
            }

            return this;
        }
    }

    /**
     * Two-character digit field whose typed or focus-lost text is clamped between min and max.
     */
    public class TimeField extends JTextField implements KeyListener, FocusListener {
        /**
         * Bounds are two-digit strings, so string comparison matches number order.
         */
        private String max;
        private String min;

        /**
         * Set on key press and cleared after a focus switch, so a switch needs this field to have
         * seen the press of the key being released.
         */
        private Object source;

        public TimeField(String min, String max) {
            this.max = max;
            this.min = min;
            // Only a 2-pixel bottom line is drawn as the border.
            this.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, adapter.getGlobalColor("LIGHT_BLUE")));
            addKeyListener(this);
            addFocusListener(this);
            setDocument(new PlainDocument() {
                private int limit = 2;

                @Override
                public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
                    if (text == null) {
                        return;
                    }
                    // Rejects the whole insert if the text would pass two characters; otherwise
                    // keeps only the digits, e.g. "a7" into an empty field inserts "7" and "5a"
                    // into a one-character field is refused.
                    if ((getLength() + text.length()) <= limit) {
                        char[] upper = text.toCharArray();
                        int length = 0;
                        for (int i = 0; i < upper.length; i++) {
                            if (upper[i] >= '0' && upper[i] <= '9') {
                                upper[length++] = upper[i];
                            }
                        }
                        super.insertString(offset, new String(upper, 0, length), attr);
                    }
                }
            });
        }

        public void beginEdit() {
            // Selects all text so the next typed digit replaces the current value.
            this.setSelectionStart(0);
            this.setSelectionEnd(this.getText().length());
            this.getCaret().setSelectionVisible(true);
            this.requestFocus();

            this.revalidate();
            this.repaint();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            source = e.getSource();
        }

        @Override
        public void keyReleased(KeyEvent e) {
            char keyChar = e.getKeyChar();
            // Acts only on digit keys or Enter, and then only once two characters exist or Enter
            // was hit.
            if ((keyChar >= '0' && keyChar <= '9') || keyChar == '\n') {
                int len = this.getText().length();
                if (len >= 2 || keyChar == '\n') {
                    String text = this.getText();
                    if (text == null || text.isEmpty()) {
                        // Enter in an empty field writes the minimum, e.g. "00".
                        this.setText(min);
                    } else {
                        if (text.length() == 1) {
                            // One digit is padded: Enter after "7" gives "07".
                            this.setText("0" + text);
                        } else {
                            // Clamps to max, e.g. "25" in the hour field becomes "23"; the min
                            // check below still compares the text as typed.
                            int compareTo = text.compareTo(max);
                            if (compareTo > 0) {
                                this.setText(max);
                            }

                            compareTo = text.compareTo(min);
                            if (compareTo < 0) {
                                this.setText(min);
                            }
                        }
                    }
                    // Enter drops focus to the panel, whose focusLost handling then hides the list
                    // and fires.
                    if (keyChar == '\n') {
                        //清除焦点
                        clearFocus();
                    } else {
                        if (source == e.getSource()) {
                            source = null;
                            // A second digit moves editing to the other field and fires the new
                            // time.
                            autoSwtichFocus(this);
                        }
                    }
                }

            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Selects all text whenever the field gains focus, whether by click, Tab or a focus
            // switch.
            beginEdit();
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Same padding and clamping as on key release, so a value left half typed is
            // completed, e.g. "" becomes min and "7" becomes "07".
            String text = this.getText();
            if (text == null || text.isEmpty()) {
                this.setText(min);
            } else {
                if (text.length() == 1) {
                    this.setText("0" + text);
                } else {
                    int compareTo = text.compareTo(max);
                    if (compareTo > 0) {
                        this.setText(max);
                    }

                    compareTo = text.compareTo(min);
                    if (compareTo < 0) {
                        this.setText(min);
                    }
                }
            }

            // Hides only this field's list; then rebuilds the time string and fires.
            hideListPane(this);
            updateTimeValue(true);
        }
    }
}
