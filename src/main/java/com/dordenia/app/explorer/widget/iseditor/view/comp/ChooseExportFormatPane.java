/*
 * Builds a three-row panel with a tip label and two radio buttons in one ButtonGroup, so at most
 * one export format is selected at a time. The first option names the IS format and starts
 * selected, and the second names the original file type. isDordeniaFormat reports whether the
 * first option is chosen.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ChooseExportFormatPane extends JPanel {

    private JLabel          labelTip;
    private ORadioButton    radioIsFormat;
    private ORadioButton    radioOrgFormat;

    private UIAdapterUtil   uiAdapter = UIAdapterUtil.getInstance();
    private Font            descFont  = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

    public ChooseExportFormatPane(String tipContent, String tipItem, String filetype) {
        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");
        setOpaque(false);
        // With space 5 the insets string is "inset 20 20".
        String insets = String.format("inset %d %d", space * 4, space * 4);
        //row单行内部行距
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
        // A single growing column; with compH 30 and space 5 the row spec is [30]5[30]5[30], one
        // fixed-height row for each component.
        MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
        setLayout(layout);

        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        // tipItem is a format pattern filled with one string: the IS label here, and the file
        // type's display text for the second option.
        radioIsFormat = new ORadioButton(String.format(tipItem,
            uiAdapter.getLocalString("ISEditor_ExportFormat_IS")));
        String showtext = "";
        if (filetype != null && !filetype.isEmpty()) {
            showtext = String.format(tipItem, OISEditorTool.getShowTextByFiletype(filetype));
        }
        radioOrgFormat = new ORadioButton(showtext);
        // Without a file type the second option keeps empty text and is hidden, leaving the
        // preselected IS option as the only choice.
        if (filetype == null || filetype.isEmpty()) {
            radioOrgFormat.setVisible(false);
        }
        radioIsFormat.setSelected(true);
        radioIsFormat.setFont(descFont);
        radioOrgFormat.setFont(descFont);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioIsFormat);
        buttonGroup.add(radioOrgFormat);

        add(labelTip, "wrap");
        add(radioIsFormat, "wrap");
        add(radioOrgFormat);
    }

    /**
     * 是否选择了IS格式导出<br>
     *
     * @return true/false
     */
    public boolean isDordeniaFormat() {
        if (radioIsFormat.isSelected()) {
            return true;
        }
        return false;
    }
}
