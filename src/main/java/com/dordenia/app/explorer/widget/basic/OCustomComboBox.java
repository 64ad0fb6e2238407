/*
 * Shows a duration, held as a count of minutes in string form, in a read-only text field that acts
 * as a drop-down. setData supplies labelled preset durations with their minute codes and an
 * exclusive upper limit, and appends a custom entry as the last option; setContent then shows
 * either the matching preset label or the minutes rewritten in the largest exact unit. Pressing
 * the field or its arrow opens a list popup: picking a preset under the limit takes it, and
 * picking the last entry opens a second popup where a number and a minute, hour or day unit are
 * typed and checked against the limit. Accepted choices update input and customUnit and raise the
 * dirty flag that callers read and clear. setData must run before any selection or popup, since
 * all of them read the option lists.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

/**
 * Text field that cannot be typed into; the nested Handler places the arrow button and turns
 * presses into the preset popup.
 */
public class OCustomComboBox extends OTextFieldEx {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Unit a custom duration is shown in; a non-null customUnit also marks the current value as
     * custom rather than a preset.
     */
    enum CustomUnit {
        Minute,
        Hour,
        Day
    }

    /**
     * Base spacing from the global SPACING size; it scales the popup height (space * 40), the
     * radio button sizes and the MigLayout insets.
     */
    private int space;
    private JButton arrowButton;
    /**
     * Preset labels parallel to optionCodes, with the custom label appended as one extra last
     * entry, so the last index of this list means custom.
     */
    private ArrayList<String> options;
    /**
     * Minute counts as strings, one per preset; they are matched by string equality, so "60" and
     * "060" are different codes.
     */
    private ArrayList<String> optionCodes;
    /**
     * Current value: a preset code or a custom minute count, as a string; returned by getData.
     */
    private String input;
    private Handler handler;
    private BasePopupMenu basePopupMenu;
    private CustomPopupMenu customPopupMenu;
    /**
     * Exclusive upper limit in minutes: presets and custom values are accepted only when below it.
     */
    private int customScope;
    private CustomUnit customUnit;
    private String custom;
    /**
     * Raised by each accepted user choice in handleBaseItem or handleCustomItem, not by setData or
     * setSelectItem.
     */
    private boolean dirty;

    public OCustomComboBox() {
        super();
        setIcon(false);
        setCut(true);
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.custom = adapter.getLocalString("CustomNotify_Info_Custom");
        handler = new Handler();
        // Handler is also the layout manager, so the arrow button is positioned by
        // Handler.layoutContainer.
        setLayout(handler);
        // The field only displays; every change comes through the popups.
        setEditable(false);
        setReadOnly(true);
        setFocusable(false);
        arrowButton = new OInnerButton();
        arrowButton.setActionCommand("popup");
        arrowButton.addActionListener(handler);
        arrowButton.setFocusable(false);
        // A press anywhere on the field body opens the preset list, not only a press on the arrow.
        addMouseListener(handler);
        add(arrowButton);
    }

