/*
 * Builds the Swing panel for sharing: a contact editor, a BCC checkbox, a note area, two radio
 * buttons and Next/Cancel buttons, all placed with absolute bounds worked out from the model's
 * width, height and spacing. The constructor registers the panel as a model listener, creates an
 * OISEditorShareController tied to both model and panel, then creates, positions and adds the
 * components in that order, since calParameters reads sizes that initComponents sets up. Each
 * contact edit refreshes an error hint, and getValue_2 checks the contacts before it writes them,
 * the BCC flag and the note into the model. Model change events later switch the waiting panel,
 * close the frame or raise alerts, each on the event dispatch thread.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorShareController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Info Share 工作区
 * 
 */
public class OISEditorSharePanel extends OISEditorPanel {
    // model
    private OISEditorShareModel model = (OISEditorShareModel) parentModel;

    // controller
    private OISEditorShareController controller;

    private JLabel labelTip;
    private OContactEditor contactInput;

    /**
     * When unticked, getValue_2 sets batch sending on the model; when ticked, batch sending is
     * off.
     */
    private OCheckBox checkSendMode;

    private JLabel labelNote;
    // 注意事项
    private OTextArea textarea;

    /**
     * radioInfo and radioOri share radioGroup, so only one of them can be selected; init picks the
     * first choice.
     */
    private ORadioButton radioInfo;
    private ORadioButton radioOri;
    private ButtonGroup radioGroup;

    // 按钮
    private OButtonEx btnOk;
    private OButtonEx btnCancel;

    private JPanel panelMain;

    /**
     * Shown in place of panelMain when the model's return code is negative; it sits on the popup
     * layer, above the main panel.
     */
    private JLabel error;

    private Font bodyFont;

    /**
     * A one-pixel separator, added straight to this panel rather than to panelMain.
     */
    private JPanel line;

    // --------联系人语法提示-----------
    private JLabel labelErrorTip;

    private ImageIcon imageErr;
    /**
     * The last error state shown, capped at 2 (0 none, 1 one error, 2 several); changeRrrorTip
     * compares against it to skip needless updates.
     */
    private int errorBlockCount;

    /**
     * Reused by recalErrorCount, which clears and refills it; changeRrrorTip reads element 0 when
     * exactly one error is found.
     */
    private List<OContactItem> errorBlocklist;

    private final static Logger logger = OriLog
            .getLogger(OISEditorSharePanel.class.getName());

    // 构造函数
    public OISEditorSharePanel(final OISEditorPanelModel model) {
        super(model);
        init();
    }

