package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.common.comp.EntityDetailPaneLayoutCallback;
import com.dordenia.app.contacts.contact.comp.PersonSummaryPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.file.FileTabbedPane;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.contacts.record.fold.RecordListItem;
import com.dordenia.app.contacts.record.fold.RecordPane;
import com.dordenia.app.contacts.todo.fold.TodoListItem;
import com.dordenia.app.contacts.todo.fold.TodoPane;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Extends BaseDetailPane, which supplies adapterUtil, space and toolbarHeight used throughout for
 * resources and sizing, and the ActionListener role used by every addActionListener(this) call.
 */
public class ContactDetailPane extends BaseDetailPane {

    /**
     * Receives the stack trace of any exception caught in actionPerformed.
     */
    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * Header row filled by loadData from the current contact.
     */
    private PersonSummaryPane summaryPane;
    private OToolBar toolBar;
    private OToolBarButton qrcodeBtn;
    /**
     * Main tab strip; each tab's index is also the name of its card in cardPane.
     */
    private OTabbedList tabbedList;
    private JPanel cardPane;
    private CardLayout cardLayout;

    /**
     * Card "0": wraps entityDetailPane so it fills the card.
     */
    private JPanel personalDataPane;
    private ContactEntityDetailPane entityDetailPane;
    private FileTabbedPane fileTabbedPane;
    /**
     * The contact on display; null until loadData first receives a ContactsContact, and kept when
     * later input is rejected.
     */
    private ContactsContact contact;
    private RecordPane recordPane;
    private TodoPane todoPane;
    private TodoPane todoShareFromPane;
    private TodoPane todoShareToPane;
    private OTabbedList todoTabbedList;
    private JPanel todoCardPane;
    private CardLayout todoCardLayout;

    /**
     * Opened by the add button on the file tab; its two items are told apart by name in
     * actionPerformed.
     */
    private OPopupMenu popupMenu;
    /**
     * Main tab index that loadData reselects; starts at 0 and is written by setSelectedIndex.
     */
    private int selectedIndex = 0;
    private Map<Integer, Boolean> firstLoadMap;
    //记录当前tab的序号，当未登录点击tab时，可以选中(如索引大于1，置为0)
    private int currTabIndex = 0;