    /**
     * Opens a warning alert titled from Global_Title_Alert, then locks the enclosing frame while
     * it shows; the field must sit inside a frame that FrameUtil can find.
     */
    public void showAlertFrame(String alterMessage) {
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), FrameUtil.getParentFrame(this).getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
        alert.open();
        alert.lockFrame(FrameUtil.getParentFrame(this));
    }

    /**
     * Returns without changes, keeping earlier lists, if either list is null or empty. The options
     * list passed in is modified: the custom label is appended to it, so passing the same list
     * again appends it again. A blank input falls back to the first code. An input that is not a
     * known code is parsed as minutes and throws NumberFormatException when it is not an integer.
     */
    public void setData(ArrayList<String> options, ArrayList<String> optionCodes, String input, int customScope) throws NumberFormatException {
        if (options == null || options.isEmpty() || optionCodes == null || optionCodes.isEmpty()) {
            return;
        }
        this.customScope = customScope;
        this.options = options;
        this.options.add(custom);
        this.optionCodes = optionCodes;
        if (input == null || input.trim().isEmpty()) {
            input = this.optionCodes.get(0);
        }
        this.input = input;
        setContent(input);
    }

    public String getData() {
        return input;
    }

    /**
     * getOptionIndex never answers -1, because an unmatched input switches customUnit to Minute
     * and yields the last index. So this method shows an options label and clears customUnit.
     */
    private void parseValue() throws NumberFormatException {
        int index = getOptionIndex();
        if (index != -1) {
            setText(options.get(index));
            customUnit = null;
        } else {
            String customText = fetchCustomText(input);
            setText(customText);
        }
    }

    /**
     * Picks the largest unit that divides the minutes exactly and stores it in customUnit as a
     * side effect. Example: 90 stays 90 minutes; 120 becomes 2 hours; 2880 becomes 48 hours and
     * then 2 days. Zero ends as 0 days, since it divides by both. Non-integer input throws
     * NumberFormatException.
     */
    private String fetchCustomText(String input) {
        customUnit = CustomUnit.Minute;
        int parseInt = Integer.parseInt(input);
        if (parseInt % 60 == 0) {
            parseInt = parseInt / 60;
            customUnit = CustomUnit.Hour;
            if (parseInt % 24 == 0) {
                parseInt = parseInt / 24;
                customUnit = CustomUnit.Day;
            }
        }
        String text = "";
        if (CustomUnit.Minute.equals(customUnit)) {
            text += parseInt + adapter.getLocalString("CustomNotify_Info_Unit_Minute");
        } else if (CustomUnit.Hour.equals(customUnit)) {
            text += parseInt + adapter.getLocalString("CustomNotify_Info_Unit_Hour");
        } else if (CustomUnit.Day.equals(customUnit)) {
            text += parseInt + adapter.getLocalString("CustomNotify_Info_Unit_Day");
        }
        return text;
    }

    /**
     * Out-of-range indexes are ignored, and so is any valid index other than the last. The last
     * (custom) index goes through parseValue, which shows the custom label and leaves customUnit
     * null.
     */
    public void setSelectIndex(int index) {
        if (index < 0 || index > options.size() - 1) {
            return;
        }
        if (index == options.size() - 1) {
            customUnit = CustomUnit.Minute;
            parseValue();
        }
    }

    /**
     * Does the same as the end of setData without touching the lists; setData must have run first,
     * or optionCodes is null.
     */
    public void setSelectItem(String input) {
        if (input == null || input.trim().isEmpty()) {
            input = optionCodes.get(0);
        }
        this.input = input;
        setContent(input);
    }

    /**
     * With no custom unit set, a matching code shows its label and returns without revalidating.
     * Otherwise, or when nothing matches, the input is read as minutes and formatted, which also
     * sets customUnit. Example: input "45" with codes 30 and 60 shows 45 minutes.
     */
    private void setContent(String input) {
        if (customUnit == null) {
            int index = -1;
            for (int i = 0; i < optionCodes.size(); i++) {
                if (optionCodes.get(i).equals(input)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                setText(options.get(index));
                return;
            }
        }
        String customText = fetchCustomText(input);
        setText(customText);
        this.revalidate();
        this.repaint();
    }

    /**
     * Lookup order: a set customUnit wins outright and gives the last index; otherwise the index
     * of the first matching code; otherwise customUnit becomes Minute and the last index is
     * returned.
     */
    private int getOptionIndex() {
        int index = -1;
        if (customUnit != null) {
            return options.size() - 1;
        }
        for (int i = 0; i < optionCodes.size(); i++) {
            if (optionCodes.get(i).equals(input)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            customUnit = CustomUnit.Minute;
            return options.size() - 1;
        }
        return index;
    }

    /**
     * An index at or past the last options entry opens the custom editor. A preset is taken only
     * when its code is below customScope; otherwise nothing changes. Example: with customScope
     * 1440, code 60 is taken and code 1440 is ignored. customUnit is cleared first so that
     * setContent looks the code up.
     */
    private void handleBaseItem(int index) {
        if (index >= options.size() - 1) {
            try {
                showCustomPopupMenu();
            } catch (NumberFormatException ex) {
                OriLog.getLogger(OCustomComboBox.class).error(OriLog.logStack(ex));
            }
        } else {
            String value = optionCodes.get(index);
            int valueInt = Integer.parseInt(value);
            if (valueInt < customScope) {
                customUnit = null;
                input = value;
                setContent(input);
                dirty = true;
            }
        }
    }

    /**
     * Takes a minute count from the custom editor; the unit is kept so that setContent skips the
     * preset lookup and formats the minutes.
     */
    private void handleCustomItem(String input, CustomUnit unit) {
        this.input = input;
        this.customUnit = unit;
        setContent(input);
        dirty = true;
    }

    /**
     * Builds a new popup on every call, so the list, renderer and hover state start fresh each
     * time it opens. Disabled fields ignore the request.
     */
    synchronized private void showBasePopupMenu() {
        if (!isEnabled()) {
            return;
        }
        // The array includes the custom entry as its last row.
        basePopupMenu = new BasePopupMenu(options.toArray());
        basePopupMenu.setPopupSize(getWidth(), space * 40);
        // The selection is queued on the event thread, so it runs after show below has returned.
        basePopupMenu.reflesh();
        basePopupMenu.show(OCustomComboBox.this, 0, getHeight());
    }

    /**
     * Opens below the field at the same width and height as the preset list; the menu reads input
     * and customUnit when it prefills itself.
     */
    private void showCustomPopupMenu() throws NumberFormatException {
        customPopupMenu = new CustomPopupMenu();
        customPopupMenu.setPopupSize(getWidth(), space * 40);
        customPopupMenu.reflesh();
        customPopupMenu.show(OCustomComboBox.this, 0, getHeight());
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * The width left for text is the field width minus the arrow button and three spacings.
     */
    public String cutString(String text) {
        return OPaintTool.fetchReadStringInArea(text, getWidth() - arrowButton.getWidth() - space * 3, getFontMetrics(getFont()));
    }

    /**
     * Serves as the field's layout manager, the arrow button's action listener and the field's
     * mouse listener.
     */
    class Handler extends MouseAdapter implements LayoutManager, ActionListener {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return null;
        }

        /**
         * Places the arrow button as a square inset 5 pixels from the top, right and bottom edges.
         * Example: a 200 by 30 field gives a 20-pixel button at x 175, y 5. Other children are not
         * moved.
         */
        public void layoutContainer(Container parent) {
            Component[] components = parent.getComponents();
            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    Rectangle rect = OCustomComboBox.this.getBounds();
                    int size = rect.height - 10;
                    int x = rect.width - size - 5;
                    int y = 5;
                    component.setBounds(x, y, size, size);
                }
            }
        }

        /**
         * Only the popup command from the arrow button is handled.
         */
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("popup".equals(cmd)) {
                showBasePopupMenu();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showBasePopupMenu();
        }
    }

    /**
     * Arrow button with no border or margin whose whole look is the down arrow drawn by
     * OriPainter; super.paintComponent is not called, so no button background is painted.
     */
    class OInnerButton extends JButton {

        public OInnerButton() {
            super();
            setOpaque(false);
            setMargin(new Insets(0, 0, 0, 0));
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        public void paintComponent(Graphics g) {
            OriPainter.drawDownArrow(g, getBounds(), adapter.getGlobalColor("DEEP_BLUE"), adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * List popup of the preset labels plus the custom entry, one single-selection row each.
     */
    class BasePopupMenu extends OPopupMenu {

        private JList list;
        private ElementCellRender render;
        private JScrollPane scrollPane;

        public BasePopupMenu(Object[] options) {
            super();
            setLayout(new BorderLayout());
            init(options);
        }

        private void init(Object[] options) {
            list = new JList(options);
            list.setFont(OCustomComboBox.this.getFont());
            list.setForeground(OCustomComboBox.this.getForeground());
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            render = new ElementCellRender();
            // The renderer's preferred size sets each row's size, so rows are 50 pixels high.
            render.setPreferredSize(new Dimension(100, 50));
            list.setCellRenderer(render);
            scrollPane = new JScrollPane(list);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL, Color.GRAY));
            scrollPane.setBorder(null);
            add(scrollPane);
            // A click takes the row under the pointer and then hides the popup, even when
            // handleBaseItem rejects the preset.
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // locationToIndex returns the nearest row, so a click in empty space below the
                    // last row counts as the custom entry.
                    int index = list.locationToIndex(e.getPoint());
                    handleBaseItem(index);
                    setVisible(false);
                }
            });
        }

        /**
         * Highlights the row whose code equals input; when none matches, as for a custom value,
         * the last (custom) row is highlighted. It runs later on the event thread, so it applies
         * once the popup is showing.
         */
        private void reflesh() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    boolean find = false;
                    for (int i = 0; i < optionCodes.size(); i++) {
                        if (optionCodes.get(i).equals(input)) {
                            list.setSelectedIndex(i);
                            list.ensureIndexIsVisible(i);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        list.setSelectedIndex(options.size() - 1);
                        list.ensureIndexIsVisible(options.size() - 1);
                    }
                }
            });
        }
    }

    /**
     * Editor for a custom duration: a digits-only number, a unit chosen with radio buttons, and OK
     * and Cancel. OK is enabled only while the value in minutes is below customScope.
     */
    class CustomPopupMenu extends OPopupMenu implements ActionListener {

        private OTextField number;
        private JLabel labelTip;
        private ORadioButton minuteBtn;
        private ORadioButton hourBtn;
        private ORadioButton dayBtn;
        private ButtonGroup group;
        private OButtonEx yesBtn;
        private OButtonEx cancelBtn;

        public CustomPopupMenu() {
            super();
            setLayout(new BorderLayout());
            init();
        }

        private void init() {
            JPanel container = new JPanel();
            container.setBackground(Color.WHITE);
            // Three equal centred columns; the rows hold the number, the limit tip, the unit
            // buttons and the OK/Cancel row at 20, 20, 30 and 30 percent.
            container.setLayout(new MigLayout("insets " + space, "[grow,center][grow,center][grow,center]", "[20%,center][20%,top][30%,center][30%,bottom]"));
            number = new OTextField();
            number.setPreferredSize(new Dimension(10, adapter.getGlobalBaseSize("COMP_HEIGHT")));
            // Document that keeps only digits and caps the text at 8 characters, so the number
            // fits an int and its total in minutes for days fits a long.
            number.setDocument(new PlainDocument() {
                private int limit = 8;

                public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                    if (str == null) {
                        return;
                    }
                    // An insertion that would pass the limit is dropped whole, before digits are
                    // filtered. With 6 characters present, pasting "1a2" (3 characters) inserts
                    // nothing, even though only 2 digits would remain.
                    if ((getLength() + str.length()) <= limit) {
                        char[] upper = str.toCharArray();
                        int length = 0;
                        // Digits are packed into the front of the same array; length counts the
                        // digits kept.
                        for (int i = 0; i < upper.length; i++) {
                            if (upper[i] >= '0' && upper[i] <= '9') {
                                upper[length++] = upper[i];
                            }
                        }
                        super.insertString(offset, new String(upper, 0, length), attr);
                    }
                }
            });
            // Every insert or removal rechecks the limit, so the tip and the OK state stay current
            // while typing.
            number.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateStatus();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateStatus();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {

                }
            });
            container.add(number, "cell 0 0 3 1,growx");

            // Shows the limit message when the value reaches customScope; it is empty otherwise.
            labelTip = new JLabel();
            labelTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
            labelTip.setFont(number.getFont());
            labelTip.setPreferredSize(new Dimension(10, adapter.getGlobalBaseSize("COMP_HEIGHT")));
            container.add(labelTip, "cell 0 1 3 1, growx");

            group = new ButtonGroup();
            minuteBtn = new ORadioButton(adapter.getLocalString("CustomNotify_Info_Unit_Minute"));
            minuteBtn.setActionCommand("minute");
            minuteBtn.setPreferredSize(new Dimension(space * 10, space * 6));
            group.add(minuteBtn);
            // Minute is always offered and starts selected.
            minuteBtn.setSelected(true);
            boolean hourFlag = false;
            // Hour is offered only when customScope exceeds 60 minutes: 60 gives no hour button,
            // 61 does.
            if (customScope / 60.0 > 1) {
                hourBtn = new ORadioButton(adapter.getLocalString("CustomNotify_Info_Unit_Hour"));
                hourBtn.setActionCommand("hour");
                hourBtn.setPreferredSize(new Dimension(space * 10, space * 6));
                group.add(hourBtn);
                hourFlag = true;
            }
            boolean dayFlag = false;
            // Day is offered only when customScope exceeds 1440 minutes.
            if (customScope / (60.0 * 24.0) > 1) {
                dayBtn = new ORadioButton(adapter.getLocalString("CustomNotify_Info_Unit_Day"));
                dayBtn.setActionCommand("day");
                dayBtn.setPreferredSize(new Dimension(space * 10, space * 6));
                group.add(dayBtn);
                dayFlag = true;
            }
            // Placement spreads the buttons over the three columns: a single button sits in the
            // middle, and two buttons take the outer columns. Only buttons that were created get a
            // listener.
            if (hourFlag && dayFlag) {
                container.add(minuteBtn, "cell 0 2");
                container.add(hourBtn, "cell 1 2");
                container.add(dayBtn, "cell 2 2");
                minuteBtn.addActionListener(this);
                hourBtn.addActionListener(this);
                dayBtn.addActionListener(this);
            } else if (hourFlag && !dayFlag) {
                container.add(minuteBtn, "cell 0 2");
                container.add(hourBtn, "cell 2 2");
                minuteBtn.addActionListener(this);
                hourBtn.addActionListener(this);
            } else if (!hourFlag && dayFlag) {
                container.add(minuteBtn, "cell 0 2");
                container.add(dayBtn, "cell 2 2");
                minuteBtn.addActionListener(this);
                dayBtn.addActionListener(this);
            } else {
                container.add(minuteBtn, "cell 1 2");
                minuteBtn.addActionListener(this);
            }

            yesBtn = new OButtonEx();
            yesBtn.setText(adapter.getGlobalString("Global_Button_Ok"));
            yesBtn.setPreferredSize(yesBtn.getDefaultSize());
            yesBtn.setMinimumSize(yesBtn.getPreferredSize());
            yesBtn.setActionCommand("yes");
            yesBtn.addActionListener(this);

            cancelBtn = new OButtonEx();
            cancelBtn.setText(adapter.getGlobalString("Global_Button_Cancel"));
            cancelBtn.setPreferredSize(cancelBtn.getDefaultSize());
            cancelBtn.setMinimumSize(cancelBtn.getPreferredSize());
            cancelBtn.setActionCommand("cancel");
            cancelBtn.addActionListener(this);

            // Both buttons share the spanning cell of row 3, aligned right with a spacing gap, so
            // they follow in the order added: OK, then Cancel.
            container.add(yesBtn, "cell 0 3 3 1,right,gapright " + space + ",bottom");
            container.add(cancelBtn, "cell 0 3 3 1,right,gapright " + space + ",bottom");

            add(container);
        }

        /**
         * Prefills from the current value: a custom value (customUnit set) is parsed and split
         * into number and unit, while a preset clears the number and selects minutes. It is queued
         * on the event thread, so it runs after show.
         */
        public void reflesh() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (customUnit != null) {
                        int parseInt = Integer.parseInt(input);
                        setData(parseInt);
                    } else {
                        number.setText("");
                        minuteBtn.setSelected(true);
                    }
                    updateStatus();
                }
            });
        }

        /**
         * Zero shows "0" and a negative value shows nothing, both with minutes selected. A value
         * at or over customScope is shown as raw minutes with no unit selected, which keeps OK
         * disabled. Otherwise the largest exact unit is picked: 180 gives 3 with hour selected.
         * The hour and day buttons exist whenever they are picked here, because a positive
         * multiple of 60 or 1440 below customScope means customScope exceeds 60 or 1440.
         */
        public void setData(int timelen) {
            if (timelen <= 0) {
                number.setText(timelen == 0 ? "0" : "");
                minuteBtn.setSelected(true);
            } else if (timelen >= customScope) {
                number.setText(timelen + "");
                group.clearSelection();
            } else {
                int unit = 0;
                // 将时长转换成按照天、小时、分钟来分析，暂不考虑周和月，注意：month的天数不同
                // unit:0表示分钟，1表示小时，2表示天
                if (timelen % 60 == 0) {
                    timelen = timelen / 60;
                    unit = 1;
                    if (timelen % 24 == 0) {
                        timelen = timelen / 24;
                        unit = 2;
                    }
                }
                number.setText(timelen + "");
                if (unit == 0) {
                    minuteBtn.setSelected(true);
                } else if (unit == 1) {
                    hourBtn.setSelected(true);
                } else if (unit == 2) {
                    dayBtn.setSelected(true);
                }
            }
        }

        /**
         * Empty text just closes the popup. Otherwise the number is scaled to minutes by the
         * selected unit (5 hours gives 300) and passed to handleCustomItem only when below
         * customScope. Parse failures are logged. The popup closes on every path.
         */
        public void submit() {
            String text = number.getText();
            if (text == null || text.trim().isEmpty()) {
                setVisible(false);
                return;
            }
            try {
                Integer value = Integer.parseInt(text);
                ButtonModel selection = group.getSelection();
                if (value == null || selection == null) {
                    setVisible(false);
                    return;
                }
                CustomUnit cu = null;
                // Held as a long, so 8 digits times 1440 cannot overflow.
                long minutes = value;
                String cmd = selection.getActionCommand();
                if ("minute".equals(cmd)) {
                    minutes = minutes * 1;
                    cu = CustomUnit.Minute;
                } else if ("hour".equals(cmd)) {
                    minutes = minutes * 60;
                    cu = CustomUnit.Hour;
                } else if ("day".equals(cmd)) {
                    minutes = minutes * 60 * 24;
                    cu = CustomUnit.Day;
                }
                if (minutes < customScope) {
                    handleCustomItem(minutes + "", cu);
                    setVisible(false);
                }
            } catch (NumberFormatException ex) {
                OriLog.getLogger(OCustomComboBox.class).error(OriLog.logStack(ex));
            }
            setVisible(false);
        }

        /**
         * Uses the same unit scaling as submit. OK is enabled only for a non-empty value with a
         * unit selected whose minutes fall below customScope. Example: with customScope 1440, 23
         * hours gives 1380 and enables OK, while 24 hours gives 1440 and shows the tip.
         */
        private void updateStatus() {
            String text = number.getText();
            if (text == null || text.trim().isEmpty()) {
                labelTip.setText("");
                yesBtn.setEnabled(false);
            } else {
                // The 8-character, digits-only document keeps this parse from failing.
                Long value = Long.parseLong(text);
                ButtonModel selection = group.getSelection();
                if (value == null || selection == null) {
                    yesBtn.setEnabled(false);
                } else {
                    CustomUnit cu = null;
                    String cmd = selection.getActionCommand();
                    if ("minute".equals(cmd)) {
                        value = value * 1;
                        cu = CustomUnit.Minute;
                    } else if ("hour".equals(cmd)) {
                        value = value * 60;
                        cu = CustomUnit.Hour;
                    } else if ("day".equals(cmd)) {
                        value = value * 60 * 24;
                        cu = CustomUnit.Day;
                    }
                    if (value < customScope) {
                        labelTip.setText("");
                        yesBtn.setEnabled(true);
                    } else {
                        // The limit is shown in its largest exact unit. For example, a customScope
                        // of 10080 reads as 7 days. The combo box's customUnit is restored after
                        // this call.
                        CustomUnit savedUnit = customUnit;
                        String customText = fetchCustomText(customScope + "");
                        customUnit = savedUnit;
                        labelTip.setText(String.format(adapter.getLocalString("CustomNotify_Info_CustomScopeTip"), customText));
                        yesBtn.setEnabled(false);
                    }
                }
            }
            this.revalidate();
            this.repaint();
        }

        /**
         * Unit clicks recheck the limit, because switching the unit changes the total in minutes:
         * with customScope 100, 2 hours is 120 and disables OK.
         */
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("yes".equals(cmd)) {
                submit();
            } else if ("cancel".equals(cmd)) {
                setVisible(false);
            } else if ("minute".equals(cmd) || "hour".equals(cmd) || "day".equals(cmd)) {
                updateStatus();
            }
        }
    }

    /**
     * Renderer that highlights the row under the mouse; while no row is hovered, it highlights the
     * selected row instead.
     */
    class ElementCellRender extends DefaultListCellRenderer {

        /**
         * Row under the pointer, or -1 when the pointer is over no row.
         */
        private int hoverIndex = -1;
        /**
         * List the motion listener was added to, so the listener is added only once per list.
         */
        private JList hoverList;

        public ElementCellRender() {
            super();
            setBorder(null);
            setFocusable(false);
        }

        public Component getListCellRendererComponent(final JList list, Object value, final int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setBorder(null);
            // A hovered row takes over the highlight, so the selected row is drawn plain while the
            // mouse is over another row.
            if (hoverIndex < 0 && isSelected) {
                setBackground(list.getSelectionBackground());
            } else {
                setBackground((index == hoverIndex) ? list.getSelectionBackground() : list.getBackground());
            }
            if (hoverList != list) {
                hoverList = list;
                list.addMouseMotionListener(new MouseAdapter() {
                    @Override
                    public void mouseMoved(MouseEvent e) {
                        // locationToIndex gives the nearest row even outside every row, so the
                        // cell bounds are checked to map empty space to -1.
                        int index = list.locationToIndex(e.getPoint());
                        setHoverIndex(list.getCellBounds(index, index).contains(e.getPoint()) ? index : -1);
                    }

                    private void setHoverIndex(int index) {
                        // Repaints only when the hovered row changes.
                        if (hoverIndex == index) {
                            return;
                        } else {
                            hoverIndex = index;
                        }
                        list.repaint();
                    }
                });
            }
            return this;
        }
    }
}
