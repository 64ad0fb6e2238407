/*
 * Hosts the record list for one scene mode under a toolbar and overlays a person menu on it. A
 * card layout switches between the list and an icon label shown when there are no records. A
 * layered pane keeps a translucent glass panel holding the menu above both. Actions from the list,
 * toolbar button, icon label and menu go through the inner Handler, which closes the menu itself
 * on "closepersonmenu" and forwards everything else to registered listeners. showPersonMenu stores
 * the clicked item's position, and ListPaneLayout reads those values to place the menu above or
 * below that item.
 */
package com.dordenia.app.contacts.record.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.contact.fold.PersonMenuPane;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 事件容器
 *
 */
public class RecordPane extends JPanel {

    private UIAdapterUtil uiAdapter;
    private int space;
    private int compHeight;
    private JLayeredPane listPane;
    private OToolBar toolBar;
    private OToolBarButton createToolBtn;
    private RecordList recordList; // 二级列表
    private JPanel glassPane;
    private FunctionIconLabel functionIconLabel; // 功能提示
    private JPanel cardPane;
    private CardLayout cardLayout;
    private PersonMenuPane personMenuPane;
    private JLabel titleLabel;

    /**
     * One listener shared by the button, list, icon label and menu, so their commands all pass
     * through the same dispatch.
     */
    private Handler handler;
    private List<ActionListener> listeners;
    /**
     * The item's position relative to the visible list area, saved by showPersonMenu and read by
     * ListPaneLayout when laying out.
     */
    private int personListItemY;
    private int personListItemHeight;
    private int personListItemNameX;
    private String allTimeTip; // 全部时间
    private int futureCount;

    private SceneMode sceneMode;

    private Color bgColor;
    private int roundCornerSize;

    public RecordPane(SceneMode sceneMode) {
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        allTimeTip = uiAdapter.getLocalString("Contacts_Filter_Title_Time_All");
        // One growing column; rows are a space gap, the toolbar row, no gap, the growing list row,
        // then a space gap.
        setLayout(new MigLayout("insets 0", "[grow]", space + "[top]0[grow]" + space));
        handler = new Handler();
        listeners = new ArrayList<ActionListener>();
        roundCornerSize = 10;
        // The glass pane fills its rounded rectangle with black at alpha 30, with corners of size
        // 10.
        bgColor = new Color(0, 0, 0, 30);
        this.sceneMode = sceneMode;
        createComps();
    }

    private void createComps() {
        int toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        listPane = new JLayeredPane();
        listPane.setLayout(new ListPaneLayout());
        // 创建ToolBar面板
        toolBar = new OToolBar(0, 100);
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(JLabel.LEFT);
        titleLabel.setFont(uiAdapter.getLocalFont("CONTACT_FONT_NORMAL"));
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, space);

        createToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Record_ToolBar_NewRecord"), uiAdapter.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        createToolBtn.setActionCommand("createrecord");
        toolBar.setOpaque(false);
        toolBar.addItem(createToolBtn, 4, 0);
        // Hidden until a load call decides whether it shows.
        toolBar.setVisible(false);

        // 创建列表面板
        cardLayout = new CardLayout();
        cardPane = new JPanel(cardLayout);
        cardPane.setOpaque(false);
        recordList = new RecordList(this.sceneMode);
        recordList.addActionListener(handler);
        cardPane.add(recordList, "list");
        // 创建功能提示面板
        functionIconLabel = new FunctionIconLabel();
        cardPane.add(functionIconLabel, "label");