    /**
     * Builds every child pane once. Cards are added in tab order under the names the listeners
     * show, and the four rows are added last.
     */
    public ContactDetailPane() {
        // Rows hold, top to bottom, the summary pane, the toolbar, the tab strip and the card
        // pane. Only the card pane grows.
        MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[][][][grow,top]");
        setLayout(migLayout);

        // Must exist before either tab listener can fire, since both read and write it.
        firstLoadMap = new HashMap<Integer, Boolean>();

        summaryPane = new PersonSummaryPane();
        toolBar = new OToolBar(0, 100);
        toolBar.setOpaque(false);
        // Its command "qrcode" is matched in actionPerformed, which this pane receives.
        qrcodeBtn = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Label_QRCode"), adapterUtil.getLocalImage("contacts/detail/qrcode.png"));
        qrcodeBtn.setActionCommand("qrcode");
        qrcodeBtn.addActionListener(this);
        toolBar.addItem(qrcodeBtn, 4, 0);

        // Command "initialrecord" opens or creates the contact's first record in actionPerformed.
        OToolBarButton initialRecordBtn = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Contact_ToolBar_InitialRecord"), adapterUtil.getLocalImage("contacts/detail/initialrecord.png"));
        initialRecordBtn.setActionCommand("initialrecord");
        initialRecordBtn.addActionListener(this);
        toolBar.addItem(initialRecordBtn, 4, 0);

        tabbedList = new OTabbedList();
        final OTabbedListModel tabModel = tabbedList.getModel();
        tabModel.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
        tabbedList.setOpaque(false);
        tabModel.setBackGroundColor(adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP"));
        tabModel.setItemNoSelectedBackColor(adapterUtil.getLocalColor("CONTACTS_MAIN_LIGHT"));
        tabModel.setItemHoverBackColor(adapterUtil.getLocalColor("CONTACTS_MAIN_NORMAL"));
        tabModel.setItemPressedBackColor(adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP"));
        tabModel.setItemSelectedBackColor(adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP"));
        tabModel.setBorderColor(adapterUtil.getGlobalColor("TRANSPARENT"));
        tabModel.setNoSelectBorderColor(adapterUtil.getGlobalColor("TRANSPARENT"));
        tabModel.setItemSelectedTxtColor(Color.WHITE);
        tabModel.setTxtColor(Color.BLACK);
        tabModel.setItemSpace(1);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabModel.setLeftSpace(0);
        tabModel.setSetBtnGapRight(space);
        tabModel.setShowSelectedTriangle(true);
        // Hidden while tab 0 is selected at start; the selection listener turns it on for tabs 1
        // to 3.
        tabModel.setShowSetBtn(false);
        tabModel.setHasAddBtn(false);
        tabModel.setImageSetBtnNormal(adapterUtil.getLocalImage("contacts/widget/add_white.png"));
        tabModel.setImageSetBtnHover(adapterUtil.getLocalImage("contacts/widget/add_white.png"));
        tabModel.setImageSetBtnPressed(adapterUtil.getLocalImage("contacts/widget/add_white.png"));
        // The order of these four calls fixes the indices 0 to 3 that the listener, loadData and
        // actionPerformed branch on.
        tabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_PersonalData"), "");
        tabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Todo"), "");
        tabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Record"), "");
        tabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_File"), "");
        // The selection is set before the listener is attached, so the listener loads nothing here
        // and tab 0 has no firstLoadMap entry yet.
        tabbedList.setSelectedIndex(0);
        currTabIndex = 0;
        tabbedList.addItemSelectionListener(new ItemSelectionListener() {
            @Override
            public void itemValueChanged(ItemSelectionEvent e) {
                //record、file
                if (e.getIndex() == 2 || e.getIndex() == 3) {
                    // The record and file tabs need a login. Without one, the login frame is shown
                    // and the selection is put back before any loading or card switch happens.
                    if (!DordeniaUtil.isLogin()) {
                        // The login frame is parented to the frame holding this pane.
                        DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(ContactDetailPane.this));
                        // The previous tab is restored only if it did not need a login (index 0 or
                        // 1). Otherwise the selection falls back to 0.
                        if (currTabIndex > 1) {
                            tabbedList.setSelectedIndex(0);
                        } else {
                            tabbedList.setSelectedIndex(currTabIndex);
                        }
                        tabbedList.repaint();
                        return;
                    }
                }
                // The add button is shown on every tab except personal data. Its click arrives as
                // "CLICKTABBTN" and is dispatched by the selected index in actionPerformed.
                tabModel.setShowSetBtn(e.getIndex() > 0);
                if (e.getIndex() == 0) {
                    // Each tab loads its data only on its first selection. Later reloads for a new
                    // contact happen in loadData.
                    if (firstLoadMap.get(0) == null) {
                        // Loads personal data for the stored contact; a new contact shown later
                        // reloads it through loadData.
                        entityDetailPane.loadEntityData(getContact());
                        firstLoadMap.put(0, true);
                    }
                } else if (e.getIndex() == 1) {
                    if (firstLoadMap.get(1) == null) {
                        int todoIndex = todoTabbedList.getSelectedIndex();
                        // Sub-tab index 2 gives key 12. It shares the map with the main tab keys 0
                        // to 3 and cannot collide with them.
                        int todoLoadIndex = Integer.valueOf("1" + todoIndex);
                        if (firstLoadMap.get(todoLoadIndex) == null) {
                            if (todoIndex == 0) {
                                List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPerson(getContact().getId());
                                todoPane.loadDataByPerson(list);
                            } else if (todoIndex == 1) {
                                List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPersonSharefrom(getContact().getId());
                                todoShareFromPane.loadDataByPerson(list);
                            } else if (todoIndex == 2) {
                                List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPersonShareto(getContact().getId());
                                todoShareToPane.loadDataByPerson(list);
                            }

                            firstLoadMap.put(todoLoadIndex, true);

                        }
                        firstLoadMap.put(1, true);
                    }
                } else if (e.getIndex() == 2) {
                    if (firstLoadMap.get(2) == null) {
                        // Records load by contact id, after the login check above has passed.
                        recordPane.loadRecordsByContact(contact.getId());
                        firstLoadMap.put(2, true);
                    }
                } else if (e.getIndex() == 3) {
                    if (firstLoadMap.get(3) == null) {
                        // The file pane receives the whole contact.
                        fileTabbedPane.loadData(getContact());
                        firstLoadMap.put(3, true);
                    }
                }

                // Card names are the tab indices as strings, so cards must be added under "0" to
                // "3" in tab order.
                cardLayout.show(cardPane, e.getIndex() + "");
                tabbedList.repaint();
                // Kept so that loadData can reselect the same tab when the next contact is shown.
                setSelectedIndex(tabbedList.getSelectedIndex());
                // Updated only after the login check passed, so the fallback above always has a
                // tab that was really reached.
                currTabIndex = tabbedList.getSelectedIndex();
            }
        });
        // Carries the add-button click, with command "CLICKTABBTN", to actionPerformed.
        tabbedList.addActionListener(this);
        cardPane = new JPanel();
        cardPane.setOpaque(false);
        cardLayout = new CardLayout();
        cardPane.setLayout(cardLayout);

        todoCardPane = new JPanel();
        todoCardPane.setOpaque(false);
        todoCardLayout = new CardLayout();
        todoCardPane.setLayout(todoCardLayout);

        personalDataPane = new JPanel();
        personalDataPane.setOpaque(false);
        MigLayout personalDataPaneLayout = new MigLayout("insets 0", "[100%]", "[100%]");
        personalDataPane.setLayout(personalDataPaneLayout);
        entityDetailPane = new ContactEntityDetailPane();
        personalDataPaneLayout.addLayoutCallback(new EntityDetailPaneLayoutCallback(entityDetailPane, personalDataPane));
        personalDataPane.add(entityDetailPane, "cell 0 0,grow");
        // Card name must equal this tab's index; see the cardLayout.show call in the tab listener.
        cardPane.add(personalDataPane, "0");
        //TodoTabbedList
        todoTabbedList = new OTabbedList();
        todoTabbedList.setOpaque(false);
        todoTabbedList.setPreferredSize(new Dimension(100, toolbarHeight));
        OTabbedListModel todoTabModel = todoTabbedList.getModel();
        //需要先设置
        todoTabModel.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
        final Color black = adapterUtil.getGlobalColor("BLACK");
        final Color bgColor = adapterUtil.getGlobalColor("TRANSPARENT");
        todoTabModel.setBackGroundColor(bgColor);
        todoTabModel.setItemNoSelectedBackColor(bgColor);
        todoTabModel.setItemHoverBackColor(bgColor);
        todoTabModel.setItemHoverTxtColor(black);
        todoTabModel.setItemPressedBackColor(bgColor);
        todoTabModel.setItemSelectedBackColor(bgColor);
        todoTabModel.setItemSelectedTxtColor(black);
        tabModel.setTxtFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
        // Derived from the font set on the main tab model in the previous statement, so that
        // statement must come first.
        todoTabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        todoTabModel.setTxtColor(black);
        todoTabModel.setSelectedLineColor(black);
        todoTabModel.setBorderColor(bgColor);
        todoTabModel.setNoSelectBorderColor(bgColor);
        todoTabModel.setRoundSize(0);
        todoTabModel.setHeaderSpace(0);
        todoTabModel.setBottomSpace(0);
        todoTabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Todo_TabbedItem_ParticipatePerson"), "");
        todoTabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Todo_TabbedItem_SharePerson"), "");
        todoTabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Todo_TabbedItem_ReceivePerson"), "");
        // As with the main strip, this runs before the sub-tab listener is attached, so it loads
        // nothing.
        todoTabbedList.setSelectedIndex(0);
        // Same lazy-load rule as tab 1 in the main listener, using keys 10 to 12.
        todoTabbedList.addItemSelectionListener(new ItemSelectionListener() {
            @Override
            public void itemValueChanged(ItemSelectionEvent e) {
                int todoIndex = todoTabbedList.getSelectedIndex();
                int todoLoadIndex = Integer.valueOf("1" + todoIndex);
                if (firstLoadMap.get(todoLoadIndex) == null) {
                    if (todoIndex == 0) {
                        List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPerson(getContact().getId());
                        todoPane.loadDataByPerson(list);
                    } else if (todoIndex == 1) {
                        List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPersonSharefrom(getContact().getId());
                        todoShareFromPane.loadDataByPerson(list);
                    } else if (todoIndex == 2) {
                        List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPersonShareto(getContact().getId());
                        todoShareToPane.loadDataByPerson(list);
                    }
                    firstLoadMap.put(todoLoadIndex, true);
                }
                todoCardLayout.show(todoCardPane, e.getIndex() + "");
                todoTabbedList.repaint();
            }
        });
        // Passes sub-tab strip actions to actionPerformed as well.
        todoTabbedList.addActionListener(this);
        todoPane = new TodoPane(SceneMode.NORMAL);
        todoPane.addActionListener(this);
        todoShareFromPane = new TodoPane(SceneMode.NORMAL, TodoPane.TodoPersonType.SHARE_FROM);
        todoShareFromPane.addActionListener(this);
        todoShareToPane = new TodoPane(SceneMode.NORMAL, TodoPane.TodoPersonType.SHARE_TO);
        todoShareToPane.addActionListener(this);
        todoCardPane.add(todoPane, "0");
        todoCardPane.add(todoShareFromPane, "1");
        todoCardPane.add(todoShareToPane, "2");
        JPanel todoContainer = new JPanel();
        todoContainer.setOpaque(false);
        todoContainer.setLayout(new MigLayout());
        todoContainer.setLayout(new MigLayout("insets 0", "[grow]", "[top]0[grow]0"));
        todoContainer.add(todoTabbedList, "cell 0 0,growx,h " + toolbarHeight + "!");
        todoContainer.add(todoCardPane, "cell 0 1,grow");
        cardPane.add(todoContainer, "1");
        // Its double-click and check-rect events reach actionPerformed as RecordListItem sources.
        recordPane = new RecordPane(null);
        recordPane.addActionListener(this);
        cardPane.add(recordPane, "2");
        // Card "3"; it loads only after a login, as the tab listener requires.
        fileTabbedPane = new FileTabbedPane();
        fileTabbedPane.addActionListener(this);
        cardPane.add(fileTabbedPane, "3");

        // Two items, "newinfo" and "importinfo", both passing the contact's info id to the
        // explorer tools.
        popupMenu = new OPopupMenu();
        // Padding on all four sides is twice the base spacing.
        int border = 2 * space;
        popupMenu.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
        ImageIcon icon = new ImageIcon(adapterUtil.getLocalImage("contacts/widget/add_enabled.png"));
        ImageIcon iconHover = new ImageIcon(adapterUtil.getLocalImage("contacts/widget/add_enabled_hover.png"));
        // The name set next is what actionPerformed compares to choose the action.
        OMenuItem menuItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Contact_ToolBar_NewInfo"), icon, iconHover, null, 10);
        menuItem.setName("newinfo");
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);

        icon = new ImageIcon(adapterUtil.getLocalImage("contacts/widget/import_enabled.png"));
        iconHover = new ImageIcon(adapterUtil.getLocalImage("contacts/widget/import_enabled_hover.png"));
        menuItem = new OMenuItem(adapterUtil.getLocalString("Contacts_Contact_ToolBar_ImportInfo"), icon, iconHover, null, 10);
        menuItem.setName("importinfo");
        menuItem.addActionListener(this);
        popupMenu.add(menuItem);

        // The summary height is fixed to its preferred height so that it does not shrink when the
        // card pane grows.
        add(summaryPane, "cell 0 0,growx,gapleft " + (2 * space) + ",gapright " + (2 * space) + ",gaptop " + (6 * space) + ",h " + summaryPane.getPreferredHeight() + "!");
        // The toolbar is fixed to toolbarHeight less two spacings; for example, 40 and 5 give 30.
        add(toolBar, "cell 0 1,growx,gapright " + (4 * space) + ",h " + (toolbarHeight - 2 * space) + "!");
        // The tab strip is 1.2 times the toolbar height. For example, 40 gives 48.
        add(tabbedList, "cell 0 2,growx,gaptop " + space + ",gapleft " + (3 * space) + ",gapright " + (3 * space) + ",h " + (1.2 * toolbarHeight) + "!");
        // Has no fixed height and takes the growing fourth row.
        add(cardPane, "cell 0 3,grow,gapleft " + (3 * space) + ",gapright " + (3 * space) + ",gapbottom " + (2 * space));
    }

    /**
     * Entry point for showing a contact. Everything else in the class reads the contact stored
     * here.
     */
    @Override
    public void loadData(Object data) {
        // Input that is null or not a ContactsContact is ignored, and the previous contact stays
        // shown.
        if (data != null && data instanceof ContactsContact) {
            this.contact = (ContactsContact) data;
            // The name falls back to the goods name when the contact name is null or empty.
            String name = !StringUtils.isEmpty(this.contact.getName())?this.contact.getName():this.contact.getGoodsName();
            summaryPane.setName(name);
            summaryPane.setCompany(this.contact.getCompany());
            // The city line is built from the contact's city and district codes.
            summaryPane.setCity(ProvinceCityUtils.getShowCityDistrict(this.contact.getCity(), this.contact.getDistrict(), ""));

            // The avatar comes from the cache manager by contact id at the summary's avatar width,
            // with the head portrait passed along for it.
            BufferedImage avatar = ContactsCacheAvatarManager.getAvatar(this.contact.getId(), summaryPane.getAvatarWidth(), contact.getHeadPortrait());
            summaryPane.setAvatar(avatar);

            if (contact.getLogo() != null) {
                // The logo is cut to a round image a third of the avatar width. For example, an
                // avatar width of 90 gives 30. Without a logo, any previous logo is cleared.
                BufferedImage logo = ImageUtils
                        .cutCycleImage(OFileTool.bytesToImage(this.contact.getLogo()), summaryPane.getAvatarWidth() / 3);
                summaryPane.setLogo(logo);
            } else {
                summaryPane.setLogo(null);
            }

            // Only tabs that were opened before are reloaded. The rest load on their first
            // selection through the tab listener.
            if (firstLoadMap.get(0) != null) {
                entityDetailPane.loadEntityData(this.contact);
            }

            if (firstLoadMap.get(1) != null) {
                List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByPerson(contact.getId());
                todoPane.loadDataByPerson(list);
                List<ContactsTodoItem> sharelist = ContactsCacheManager.getAppModel().getTodoItemsByPersonSharefrom(contact.getId());
                todoShareFromPane.loadDataByPerson(sharelist);
                List<ContactsTodoItem> receivelist = ContactsCacheManager.getAppModel().getTodoItemsByPersonShareto(contact.getId());
                todoShareToPane.loadDataByPerson(receivelist);
            }
            if (firstLoadMap.get(2) != null) {
                // Records reload by id, matching what the tab listener loads on first selection.
                recordPane.loadRecordsByContact(contact.getId());
            }
            if (firstLoadMap.get(3) != null) {
                fileTabbedPane.loadData(this.contact);
            }
            // Reselects the tab the user was on for the previous contact.
            tabbedList.setSelectedIndex(selectedIndex);
            // Keeps the login fallback in step with the tab now shown.
            currTabIndex = tabbedList.getSelectedIndex();
        }

    }

    /**
     * Switches to the record tab. The login check in the tab listener still applies.
     */
    public void refreshData() {
        //先选上记录再说
        tabbedList.setSelectedIndex(2);
    }

    private void createTodo() {
        List<OContactItem> personList = new ArrayList<OContactItem>();
        OContactItem currentContactItem = new OContactItem();
        // The display name comes from getShowName rather than the name and goods name fallback
        // used in the header.
        currentContactItem.setName(this.contact.getShowName());
        currentContactItem.setContactId(this.contact.getId());
        currentContactItem.setContact(this.contact);
        currentContactItem.setContactType(OContactType.SINGLE);
        currentContactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(this.contact));
        personList.add(currentContactItem);
        ContactsProcessor.createTodo(personList, 0);
    }

