/*
 * Builds a Swing share form: a contact editor, a note area, an optional attach-image checkbox with
 * a VIP badge, and three buttons, all placed by absolute bounds inside a layered pane. Waiting and
 * result overlays sit above the form. The constructor runs initComponents, calParameters and
 * addComponents in that order. LayoutHandler then writes the real panel size into the shared
 * ShareModel and recomputes every bound on each layout. The model is the shared state: getValue
 * and keepValue copy contacts and note into it, and showResult reads its success, failure and
 * no-account lists to switch the overlay and relabel the buttons.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Panel for one share operation bound to a single ShareModel; every child component is created
 * once in initComponents and repositioned by calParameters whenever the panel is laid out.
 */
public class SharePanel extends BasePanel {

    /**
     * LOGGER
     */
    private static final Logger logger = OriLog.getLogger(SharePanel.class
            .getName());

    /**
     * Shared with the caller: layout writes the panel size into it, getValue and keepValue write
     * contacts and note, and showResult reads the result lists from it.
     */
    private ShareModel model;

    /**
     * Null-layout pane whose layers decide what draws on top: panelMain at DEFAULT_LAYER (0),
     * error at POPUP_LAYER (300), resultPanel at 350 and waitingPanel at 400.
     */
    private JLayeredPane layeredPane;

    private JLabel labelTip;

    private OContactEditor contactEditor;

    private JLabel labelNote;

    private OTextArea textarea;

    private JPanel panelMain;

    private JLabel error;

    private Font bodyFont;

    private OWaiting waitingPanel;

    private ShareResultPanel resultPanel;

    private UIAdapterUtil adapter;

    private OCheckBox checkWidthImage;

    /**
     * Created under the same conditions as checkWidthImage, so it is null or non-null together
     * with it.
     */
    private JLabel vipLabel;

    private OButtonEx btnOk;

    private OButtonEx btnCancel;

    private OButtonEx btnClose;

    private JPanel line;

    private JLabel labelErrorTip;

    private ImageIcon imageErr;

    /**
     * Editor height taken once from contactEditor.getCompPreferHeight(3) and used by
     * calParameters, so the editor does not grow with its content.
     */
    private int contactEditorH;


    /**
     * The model must be non-null because init reads it at once; after the form is built, the
     * model's initial contact items are added to the editor.
     */
    public SharePanel(ShareModel model) {
        super();
        this.model = model;

        // Must run before addValue below, because contactEditor is created inside init.
        init();

        //界面初始化显示联系人
        this.contactEditor.addValue(model.getListContactItemInit());
    }

    /**
     * Order matters: calParameters reads contactEditorH and the button sizes created by
     * initComponents, and addComponents only inserts components that already exist.
     */
    private void init() {
        this.initComponents();
        this.calParameters();
        this.addComponents();
    }

    /**
     * Creates all components, then fills them in one of two ways. A model whose isInit() is true
     * gets defaults. Otherwise the contacts, note and attach flag stored by a previous getValue or
     * keepValue are restored.
     */
    public void initComponents() {

        adapter = UIAdapterUtil.getInstance();

        this.setLayout(new LayoutHandler());

        this.setOpaque(false);

        this.setBackground(adapter.getGlobalColor("WHITE"));

        layeredPane = new JLayeredPane();
        layeredPane.setLayout(null);
        layeredPane.setVisible(true);
        layeredPane.setOpaque(false);

        // Both overlays start at the full work-panel size; calParameters later shortens them so
        // that they stop above the button row.
        this.waitingPanel = new OWaiting("");
        this.waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel());
        this.waitingPanel.setVisible(false);

