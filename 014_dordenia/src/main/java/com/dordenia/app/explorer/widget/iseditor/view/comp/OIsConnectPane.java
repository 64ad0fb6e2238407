/*
 * Shows the relations of one info snippet to other snippets as a single-column table of rendered
 * cards, and lets the user add, cancel and open those relations. The constructor copies the
 * incoming lists and calls refreshTable, which maps each target id to its relation, type and
 * description text, fetches the target views by id, turns them into RelationShowData, sorts them
 * and collapses version or serial groups into one row each. Mouse handlers track hover and
 * selection and send clicks on a card's delete area through a confirmation to delConnect; a double
 * click opens the target in the explorer application. The relations list, the maps keyed by target
 * id, listData and the table rows are kept in step by hand, and every add or delete sets the dirty
 * flag.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OIsConnectItem;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class OIsConnectPane extends OIsTablePane implements MouseListener, MouseMotionListener, ActionListener, Callable {
    /**
     * Only read and written through its getter and setter; nothing else in this class uses it.
     */
    private int headerHeight;
    private int rowWidth;
    private int rowHeight;
    private int space;
    private OIsConnectItem connectItem;
    private OIsConnectTableHeader tableHeader;
    OTableModel model;
    private UIAdapterUtil uIAdapterUtil;
    private OPopupMenu popuMenu;
    /**
     * Set by a single click in mouseReleased and read later by delConnect, so a delete acts on the
     * last clicked card.
     */
    private RelationShowData selectedISView;
    /**
     * Table row of selectedISView; delConnect removes this row from the model.
     */
    private int selectedRow;
    private List<RelationVal> relationvals;
    private List<Relation> relations;
    private InfoSnippet info;
    /**
     * Set to true by addIsConnect and delConnect so a caller can tell the relations differ from
     * what was loaded.
     */
    private boolean dirty = false;
    /**
     * Target info id to the description text shown on the card, filled by refreshTable and
     * addIsConnect.
     */
    private Map<String, String> mapRelationship;
    /**
     * Only read, never filled, in this class; when it has an entry for a target, refreshTable
     * copies it onto the card as a count.
     */
    private Map<String, Integer> mapRelationCount;
    private Map<String, RelationType> mapRelationType;
    /**
     * Target info id to the Relation that won for that target; delete checks and hover checks look
     * up the relation type here.
     */
    private Map<String, Relation> mapRelation;
    /**
     * When false, single clicks neither select a card nor reach the delete area.
     */
    private boolean edit = true;
    /**
     * Component whose cursor was set to WAIT by a double click, so showISViewer, call or the error
     * path can restore it.
     */
    private JComponent waitingComp;
    /**
     * Every loaded or added card before group collapsing, so it can hold entries that have no
     * table row of their own.
     */
    private List<RelationShowData> listData;

    public OIsConnectPane(List<RelationVal> relationvals, List<Relation> relations, InfoSnippet info) {
        this.info = info;
        // The instance lists are copied into rather than shared with the caller, so later edits
        // here do not reach the arguments.
        if(this.relationvals == null) {
            this.relationvals = new ArrayList<RelationVal>();
        }
        if(relationvals != null) {
            this.relationvals.addAll(relationvals);
        }
        if(this.relations == null) {
            this.relations = new ArrayList<Relation>();
        }
        if(relations != null) {
            this.relations.addAll(relations);
        }
        mapRelationType = new HashMap<String, RelationType>();
        mapRelation = new HashMap<String, Relation>();
        mapRelationCount = new HashMap<String, Integer>();
        listData = new ArrayList<RelationShowData>();
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        getScrollPane().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // A single unnamed column whose cells are never editable; each cell holds a whole
        // RelationShowData drawn by OIsConnectItem.
        model = new OTableModel(new String[]{""}, 0){
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        table.setModel(model);
        table.setBackground(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));

        tableHeader = new OIsConnectTableHeader(table.getColumnModel());
        table.setTableHeader(tableHeader);
        // Row height follows the small notepad icon plus padding, e.g. a 16-pixel icon with a
        // spacing of 5 gives 16 + 20 + 4 = 40.
        rowHeight = uIAdapterUtil.getLocalImage("/explorer/content/snapshot/notepad_small.png").getHeight(null) + (4*space) + 4;
        table.setRowHeight(rowHeight);

        // A preferred height of 0 hides the header while keeping the custom header object
        // installed.
        table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 0));
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(6);

        connectItem = new OIsConnectItem();
        TableColumn tableColumn = table.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(connectItem);

        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        this.refreshTable(relationvals, relations);
    }

    /**
     * Looks up the target view by id and time period, and does nothing if none is found. Otherwise
     * it records a new user-defined relation of grade 1 from this snippet to connId and puts its
     * card at the top of the table.
     */
    public void addIsConnect(String connId, String tpid){
        List<IsView> list = OISEditorProcessor.getListViewsByIds(connId, tpid);
        IsView iSView = null;
        if(list != null && list.size()>0){
            iSView = list.get(0);
        }
        if(iSView == null){
            return;
        }

        Relation relation = new Relation();
        relation.setSrcInfoId(info.getId());
        relation.setTgtInfoId(connId);
        relation.setType(RelationType.USER_DEFINED);
        relation.setGrade(1);
        relations.add(relation);
        if(mapRelationship == null){
            mapRelationship = new HashMap<String, String>();
        }
        // An existing description for this target is kept rather than replaced.
        if(!mapRelationship.containsKey(connId)){
            mapRelationship.put(connId, relation.getType().getType());
        }

        RelationShowData data = getRelationShowData(iSView);

        if(mapRelationship != null && mapRelationship.containsKey(connId)){
            data.setRelationShip(relation.getType().getType());
            data.setRelationType(relation.getType());
        }
        listData.add(data);
        mapRelation.put(connId, relation);
        mapRelationType.put(connId, RelationType.USER_DEFINED);

        // Inserted at row 0, not appended, so the new card shows first and every row below shifts
        // down by one.
        this.model.insertRow(0, new Object[]{data});
        setDirty(true);
    }
    
    public void mouseClicked(MouseEvent e) {

    }
    /**
     * Builds an "open" message whose ids list and time-period map each hold only this card's id,
     * with its inherited title as the path, then starts the explorer application and hands it the
     * message. The wait cursor set by the double click is cleared when this returns normally.
     */
    public void showISViewer(RelationShowData item) throws Exception {
        HashMap<String, String> mapTpids = new HashMap<String, String>();
        mapTpids.put(item.getIsid(), item.getTpid());
        List<String> listIids = new ArrayList<String>();
        listIids.add(item.getIsid());

        HashMap<String, Object> msg = new HashMap<String, Object>();
        StringBuilder percpath = new StringBuilder();
        percpath.append(item.getInhertitle());
        msg.put("percpath", percpath.toString());
        msg.put("actiontype", "open");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("ids", listIids);
        data.put("tpids", mapTpids);
        msg.put("data",data);
        OAppManager.getInstance().execApplication("OriExplorer",new Object[]{false});
        OAppManager.getInstance().execAction("OriExplorer","perceptAction",new Object[]{msg},true);
        if(waitingComp != null){
            waitingComp.setCursor(null);
        }
    }

    /**
     * Rebuilds the table from scratch. Relations are walked from last to first; for a target
     * already seen, a later one only replaces the earlier one if its type grade is strictly
     * higher. Each kept relation's description comes from its JSON payload where the type defines
     * one, falling back to the type name. All target ids are then fetched in one call, turned into
     * cards, sorted and grouped before being added as rows.
     */
    public void refreshTable(List<RelationVal> relationvals, List<Relation> relations){
        if(mapRelationship == null){
            mapRelationship = new HashMap<String, String>();
        }
        mapRelationship.clear();

        // The decrement and increment cancel out, so i stays 0 and row 0 is removed on each pass
        // until the model is empty.
        for(int i=0; i<model.getRowCount(); i--,i++){
            model.removeRow(i);
        }
        this.relations.clear();
        if(relations != null){
            this.relations.addAll(relations);
        }

        StringBuilder ids = new StringBuilder();
        if(relations != null && relations.size()>0){
            // Walking backwards makes the id string list targets in reverse, e.g. relations for A,
            // B, C give "C,B,A".
            for(int i=relations.size()-1; i>=0; i--){
                Relation re = relations.get(i);
                if(mapRelationship == null){
                    mapRelationship = new HashMap<String, String>();
                }
                if(mapRelationship.containsKey(re.getTgtInfoId())){
                    Relation oldrel = mapRelation.get(re.getTgtInfoId());
                    // Equal grades keep the first one met, which is the one latest in the list.
                    if(re.getType().getGrade() <= oldrel.getType().getGrade()) {
                        continue;
                    }
                }
                // For label links the description is the first annotation as "type name:text"; any
                // parse failure falls back to the type name and is logged.
                if(re.getType().equals(RelationType.CONTENT_LABEL_LINK) && re.getRelation() != null && !re.getRelation().isEmpty()){
                    try {
                        List<Annotation> annos = transformAnno(new JSONObject(re.getRelation()));
                        if(annos != null){
                            if(!annos.isEmpty()){
                                mapRelationship.put(re.getTgtInfoId(), annos.get(0).getName().getShowName()+":"+annos.get(0).getText());

                            }
                            else {
                                mapRelationship.put(re.getTgtInfoId(), re.getType().getType());

                            }
                        }
                        else {
                            mapRelationship.put(re.getTgtInfoId(), re.getType().getType());

                        }
                    } catch (Exception ex) {
                        mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                }
                else if(re.getType().equals(RelationType.PRIMARY_SLAVERY) && re.getRelation() != null && !re.getRelation().isEmpty()){
                    try {
                        JSONObject relation = new JSONObject(re.getRelation());
                        if(relation != null && !relation.isNull("relationship")){
                            mapRelationship.put(re.getTgtInfoId(), relation.optString("relationship"));
                        }else{
                            mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
                        }
                    } catch (Exception ex) {
                        mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                }
                else{
                   mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
                }

                mapRelationType.put(re.getTgtInfoId(), re.getType());
                mapRelation.put(re.getTgtInfoId(), re);
                ids.append(re.getTgtInfoId());
                if(i > 0){
                    ids.append(",");
                }
            }
        }

        listData.clear();
        // With no relations the table and listData stay empty and no view lookup is made.
        if(ids == null || ids.length() < 1) return;
        List<IsView> listViews =  OISEditorProcessor.getListViewsByIds(ids.toString(), "");
        if(listViews != null && listViews.size()>0){
            for(int j=0; j<listViews.size() ; j++){
                IsView isView = listViews.get(j);
                if(isView != null){
                    RelationShowData showData = getRelationShowData(isView);

                    // 对该显示数据赋值关系类型，关系描述，关联信息数量
                    showData.setRelationType(mapRelationType.get(showData.getIsid()));
                    if(mapRelationship != null && mapRelationship.containsKey(showData.getIsid())){
                        showData.setRelationShipShow(mapRelationship.get(showData.getIsid()).toString());
                    } 
                    if(mapRelationCount != null && mapRelationCount.containsKey(showData.getIsid())){
                        showData.setCount(mapRelationCount.get(showData.getIsid()));
                    }
                    listData.add(showData);
                }
            }
        }
        // Collapsing below works on the sorted order: single cards are all kept, and for each
        // version or serial group id the card met last replaces any earlier one and moves to the
        // end.
        Collections.sort(listData);
        List<RelationShowData> listGroupData = new ArrayList<RelationShowData>();
        for(int i=0; i<listData.size(); i++) {
            RelationShowData data = listData.get(i);
            if(data.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)) {
                listGroupData.add(data);
            } else {
                RelationShowData existGroup = this.existGroup(data, listGroupData);
                if(existGroup != null) {
                    listGroupData.remove(existGroup);
                }
                listGroupData.add(data);
            }
        }
        for(int i=0; i<listGroupData.size(); i++) {
            RelationShowData data = listGroupData.get(i);
            this.model.addRow(new Object[]{data});
        }
    }

    /**
     * Returns the card already in listGroupData that has the same group id as data, or null for a
     * single card or when none matches.
     */
    private RelationShowData existGroup(RelationShowData data, List<RelationShowData> listGroupData) {
        if(data.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)) return null;
        for(int i=0; i<listGroupData.size();i++) {
            RelationShowData tempshowdata = listGroupData.get(i);
            if(!tempshowdata.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)) {
                if(data.getGroupid().equals(tempshowdata.getGroupid())) {
                    return tempshowdata;
                }
            }
        }
        return null;
    }

    /**
     * Reads a JSON object whose keys are annotation texts and whose values are arrays of type
     * names, giving one Annotation per type name. E.g. one key with a two-name array gives two
     * annotations with the same text; a null object gives an empty list.
     */
    private List<Annotation> transformAnno(JSONObject json){
        List<Annotation> ret = new ArrayList<Annotation>();
        if(json == null) return ret;
        Iterator keys = json.keys();
        while(keys.hasNext()){
            String text = (String)keys.next();
            JSONArray types = json.optJSONArray(text);
            ArrayList<String> listType = types.getList();
            for(int i=0; i < listType.size(); i++){
                Annotation anno = new Annotation();
                anno.setName(AnnotationType.getTypeByName(listType.get(i)));
                anno.setText(text);
                ret.add(anno);
            }
        }
        return ret;
    }

    /**
     * The menu and its single cancel item are built lazily on first use, and a menu that is
     * already open is not shown again.
     */
    private void showPopupMenu(Point pt, JComponent owner){
        if(this.popuMenu == null){
            this.popuMenu = new OPopupMenu();
            initMenuItems();
        }
        if(!this.popuMenu.isVisible()){
            this.popuMenu.show(owner, pt.x, pt.y);
        }
    }

    private void initMenuItems(){
        OMenuItem item = new OMenuItem(uIAdapterUtil.getLocalString("ISEditor_Connect_Cancel"));
        item.setActionCommand("delete");
        item.addActionListener(this);
        item.setEnabled(true);
        popuMenu.add(item);
    }

    /**
     * The "delete" command opens a confirmation over the parent frame; only pressing OK runs
     * delConnect, and the parent frame is locked while the dialog is open.
     */
    public void actionPerformed(final ActionEvent e){
        String command = e.getActionCommand();
        if(command.equals("delete")){
            final ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
            OConfirmFrame alert = new OConfirmFrame(uIAdapterUtil.getLocalString("ISEditor_Connect_Cancel"), parentFrame.getFrameClass()
                    , uIAdapterUtil.getLocalString("Pips_Warn_Memo_DeleteContentConn")
                    , OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}){
                @Override
                public void btnOkClick() {
                    super.btnOkClick();
                    OIsConnectPane.this.delConnect();

                }
            };
            alert.open();
            alert.lockFrame(parentFrame);
        }
    }

    /**
     * Collects every relation with the same source and target first and removes them afterwards,
     * so duplicates for one pair all go and the index loop never runs over a list that is
     * shrinking.
     */
    private void removeRelation(Relation relationDel){
        List<Relation> relationRelList = new ArrayList<Relation>();
        for(int i=0; i<relations.size(); i++){
            Relation get = relations.get(i);
            if(get.getSrcInfoId().equals(relationDel.getSrcInfoId()) && get.getTgtInfoId().equals(relationDel.getTgtInfoId())){
                relationRelList.add(get);
            }
        }
        if(relationRelList.isEmpty()) return;
        for(int i=0; i<relationRelList.size(); i++){
            this.relations.remove(relationRelList.get(i));
        }
    }

     /**
      * Deletes the card chosen by the last single click. Only user-defined and primary relations
      * may be cancelled; others show a tip and change nothing. A deletion removes the card from
      * listData, every matching relation, its three map entries and its table row.
      */
     public void delConnect() {
        if(selectedISView != null) {
            Relation relation = mapRelation.get(selectedISView.getIsid());
            if(!relation.getType().equals(RelationType.USER_DEFINED) && !relation.getType().equals(RelationType.PRIMARY_SLAVERY) ) {
                OISEditorTool.showAlertFrame(this, uIAdapterUtil.getLocalString("ISEditor_Connect_Tip_CanNotCancel"));
                return;
            }
            this.listData.remove(selectedISView);
            this.removeRelation(relation);
            this.mapRelation.remove(selectedISView.getIsid());
            this.mapRelationType.remove(selectedISView.getIsid());
            this.mapRelationship.remove(selectedISView.getIsid());
            this.model.removeRow(selectedRow);
            this.setDirty(true);
        }
     }

    public void mousePressed(MouseEvent e) {
        // isMetaDown is true for a right-button press, so a right click leaves selection and
        // highlight as they are.
        if(e.isMetaDown()) return;
        if (table != null) {
            table.clearSelection();
            int rowIndex = table.rowAtPoint(e.getPoint());
            int colIndex = table.columnAtPoint(e.getPoint());
            if (rowIndex > -1){
                if(!(table.getValueAt(rowIndex, colIndex) instanceof RelationShowData)){
                    return;
                }
                // The active row tells the renderer which card to highlight.
                connectItem.setActiveRow(getActiveRow(e));
                table.setRowSelectionInterval(rowIndex, rowIndex);
                this.repaint();
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // A double click releases with a count of 2, so this branch runs only for the first click.
        if(e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
            if(!isEdit()) return;
             if (table != null) {
                table.clearSelection();
                int rowIndex = table.rowAtPoint(e.getPoint());
                int colIndex = table.columnAtPoint(e.getPoint());
                if (rowIndex > -1){
                    this.selectedRow = rowIndex;
                    this.selectedISView = (RelationShowData)table.getValueAt(rowIndex, colIndex);
                    table.setRowSelectionInterval(rowIndex, rowIndex);

                    // Relations of other types cannot be deleted, so their cards get selected but
                    // the delete area is ignored.
                    Relation relation = mapRelation.get(selectedISView.getIsid());
                    if(!relation.getType().equals(RelationType.USER_DEFINED) && !relation.getType().equals(RelationType.PRIMARY_SLAVERY) ) {
                        // 非自建关系，不能删除
                        return;
                    }
   
                    // The delete rectangle from the renderer is relative to one cell; it is copied
                    // so the renderer's own rectangle is not moved, then shifted down by row times
                    // item height plus 5. E.g. row 2 with an item height of 40 shifts it by 90
                    // pixels.
                    Rectangle rectDelRelation = connectItem.getRectDelRelation();
                    Rectangle rect = new Rectangle(rectDelRelation.x, rectDelRelation.y, rectDelRelation.width, rectDelRelation.height);
                    rect.y += selectedRow *(connectItem.getHeightItem()+5);
                    if(rect.contains(e.getPoint())){
                        actionPerformed(new ActionEvent(table, 0, "delete"));
                    }
                    
                }
            }
        }

        if(e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e)) {
            if (table != null) {
                int rowIndex = table.rowAtPoint(e.getPoint());
                int colIndex = table.columnAtPoint(e.getPoint());
                if (rowIndex > -1){
                    try{
                        // The cursor of the clicked component becomes a wait cursor until the
                        // viewer call returns or fails.
                        this.waitingComp = (JComponent)e.getSource();
                        this.waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        RelationShowData iSView = (RelationShowData)table.getValueAt(rowIndex, colIndex);
                        showISViewer(iSView);
                    }catch(Exception ex){
                        if(this.waitingComp != null){
                            this.waitingComp.setCursor(null);
                        }
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                }
            }
        }
        
        this.repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * An active row of -1 removes the hover highlight when the mouse leaves the table.
     */
    public void mouseExited(MouseEvent e){
        if (table != null) {
            connectItem.setActiveRow(-1);
            this.repaint();
        }
    }


    public int getActiveRow(MouseEvent e){
        return table.rowAtPoint(e.getPoint());
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getRowWidth() {
        return rowWidth;
    }

    public void setRowWidth(int rowWidth) {
        this.rowWidth = rowWidth;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        if (table != null) {
            int rowIndex = table.rowAtPoint(e.getPoint());
            int colIndex = table.columnAtPoint(e.getPoint());
            if (rowIndex > -1){
                // Hover highlighting is skipped while the renderer reports a selection.
                if(table.getValueAt(rowIndex, colIndex) instanceof RelationShowData && !connectItem.isSelect()){
                    connectItem.setActiveRow(getActiveRow(e));
                    this.repaint();
                }

                RelationShowData valueAt = (RelationShowData)table.getValueAt(rowIndex, colIndex);
                Relation relation = mapRelation.get(valueAt.getIsid());
                if(!relation.getType().equals(RelationType.USER_DEFINED) && !relation.getType().equals(RelationType.PRIMARY_SLAVERY)) {
                    return;
                }
                
                // Uses the same shifted delete rectangle as mouseReleased, so the hand cursor
                // appears exactly where a click would start a delete.
                Rectangle rectDelRelation = connectItem.getRectDelRelation();
                Rectangle rect = new Rectangle(rectDelRelation.x, rectDelRelation.y, rectDelRelation.width, rectDelRelation.height);
                rect.y += rowIndex*(connectItem.getHeightItem()+5);
                if(rect.contains(e.getPoint())){
                    setCursor(new Cursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }
    
    

    // 所有关联的id，以逗号分隔
    public String getConnectIdSet() {
        // Rows are read from last to first and every id is followed by a comma, e.g. two rows give
        // "second,first,"; an empty table gives "".
        String ids = "";
        for(int i=model.getRowCount()-1; i>=0; i--) {
            ids += ((IsView)model.getValueAt(i,0)).getId()+",";
        }
        return ids;
    }

    public List<RelationVal> getRelationVals() {
        return relationvals;
    }

    public List<Relation> getRelations() {
        return this.relations;
    }

    /**
     * Ids come from listData, not from the table rows, so members of a collapsed group are
     * included even though only one of them has a row.
     */
    public List<String> getFilterIds() {
        ArrayList<String> list = new ArrayList<String>();
        if(this.listData != null) {
            for(int i=0; i<this.listData.size(); i++) {
                RelationShowData view = this.listData.get(i);
                list.add(view.getIsid());
            }
        }
        return list;
    }

    public OTableModel getModel() {
        return this.model;
    }

    /**
     * Reloads the first row whose card has the given id, keeping its relation type and
     * description; if the view can no longer be found the row is removed instead. Only that first
     * match is handled before returning.
     */
    public void refreshTable(String refreshIsid) {
        int rowCount = this.model.getRowCount();
        for(int i=0; i<rowCount; i++) {
            RelationShowData isView = (RelationShowData)this.model.getValueAt(i,0);
            if(isView != null) {
                String isid = isView.getIsid();
                if(refreshIsid.equals(isid)) {
                    String tpid = isView.getTpid();
                    List<IsView> listViewsByIds = OISEditorProcessor.getListViewsByIds(isid, tpid);
                    if(listViewsByIds != null && !listViewsByIds.isEmpty() && listViewsByIds.get(0) != null){
                        RelationShowData data =getRelationShowData(listViewsByIds.get(0));

                        //对于刷新的图标加关系类型和关系描述
                        data.setRelationType(isView.getRelationType());
                        if(mapRelationship != null && mapRelationship.get(refreshIsid) != null){
                            data.setRelationShip(mapRelationship.get(refreshIsid));
                        }
                        this.model.setValueAt(data, i, 0);
                    }else{
                        this.model.removeRow(i);
                    }
                    table.repaint();
                    return;
                }
            }
        }
    }

    public boolean isEdit(){
        return edit;
    }

    public void setEdit(boolean edit){
        this.edit = edit;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Converts a view into a card. A serial group id overrides a version group id when both are
     * present, and a view with neither is a single card. The title, creation time, time period,
     * inherited title, category and id are always read and are expected to be non-null; format,
     * serial number and version are optional.
     */
    public RelationShowData getRelationShowData(IsView isView) {
        RelationShowData showData = null;
        if(isView.get("versiongroupid") != null) {
            showData = new RelationShowData(RelationShowData.RelationGroupType.VERSION);
            showData.setGroupid(isView.get("versiongroupid").toString());
        } 
        if(isView.get("serialgroupid") != null) {
            showData = new RelationShowData(RelationShowData.RelationGroupType.SERIALNO);
            showData.setGroupid(isView.get("serialgroupid").toString());
        }
        if(showData == null) {
            showData = new RelationShowData(RelationShowData.RelationGroupType.SINGLE);
        }
        showData.setLocaltitle(isView.get("localtitle").toString());
        showData.setCreatedTime((Date)isView.get("createdtime"));
        if(isView.get("dformat") != null) {
            showData.setDformat(isView.get("dformat").toString());
        }
        showData.setTpid(isView.get("timeperiod").toString());
        showData.setInhertitle(isView.get("inhertitle").toString());
        showData.setInfocat(isView.get("infocat").toString());
        if(isView.get("serialno") != null) {
            // The serial number is parsed as an integer, so a non-numeric value throws
            // NumberFormatException.
            showData.setSerialno(Integer.parseInt(isView.get("serialno").toString()));
        }
        if(isView.get("version") != null) {
            showData.setVersion(isView.get("version").toString());
        }
        String isid = isView.get("id").toString();
        showData.setIsid(isid);
        return showData;
    }

    /**
     * Clears any wait cursor left by a double click and always returns true.
     */
    public Object call() {
        if(this.waitingComp != null) {
            this.waitingComp.setCursor(null);
        }
        return true;
    }
}