    private void createRecord() {
        // Opens a new record editor for the current contact.
        RecordEditorFactory.getNewEditor(this.contact);
    }

    /**
     * Flips the completed flag right away so the list repaints at once. A null flag counts as not
     * completed. Saving waits one second.
     */
    private void setTodoCompleted(TimeCard card) {
        boolean oldCompleted = false;
        if (card.getCompleted() != null && card.getCompleted()) {
            oldCompleted = true;
        }
        card.setCompleted(!oldCompleted);
        ContactDetailPane.this.revalidate();
        ContactDetailPane.this.repaint();
        // The timer stops itself after its first run, so it saves once. It reads the flag when it
        // fires, so toggling twice within the second saves the latest state from both timers.
        Timer timer = new Timer(1000, e -> {
            // Saves by card id with the flag as it is when the timer fires, then repaints after
            // the save.
            ContactsProcessor.setTodoCompleted(card.getId(), card.getCompleted());
            ((Timer) e.getSource()).stop();
            ContactDetailPane.this.revalidate();
            ContactDetailPane.this.repaint();
        });
        timer.start();
    }

    /**
     * Matches the action command first and falls back to the event source for popup items.
     * Handlers read the stored contact.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from a handler is logged and not rethrown to the event dispatch.
        try {
            if (e.getActionCommand().equals("qrcode")) {
                if (e.getActionCommand().equals("qrcode")) {
                    // The app frame is used both as parent of the login frame and as the frame the
                    // QR code window locks.
                    OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
                    // The QR code frame needs a login. It is built only after that check passes.
                    if (!DordeniaUtil.isLogin()) {
                        DordeniaUtil.showLoginFrame(parentFrame);
                        return;
                    }
                    int width = adapterUtil.getLocalBaseSize("CONTACTS_QRCODEFRAME_WIDTH");
                    int height = adapterUtil.getLocalBaseSize("CONTACTS_QRCODEFRAME_HEIGHT");
                    // Uses the same name fallback as the header in loadData.
                    String name = !StringUtils.isEmpty(contact.getName())?contact.getName():contact.getGoodsName();
                    JSONObject qrData = new JSONObject();
                    qrData.put("id", this.contact.getId());
                    qrData.put("name", name);
                    qrData.put("position", this.contact.getPosition());
                    qrData.put("company", this.contact.getCompany());

                    // Integer division happens before the multiplication. For example, 160 gives
                    // 120, and 150 gives 37 * 3 = 111.
                    int avatarWidth = adapterUtil.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH") / 4 * 3;
                    BufferedImage avatarImg = ContactsCacheAvatarManager.getAvatar(contact.getId(), avatarWidth, contact.getHeadPortrait());
                    // The avatar width is stored with the image so the QR code frame can size it.
                    qrData.put("avatarwidth", avatarWidth);
                    qrData.put("avatar", avatarImg);

                    qrData.put("cardtype", 1);

                    // Built only after the login check, with the frame size read from local base
                    // sizes.
                    QRCodeFrame qRCodeFrame = new QRCodeFrame(width, height, qrData);
                    qRCodeFrame.setTitle(name);
                    qRCodeFrame.setFrameIcon(parentFrame.getFrameIcon());
                    qRCodeFrame.open();
                    qRCodeFrame.lockFrame(parentFrame);
                }
            } else if (e.getActionCommand().equals("initialrecord")) {

                OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
                String initRecordId = this.contact.getInitialrecordid();
                // An initial record is treated as absent when its id is empty or it is not in the
                // cache. The alert's yes button then opens an editor for a new first record.
                if (StringUtils.isEmpty(initRecordId) || OISEditorProcessor.selectInfoFromCache(initRecordId) == null) {
                    // The alert is parented to the app frame; its yes button is wired just below.
                    OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(40, parentFrame);
                    // The contact is read when yes is clicked, so the new first record goes to
                    // whatever contact is shown then.
                    confirmFrame.getBtnYes().addActionListener(ex -> RecordEditorFactory
                            .getFirstRecordNewEditor(ContactDetailPane.this.getContact()));
                } else {
                    // Only an existing initial record needs a login to open. Creating a new one
                    // through the alert does not check.
                    if (DordeniaUtil.isLogin()) {
                        // The opened editor locks the app frame.
                        ONormalFrame frame = RecordEditorFactory.getFirstRecordOpenEditor(initRecordId, false);
                        frame.lockFrame(parentFrame);
                    } else {
                        DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(ContactDetailPane.this));
                    }
                }

            } else if (e.getActionCommand().equals("CLICKTABBTN")) {
                // Tab 0 shows no add button, so it has no branch here.
                if (tabbedList.getSelectedIndex() == 1) {
                    createTodo();
                } else if (tabbedList.getSelectedIndex() == 2) {
                    createRecord();
                } else if (tabbedList.getSelectedIndex() == 3) {
                    // The popup opens near the right end of the tab strip. For example, a width of
                    // 800 gives 800 / 8 * 7 = 700, minus three spacings.
                    int showX = tabbedList.getWidth() / 8 * 7 - 3 * space;
                    popupMenu.show(tabbedList, showX, toolbarHeight + 2 * space);
                }
            } else if (e.getActionCommand().equals("doubleclickitem")) {
                if (e.getSource() instanceof RecordListItem) {
                    RecordListItem recordListItem = (RecordListItem) e.getSource();
                    RecordEditorFactory.getOpenEditor(recordListItem.getContactRelationInfo().getInfoid(), recordListItem.isInitialRecord(),
                            false);
                } else if (e.getSource() instanceof TodoListItem) {
                    TodoListItem todoListItem = (TodoListItem) e.getSource();
                    ContactsProcessor.openTodo(todoListItem.getTimecard().getId());
                }
            } else if (e.getActionCommand().equals("clickcheckrect")) {
                if (e.getSource() instanceof RecordListItem) {
                    RecordListItem recordListItem = (RecordListItem) e.getSource();
                    RecordEditorFactory.getOpenEditor(recordListItem.getContactRelationInfo().getInfoid(), recordListItem.isInitialRecord(),
                            false);
                } else if (e.getSource() instanceof TodoListItem) {
                    TodoListItem todoListItem = (TodoListItem) e.getSource();
                    setTodoCompleted(todoListItem.getTimecard());
                }
            } else if (e.getActionCommand().equals("createtodo")) {
                createTodo();
            } else if (e.getActionCommand().equals("createrecord")) {
                createRecord();
            } else if (e.getActionCommand().equals("createfile")) {
                // Opens the explorer's new-info flow tied to the contact's info id, the same call
                // as the "newinfo" popup item.
                ToolImportUtil.callExplorerNewInfoWithContact(contact.getInfoId());
            } else if (e.getSource() instanceof OMenuItem) {
                // Reached only when no command above matched; the item names were set in the
                // constructor.
                OMenuItem item = (OMenuItem) e.getSource();
                if (item.getName().equals("newinfo")) {
                    ToolImportUtil.callExplorerNewInfoWithContact(contact.getInfoId());
                } else if (item.getName().equals("importinfo")) {
                    ToolImportUtil.callExplorerImportFilesWithContact(contact.getInfoId());
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Called by the tab listener on every change. loadData uses the value to restore the tab.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns null until loadData receives a ContactsContact; the listeners and the yes-button
     * handler call it when they run.
     */
    public ContactsContact getContact() {
        return contact;
    }

}