    // 初始化
    private void init() {
        // 加入model监听器
        model.addISEditorModelChangeListener(this);
        // 构建控制器
        controller = new OISEditorShareController();
        // 设置控制器相应的模型
        controller.setModel(model);
        // 设置控制器相应的视图
        controller.setPage(this);
        // 初始化组件
        initComponents();
        // 决定是否显示等待框
        waitingPanel.setVisible(false);
        // 计算参数：坐标和长宽
        calParameters();
        // 添加组件到工作面板上
        addComponents();
        // A negative return code means only the model's message is shown: the main panel is hidden
        // and the radio setup, focus and prefill below are skipped.
        if (model.getReturncode() < 0) {
            // 后台返回信息不正确，直接显示后台数据
            error.setText(model.getReturnmsg());
            panelMain.setVisible(false);
            error.setVisible(true);
        } else {
            // Posted to the event dispatch thread so that selection, focus and prefill run after
            // construction has finished.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // 进行页面初始化
                    if (model.isComplete()) {
                        radioInfo.setSelected(true);
                    } else {
                        radioOri.setSelected(true);
                    }
                    // If isExpByOri is false, radioOri is disabled and radioInfo is forced on,
                    // overriding the choice made from isComplete.
                    if (!model.isExpByOri()) {
                        radioOri.setEnabled(false);
                        radioInfo.setSelected(true);
                    }
                    contactInput.requestFocusInWindow();
                    // 预填ContactItem
                    if (model.getListContactItemInit() != null) {
                        contactInput.addValue(model.getListContactItemInit());
                    }
                }
            });
        }
    }

    // 初始化组件
    @Override
    public void initComponents() {
        // adapter is an inherited field and supplies every font, localized string, image and
        // colour used below.
        adapter = UIAdapterUtil.getInstance();

        bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        // --------------------------------------加载面板-----Begin --//
        panelMain = new JPanel();
        panelMain.setLayout(null);
        panelMain.setOpaque(false);

        error = new JLabel();
        error.setVisible(false);
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

        labelTip = new JLabel(
                adapter.getLocalString("ISEditor_Share_Label_Contact"));
        labelTip.setFont(bodyFont);

        // In ACCOUNT_EMAIL mode, with PersonDataLoader as its default source for entries.
        contactInput = new OContactEditor(OContactEditorMode.ACCOUNT_EMAIL);
        PersonDataLoader dataLoader = new PersonDataLoader();
        contactInput.setDataLoaderDefault(dataLoader);
        checkSendMode = new OCheckBox(
                adapter.getLocalString("ISEditor_Share_Label_BCC"));
        checkSendMode.setFont(bodyFont);
        // --------------------------联系人语法提示-------------------//
        imageErr = new ImageIcon(
                adapter.getLocalImage("/isEditor/widget/input_error_small.png"));
        labelErrorTip = new JLabel();
        labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        // Starts with no errors recorded, so the first change that finds an error always updates
        // the hint.
        errorBlockCount = 0;
        errorBlocklist = new ArrayList<>();

        contactInput.addOContactEditorChangeListener(new OContactEditorChangeListener() {

            @Override
            public void contactEditorChanged(OContactEditorChangeEvent e) {
                // Events of type 3 are ignored; every other change recomputes the contact error
                // hint.
                if (e.getType() != 3) {
                    changeRrrorTip();
                }
            }

        });

        labelNote = new JLabel(
                adapter.getLocalString("ISEditor_Share_Label_Explain"));
        labelNote.setFont(bodyFont);

        textarea = new OTextArea();

        radioGroup = new ButtonGroup();
        radioInfo = new ORadioButton(
                adapter.getLocalString("ISEditor_Share_Label_DordeniaFile"));
        radioOri = new ORadioButton(
                adapter.getLocalString("ISEditor_Share_Label_NormalFile"));
        radioInfo.setFont(bodyFont);
        radioOri.setFont(bodyFont);

        radioGroup.add(radioInfo);
        radioGroup.add(radioOri);

        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        add(line);

        btnOk = new OButtonEx(adapter.getLocalString("ISEditor_Button_Next"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        // Both buttons use the controller as listener, which tells them apart by the "SHARE" and
        // "CANCEL_SHARE" action commands.
        btnOk.setActionCommand("SHARE");
        btnOk.addActionListener(controller);

        btnCancel = new OButtonEx(
                adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        btnCancel.setActionCommand("CANCEL_SHARE");
        btnCancel.addActionListener(controller);

        // --------------------------------------加载面板-----End --//

    }

    @Override
    public void calParameters() {
        // --------------------------------------加载面板-----Begin --//
        panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel());

        // labelTip
        int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
        // With tipW equal to the width minus 8 spaces and x set to 4 spaces, each side keeps a
        // 4-space margin; e.g. width 600 and space 10 give x 40, width 520, first row at y 20.
        int offsetx = model.getSpace() * 4;
        int offsety = model.getSpace() * 2;
        labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        // checkSendMode
        checkSendMode.setBounds(model.getWidthWorkPanel() - model.getSpace()
                * 4 - checkSendMode.getDefaultDimension().width, offsety,
                checkSendMode.getDefaultDimension().width,
                model.getHeightComp());
        // The contact editor goes one space below labelTip; the checkbox shares labelTip's row,
        // right-aligned so its right edge meets labelTip's.
        offsety += model.getSpace();
        offsety += labelTip.getHeight();
        // contactInput 对象
        contactInput.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety += contactInput.getHeight();
        // The error hint row is two-thirds of the component height, with integer division first:
        // heightComp 30 gives (30/3)*2 = 20, and 32 also gives 20.
        offsety += model.getSpace() / 2;
        // 联系人表达式提示 Start
        labelErrorTip.setBounds(offsetx, offsety, tipW,
                (model.getHeightComp() / 3) * 2);
        offsety += labelErrorTip.getHeight();
        offsety += model.getSpace() / 2;
        // 联系人表达式提示 End
        labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());
        // textarea
        offsety += contactInput.getHeight();
        offsety += model.getSpace();
        // The text area takes what is left: panel height minus the current offset, the button
        // height and 7 spaces; e.g. 400 - 200 - 30 - 70 = 100.
        int textareaH = model.getHeightWorkPanel() - offsety
                - btnOk.getDefaultSize().height - 7 * model.getSpace();
        textarea.setBounds(offsetx, offsety, tipW, textareaH);

        offsety += textarea.getHeight();
        // The separator ends up at height - buttonHeight - 4 spaces, two spaces above the button
        // row, which starts at height - buttonHeight - 2 spaces.
        offsety += model.getSpace() * 3;
        // 做一个小分割线
        line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

        // 等待窗口
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
                        - 4 * model.getSpace());

        // 错误提示框
        error.setBounds(0, 0, model.getWidthWorkPanel(),
                (int) (model.getHeightWorkPanel()
                        - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));
        // Ok sits one Ok-width left of Cancel plus 2 extra spaces; with equal button widths this
        // leaves a 2-space gap. Both rows use btnOk's height for y.
        btnOk.setBounds(model.getWidthWorkPanel() - btnOk.getDefaultSize().width * 2
                - 4 * model.getSpace(), model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(), btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);

        btnCancel.setBounds(model.getWidthWorkPanel() - btnCancel.getDefaultSize().width
                - 2 * model.getSpace(), model.getHeightWorkPanel()
                - btnOk.getDefaultSize().height - 2 * model.getSpace(), btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);

        // --------------------------------------加载面板-----End --//
    }

    @Override
    public void addComponents() {
        // 参数面板
        panelMain.add(contactInput);
        panelMain.add(labelTip);
        panelMain.add(checkSendMode);
        panelMain.add(labelErrorTip);
        panelMain.add(labelNote);
        panelMain.add(textarea);
        panelMain.add(btnOk);
        panelMain.add(btnCancel);

        // 增加到工作面板
        layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
        // On the popup layer, the error label paints above panelMain, which stays on the default
        // layer.
        layeredPane.add(error, JLayeredPane.POPUP_LAYER);
    }

    // 获取设置参数
    public boolean getValue_2() {
        // Only the early returns yield false; once checks pass, the result is always true.
        boolean ret = true;
        List<OContactItem> blocks = contactInput.getAllContactItems();
        // An empty or null contact list shows an alert and returns before the model is touched.
        if (blocks == null || blocks.size() < 1) {
            // 联系人列表为空
            OISEditorTool.showAlertFrame(this,
                    adapter.getLocalString("Pips_Share_Not_Null"));
            return false;
        }

        // All items are checked before anything is written, so a format error leaves the model
        // unchanged.
        for (OContactItem block : blocks) {
            if (!block.isFormatCheck()) {// 语法错误
                OISEditorTool.showAlertFrame(this, adapter
                        .getLocalString("ISEditor_Share_Tip_ContactFormatErr"));
                return false;
            }
        }

        // --------------------------
        // 获取联系人已经错误判断---- 下面为提交值---------------//
        // --------------------------
        for (OContactItem block : blocks) {
            // Items whose account is empty are skipped and never submitted.
            String account = block.getContactAccount();
            // 只有账号不为空的情况下才提交
            if (!account.isEmpty()) {
                StringBuilder contact = new StringBuilder();
                // 组装成：name<account>格式
                contact.append(getEmailAddressFromContactItem(block));
                // 增加至model中
                if (!model.getListContact().contains(contact.toString())) {
                    // 增加
                    model.getListContact().add(contact.toString());
                    // An info id is mapped, under the same "name<account>" key, only when the item
                    // has a contact whose info id is non-empty.
                    if (block.getContact() != null) {
                        if (block.getContact().getInfoId() != null
                                && !block.getContact().getInfoId().isEmpty()) {
                            model.getMapContactInfoid().put(
                                    contact.toString(),
                                    block.getContact().getInfoId());
                        }
                    }
                }
            }
        }
        // 未勾选密送时，则批量发送
        model.setBatchSend(!checkSendMode.isSelected());
        // The note text is stored as typed, with no trimming.
        model.setShareNote(textarea.getText());

        return ret;
    }

    /**
     * Formats an item as name<account>; with no name, the account's part before the first "@"
     * becomes the name, e.g. account "x@y" gives "x<x@y>".
     */
    public String getEmailAddressFromContactItem(OContactItem contactItem) {
        StringBuilder builder = new StringBuilder();
        String name = contactItem.getName();
        String account = contactItem.getContactAccount();
        if (name == null || name.isEmpty()) {
            name = account;
            // indexOf must be above 0, so an account starting with "@" (or with none) keeps the
            // whole account as the name.
            if (name.indexOf("@") > 0) {// 防止@在首位的情况
                name = name.substring(0, name.indexOf("@"));
            }

        }
        builder.append(name).append("<").append(account).append(">");
        return builder.toString();
    }

    // /////----------contactInput begin

    public int recalErrorCount() {
        // Rebuilds errorBlocklist from the current items and returns how many fail the format
        // check.
        List<OContactItem> blocks = contactInput.getAllContactItems();
        errorBlocklist.clear();
        if (blocks.size() > 0) {
            for (OContactItem block : blocks) {
                if (!block.isFormatCheck()) {// 语法错误
                    errorBlocklist.add(block);
                }
            }
        }
        return errorBlocklist.size();

    }

    /**
     * Updates the hint under the contact editor from the number of badly formatted items: none
     * clears it, one gives a specific message, two or more give a general one.
     */
    public void changeRrrorTip() {
        int temp = 0;
        // Counts above 1 collapse to 2, so going from 3 errors to 5 leaves the hint as is.
        temp = recalErrorCount();// 超过两个的均设置为2
        if (temp > 1) {
            temp = 2;
        }
        // 相等不变，相同但为1的时候得变化
        if ((errorBlockCount != temp) || ((errorBlockCount == temp) && temp == 1)) {
            // With exactly one error the hint is rebuilt even if the count is unchanged, because
            // that item may have changed and the message depends on its text.
            errorBlockCount = temp;
            if (errorBlockCount == 1) {// 只有一个语法错误,再区分两种
                OContactItem block = errorBlocklist.get(0);
                String name = block.getContactAccount();
                // An account containing "@" gets the email-type message; otherwise contacts are
                // searched by that text, choosing between "contact has no email" and "no such
                // contact".
                if (retrieveData(name)) {// 此为邮箱类型错误
                    labelErrorTip.setText(adapter
                            .getLocalString("ISEditor_Share_Label_EmailTypeTip"));
                } else {// 转到搜索此
                    boolean ret = containsContact(name);
                    if (ret) {
                        labelErrorTip.setText(adapter
                                .getLocalString("ISEditor_Share_Label_ContactNoEmail"));
                    } else {
                        labelErrorTip.setText(adapter
                                .getLocalString("ISEditor_Share_Label_NoEmailContact"));

                    }

                }
                labelErrorTip.setIcon(imageErr);

            } else if (errorBlockCount == 0) {
                labelErrorTip.setText("");
                labelErrorTip.setIcon(null);
            } else {// 超过两个错误了
                labelErrorTip.setText(adapter.getLocalString("ISEditor_Share_Label_EmailTip"));
                labelErrorTip.setIcon(imageErr);
            }
            labelErrorTip.revalidate();
            labelErrorTip.repaint();
        }
    }

    /**
     * True only when the trimmed text contains "@" on a single line, since "." does not match line
     * breaks and find must match the whole input; null gives false.
     */
    public boolean retrieveData(String text) {
        boolean ret = false;
        if (text != null) {
            text = text.trim();
            // 判断是否包含有@
            String check = "^.*@.*$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            boolean r1 = mat.find();
            ret = r1;
        }
        return ret;
    }

    /**
     * Queries contacts with a filter whose only field set is the name; any exception is logged and
     * treated as not found.
     */
    public boolean containsContact(String name) {// 存在则true
        boolean ret = false;
        try {
            ContactsContact selective = new ContactsContact();
            selective.setName(name);
            List<ContactsContact> contacts = OISEditorProcessor
                    .getSelectiveContacts(selective);
            if (contacts != null && !contacts.isEmpty()) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;

    }

    // /////----------contactInput end

    public OContactEditor getContactInput() {
        return contactInput;
    }

    @Override
    public void doBeforeClosed() {

        // Closing from outside uses the same path as a finished share.
        closeFrame();

    }

    /**
     * Closes the controller's format frame if one is open, then fires an ISEditorEvent of type 3
     * with no payload to the panel's listeners.
     */
    public void closeFrame() {
        // 关闭窗口
        if (controller.getChooseFormatframe() != null) {
            controller.getChooseFormatframe().close();
        }
        fireISEditorChanged(new ISEditorEvent(3,
                null));

    }

    public OButtonEx getBtnCancel() {
        return btnCancel;
    }

    public OButtonEx getBtnOk() {
        return btnOk;
    }

    @Override
    public void fireISEditorModelChanged(
            final ISEditorModelChangeEvent modelChangeEvent) {
        // Every branch posts its UI change with invokeLater, so the event can arrive from any
        // thread; change types other than -1, -5, 0, 1 and 2 are ignored.
        final int changeType = modelChangeEvent.getChangeType();
        if (changeType == -1) {
            // -1 shows the waiting panel with the model's message, hides Ok and disables Cancel.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    waitingPanel.getModel().setTips(model.getReturnmsg());
                    waitingPanel.setVisible(true);
                    btnOk.setVisible(false);
                    btnCancel.setEnabled(false);
                }
            });
        } else if (changeType == -5) {
            // -5 only updates the waiting message.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    waitingPanel.getModel().setTips(model.getReturnmsg());
                    waitingPanel.repaint();

                }
            });
        } else if (changeType == 0) {
            // 0 disables Cancel and updates the waiting message.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    btnCancel.setEnabled(false);
                    waitingPanel.getModel().setTips(model.getReturnmsg());

                    waitingPanel.repaint();

                }
            });

        } else if (changeType == 1) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // The frame closes first; an alert with the model's message follows only when
                    // the return code is not 1.
                    closeFrame();
                    if (model.getReturncode() != 1) {
                        OISEditorTool.showAlertFrame(
                                OISEditorSharePanel.this, model.getReturnmsg());
                    }
                }
            });

        } else if (changeType == 2) {
            // 2 shows the model's message in an alert and leaves the panel open.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    OISEditorTool.showAlertFrame(OISEditorSharePanel.this,
                            model.getReturnmsg());

                }
            });

        }
    }

}