        this.resultPanel = new ShareResultPanel();
        this.resultPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel());
        this.resultPanel.setVisible(false);

        // Waiting (400) is on a higher layer than the result (350), so while both are visible the
        // waiting indicator covers the result.
        this.layeredPane.add(this.waitingPanel, new Integer(400));
        this.layeredPane.add(this.resultPanel, new Integer(350));

        this.add(layeredPane);

        bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        panelMain = new JPanel();
        panelMain.setLayout(null);
        panelMain.setOpaque(false);

        this.error = new JLabel();
        this.error.setVisible(false);
        this.error.setHorizontalAlignment(JLabel.CENTER);
        this.error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

        labelTip = new JLabel();
        labelTip.setFont(bodyFont);

        // The loader's mode is set to the same mode as the editor in both branches, so lookups
        // match what the editor accepts.
        PersonDataLoader dataloader = new PersonDataLoader();
        if (model.isIsDordeniaCloudType()) {
            contactEditor = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE, OContactEditorScrollType.SCROLL_Y);
            dataloader.setContactEditorMode(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE);
            labelTip.setText(adapter.getLocalString("TimeFlow_Share_Label_ContactDordenia")); //联系人：
        } else {
            contactEditor = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_EMAIL, OContactEditorScrollType.SCROLL_Y);
            contactEditor.getModel().setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
            dataloader.setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
            labelTip.setText(adapter.getLocalString("TimeFlow_Share_Label_ContactEmail")); //邮箱：
        }
        contactEditor.setDataLoaderDefault(dataloader);
        // Computed here because calParameters runs right after initComponents and needs this
        // height.
        contactEditorH = contactEditor.getCompPreferHeight(3);
        // Keeps labelErrorTip in step with the editor as contacts are typed or removed.
        contactEditor.addOContactEditorChangeListener(new OContactEditorChangeListener() {

            @Override
            public void contactEditorChanged(OContactEditorChangeEvent event) {
                // 类型3以外的变化才刷新错误提示
                if (event.getType() != 3) {
                    changeRrrorTip();
                }
            }
        });

        //create error icon
        imageErr = new ImageIcon(adapter.getLocalImage("/timeflow/content/editor/input_error_small.png"));
        labelErrorTip = new JLabel();
        labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        labelNote = new JLabel(adapter.getLocalString("TimeFlow_Share_Label_TextArea")); //留言：
        labelNote.setFont(bodyFont);

        textarea = new OTextArea();

        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY")); //二级按钮或者倒航栏-带分割线

        // The separator is added to this panel, not panelMain; LayoutHandler does not place it,
        // and only calParameters sets its bounds.
        this.add(line);

        // The button fields use these label keys: btnOk uses TimeFlow_Share_Btn_Last, btnCancel
        // uses TimeFlow_Share_Btn_Share, and btnClose uses TimeFlow_Share_Btn_Cancel. showResult
        // relabels btnCancel and btnClose later.
        btnOk = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Last"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);//返回上一页

        btnCancel = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Share"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        btnClose = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        if (model.isHasTodoOrMemo() && model.isIsDordeniaCloudType()) {
            checkWidthImage = new OCheckBox(adapter.getLocalString("TimeFlow_Share_Btn_WidthAttach")); //是否带附件
            checkWidthImage.setFont(btnOk.getBtnFont());
            checkWidthImage.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Without access for code "002005001", the VIP rights view is opened and the
                    // box is forced back to unchecked, so model.isAttachImage stays false. With
                    // access, the model simply mirrors the checkbox.
                    if (!VipUtils.hasFuncAccess("002005001")) {
                        VipUtils.lookVipRights("002005001");

                        checkWidthImage.setSelected(false);
                    } else {
                        if (checkWidthImage.isSelected()) {
                            model.setIsAttachImage(true);
                        } else {
                            model.setIsAttachImage(false);
                        }
                    }
                }
            });

            // The same access check also runs on mouse press. setCursor here resolves to
            // SharePanel.this, so the whole panel's cursor changes while the pointer is over the
            // box.
            checkWidthImage.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!VipUtils.hasFuncAccess("002005001")) {
                        VipUtils.lookVipRights("002005001");

                        checkWidthImage.setSelected(false);
                    }
                }

                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });


            vipLabel = new JLabel(new ImageIcon(adapter.getGlobalImage("/vip/vip_func.png")));

            // Pins the badge's preferred size to its minimum; calParameters also sizes it by its
            // minimum size.
            vipLabel.setPreferredSize(vipLabel.getMinimumSize());
        }

        // On first display, selection defaults to checked whenever access is granted. The badge
        // shows for non-VIP users regardless of access.
        if (model.isInit()) {
            if (model.isHasTodoOrMemo() && model.isIsDordeniaCloudType()) {
                if (!VipUtils.hasFuncAccess("002005001")) {
                    // 无该功能权限
                    checkWidthImage.setSelected(false);

                    model.setIsAttachImage(false);
                } else {
                    model.setIsAttachImage(true);

                    checkWidthImage.setSelected(true);
                }

                if (!VipUtils.isVip()) {
                    vipLabel.setVisible(true);
                } else {
                    vipLabel.setVisible(false);
                }
            }
        } else {

            // Restore path: contacts and the note come back only when non-empty, and the stored
            // attach flag is reapplied instead of defaulting to true.
            if (model.getListContact() != null && !model.getListContact().isEmpty()) {
                contactEditor.addValue(model.getListContact());
            }

            if (model.getShareNote() != null && !model.getShareNote().trim().isEmpty()) {
                textarea.setText(model.getShareNote());
            }

            if (model.isHasTodoOrMemo() && model.isIsDordeniaCloudType()) {

                if (!VipUtils.hasFuncAccess("002005001")) {
                    // 无该功能权限
                    checkWidthImage.setSelected(false);

                    model.setIsAttachImage(false);
                } else {
                    // With access, the earlier choice is kept; without access, the model flag is
                    // reset to false even if it was stored as true.
                    checkWidthImage.setSelected(model.isIsAttachImage());
                }

                if (!VipUtils.isVip()) {
                    vipLabel.setVisible(true);
                } else {
                    vipLabel.setVisible(false);
                }
            }
        }
    }

    /**
     * The optional checkbox and badge are added only if initComponents created them;
     * updateAttachImage adds them itself when it creates them later.
     */
    public void addComponents() {
        panelMain.add(contactEditor);
        panelMain.add(labelTip);
        panelMain.add(labelErrorTip);
        panelMain.add(labelNote);
        panelMain.add(textarea);
        if (checkWidthImage != null) {
            panelMain.add(checkWidthImage);
        }
        if (vipLabel != null) {
            panelMain.add(vipLabel);
        }
        panelMain.add(btnOk);
        panelMain.add(btnCancel);
        panelMain.add(btnClose);

        // error sits on POPUP_LAYER, above the form but below the result (350) and waiting (400)
        // overlays.
        layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);

        layeredPane.add(error, JLayeredPane.POPUP_LAYER);
    }

    /**
     * <p>
     * 功能 : 判空更新vip图标的显示
     */
    public void refreshShowVip(boolean showVip) {
        // Acts only when the checkbox exists and is visible. Showing the badge also clears the
        // selection and the model's attach flag. Hiding the badge leaves the current selection
        // alone.
        if (showVip) {
            if (checkWidthImage != null && checkWidthImage.isVisible()) {
                checkWidthImage.setSelected(false);

                model.setIsAttachImage(false);

                if (vipLabel != null) {
                    vipLabel.setVisible(true);
                }

                revalidate();
                repaint();
            }
        } else {
            if (checkWidthImage != null && checkWidthImage.isVisible() && vipLabel != null) {
                vipLabel.setVisible(false);

                revalidate();
                repaint();
            }
        }
    }

    /**
     * With show true and an eligible model, this creates the checkbox and badge if missing, then
     * resets the selection from the access check. In every other case it hides both. The closing
     * revalidate triggers LayoutHandler, whose calParameters call sets bounds for a now-visible
     * checkbox.
     */
    public void updateAttachImage(boolean show) {
        if (show) {
            if (model.isHasTodoOrMemo() && model.isIsDordeniaCloudType()) {
                // A checkbox created here is added to panelMain by this method.
                if (checkWidthImage == null) {
                    checkWidthImage = new OCheckBox(adapter.getLocalString("TimeFlow_Share_Btn_WidthAttach")); //是否带附件
                    panelMain.add(checkWidthImage);
                    checkWidthImage.setFont(btnOk.getBtnFont());
                    checkWidthImage.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // This listener only mirrors the selection into the model; it does not
                            // repeat the access check used by the listener in initComponents.
                            if (checkWidthImage.isSelected()) {
                                model.setIsAttachImage(true);
                            } else {
                                model.setIsAttachImage(false);
                            }
                        }
                    });
                }
                checkWidthImage.setVisible(true);

                if (vipLabel == null) {
                    vipLabel = new JLabel(new ImageIcon(adapter.getGlobalImage("/vip/vip.png")));
                    panelMain.add(vipLabel);
                }

                if (!VipUtils.hasFuncAccess("002005001")) {
                    // 无该功能权限
                    checkWidthImage.setSelected(false);

                    model.setIsAttachImage(false);
                } else {
                    checkWidthImage.setSelected(true);

                    model.setIsAttachImage(true);
                }

                if (!VipUtils.isVip()) {
                    vipLabel.setVisible(true);
                } else {
                    vipLabel.setVisible(false);
                }
            } else {
                if (checkWidthImage != null) {
                    checkWidthImage.setVisible(false);
                }
                if (vipLabel != null) {
                    vipLabel.setVisible(false);
                }
            }
        } else {
            if (checkWidthImage != null) {
                checkWidthImage.setVisible(false);
            }
            if (vipLabel != null) {
                vipLabel.setVisible(false);
            }
        }

        revalidate();
        repaint();
    }

    /**
     * Stacks the form top-down, each step reading the height just set. Example with space 8, width
     * 600, height 400, heightComp 24, editor 80 and button height 30: labelTip y16, editor y48,
     * error tip y132 (24/3*2=16 high), note y152, textarea y184 height 400-184-30-56=130, line
     * y338, buttons y354.
     */
    public void calParameters() {
        this.panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel());

        int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
        int offsetx = 4 * model.getSpace();
        int offsety = 2 * model.getSpace();

        labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety += model.getSpace();
        offsety += labelTip.getHeight();

        contactEditor.setBounds(offsetx, offsety, tipW, contactEditorH);

        offsety += contactEditor.getHeight();

        offsety += model.getSpace() / 2;
        // Integer division runs before the multiply, so a heightComp of 25 gives 25/3*2 = 16, not
        // 17.
        labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp() / 3 * 2);
        offsety += labelErrorTip.getHeight();

        offsety += model.getSpace() / 2;
        labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety += labelNote.getHeight();

        offsety += model.getSpace();
        int textareaH = model.getHeightWorkPanel() - offsety
                - btnOk.getDefaultSize().height - 7 * model.getSpace();
        textarea.setBounds(offsetx, offsety, tipW, textareaH);

        offsety += textarea.getHeight();
        offsety += 3 * model.getSpace();

        line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);
        // Overlay height is the panel height minus button height minus 4*space. With the numbers
        // above that is 400-30-32=338, which reaches exactly down to the separator line.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
                        - 4 * model.getSpace());
        resultPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
                        - 4 * model.getSpace());
        // error extends to the top of the buttons (height minus button height minus 2*space, 354
        // in the example), so it covers the separator area but not the buttons.
        error.setBounds(
                0,
                0,
                model.getWidthWorkPanel(),
                (int) (model.getHeightWorkPanel()
                        - this.btnCancel.getDefaultSize().getHeight() - 2
                        * model.getSpace()));

        // Bounds are set only while the checkbox is visible, so hidden ones keep stale bounds. The
        // box is bottom-aligned 2*space from the bottom, and the badge starts space+6 pixels
        // inside the box's right edge, overlapping it.
        if (checkWidthImage != null && checkWidthImage.isVisible()) {
            checkWidthImage.setBounds(2 * model.getSpace(), model
                            .getHeightWorkPanel()
                            - checkWidthImage.getMinimumSize().height
                            - 2 * model.getSpace(),
                    checkWidthImage.getMinimumSize().width, checkWidthImage
                    .getMinimumSize().height);
            if (vipLabel != null && vipLabel.isVisible()) {
                vipLabel.setBounds(checkWidthImage.getBounds().x
                        + checkWidthImage.getBounds().width
                        - model.getSpace() - 6, checkWidthImage.getBounds().y,
                        vipLabel.getMinimumSize().width, vipLabel.getMinimumSize().height);
            }
        }


        // Buttons are right-aligned with 2*space gaps, all using the default button width w. With
        // width 600, w=80 and space 8, btnOk x=600-240-48=312, btnCancel x=408 and btnClose x=504,
        // so each button's right edge is 16 px before the next one.
        btnOk.setBounds(model.getWidthWorkPanel()
                - btnOk.getDefaultSize().width * 3 - 6 * model.getSpace(), model
                .getHeightWorkPanel()
                - btnOk.getDefaultSize().height
                - 2
                * model.getSpace(), btnOk.getDefaultSize().width,
                btnOk.getDefaultSize().height);

        btnCancel.setBounds(model.getWidthWorkPanel()
                - btnCancel.getDefaultSize().width * 2 - 4 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2
                        * model.getSpace(), btnCancel.getDefaultSize().width,
                btnCancel.getDefaultSize().height);

        btnClose.setBounds(model.getWidthWorkPanel()
                - btnCancel.getDefaultSize().width - 2 * model.getSpace(), model
                .getHeightWorkPanel()
                - btnOk.getDefaultSize().height
                - 2
                * model.getSpace(), btnCancel.getDefaultSize().width,
                btnCancel.getDefaultSize().height);

    }


    /**
     * Layout manager that ignores constraints and size hints. Each layout copies the actual size
     * into the model and reruns calParameters, so every bound follows the current panel size.
     */
    public class LayoutHandler implements LayoutManager {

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

        public void layoutContainer(Container parent) {

            layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            // Writing the size into the shared model means any other reader of the model sees this
            // panel's current dimensions.
            SharePanel.this.getModel().setWidthWorkPanel(parent.getWidth());
            SharePanel.this.getModel().setHeightWorkPanel(parent.getHeight());

            calParameters();

            SharePanel.this.revalidate();
            SharePanel.this.repaint();
        }

    }

    /**
     * Returns false with an alert and leaves the model unchanged when there are no contacts or
     * when any contact fails its format check; the alert text depends on the cloud type. Only when
     * all items pass are the contacts and note copied into the model, after which it returns true.
     */
    public boolean getValue() {
        List<OContactItem> items = contactEditor.getAllContactItems();
        if (items.size() < 1) {
            if (model.isIsDordeniaCloudType()) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("TimeFlow_Share_Tip_IDNotNull"));
            } else {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("TimeFlow_Share_Tip_EmailNotNull"));
            }
            return false;
        }

        for (OContactItem item : items) {
            if (!item.isFormatCheck()) {
                if (model.isIsDordeniaCloudType()) {
                    OISEditorTool.showAlertFrame(this, adapter.getLocalString("TimeFlow_Share_Tip_ContactFormatErrID"));
                } else {
                    OISEditorTool.showAlertFrame(this, adapter.getLocalString("TimeFlow_Share_Tip_ContactFormatErrEmail"));
                }
                return false;
            }
        }

        // The model's list is cleared and refilled in place, so it must be non-null and holders of
        // that list see the new contents.
        model.getListContact().clear();
        for (OContactItem item : items) {
            model.getListContact().add(item);
        }
        model.setShareNote(textarea.getText());

        return true;
    }

    /**
     * <p>
     * 功能 : 保留界面上的数据
     */
    public void keepValue() {

        // Same copy as getValue but with no validation. Unchecked or empty input is stored and
        // later read back by initComponents when a panel is built from a model whose isInit() is
        // false.
        List<OContactItem> items = contactEditor.getAllContactItems();

        model.getListContact().clear();
        for (OContactItem item : items) {
            model.getListContact().add(item);
        }
        model.setShareNote(textarea.getText());
    }

    /**
     * An empty contact list counts as no error and clears the tip. When an error is found the
     * error icon and text are set.
     */
    public void changeRrrorTip() {
        // Stops at the first contact that fails its format check; the message chosen depends only
        // on the cloud type, not on which contact failed.
        List<OContactItem> items = contactEditor.getAllContactItems();
        boolean hasError = false;
        for (OContactItem item : items) {
            if (!item.isFormatCheck()) {
                hasError = true;
                break;
            }
        }
        if (hasError) {
            labelErrorTip.setIcon(imageErr);
            if (!model.isIsDordeniaCloudType()) {
                labelErrorTip.setText(adapter.getLocalString("TimeFlow_Share_Label_Tip_Email_InvalidCode"));
            } else {
                labelErrorTip.setText(adapter.getLocalString("TimeFlow_Share_Label_Tip_Dordenia_InvalidCode"));
            }
        } else {
            labelErrorTip.setText("");
            labelErrorTip.setIcon(null);
        }
        // Refreshes only the label, because it sits under absolute layout and its bounds do not
        // change here.
        labelErrorTip.revalidate();
        labelErrorTip.repaint();
    }

    /**
     * <p>
     * 功能 : 检查联系人的结果回调，更新界面
     */
    public void showCheckContactResult() {
        // Hides both overlays so the editable form shows again, and returns btnCancel and btnClose
        // to a usable state with the global Cancel text on btnClose.
        getSharedTipPanel().setVisible(false);
        getWaitingPanel().setVisible(false);
        btnCancel.setVisible(true);
        btnClose.setText(adapter.getGlobalString("Global_Button_Cancel"));
        btnClose.setEnabled(true);
    }

    /**
     * <p>
     * 功能 : 显示联系人分享结果
     */
    public void showResult() {
        // 恢复关闭按钮
        this.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
        this.getBtnClose().setEnabled(true);
        this.getWaitingPanel().setVisible(false);
        // Passes the three result lists from the model. The model must already hold them because
        // showResult relies on them being non-null.
        this.getSharedTipPanel().setResult(model.getSucList(),
                model.getFailList(), model.getNoDordeniaAccountContacts());
        this.getSharedTipPanel().setVisible(true);
        // Hides the attach checkbox and badge while the result overlay is shown.
        this.updateAttachImage(false);

        // The listener is attached only when the button has none yet, so calling showResult
        // repeatedly does not stack handlers.
        if (resultPanel.getLookFailInfo() != null && resultPanel.getLookFailInfo().getActionListeners().length == 0) {
            // Clicking replaces all of resultPanel's content with a failure-detail panel under a
            // BorderLayout; nothing in this method puts the previous content back.
            resultPanel.getLookFailInfo().addActionListener(e -> {
                ShareFailDetailPanel failPane = new ShareFailDetailPanel();
                resultPanel.removeAll();
                resultPanel.setLayout(new BorderLayout());
                resultPanel.add(failPane, BorderLayout.CENTER);
                failPane.showFailInfos(model.getFailList());
                revalidate();
            });
        }

        resultPanel.setVisible(true);
        revalidate();

        // Failures take priority over contacts without an account. For example, with an empty fail
        // list and two no-account contacts, the third branch runs and btnCancel becomes copy-link.
        // Listeners on btnCancel tell the modes apart by the action commands RETRY and
        // COPY_SHARE_LINK.
        if (model.getFailList().isEmpty() && model.getNoDordeniaAccountContacts().isEmpty()) {
            // 不显示
            btnCancel.setVisible(false);

            btnClose.setText(adapter.getGlobalString("Global_Button_Ok"));
        } else if (!model.getFailList().isEmpty()) {
            btnClose.setText(adapter.getGlobalString("Global_Button_Close"));
            btnCancel.setText(adapter.getLocalString("Share_Button_Retry"));
            btnCancel.setActionCommand("RETRY");
            btnCancel.setVisible(true);
        } else if (!model.getNoDordeniaAccountContacts().isEmpty()) {
            btnClose.setText(adapter.getGlobalString("Global_Button_Close"));
            btnCancel.setText(adapter.getLocalString("Share_Button_CopyShareLink"));
            btnCancel.setActionCommand("COPY_SHARE_LINK");
            btnCancel.setVisible(true);
        }
    }

    public ShareModel getModel() {
        return model;
    }

    public void setModel(ShareModel model) {
        this.model = model;
    }

    public OWaiting getWaitingPanel() {
        return waitingPanel;
    }

    public void setWaitingPanel(OWaiting waitingPanel) {
        this.waitingPanel = waitingPanel;
    }

    public void setNote() {
    }

    public OButtonEx getBtnOk() {
        return btnOk;
    }

    public OButtonEx getBtnCancel() {
        return btnCancel;
    }

    public OButtonEx getBtnClose() {
        return btnClose;
    }

    public JLabel getError() {
        return error;
    }

    /**
     * Returns the ShareResultPanel overlay, not an instance of the inner SharedTipPanel class.
     */
    public ShareResultPanel getSharedTipPanel() {
        return this.resultPanel;
    }

    /**
     * <p>
     * 功能 : 显示分享结果的面板
     */
    public class SharedTipPanel extends JPanel {

        private JLabel icon;

        private JLabel sucContent;

        private JLabel failContent;

        private String sucTip;

        private String failTip;

        private int space;

        /**
         * The MigLayout has an 8*space margin, an icon column, a 2*space gap, a growing text
         * column and another 8*space margin, on one vertically centred row. That adds up to the
         * 18*space which setTipText subtracts. The text label is added later by setTipText.
         */
        public SharedTipPanel() {
            this.setOpaque(true);
            this.setBackground(Color.WHITE);
            this.space = adapter.getGlobalBaseSize("SPACING");
            this.setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space + "[left,grow]" + 8 * space,
                    "[center,grow]"));

            icon = new JLabel();
            icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
            this.add(icon, "cell 0 0,growy");

            sucContent = new JLabel();
            sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
            failContent = new JLabel();
            failContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

            sucTip = adapter.getLocalString("TimeFlow_Share_Tip_Suc");
            failTip = adapter.getLocalString("TimeFlow_Share_Tip_Fail");

        }

        /**
         * @param sucText  成功显示的字
         * @param failText 失败显示的字
         */
        public void setTipText(String sucText, String failText) {
            // The width budget comes from the outer SharePanel. Example: width 600, space 8,
            // template width 100 and icon width 32 leave 600-144-100-32=324 px, into which
            // fetchReadStringInArea shortens the names before String.format inserts them into the
            // template.
            int length = SharePanel.this.getWidth();
            String sucRealText = "";
            if (sucText != null && !sucText.isEmpty()) {
                int showLen = length - 18 * space
                        - sucContent.getFontMetrics(sucContent.getFont()).stringWidth(sucTip)
                        - icon.getWidth();
                sucRealText = String.format(sucTip, OPaintTool.fetchReadStringInArea(sucText, showLen, sucContent.getFontMetrics(sucContent.getFont())));
            }

            String failRealText = "";
            if (failText != null && !failText.isEmpty()) {
                int showLen = length - 18 * space
                        - failContent.getFontMetrics(failContent.getFont()).stringWidth(failTip)
                        - icon.getWidth();
                failRealText = String.format(failTip, OPaintTool.fetchReadStringInArea(failText, showLen, failContent.getFontMetrics(failContent.getFont())));
                // A non-empty failure text switches the icon to the warning image; nothing in this
                // method switches it back to the ok image.
                icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
            }
            StringBuilder realText = new StringBuilder();
            // HTML is used so the label can wrap; the br is written only when both parts are
            // present, so a single part has no blank line.
            realText.append("<html>").append(sucRealText);
            if (!sucRealText.isEmpty() && !failRealText.isEmpty())
                realText.append("<br>");
            realText.append(failRealText).append("</html>");
            sucContent.setText(realText.toString());
            // Places the combined label in the text column; failContent only supplies the font
            // metrics used for measuring the failure text.
            this.add(sucContent, "cell 1 0,growy");
        }
    }
}
