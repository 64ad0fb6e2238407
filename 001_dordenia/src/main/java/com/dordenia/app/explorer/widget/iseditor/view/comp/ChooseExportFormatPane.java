/*
 * Builds a panel that asks the user to export either in the system's own format or in the file's
 * source format. It stacks a tip label and two radio buttons in a three-row MigLayout. The buttons
 * share a ButtonGroup, and the system-format button starts selected. The second button's text
 * comes from getShowText, which maps the file type to a localized category name. Callers read the
 * choice through isDordeniaFormat.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 用户选择导出格式面板
 */

public class ChooseExportFormatPane extends JPanel {
    private JLabel labelTip;
    private ORadioButton radioIsFormat;
    private ORadioButton radioOrgFormat;

    private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
    private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

    public ChooseExportFormatPane(String tipContent, String tipItem, String filetype) {
        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");

        setOpaque(false);

        // Padding is four spacing units on the top and left. For example, a spacing of 5 gives
        // "inset 20 20".
        String insets = String.format("inset %d %d", space * 4, space * 4);
        // Three fixed-height rows separated by one spacing unit each. For example, compH 30 and
        // space 5 give "[30]5[30]5[30]".
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
        MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
        setLayout(layout);

        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        // tipItem is a format pattern, and its placeholder receives the localized name of the
        // format.
        radioIsFormat = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("ISEditor_ExportFormat_IS")));
        radioOrgFormat = new ORadioButton(String.format(tipItem, getShowText(filetype)));

        // Preselecting this button means isDordeniaFormat returns true unless the user picks the
        // other option.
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

    private String getShowText(String type) {
        String showtext = "";
        // Wrapping the type in commas makes the lists match whole entries only. For example, "htm"
        // becomes ",htm," and matches, while "tm" becomes ",tm," and matches nothing. A type found
        // in no list, including null, falls through to the Normal text.
        String key = "," + type + ",";
        if (",html,htm,htmlx,txt,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Txt");
        else if ("pdf".equals(type))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Pdf");
        else if (",audio,asf,wma,wmv,mp3,wav,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Audio");
        else if (",video,mpg,mpeg,mov,mp4,3gp,avi,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Video");
        else if (",image,jpg,jpeg,png,gif,bmp,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Image");
        else if (",word,doc,docx,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Word");
        else if (",excel,xls,xlsx,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Excel");
        else if (",ppt,pptx,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Ppt");
        else if (",rar,zip,".contains(key))
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Compress");
        else
            showtext = uiAdapter.getLocalString("ISEditor_ExportFormat_Normal");
        return showtext;
    }

    /**
     * 是否选择的是本系统格式
     */
    public boolean isDordeniaFormat() {
        // Because the two buttons share one group, this button being unselected means the
        // source-format option was chosen.
        if (radioIsFormat.isSelected())
            return true;
        else
            return false;
    }
}
