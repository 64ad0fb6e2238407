/*
 * Shows a list of candidate versions as radio buttons, each optionally with a text label and an
 * icon label, and reports which version's data is selected. The constructor only prepares the
 * scroll pane. setEles must run before layout or getSelectIsView, since it fills eles,
 * labelContent and middle. Rows whose version file type does not contain the dialog's filetype are
 * disabled, and the first enabled row is preselected. Mouse events on a label are routed through
 * mapRadio to its paired radio button. The content sits in a card panel beside a waiting card.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

public class OSelectVersionDialog extends ONormalFrame implements ActionListener, MouseListener {

    /**
     * Shared adapter that supplies every size, font, color and localized string used here.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Base spacing unit from the adapter; all margins and gaps in the layout are multiples of it.
     */
    private int space;
    private JScrollPane scrollPane;
    private JPanel middle;

    private JLabel labelContent;

    /**
     * Set by setEles; the layout positions rows from it and getSelectIsView scans it, so both need
     * it non-null.
     */
    private List<RadioButtonEle> eles;

    private OWaiting waiting;

    private JPanel panelCard;
    private CardLayout cardlayout;

    /**
     * Data of every element whose data is non-null, in element order, including rows that end up
     * disabled.
     */
    private List<IsView> isViews;

    /**
     * Height of one text line in the body font, used as the height of each row.
     */
    private int compH;
    private Font bodyFont;

    /**
     * Compared against each version's file type with String.contains, so it matches as a
     * substring.
     */
    private String filetype;

    /**
     * Maps a text label to its radio button so clicks and hovers on the label act on the button.
     */
    private Map<JLabel, ORadioButton> mapRadio;

    public OSelectVersionDialog(String filetype) {
        super("", "OISEditor", true, new boolean[]{true, true, true});
        this.filetype = filetype;
        setResizable(false);
        // Width and height come from the adapter and LayoutUtil; the frame is then fixed-size and
        // cannot be maximized or iconified.
        setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), LayoutUtil.getNormalDialogHeight());
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        setMaximizable(false);
        setIconifiable(false);

        init();
    }

    /**
     * Builds only the font metrics, title and scroll pane; the viewport content is attached later
     * by initMiddle.
     */
    private void init() {
        space = adapter.getGlobalBaseSize("SPACING");
        bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        compH = adapter.getStringH(bodyFont);

        setTitle(adapter.getLocalString("ISEditor_CreateVersion_Title_Select"));

        mapRadio = new HashMap<>();

        scrollPane = new JScrollPane();
        scrollPane.setVisible(true);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        // Horizontal scrolling is off, so the layout must fit rows to the dialog width; only
        // vertical scrolling happens.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }

    private void initMiddle(List<RadioButtonEle> eles) {
        middle = new JPanel();
        middle.setBackground(adapter.getGlobalColor("WHITE"));
        middle.setLayout(new OAlertPanelLayout());

        labelContent = new JLabel(
                "<html>" + adapter.getLocalString("Pips_Tip_AddVersion") + "</html>");
        labelContent.setFont(bodyFont);
        middle.add(labelContent);

        // Putting every radio button in one group keeps at most one selected at a time.
        ButtonGroup group = new ButtonGroup();
        isViews = new ArrayList<IsView>();
        RadioButtonEle ele = null;
        for (int i = 0; i < eles.size(); i++) {
            ele = eles.get(i);
            ORadioButton radioBtn = ele.getRadioButton();
            group.add(radioBtn);
            radioBtn.setFont(bodyFont);
            middle.add(radioBtn);

            JLabel label = ele.getLabel();
            // A row without a label is just a radio button and gets no mouse routing through
            // mapRadio.
            if (label != null) {
                middle.add(label);
                mapRadio.put(label, radioBtn);

                label.setFont(bodyFont);
                label.addMouseListener(this);
            }

            // Data is cast to IsView, so any non-null data must be an IsView.
            if (ele.getData() != null) {
                IsView view = (IsView) ele.getData();
                view.get("version");
                isViews.add(view);

                Object objDformat = view.get("dformat");
                // A null or empty dformat leaves the row enabled and skips the icon.
                if (objDformat != null && !objDformat.toString().isEmpty()) {
                    String fileTypeByName = OISEditorTool.getFileTypeByName(objDformat.toString());
                    // 文件类型不匹配的版本不可选
                    if (!fileTypeByName.contains(filetype)) {
                        // For example, if the file type name is "docx" and filetype is "doc",
                        // contains is true and the row stays enabled.
                        radioBtn.setEnabled(false);
                        if (label != null) {
                            label.setEnabled(false);
                        }
                    }
                    if (ele.getLabelIcon() != null) {
                        middle.add(ele.getLabelIcon());
                        BufferedImage iconImage = null;
                        if (view.get("infocat").toString().contains("[2005]")) {
                            iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, "todolist");
                        }else{
                            iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, fileTypeByName);
                        }
                        ele.getLabelIcon().setIcon(new ImageIcon(iconImage));
                    }
                }
            }
            // The first enabled row is preselected.
            if (group.getSelection() == null && radioBtn.isEnabled()) {
                // getSelection stays null until some button is chosen, so only the first enabled
                // row is selected; if every row is disabled, nothing is selected and
                // getSelectIsView returns null.
                ele.getRadioButton().setSelected(true);
            }
        }

        scrollPane.setViewportView(middle);

        panelCard = new JPanel();
        panelCard.setOpaque(false);

        cardlayout = new CardLayout();
        panelCard.setLayout(cardlayout);

        waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateVersion_Tip_Waiting"));

        // Card names are the keys CardLayout uses to switch; the work panel was added first, so it
        // is shown initially.
        panelCard.add(scrollPane, "workpanel");
        panelCard.add(waiting, "waiting");

        setWorkPane(panelCard);
    }

    /**
     * Rebuilds middle, the button group and isViews on each call.
     */
    public void setEles(List<RadioButtonEle> eles) {
        this.eles = eles;

        initMiddle(eles);
    }

    public JLabel getLabelContent() {
        return labelContent;
    }

    public List<IsView> getIsViews() {
        return isViews;
    }

    /**
     * Absolute layout that ignores its child list and places labelContent and each row's parts
     * from the outer fields. It then sets middle's preferred size to the content height so the
     * scroll pane knows how far to scroll.
     */
    public class OAlertPanelLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // A preferred size set explicitly on middle in layoutContainer takes precedence over
            // these values in Swing.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {

            getWorkpane().getWidth();

            int offsetx = 2 * space;
            int offsety = 2 * space;

            // getWidth here is the dialog's width, since the inner layout class has none; the
            // intro text gets two lines of height.
            labelContent.setBounds(offsetx, offsety, getWidth() - 2 * offsetx, compH * 2);
            offsety += compH * 2;
            offsety += 2 * space;
            for (RadioButtonEle ele : eles) {
                ORadioButton radioBtn = ele.getRadioButton();
                // Each row starts again at the left margin.
                offsetx = 2 * space;
                radioBtn.setBounds(offsetx, offsety, radioBtn.getDefaultDimension().width, compH);

                if (ele.getLabelIcon() != null && ele.getLabelIcon().getIcon() != null) {
                    // 图标向左靠近单选按钮
                    offsetx += radioBtn.getDefaultDimension().width - 3 * space;
                    ele.getLabelIcon().setBounds(offsetx, offsety, ele.getLabelIcon().getIcon().getIconWidth() + space, compH);
                    offsetx += space;
                    offsetx += ele.getLabelIcon().getIcon().getIconWidth();
                }

                // A label is only given bounds when a visible icon exists; otherwise it keeps its
                // previous bounds.
                if (ele.getLabel() != null && ele.getLabelIcon() != null && ele.getLabelIcon().getIcon() != null) {
                    ele.getLabel().setBounds(offsetx, offsety, getWidth() - ele.getLabelIcon().getIcon().getIconWidth() -
                            radioBtn.getDefaultDimension().width - 2 * offsetx - space, compH);
                }
                offsety += compH;
                // Each row advances by one line plus a 2-space gap.
                offsety += 2 * space;
            }

            Dimension size = getWorkpane().getSize();
            offsety += space;
            // Short content is stretched to one pixel less than the work pane, so middle still
            // fills the visible area.
            if (offsety < size.height) {
                offsety = size.height - 1;
            }
            middle.setSize(getWidth(), offsety);
            middle.setPreferredSize(new Dimension(getWidth(), offsety));

            revalidate();
        }

    }

    public void insertUpdate(DocumentEvent e) {

        textUpdate(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }

    public void changedUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }

    private void textUpdate(Document doc) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        if (command.equals("yes")) {
        } else if (command.equals("no")) {
            close();
        }
    }

    public void doAfterClose() {
    }

    /**
     * Returns the data of the first selected row. It returns null when no row is selected or when
     * the selected row has no data.
     */
    public IsView getSelectIsView() {
        for (int i = 0; i < eles.size(); i++) {
            if (eles.get(i).isSelected()) {
                if (eles.get(i).getData() != null) {
                    return (IsView) eles.get(i).getData();
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The cast holds because this listener is only registered on row labels in initMiddle.
        JLabel label = (JLabel) e.getSource();
        // Disabled labels belong to rows with a mismatched file type, so ignoring them keeps the
        // label from selecting a disabled button.
        if(!label.isEnabled()){
            return;
        }
        ORadioButton radio = mapRadio.get(label);
        // Because the button shares the group, selecting it clears the previous selection.
        radio.setSelected(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        JLabel label = (JLabel) e.getSource();
        if (!label.isEnabled()) {
            return;
        }
        // A hand cursor marks the label as clickable, and the hover is forwarded to the paired
        // radio button.
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        ORadioButton radio = mapRadio.get(label);
        radio.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        JLabel label = (JLabel) e.getSource();
        if (!label.isEnabled()) {
            return;
        }
        // Restores the normal cursor and forwards the exit to the paired radio button.
        label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        ORadioButton radio = mapRadio.get(label);
        radio.mouseExited(e);
    }

}
