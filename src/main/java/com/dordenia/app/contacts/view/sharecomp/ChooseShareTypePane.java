/*
 * A panel asking which way to share, with a tip label above two mutually exclusive radio buttons
 * for cloud and email. The cloud option is preselected. isDordeniaCloudType reports whether it is
 * still chosen.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseShareTypePane extends JPanel {
    
  private JLabel labelTip;
  
  private ORadioButton radioDordeniaCloud;
  private ORadioButton radioEmail;
  
  private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
  private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
  
  public ChooseShareTypePane(String tipContent, String tipItem) {
    
    int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
    
    int space = uiAdapter.getGlobalBaseSize("SPACING");
    setOpaque(false);
    String insets = String.format("inset %d %d", space*4, space*4);
    // Three rows of component height with one spacing unit between them; with compH 30 and space 5
    // this gives "[30]5[30]5[30]".
    String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
    MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
    setLayout(layout);
    this.labelTip = new JLabel(tipContent);
    labelTip.setFont(descFont);
    // tipItem is used as a format string: the localized type name fills its placeholder, so it
    // needs one string placeholder.
    this.radioDordeniaCloud = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("Contacts_Share_Type_DordeniaCloud")));
    this.radioEmail = new ORadioButton(String.format(tipItem,uiAdapter.getLocalString("Contacts_Share_Type_Email")));
    radioDordeniaCloud.setSelected(true);
    radioDordeniaCloud.setFont(descFont);
    radioEmail.setFont(descFont);
    
    // The group keeps exactly one option selected once cloud is preselected, so a false result
    // from isDordeniaCloudType means email.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(radioDordeniaCloud);
    buttonGroup.add(radioEmail);
    // "wrap" ends each row, so the label and the two radios fill the three constrained rows in
    // order.
    add(labelTip, "wrap");
    add(radioDordeniaCloud, "wrap");
    add(radioEmail);
    
  }
  
  public boolean isDordeniaCloudType(){
    if(radioDordeniaCloud.isSelected()){
      return true;
    }
    return false;
  }
  
}
