package com.dordenia.app.contacts.todo.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.contact.fold.PersonMenuPane;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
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
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class TodoPane extends JPanel{
    private UIAdapterUtil uiAdapter;
    private int space;
    private int compHeight;
    
    private JLayeredPane listPane;
    private OToolBar toolBar;
    private JLabel titleLabel;
    private OToolBarButton createToolBtn;
    private TodoList todoList;
    private JPanel glassPane;
    private FunctionIconLabel functionIconLabel;
    private JPanel cardPane;
    private CardLayout cardLayout;
    private PersonMenuPane personMenuPane;
    
    private Handler handler;
    private List<ActionListener> listeners;
    
    /**
     * Top of the clicked person entry relative to the visible part of the list (scroll offset
     * subtracted), set by showPersonMenu and read by ListPaneLayout together with the two fields
     * below.
     */
    private int personListItemY;
    private int personListItemHeight;
    private int personListItemNameX;
    
    private String allTimeTip;
    /**
     * Count returned by the last loadDataByFuture or loadPersonsBySearch, so it can be read later
     * through getFutureTodoCount.
     */
    private int futureCount;
    /**
     * Only loadDataByPerson sets this, to the count it loaded.
     */
    private int futureSearchCount;
    
    private int roundCornerSize;
    private Color bgColor;
    
    private SceneMode sceneMode;
    
    private TodoPersonType todoPersonType;
    
    public static enum TodoPersonType{
        /**
         * 所有日程人员搜索列表
         */
        ALL,
        /**
         * 分享我的日程人员搜索列表
         */
        SHARE_FROM,
        /**
         * 分享给我的日程人员搜索列表
         */
        SHARE_TO
    }
    
    public TodoPane(SceneMode sceneMode){
        this(sceneMode, TodoPersonType.ALL);
    }
    
    public TodoPane(SceneMode sceneMode, TodoPersonType todoPersonType){
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        
        allTimeTip = uiAdapter.getLocalString("Contacts_Filter_Title_Time_All");
        
        // The row spec puts a gap of space above the toolbar row and below the list row, with none
        // between them; for example space 8 gives "8[top]0[grow]8".
        setLayout(new MigLayout("insets 0", "[grow]", space + "[top]0[grow]" + space));
        this.sceneMode = sceneMode;
        this.todoPersonType = todoPersonType;
        handler = new Handler();
        listeners = new ArrayList<ActionListener>();
        // Corner arc used when painting the overlay; bgColor is black at alpha 30, a light dimming
        // over the list.
        roundCornerSize = 10;
        bgColor = new Color(0, 0, 0, 30);
        createComps();
    }
    
    private void createComps(){
        int toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        
        listPane = new JLayeredPane();
        listPane.setLayout(new ListPaneLayout());
        
        // The toolbar stays hidden until a load method decides it should show.
        toolBar = new OToolBar(0, 100);
        
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(uiAdapter.getLocalFont("CONTACT_FONT_NORMAL"));
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, space);
        
        createToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Todo_ToolBar_CreateTodo"), uiAdapter.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        createToolBtn.setActionCommand("createtodo");
        
        toolBar.setOpaque(false);
        toolBar.addItem(createToolBtn, 4, 0);
        toolBar.setVisible(false);
        
        cardLayout = new CardLayout();
        cardPane = new JPanel(cardLayout);
        cardPane.setOpaque(false);
        
        todoList = new TodoList(sceneMode);
        todoList.addActionListener(handler);
        // The names "list" and "label" are the keys each later cardLayout.show call switches
        // between.
        cardPane.add(todoList, "list");
        
        functionIconLabel = new FunctionIconLabel();
        cardPane.add(functionIconLabel, "label");
        
        glassPane = new JPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                // super.paintComponent is not called and the panel is non-opaque, so only this
                // translucent rounded rectangle is drawn over the list below.
                RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), roundCornerSize, roundCornerSize);
                Area area = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g, area, bgColor);
            }
        };
        // With no layout manager of its own, the menu's bounds come only from ListPaneLayout,
        // which is installed on listPane.
        glassPane.setLayout(null);
        glassPane.setOpaque(false);
        
        // 拦截鼠标事件，使遮罩下方的列表不响应
        glassPane.addMouseListener(new MouseAdapter(){});
        glassPane.addMouseMotionListener(new MouseMotionAdapter(){});
        
        personMenuPane = new PersonMenuPane();
        personMenuPane.addActionListener(handler);
        glassPane.add(personMenuPane);
        
        // Layer 1 keeps the overlay above the list card at layer 0, so it covers and blocks the
        // list while visible.
        listPane.add(cardPane, new Integer(0));
        listPane.add(glassPane, new Integer(1));
        
        glassPane.setVisible(false);
        
        setOpaque(false);
        // The "!" fixes the toolbar height, and hidemode 3 lets the list take the toolbar's space
        // when the toolbar is hidden.
        add(toolBar, "cell 0 0, growx,h " + toolBarHeight + "!,hidemode 3");
        add(listPane, "cell 0 1, grow");
    }
    
    private void handleFunctionIconLabel(boolean isFunc, boolean showTip){
        if(isFunc){
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Todo_ToolBar_CreateTodo"));
            functionIconLabel.setIconImage((BufferedImage)uiAdapter.getLocalImage("contacts/widget/add_big.png"));
            functionIconLabel.setFunctionable(true);
            functionIconLabel.addActionListener(handler);
            functionIconLabel.setCommand("createtodo");
            functionIconLabel.setTip(showTip ? uiAdapter.getLocalString("Contacts_Todo_Tip_Guide") : "");
        } else{
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Todo_Tip_NoTodo"));
            functionIconLabel.setIconImage((BufferedImage)uiAdapter.getLocalImage("contacts/widget/info.png"));
            functionIconLabel.setFunctionable(false);
            functionIconLabel.setTip("");
        }
    }
    
    /**
     * In SEARCH mode, clears the selection of every item and scrolls to the top; DELETE mode only
     * scrolls; other modes do nothing. The cast requires every child of the items pane to be a
     * FoldListItem.
     */
    public void preLoad(){
        if(sceneMode == SceneMode.SEARCH){
            Component[] componentArray = todoList.getItemsPane().getComponents();
            for(Component component : componentArray){
                FoldListItem listItem = (FoldListItem)component;
                listItem.setSelected(false);
            }
            todoList.getVerticalScrollBar().setValue(0);
        }else if(sceneMode == SceneMode.DELETE){
            todoList.getVerticalScrollBar().setValue(0);
        }
    }
    
    /**
     * An empty day shows the create label with the guide tip, and the toolbar shows only when
     * there are items. showPersonMenu(null) then re-places or closes any open person menu to match
     * the new data.
     */
    public int loadDataToday(List<ContactsTodoItem> todoItems){
        int todoCount = todoList.loadTodayDatas(todoItems);
        
        if(todoCount == 0){
            handleFunctionIconLabel(true, true);
        }
        
        cardLayout.show(cardPane, todoCount == 0 ? "label" : "list");
        toolBar.setVisible(todoCount > 0);
        showPersonMenu(null);
        
        return todoCount;
    }
    
    /**
     * Returns and stores the number of items loaded from the grouped map.
     */
    public int loadDataByFuture(Map<String, List<ContactsTodoItem>> todoItems){
        futureCount = todoList.loadFutureDatas(todoItems);
        
        if(futureCount == 0){
            List<ContactsFilterHelper.FilterCondition> filterValue = ContactsCacheManager.getAppModel().getFilterValue(ContactsFilterHelper.Filter.TIME);
            
            if(filterValue != null && (filterValue == null || filterValue.isEmpty() || filterValue.get(0).getOption() != ContactsFilterHelper.FilterOption.TIME_ALL)){
                toolBar.setVisible(true);
                handleFunctionIconLabel(false, false);
            } else{
                toolBar.setVisible(false);
                handleFunctionIconLabel(true, true);
            }
        } else{
            toolBar.setVisible(true);
        }
        
        cardLayout.show(cardPane, futureCount == 0 ? "label" : "list");
        showPersonMenu(null);
        
        return futureCount;
    }
    
    public int getFutureTodoCount(){
        return futureCount;
    }
    
    public int getFutureSearchTodoCount(){
        return futureSearchCount;
    }
    
    /**
     * Unlike the other loads, this leaves the toolbar and any open person menu untouched.
     */
    public int loadDataByPerson(List<ContactsTodoItem> todoItems){
        int todoCount = todoList.loadPersonDatas(todoItems);
        
        if(todoCount == 0){
            boolean isFunc = true;
            
            if(todoPersonType.equals(TodoPersonType.SHARE_FROM) || todoPersonType.equals(TodoPersonType.SHARE_TO)){
                isFunc = false;
            }
            
            handleFunctionIconLabel(isFunc, false);
        }
        
        cardLayout.show(cardPane, todoCount == 0 ? "label" : "list");
        
        futureSearchCount = todoCount;
        
        return todoCount;
    }
    
    /**
     * Runs the shared empty-result logic first, then lets the scene mode override it. In SEARCH
     * mode an empty result still shows the list card with the toolbar.
     */
    public int loadPersonsBySearch(List<String> searchKeys){
        futureCount = todoList.loadPersonsBySearch(searchKeys);
        
        // The same time-filter rule as in loadDataByFuture, skipped in SEARCH mode.
        if(futureCount == 0 && sceneMode != SceneMode.SEARCH){
            List<ContactsFilterHelper.FilterCondition> filterValue = ContactsCacheManager.getAppModel().getFilterValue(ContactsFilterHelper.Filter.TIME);
            
            if(filterValue != null && (filterValue == null || filterValue.isEmpty() || filterValue.get(0).getOption() != ContactsFilterHelper.FilterOption.TIME_ALL)){
                toolBar.setVisible(true);
                handleFunctionIconLabel(false, false);
            } else{
                toolBar.setVisible(false);
                handleFunctionIconLabel(true, true);
            }
        } else{
            toolBar.setVisible(true);
        }
        
        boolean showLabel = futureCount == 0 && sceneMode != SceneMode.SEARCH;
        cardLayout.show(cardPane, showLabel ? "label" : "list");
        showPersonMenu(null);
        
        // NORMAL and SELECT override the toolbar visibility chosen above. The one-argument
        // handleFunctionIconLabel leaves the tip text as the earlier call set it.
        if(sceneMode == SceneMode.NORMAL){
            if(futureCount == 0){
                toolBar.setVisible(false);
                handleFunctionIconLabel(true);
            } else{
                toolBar.setVisible(true);
            }
        } else if(sceneMode == SceneMode.SELECT){
            toolBar.setVisible(false);
            
            if(futureCount == 0){
                handleFunctionIconLabel(false);
            }
        } else if(sceneMode == SceneMode.SEARCH){
            // In SEARCH mode the title shows the result count through the localized format string,
            // and the create button is hidden.
            String searchResultTip = String.format(uiAdapter.getLocalString("Contacts_Todo_Label_SearchResult"), futureCount);
            titleLabel.setText(searchResultTip);
            createToolBtn.setVisible(false);
        }
        
        return futureCount;
    }
    
    /**
     * Fills listPane with the card pane and the overlay, then places the person menu above or
     * below the recorded entry, whichever half of the pane has room.
     */
    class ListPaneLayout extends DefaultLayoutManager{

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            
            cardPane.setBounds(0, 0, width, height);
            glassPane.setBounds(0, 0, width, height);
            
            int pmpPreferredHeight = personMenuPane.getPreferredHeight();
            int pmpY = 0;
            int pmpHeight = 0;
            
            // Example: height 600, entry at 100 and 50 tall; 150 < 300, so the menu goes below at
            // 150 + space, at most 600 - 150 = 450 tall. An entry at 400 instead gives 450 >= 300,
            // so the menu goes above, at most 400 tall, ending space above the entry.
            if(personListItemY + personListItemHeight < height / 2){ 
                // 条目位于上半部分，菜单显示在条目下方
                pmpHeight = Math.min(pmpPreferredHeight, height - personListItemY - personListItemHeight);
                pmpY = personListItemY + personListItemHeight + space;
            } else{
                // 条目位于下半部分，菜单显示在条目上方
                pmpHeight = Math.min(pmpPreferredHeight, personListItemY);
                pmpY = personListItemY - pmpHeight - space;
            }
            
            // The menu starts three spacings left of the entry's name, and its width of width - 2
            // * pmpX leaves the same margin on the right; for example name at 40 with space 8
            // gives x 16, and a 400-wide pane gives width 368.
            int pmpX = personListItemNameX - 3 * space;
            
            personMenuPane.setBounds(pmpX, pmpY, width-2 * pmpX, pmpHeight);
        }
        
    }
    
    /**
     * Same as the two-argument version but never changes the tip.
     */
    private void handleFunctionIconLabel(boolean isFunc){
        if(isFunc){
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Todo_ToolBar_CreateTodo"));
            functionIconLabel.setIconImage((BufferedImage)uiAdapter.getLocalImage("contacts/widget/add_big.png"));
            functionIconLabel.setFunctionable(true);
            functionIconLabel.addActionListener(handler);
            functionIconLabel.setCommand("createtodo");
        } else{
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Todo_Tip_NoTodo"));
            functionIconLabel.setIconImage((BufferedImage)uiAdapter.getLocalImage("contacts/widget/info.png"));
            functionIconLabel.setFunctionable(false);
        }
    }
    
    public void addActionListener(ActionListener actionListener){
        listeners.add(actionListener);
    }
    
    public void removeActionListener(ActionListener actionListener){
        listeners.remove(actionListener);
    }
    
    /**
     * Calls listeners in the order they were added, on the calling thread.
     */
    protected void fireActionEvent(ActionEvent e){
        for(ActionListener l : listeners){
            l.actionPerformed(e);
        }
    }
    
    class Handler implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only this command is handled here: the overlay hides and the menu is cleared. Every
            // other command, such as "createtodo" or events from the list and menu, goes to this
            // pane's listeners.
            if(e.getActionCommand().equals("closepersonmenu")){
                glassPane.setVisible(false);
                personMenuPane.clear();
                
                revalidate();
                repaint();
            } else{
                fireActionEvent(e);
            }
        }
        
    }

    /**
     * With the overlay hidden and a non-null entry, opens the menu for that entry. With the
     * overlay shown and null, refreshes the open menu after a reload. The other two combinations
     * only revalidate and repaint.
     */
    public void showPersonMenu(PersonListItem personListItem) {
        // 先移除之前选中的hover状态
        if (personListItem != null) {
            personListItem.setHover(false);
        }
        
        if (!glassPane.isVisible() && personListItem != null) {
            // Subtracting the scroll offset turns the entry's position in the scrolled content
            // into a position in the visible pane, where the overlay and menu are laid out.
            int valueHeight = todoList.getVerticalScrollBar().getValue();

            personListItemY = personListItem.getY() - valueHeight;
            personListItemHeight = personListItem.getHeight();
            personListItemNameX = personListItem.getNameX();

            personMenuPane.setPersonListItemId(personListItem.getId());
            personMenuPane.setTitle(personListItem.getTitle());
            personMenuPane.getPersonMenuList().loadData(personListItem.getContactPersonList());

            glassPane.setVisible(true);
        } else if (glassPane.isVisible() && personListItem == null) {
            String personListItemId = personMenuPane.getPersonListItemId();

            // The open menu is matched to the reloaded list by the stored item id, and the found
            // item must be a PersonListItem.
            FoldListItem findItem = todoList.getItemById(personListItemId);

            if (findItem == null) {
                // If the entry disappeared while a contact in the menu was selected, listeners
                // receive "removedetail" before the menu closes.
                if (personMenuPane.getPersonMenuList().hasContactSelected()) {
                    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, "removedetail");
                    fireActionEvent(event);
                }

                glassPane.setVisible(false);
                personMenuPane.clear();
            } else {
                int valueHeight = todoList.getVerticalScrollBar().getValue();

                PersonListItem findPersonListItem = (PersonListItem) findItem;
                personListItemY = findPersonListItem.getY() - valueHeight;
                personListItemHeight = findPersonListItem.getHeight();
                personListItemNameX = findPersonListItem.getNameX();

                personMenuPane.setPersonListItemId(findPersonListItem.getId());
                personMenuPane.setTitle(findPersonListItem.getTitle());
                personMenuPane.getPersonMenuList().loadData(findPersonListItem.getContactPersonList());
            }
        }

        // Revalidating makes ListPaneLayout run again with the updated entry geometry.
        revalidate();
        repaint();
    }
    
    public void setSceneMode(SceneMode sceneMode){
        this.sceneMode = sceneMode;
    }
}
