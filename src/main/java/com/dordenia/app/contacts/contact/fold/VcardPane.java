/*
 * Shows a foldable panel of vcards made of a title bar with a count label and fold icon, a toolbar
 * with a create button, and a list of items. loadData rebuilds the list from entity objects. It
 * reuses earlier item components matched by id and puts the default vcard first. When there are no
 * vcards it shows a single create button item instead. Clicks on items and buttons are turned into
 * action events with the commands clickitem, createvcard, refreshitem and removedetail, and each
 * registered listener receives them. Clicking the title or count label toggles between the
 * expanded and folded states.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.comp.fold.ButtonListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VcardPane extends JPanel{
    private Logger logger = OriLog.getLogger(this.getClass());

    private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
    private int space = uiAdapter.getGlobalBaseSize("SPACING");
    /**
     * Fixed height of the title bar row and its two labels, read from the global base size in
     * createComps.
     */
    private int compHeight;

    private JPanel titleBar;
    private OToolBar toolBar;
    private VcardList vcardList;

    private JLabel titleLbl;
    private JLabel countLbl;
    private OToolBarButton createToolBtn;

    /**
     * True while the toolbar and list area may be shown; createComps starts it true and afterwards
     * only changeExpand changes it.
     */
    private boolean expand;
    /**
     * Number of vcards from the last loadData, zero when the create button item is shown; when
     * expanded it decides whether the toolbar appears.
     */
    private int count;
    /**
     * One shared listener serves the labels, the create button, the list and every item, so all
     * their events pass through Handler.
     */
    private Handler handler = new Handler();
    private List<ActionListener> listeners = new ArrayList<>();
    /**
     * Index 0 holds the expanded icon and index 1 the folded icon; changeButtonIcon picks one from
     * expand.
     */
    private ImageIcon[] buttonIcons;
    /**
     * Lets only the first loadData set the fold state from the data; later loads keep the state
     * the user chose.
     */
    private boolean firstLoad = true;
    /**
     * Filled at the start of loadData and emptied at its end, so it holds items only while the
     * list is being rebuilt.
     */
    private List<FoldListItem> oldItemList = new ArrayList<>();//之前的item列表
    /**
     * Whether any item was selected before the current rebuild; used to tell listeners that the
     * detail should be removed.
     */
    private boolean existedSelectedItem;

    public VcardPane(){
        createComps();
    }

    private void createComps(){
        expand = true;
        this.setBackground(uiAdapter.getLocalColor("CONTACTS_MAIN_LIGHT"));
        // One column and three rows (title, toolbar, list) with half a spacing above and below;
        // only the list row grows.
        this.setLayout(new MigLayout("insets 0","[grow]",(space/2)+"[]0[]0[grow]"+(space/2)));

        Font baseFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");

        //组件
        titleLbl = new JLabel(uiAdapter.getLocalString("Contacts_Vcard_Title"));
        titleLbl.setFont(baseFont);
        titleLbl.setHorizontalAlignment(SwingConstants.LEFT);
        titleLbl.setMinimumSize(new Dimension(titleLbl.getMinimumSize().width,compHeight));
        titleLbl.addMouseListener(handler);

        countLbl = new JLabel(count+"");
        countLbl.setFont(baseFont);
        buttonIcons = new ImageIcon[2];
        buttonIcons[0] = new ImageIcon(uiAdapter.getLocalImage("/contacts/widget/expanded.png"));
        buttonIcons[1] = new ImageIcon(uiAdapter.getLocalImage("/contacts/widget/folded.png"));
        // Starts with the expanded icon to match expand being true.
        countLbl.setIcon(buttonIcons[0]);
        countLbl.setHorizontalTextPosition(SwingConstants.LEFT);
        countLbl.setMinimumSize(new Dimension(countLbl.getMinimumSize().width,compHeight));
        countLbl.addMouseListener(handler);

        createToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Vcard_ToolBar_CreateVcard"),
                uiAdapter.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        // The action command lets Handler forward presses of this button as createvcard, since its
        // source is not a list item.
        createToolBtn.setActionCommand("createvcard");

        vcardList = new VcardList();
        vcardList.addActionListener(handler);

        titleBar = new JPanel();
        titleBar.setOpaque(false);
        titleBar.setLayout(new MigLayout("inset 0","0[grow]0[right]0","0[]0"));
        titleBar.add(titleLbl,"cell 0 0,growx,gapleft "+(2*space));
        titleBar.add(countLbl,"cell 1 0,gapright "+(2*space));

        toolBar = new OToolBar(SwingConstants.HORIZONTAL,100);
        toolBar.setOpaque(false);
        // Hidden at start; loadData and changeExpand decide when it is shown.
        toolBar.setVisible(false);
        toolBar.addItem(createToolBtn,4);

        int toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

        this.add(titleBar,"cell 0 0,"+"growx,growx,h "+compHeight+"!");
        // hidemode 3 makes a hidden toolbar or list take no space, so folding shrinks the pane
        // down to the title bar.
        this.add(toolBar,"cell 0 1,"+"growx,hidemode 3,growx,h "+toolBarHeight+"!");
        this.add(vcardList,"cell 0 2,"+"growx,hidemode 3,"+"gapleft "+space+","+"gapright "+space+","+"gapbottom "+(1.5*space));
    }

    public void loadData(List<ContactsVcard> vcards){
        try {
            //记录旧的item列表，以便复用
            Component[] componentArray = vcardList.getItemsPane().getComponents();
            oldItemList.clear();
            existedSelectedItem = false;
            for (Component component : componentArray) {
                // Every component in the items pane is assumed to be a FoldListItem; anything else
                // throws here and is caught below.
                FoldListItem listItem = (FoldListItem) component;
                // Listeners are cleared because every item reused below has handler added again.
                listItem.clearActionListener();
                if(listItem.isSelected()){
                    existedSelectedItem = true;
                }
                oldItemList.add(listItem);
            }

            // The old components are removed from the list but stay reachable through oldItemList
            // for reuse.
            vcardList.clear();
            int count = 0;
            if(vcards!= null && !vcards.isEmpty()) {
                //排序：默认vcard排最前，其它按时间从新到旧排序
                Collections.sort(vcards, (o1, o2) -> {
                    // A vcard whose default flag is true sorts before the other one; a null flag
                    // counts as not default.
                    if(o1.getDefaultflag() != null && o1.getDefaultflag()) {
                        return -1;
                    }
                    else if(o2.getDefaultflag() != null && o2.getDefaultflag()) {
                        return 1;
                    }
                    else {
                        // Non-default vcards compare by createTime in reverse, so creation times
                        // 5, 9 and 7 end up in the order 9, 7, 5.
                        return o2.getCreateTime().compareTo(o1.getCreateTime());
                    }
                });
                for (ContactsVcard vcard : vcards) {
                    // An old component with the same id is kept instead of a new one being built.
                    VcardListItem item = createVcardListItem(vcard);
                    item.addActionListener(handler);
                    vcardList.addItem(item);
                }
                count = vcards.size();
            }
            else { //展示创建vcard
                ButtonListItem buttonListItem = new ButtonListItem(uiAdapter.getLocalString("Contacts_Vcard_CreateVcard"),
                        (BufferedImage) uiAdapter.getLocalImage("contacts/widget/create_vcard.png"),0);
                buttonListItem.setIconTextGap(space);
                buttonListItem.addActionListener(handler);
                vcardList.addItem(buttonListItem);
                // Count stays zero because the button item is not a vcard.
                count = 0;
            }

            countLbl.setText(count+"");
            this.count = count;

            //第一次加载时候校准面板状态
            if(firstLoad){
                // The pane starts expanded only when there are no vcards. Three vcards give
                // changeExpand(false), which folds the pane. Zero vcards give changeExpand(true),
                // which does nothing because expand already starts true, so visibility is set
                // explicitly below.
                changeExpand(count ==0 );
                if(count==0){
                    toolBar.setVisible(false);
                    vcardList.setVisible(true);
                }
            }else {
                //如果展开状态，就刷新面板，如果是收缩状态，就不用变Layout了
                if(expand){
                    if(count>0){
                        toolBar.setVisible(true);
                        vcardList.setVisible(true);
                    }else {
                        toolBar.setVisible(false);
                        vcardList.setVisible(true);
                    }
                }
            }

            // Cleared only after the fold state has been set, so later loads skip the block above.
            firstLoad = false;
            this.revalidate();
            this.repaint();

            //更新后，刷新被选中的item
            this.oldItemList.clear();
            componentArray = vcardList.getItemsPane().getComponents();
            boolean hasSelectedItem = false;
            for(Component component:componentArray){
                // The first item that still reports itself selected is announced as refreshitem,
                // with that item as the source.
                if(((FoldListItem)component).isSelected()){
                    hasSelectedItem = true;
                    ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED,"refreshitem");
                    fireActionEvent(event);
                    break;
                }
            }
            // A selection that existed before but is gone now, for example because its vcard no
            // longer appears in the list, is reported as removedetail with the pane itself as the
            // source.
            if(existedSelectedItem && !hasSelectedItem){
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,"removedetail");
                fireActionEvent(event);
            }
        }catch (Exception ex){
            // Any failure is logged and swallowed, so callers get no exception and the pane may be
            // left partly rebuilt.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Scans oldItemList for an item with the same non-empty id. If none matches and the class is
     * VcardListItem, it builds a new one. In both cases the id is set on the result.
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass){
        FoldListItem foldListItem = null;
        for(FoldListItem listItem:oldItemList){
            if(!StringUtils.isEmpty(listItem.getId()) && listItem.getId().equals(itemId)){
                foldListItem = listItem;
                break;
            }
        }
        if(foldListItem==null){
            if(itemClass==VcardListItem.class){
                foldListItem= new VcardListItem();
            }
        }
        foldListItem.setId(itemId);
        return foldListItem;
    }

    private VcardListItem createVcardListItem(ContactsVcard vcard){
        // The id is the vcard id with a VcardListItem_ prefix, so vcard 42 gives VcardListItem_42;
        // this key matches items across loads.
        String itemId = "VcardListItem_"+vcard.getId();
        VcardListItem item = (VcardListItem) getOrCreateFoldListItem(itemId, VcardListItem.class);
        item.setVcard(vcard);
        item.setRoundUp(true);
        item.setRoundDown(true);
        return item;
    }

    /**
     * 设置是否展开
     * @param expand
     */
    private void changeExpand(boolean expand){
        if(this.expand != expand){
            this.expand = expand;
            if(expand){
                if(count>0){
                    toolBar.setVisible(true);
                    vcardList.setVisible(true);
                }else {
                    toolBar.setVisible(false);
                    vcardList.setVisible(true);
                }
            }else{
                toolBar.setVisible(false);
                vcardList.setVisible(false);
            }
            changeButtonIcon();
            this.revalidate();
            this.repaint();
        }
    }

    private void changeButtonIcon(){
        int iconIndex = expand ? 0 : 1;
        countLbl.setIcon(buttonIcons[iconIndex]);
    }

    public void addActionListener(ActionListener actionListener){
        this.listeners.add(actionListener);
    }
    public void removeActionListener(ActionListener actionListener){
        this.listeners.remove(actionListener);
    }
    /**
     * Listeners are called in registration order on the calling thread; one that throws stops the
     * rest from being called.
     */
    protected void fireActionEvent(ActionEvent e){
        for(ActionListener l :listeners){
            l.actionPerformed(e);
        }
    }


    /**
     * 按圆角矩形裁剪绘制区域
     */
    @Override
    public void paint(Graphics g){
        // Clips to the pane's own size with corner arcs of 10, so children are painted inside
        // rounded corners.
        RoundRectangle2D rect = new RoundRectangle2D.Double(0.0, 0.0,
                this.getSize().width, this.getSize().height,10.0,10.0);
        g.setClip(rect);
        super.paint(g);
    }

    class Handler extends MouseAdapter implements ActionListener{
        @Override
        public void mouseClicked(MouseEvent e) {
            // Either label toggles the fold state.
            if(e.getSource()==countLbl || e.getSource()==titleLbl){
                changeExpand(!expand);
            }else if(e.getSource()==createToolBtn){
                ActionEvent ex = new ActionEvent(e.getSource(), e.getID(), "createvcard");
                fireActionEvent(ex);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Resets the cursor for any component this listens to; for the count label the icon is
            // set again from expand.
            if (e.getSource() instanceof JComponent) {
                JComponent comp = (JComponent) e.getSource();
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                if (comp == countLbl) {
                    changeButtonIcon();
                    countLbl.revalidate();
                    countLbl.repaint();
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.getSource() instanceof JComponent) {
                JComponent comp = (JComponent) e.getSource();
                // Shows a hand cursor while hovering over a clickable component.
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                if (comp == countLbl) {
                    changeButtonIcon();
                    countLbl.revalidate();
                    countLbl.repaint();
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // Item clicks become clickitem and the empty-list button becomes createvcard. The
            // toolbar button already carries createvcard, so its event is forwarded unchanged.
            if(e.getSource() instanceof VcardListItem){
                //选中某个ListItem
                ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "clickitem");
                fireActionEvent(event);
            } else if (e.getSource() instanceof ButtonListItem) {
                ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "createvcard");
                fireActionEvent(event);
            } else if ("createvcard".equals(cmd)) {
                fireActionEvent(e);
            }
        }
    }
}