        // 创建GlassPane面板
        glassPane = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
                        roundCornerSize, roundCornerSize);
                Area area = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g, area, bgColor);
            }
        };
        glassPane.setLayout(null);
        glassPane.setOpaque(false);
        // The empty listeners make Swing deliver mouse events to the glass pane, so clicks and
        // moves don't reach the list beneath while it is visible.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        // 创建联系人菜单
        personMenuPane = new PersonMenuPane();
        personMenuPane.addActionListener(handler);
        glassPane.add(personMenuPane);

        // 容器面板使用JLayeredPane
        listPane.add(cardPane, new Integer(0));
        listPane.add(glassPane, new Integer(1));
        glassPane.setVisible(false);
        setOpaque(false);
        // The trailing ! fixes the toolbar height, and hidemode 3 frees its space when it is
        // hidden.
        add(toolBar, "cell 0 0, growx,h " + toolBarHeight + "!,hidemode 3");
        add(listPane, "cell 0 1, grow");
    }

    /**
     * Resets view state before showing. Search mode also deselects every item, which relies on
     * every child of the items pane being a FoldListItem. Both search and delete modes scroll back
     * to the top.
     */
    public void preLoad() {
        if (sceneMode == SceneMode.SEARCH) {
            Component[] componentArray = recordList.getItemsPane().getComponents();
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                listItem.setSelected(false);
            }
            recordList.getVerticalScrollBar().setValue(0);
        } else if (sceneMode == SceneMode.DELETE) {
            recordList.getVerticalScrollBar().setValue(0);
        }
    }

    public void loadData(List<String> searchKeys) {
        int recordCount = recordList.loadData(searchKeys);
        // The empty label is used only in normal mode. With no time filter, or only a custom
        // interval with neither start nor end, the label offers record creation with a guide tip.
        // Any other time filter shows the no-record notice instead.
        boolean showLabel = recordCount == 0 && sceneMode == SceneMode.NORMAL;
        if (showLabel) {
            List<ContactsFilterHelper.FilterCondition> filterValue = ContactsCacheManager.getAppModel()
                    .getFilterValue(ContactsFilterHelper.Filter.TIME_INTERVAL);
            if (filterValue == null || (filterValue.size() == 1
                    && filterValue.get(0).getOption() == ContactsFilterHelper.FilterOption.TIME_INTERVAL_CUSTOM
                    && filterValue.get(0).getStart() == null && filterValue.get(0).getEnd() == null)) {
                handleFunctionIconLabel(true, true);
            } else {
                handleFunctionIconLabel(false, false);
            }
        }
        cardLayout.show(cardPane, showLabel ? "label" : "list");
        // Search mode puts the formatted result count in the title and hides the create button;
        // other modes show the button.
        if (sceneMode == SceneMode.SEARCH) {
            String searchResultTip = String.format(uiAdapter.getLocalString("Contacts_Record_Label_SearchResult"), recordCount);
            titleLabel.setText(searchResultTip);
            createToolBtn.setVisible(false);
            toolBar.setVisible(true);
        } else {
            createToolBtn.setVisible(true);
            toolBar.setVisible(true);
        }

        // Passing null re-anchors an open menu against the reloaded list, or closes it if its item
        // is gone.
        showPersonMenu(null);
    }

    /**
     * Per-contact view: an empty result shows the create label without a guide tip, and the
     * toolbar stays hidden.
     */
    public void loadRecordsByContact(String contactId) {
        int recordCount = recordList.loadDataByContact(contactId);
        if (recordCount == 0) {
            handleFunctionIconLabel(true, false);
        }
        cardLayout.show(cardPane, recordCount == 0 ? "label" : "list");
        toolBar.setVisible(false);
    }

    /**
     * With isFunc true, the label becomes a clickable create-record action that sends
     * "createrecord" to the handler. With false, it shows a non-clickable info notice with no tip.
     */
    private void handleFunctionIconLabel(boolean isFunc, boolean showTip) {
        if (isFunc) {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Record_ToolBar_NewRecord"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/add_big.png"));
            functionIconLabel.setFunctionable(true);
            functionIconLabel.addActionListener(handler);
            functionIconLabel.setCommand("createrecord");
            functionIconLabel.setTip(showTip ? uiAdapter.getLocalString("Contacts_Record_Tip_Guide") : "");
        } else {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Record_Tip_NoRecord"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/info.png"));
            functionIconLabel.setFunctionable(false);
            functionIconLabel.setTip("");
        }
    }

    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }

    /**
     * Listeners are called in the order they were added, on the calling thread.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Opens the menu for a given item only while the menu is closed. With null while it is open,
     * the menu is re-anchored or closed. Any other combination only clears the item's hover and
     * lays out again. The item's y is reduced by the scroll value so the menu lines up with the
     * visible item.
     */
    public void showPersonMenu(PersonListItem personListItem) {
        if (personListItem != null)
            personListItem.setHover(false);
        if (!glassPane.isVisible() && personListItem != null) {
            personListItemY = personListItem.getY() - recordList.getVerticalScrollBar().getValue();
            personListItemHeight = personListItem.getHeight();
            personListItemNameX = personListItem.getNameX();
            personMenuPane.setPersonListItemId(personListItem.getId());
            personMenuPane.setTitle(personListItem.getTitle());
            personMenuPane.getPersonMenuList().loadData(personListItem.getContactPersonList());
            glassPane.setVisible(true);
        } else if (glassPane.isVisible() && personListItem == null) {
            String personListItemId = personMenuPane.getPersonListItemId();
            FoldListItem findItem = recordList.getItemById(personListItemId);
            if (findItem == null) {
                // 列表项已不存在，关闭菜单
                if (personMenuPane.getPersonMenuList().hasContactSelected()) {
                    // 1001 is ActionEvent.ACTION_PERFORMED; "removedetail" is sent only when a
                    // contact in the vanished item's menu was selected.
                    ActionEvent event = new ActionEvent(this, 1001, "removedetail");
                    fireActionEvent(event);
                }
                glassPane.setVisible(false);
                personMenuPane.clear();
            } else {
                PersonListItem findPersonListItem = (PersonListItem) findItem;
                personListItemY = findPersonListItem.getY() - recordList.getVerticalScrollBar().getValue();
                personListItemHeight = findPersonListItem.getHeight();
                personListItemNameX = findPersonListItem.getNameX();
                personMenuPane.setPersonListItemId(findPersonListItem.getId());
                personMenuPane.setTitle(findPersonListItem.getTitle());
                personMenuPane.getPersonMenuList().loadData(findPersonListItem.getContactPersonList());
            }
        }
        // revalidate leads to ListPaneLayout, which places the menu from the stored item values.
        revalidate();
        repaint();
    }

    public int getRecordCount() {
        return recordList.getRecordCount();
    }

    class Handler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("closepersonmenu")) {
                glassPane.setVisible(false);
                personMenuPane.clear();
                revalidate();
                repaint();
            } else {
                fireActionEvent(e);
            }
        }
    }

    /**
     * Example with height 400, item y 100, item height 50 and space 4: the bottom at 150 is above
     * 200, so the menu goes below with height min(preferred, 250) at y 154. With item y 250 and a
     * preferred height of 120, it goes above: height 120 at y 250 - 120 - 4 = 126.
     */
    class ListPaneLayout extends DefaultLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            cardPane.setBounds(0, 0, width, height);
            glassPane.setBounds(0, 0, width, height);
            int pmpPreferredHeight = personMenuPane.getPreferredHeight();
            int pmpX;
            int pmpY = 0;
            int pmpHeight = 0;
            if (personListItemY + personListItemHeight < (height / 2)) {
                pmpHeight = Math.min(pmpPreferredHeight, (height - personListItemY - personListItemHeight));
                pmpY = personListItemY + personListItemHeight + RecordPane.this.space;
            } else {
                pmpHeight = Math.min(pmpPreferredHeight, personListItemY);
                pmpY = personListItemY - pmpHeight - RecordPane.this.space;
            }
            // The menu starts three spaces left of the item's name and keeps the same margin on
            // the right. For example, a name x of 40 and space 4 give x 28 and a width of width -
            // 56.
            pmpX = personListItemNameX - 3 * RecordPane.this.space;
            personMenuPane.setBounds(pmpX, pmpY, width - 2 * pmpX, pmpHeight);
        }
    }
}
