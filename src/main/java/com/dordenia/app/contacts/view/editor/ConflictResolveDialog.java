/*
 * Shows a modal dialog for a contact whose name is already taken, and lets the user either keep it
 * as is or give it a new name. The constructor picks the name and tip text by contact type, then
 * createComps builds the radio buttons, rename field and hint label. actionPerformed routes radio,
 * Yes and No clicks. Confirming passes the contact and a SAVE or RENAME state to the
 * ConflictCallBack, if there is one, and then closes. Renaming first rejects blank names and names
 * still present in the cached model.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人添加时的冲突处理
 */
public class ConflictResolveDialog extends ONormalFrame implements ActionListener {
    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;//不同按钮的选择方式
    private OTextField textfieldRename;
    private JLabel lbRename;
    private int heightComp;
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private ContactsContact newContact;
    private String name;
    private ConflictCallBack callBack;

    public ConflictResolveDialog(ContactsContact newContact, ConflictCallBack callBack) {
        super(null, "ContactsIFrame", true, new boolean[]{true, true, false});
        setTitle(adapter.getGlobalString("Global_Title_Alert"));
        // Height is six sevenths of the base size, so a base of 420 gives 360.
        setSize(
            adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
            adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7
        );
        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);
        this.newContact = newContact;
        this.callBack = callBack;
        // The display name of the contact's enabled type is filled into the localized tip at the
        // String.format call below.
        String tipType = ContactsCacheManager.getAppModel().getContactEnabledType(newContact.getType()).getName();
        String tip = adapter.getLocalString("ConflictResolveDialog_Tip_Name");// 您要添加的${CONTACT_TYPE}已存在，请选择处理方式
        // Type "1025" uses the goods name and its own tip. renameContact checks the same type, so
        // the two checks must stay in step.
        if (newContact.getType().equals("1025")) {//产品需要特殊处理
            name = newContact.getGoodsName();
            tip = adapter.getLocalString("ConflictResolveDialog_Tip_GoodName");
        } else {
            name = newContact.getName();
        }
        // String.format ignores the extra argument if the tip has no placeholder.
        strTitle = String.format(tip, tipType);
        createComps();
    }

    /**
     * 布局组件
     */
    private void createComps() {
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        JPanel workpane = getWorkpane();
        // Uses four spacing units of insets and one growing column. The five rows are the title,
        // the two radios, the field and the hint, with two spacing units between them and the last
        // row bottom-aligned. For example, a space of 5 gives "insets 20" and gaps of 10.
        workpane.setLayout(
            new MigLayout(
                "insets " + space * 4 + "",
                "grow",
                "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow, bottom]" + space
            )
        );
        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(lbTitle, "span");

        //单选按钮
        btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
        btnSave.setSelected(true);
        workpane.add(btnSave, "span");

        btnRename = new ORadioButton();
        btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        btnRename.addActionListener(this);
        workpane.add(btnRename, "span");

        //将两个按钮加入按钮组使得只能选择其中之一
        btnGroup = new ButtonGroup();
        btnGroup.add(btnSave);
        btnGroup.add(btnRename);

        textfieldRename = new OTextField();// 输入框中默认的文字
        // The field is prefilled with the current name plus an underscore, so "Alice" becomes
        // "Alice_".
        textfieldRename.setText(name + "_");
        // Indents the field by the radio icon width plus spacing, on both sides, so it lines up
        // under the button text.
        int iconWidth = btnRename.getIcon().getIconWidth() + space;//单选框的icon的宽度
        workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);

        lbRename = new JLabel();
        lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Tip_Bottom"));//文本框下提示文字
        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(adapter.getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);
        // Save is preselected, so only the text field starts hidden; the hint label below it stays
        // visible.
        btnRename.setSelected(false);//默认是添加，所以重命名隐藏
        setRenameCpmsVisible(false);
        // -------------cause focus-------------
        Timer timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                textfieldRename.requestFocus();
            }
        });
        timer.setRepeats(false);
        timer.start();
        // -------------cause focus-------------
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Dispatch is by event source, because this one listener is registered on both radios and
        // both frame buttons.
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        } else if (e.getSource().equals(getBtnYes())) {
            // With Save chosen, the callback runs and the dialog closes. With Rename chosen,
            // renameContact decides whether to close.
            if (btnSave.isSelected()) {
                if (null != callBack) {
                    callBack.excute(newContact, ConflictCallBack.SAVE);
                }
                close();
            }
            if (btnRename.isSelected()) {
                renameContact();
            }
        } else if (e.getSource().equals(getBtnNo())) {
            close();
        }
    }

    /**
     * 重命名
     */
    private void renameContact() {
        // A blank or whitespace-only name raises an alert and leaves the dialog open.
        if (textfieldRename.getText().trim().isEmpty()) {
            ContactsAlertFactoty.alert(19, this);  // 19 联系人名称不能为空
            return;
        }
        // The trimmed name is written into newContact before the conflict check, so a name that is
        // rejected stays set on the object.
        if (newContact.getType().equals("1025")) {//单独判断产品，产品使用goodsName
            newContact.setGoodsName(textfieldRename.getText().trim());
        } else {
            newContact.setName(textfieldRename.getText().trim());
        }
        // 如果指定的名称仍然有冲突，则不能正确提交更名。然后给予提示信息
        if (ContactsCacheManager.getAppModel().hasContactName(newContact)) {
            ContactsAlertFactoty.alert(18, this);   //18 联系人不能重名
            return;
        }
        if (null != callBack) {
            callBack.excute(newContact, ConflictCallBack.RENAME);
        }
        close();
    }

    /**
     * 设置重命名组件是否显示
     *
     * @param aFlag 是否显示
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        textfieldRename.setVisible(aFlag);
    }

    /**
     * 点击确认之后会调用此接口
     */
    public interface ConflictCallBack {
        int SAVE = 0;//此状态下直接保存
        int RENAME = 1;//此状态下更改名字然后保存

        void excute(ContactsContact newContact, int checkState);
    }
}
