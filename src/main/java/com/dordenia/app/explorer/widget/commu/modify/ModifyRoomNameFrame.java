/*
 * Shows a dialog where the user edits a group room name, prefilled from the constructor argument.
 * The text field's document listener calls isBtnOkEnable on every edit, so the Yes button stays
 * enabled only while the trimmed text is non-empty. After the dialog closes, callers read the
 * result through getNewRoomName.
 */
package com.dordenia.app.explorer.widget.commu.modify;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * 修改群主页的群名称
 *
 */
public class ModifyRoomNameFrame extends ONormalFrame {

  private JLabel labelTip;
  private OTextField textField;

  private UIAdapterUtil uiAdapter;

  private Font descFont;

  public ModifyRoomNameFrame(String roomName) {
    super("", "", true, new boolean[] { true, false, true });
    this.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_WIDTH"),
            UIAdapterUtil.getInstance().getLocalBaseSize("INFO_SHARE_TYPE_HEIGHT"));
    this.setIconifiable(false);
    this.setMaximizable(false);
    // The close button is relabelled with the localized cancel text, so it works as the dialog's
    // cancel action.
    this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
    this.init(roomName);
  }

  private void init(String roomName) {
    JPanel panel = new JPanel();
    uiAdapter = UIAdapterUtil.getInstance();
    this.setTitle(uiAdapter.getLocalString("Commu_Menu_ModifyRoomName"));
    this.descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT"); // 说明文字font
    int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT"); // 文本框的高
    int space = uiAdapter.getGlobalBaseSize("SPACING"); // 填充缝隙
    panel.setOpaque(false);
    // One growing column and two auto-sized rows, with an inset of twice the global spacing, so a
    // spacing of 5 gives an inset of 10.
    MigLayout layout = new MigLayout("inset " + space * 2, "[grow]", "[][]");
    panel.setLayout(layout);
    this.labelTip = new JLabel(uiAdapter.getLocalString("Commu_Tip_ModifyRoomNameContent"));
    this.labelTip.setFont(descFont); // 说明文字

    this.textField = new OTextField();
    this.textField.setMinimumSize(new Dimension(compH, compH)); // 高
    // The field starts with the room name followed by an underscore, which is non-empty, so the
    // Yes button is not disabled at open by the rule in isBtnOkEnable.
    this.textField.setText(roomName + "_");
    textField.requestFocus();
    panel.add(this.labelTip, "cell 0 0," + "gaptop " + space * 2);
    panel.add(this.textField, "cell 0 1,growx," + "gaptop " + space * 2);
    this.setWorkPane(panel);

    // All three document callbacks call the same check, so inserting, removing or changing text
    // keeps the Yes button in step with the field.
    this.textField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        isBtnOkEnable();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        isBtnOkEnable();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        isBtnOkEnable();
      }
    });
  }

  /**
   * Leading and trailing spaces are trimmed, so the returned name matches the value that
   * isBtnOkEnable tested.
   */
  public String getNewRoomName() {
    return textField.getText().trim();
  }


    /**
     * The Yes button is enabled only when the trimmed text has at least one character; for example
     * "  " trims to "" and disables it, while " a " enables it.
     */
    public void isBtnOkEnable(){
      // While an input method is still composing, the committed length differs from the full text
      // length, so the button keeps its state until the text is committed.
      if (textField.getInputMethodRequests().getCommittedTextLength() != textField.getText().length()) {
        return;
      }

        String str=textField.getText().trim();
        if (str!=null)
        {
          if (str.isEmpty()){
            this.getBtnYes().setEnabled(false);
          }
          else  this.getBtnYes().setEnabled(true);
        }
        else {
          this.getBtnYes().setEnabled(false);
        }
    }


}
