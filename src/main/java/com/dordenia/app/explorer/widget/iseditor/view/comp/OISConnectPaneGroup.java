/*
 * Shows the info items linked to one InfoSnippet as rows in an OIsConnectPane table, with an add
 * button and a maximize button above it. refreshTable rebuilds all state. It sorts the relations
 * and derives a relationship label for each target id. It then loads the target views through
 * OISEditorProcessor, drops items that share the current info's version or serial group, folds
 * version and serial members under group rows, and hides content-label rows beyond three for each
 * identical label set. The maps keyed by target info id and the lists listData, listGroupData and
 * filteredData are shared state; the add and delete methods keep them in step with the table
 * model. Delete requests arrive as "delete_relation" property changes from the tables, and the
 * maximize button opens an OIsConnectMaxPane on the parent frame's popup panel.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.OISConnectPaneGroupModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OISConnectPaneGroupUI;
import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectMaxPane;
import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Information connected component class.
 */
public class OISConnectPaneGroup extends JPanel implements ActionListener, PropertyChangeListener   {
  /**
   * Returned by getUIClassID, so the look-and-feel looks up the OISConnectPaneGroupUI delegate
   * under this key.
   */
  private static final String  uiClassID       = "OISConnectPaneGroupUI";

  private static final long    serialVersionUID  = -6497888280857098839L;

  /**
   * Action command of btnAdd; actionPerformed here ignores it, and maxISConnect forwards the max
   * pane's add button to btnAdd's first action listener.
   */
  public static final String   CMD_ADD_RELATION  = "add_relation";

  /**
   * The only command actionPerformed acts on; it opens the maximized relation view.
   */
  public static final String   CMD_MAX_RELATION  = "max_relation";

  private JLayeredPane         layeredPane;

  private OISConnectPaneGroupModel      model;

  private OButtonEx                   btnAdd;

  private OToolBarButton              btnMax;

  /**
   * Main table pane. Its table reports deletions to propertyChange.
   */
  private OIsConnectPane               pane;
  
  private UIAdapterUtil               uIAdapterUtil;
  
  /**
   * Relations kept after refreshTable drops duplicate target ids, plus those added by
   * addIsConnect(String, String); getConnectIdSet and removeRelation read it.
   */
  private List<Relation>              relations;
  
  private InfoSnippet               info;
  
  
  /**
   * Target info id to relationship text. Created lazily, and cleared again at the end of
   * refreshTable once the rows have copied their labels.
   */
  private Map<String,String>         mapRelationship;
  
  /**
   * Target info id to every annotation parsed from a content-label relation; a row shows a "more"
   * button when this holds more than one.
   */
  private Map<String,List<Annotation>>   mapAnnoRelationValues;
  
  /**
   * Target info id to the first annotation after sorting, which is the one a row displays.
   */
  private Map<String,Annotation>         mapInfoAnno;
  
  private Map<String,RelationType>       mapRelationType;
  
  /**
   * Target info id to its Relation; containsInfo, delConnect and the duplicate check in
   * addIsConnect use it.
   */
  private Map<String,Relation>           mapRelation;
  
  /**
   * Flat, sorted list of every shown item, including members of version and serial groups.
   */
  private List<RelationShowData>        listData;
  
  /**
   * Top-level rows: single items plus one group row per version or serial group, with members held
   * in the group row's group data.
   */
  private List<RelationShowData>        listGroupData;
  
  /**
   * Copy of listGroupData taken before the same-label filter runs, so the max pane can show the
   * rows the main table hides.
   */
  private List<RelationShowData>        beforeFilterList;
  
  private Map<String,RelationShowData>   mapGroupData;// <groupid, RelationShowData>
  
  /**
   * Items hidden by filterForSameLabelComposite; for a hidden group row, its members are stored
   * instead of the row.
   */
  private List<RelationShowData>        filteredData;//泳道折叠后被过滤的数据
  
  private OIsConnectMaxPane            maxRelationPane;
  
  /**
   * The max pane is made twice this width.
   */
  private int                         connectWidth;
  
  /**
   * Subtracted from the frame height when sizing the max pane.
   */
  private int                         titlepaneh;
  
  /** 标签类 最多3个*/
  private int                         maxLabelSize = 3;  
  
  /**
   * Defaults hasTopic to true.
   */
  public OISConnectPaneGroup(List<RelationVal> relationvals,
          List<Relation> relations,
          InfoSnippet info){
    this(true,relationvals,relations,info);
  }

  /**
   * The table starts empty; rows appear only after refreshTable is called.
   */
  public OISConnectPaneGroup(Boolean hasTopic,
                             List<RelationVal> relationvals,
                             List<Relation> relations,
                             InfoSnippet info) {
      model = new OISConnectPaneGroupModel(hasTopic);
      model.setRelations(relations);
      model.setRelationVals(relationvals);
      init(info);
  }

  /**
   * init component.
   * 
   * @param info
   */
  private void init(InfoSnippet info) {
     this.info=info;
     
     uIAdapterUtil=UIAdapterUtil.getInstance();
      // With a null layout, the children are placed by hand in setBounds.
      setLayout(null);
      connectWidth=uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH");
      titlepaneh=uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT");
      // draw add button
       btnAdd = new OButtonEx(
                uIAdapterUtil.getLocalString("Pips_Memo_AddContent"),
                OButtonExModel.ButtonLevel.PAGE,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
       btnAdd.setActionCommand(CMD_ADD_RELATION);
       // The width comes from the PAGE-level button width for the localized label text.
       int width=uIAdapterUtil.getButtonW(OButtonExModel.ButtonLevel.PAGE.name(),btnAdd.getBtnFont(),uIAdapterUtil.getLocalString("Pips_Memo_AddContent"));
       width=width-20;
       int height=btnAdd.getDefaultSize().height;
       btnAdd.setPreferredSize(new Dimension(width, height));
       btnAdd.setSize(new Dimension(width, height));
       add(btnAdd);
     
      //draw max button
       btnMax=new OToolBarButton();
       btnMax.setActionCommand(CMD_MAX_RELATION);
       btnMax.addActionListener(this);
       // Three images, for the normal, hover and disabled states; the button size is taken from
       // the normal image.
       btnMax.getModel().setHasOutHoverState(false);
       Image imageMax=uIAdapterUtil.getLocalImage("/isEditor/relation/max.png");
       Image imageMaxHover=uIAdapterUtil.getLocalImage("/isEditor/relation/max_hover.png");
       Image imageMaxDisable=uIAdapterUtil.getLocalImage("/isEditor/relation/max_disable.png");
       btnMax.setButtonIcons(new Image[]{imageMax,imageMaxHover,imageMaxDisable});
       btnMax.setPreferredSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
       btnMax.setSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
       add(btnMax);
      
      //init data
      this.relations=new ArrayList<>();
      if(relations!=null){
         this.relations.addAll(relations);
      }
      mapRelationType=new HashMap<>();
      mapRelation=new HashMap<>();
      mapInfoAnno=new HashMap<>();
      mapAnnoRelationValues=new HashMap<>();
      listData=new ArrayList<RelationShowData>();
      listGroupData=new ArrayList<RelationShowData>();
      filteredData=new ArrayList<RelationShowData>();
      mapGroupData=new   HashMap<>();
      //初始化主表格状态
      pane = new OIsConnectPane(1);
      pane.getTable().addPropertyChangeListener(this);
      add(pane);
     

  }

  /**
   * Places the children by hand. The first topic band holds the max button; the add button sits
   * right-aligned in the second band; the table fills the rest. Example: topic height 30 and
   * button height 24 give top 3, so btnAdd sits at y 33 and the table at y 60.
   */
  @Override
  public void setBounds(final int x, final int y, final int w, final int h) {
      super.setBounds(x, y, w, h);

      // A zero width or height skips layout, so no child gets a negative size.
      if (w != 0 && h != 0) {

          int top = (model.getTopicHeight() - btnAdd.getDefaultSize().height) / 2;
          btnAdd.setLocation(w - btnAdd.getPreferredSize().width - model.getSpace(),
                             model.getTopicHeight() + top);
          
          //max button
          int offsetx=uIAdapterUtil.getStringW(model.getTopicFont(), model.getTopic());
          // The max button sits three spaces to the right of the topic text and is centred
          // vertically in the first band.
          offsetx=offsetx+model.getSpace()*3;
          btnMax.setLocation(offsetx,(model.getTopicHeight()-btnMax.getHeight())/2);
          
          // Leaves a one-pixel margin on the left, right and bottom.
          pane.setBounds(1,model.getTopicHeight()*2,w-2,h-model.getTopicHeight()* 2 - 2);
      }
  }
  
  
  /**
   * Shows the group rows in an OIsConnectMaxPane docked on the east side of the parent frame's
   * popup panel. The frame is maximized first if needed. Closing the pane by a click outside it or
   * by its restore button folds all groups and resets the main table to listGroupData.
   */
  private void maxISConnect(){
     maxRelationPane=new OIsConnectMaxPane(listGroupData);
     // btnAdd must already have an action listener, or indexing [0] throws.
     maxRelationPane.getBtnAdd().addActionListener(btnAdd.getActionListeners()[0]);
     // The max pane's tables also send "delete_relation" events to propertyChange, so deletes made
     // there update this component's state.
     maxRelationPane.addPropertyChangeListenerForTables(this);
    final OBaseFrame editor=OISEditorTool.getParentFrame(this);
    final JPanel glass=editor.getPopupPanel();
    glass.setLayout(new BorderLayout());
    // A press anywhere on the glass panel outside the max pane closes it; the listener removes
    // itself so it fires once.
    MouseAdapter glassListener=new MouseAdapter(){
       @Override
      public void mousePressed(MouseEvent e) {
         glass.removeMouseListener(this);
         glass.removeAll();
         glass.setVisible(false);
         foldAllGroup();
         pane.getTable().setDataList(listGroupData);
         refreshHeavyweightComponent(editor);
     }
    };
    glass.addMouseListener(glassListener);
    // Giving the pane its own mouse listener means presses on it go to the pane and not to the
    // glass panel beneath, which would close the view.
    maxRelationPane.addMouseListener(new MouseAdapter(){});
    maxRelationPane.getBtnRestore().addActionListener(e->{
          glass.removeMouseListener(glassListener);
          glass.removeAll();
          glass.setVisible(false);
          foldAllGroup();
          pane.getTable().setDataList(listGroupData);
          refreshHeavyweightComponent(editor);
    });
    // Border insets and the title bar height are subtracted from the frame height so the pane fits
    // the content area.
    final Insets borderInsets = editor.getBorder().getBorderInsets(editor);
     if(!editor.isMaximum()){
        try {
           editor.setMaximum(true);
        } catch (PropertyVetoException x) {
            
        }
        // The pane is added after a 500 ms wait on a pool thread. The wait and the height read
        // both happen on the event thread inside invokeLater, so the height is taken after
        // setMaximum.
        FixedThreadPool.getInstance().execute(new Runnable(){

      @Override
      public void run() {
         try{
            Thread.sleep(500);
          SwingUtilities.invokeLater(()->{
          maxRelationPane.setPreferredSize(new Dimension(connectWidth * 2, editor.getHeight()- borderInsets.top-borderInsets.bottom-titlepaneh));
          glass.add(maxRelationPane, BorderLayout.EAST);
          
          editor.revalidate();
          glass.setVisible(true);
         });
         }catch(Exception e){
            
         }
         
      }
           
        });
     }else{
         // Already maximized: the pane is added at once.
         maxRelationPane.setPreferredSize(new Dimension(connectWidth * 2, editor.getHeight()-borderInsets.top-borderInsets.bottom-titlepaneh));
         glass.add(maxRelationPane, BorderLayout.EAST);
         editor.revalidate();
         glass.setVisible(true);
           refreshHeavyweightComponent(editor);
     }
    
       
  }
  /**
   * Group rows are folded before listGroupData goes back to a table, so each table starts with its
   * groups collapsed.
   */
  private void foldAllGroup(){
     listGroupData.forEach(d->{
        if(d.isGroup()){
           d.setGroupFold(true);
        }
     });
  }
  
  private void refreshHeavyweightComponent(final OBaseFrame frame){

     // Queued on the event thread so it runs after the pending layout changes.
     SwingUtilities.invokeLater(()->{
      frame.revalidate();
      frame.repaint();
     });
  }
  
  /**刷新最大化组件状态*/
  private void refreshMaxRelationPane(boolean showRelation,List<RelationShowData> beforeFilterList){
    // Does nothing unless the max view is open. A null list means the current listGroupData;
    // showRelation is true after adds and false after refresh or delete.
    if(maxRelationPane!=null&&maxRelationPane.isVisible()){
      foldAllGroup();
      maxRelationPane.setListGroupData(beforeFilterList!=null?beforeFilterList:listGroupData,showRelation);
    }
  }
  
  /**
   * Rebuilds every map and list from the given relations, then fills the table model and refreshes
   * the max pane. Only the first relation per target id is kept.
   */
  public void refreshTable(List<RelationVal> relationvals,List<Relation> relations){

    if(mapRelationship==null){
      mapRelationship=new HashMap<>();
    }
    // Clears the previous state before the rebuild; the derived lists are cleared further down.
    mapRelationship.clear();
    mapAnnoRelationValues.clear();
    mapInfoAnno.clear();
    pane.getModel().clearDatas();
    this.relations.clear();
    mapRelation.clear();
    StringBuilder ids=new StringBuilder();
    if(relations!=null&&relations.size()>0){
      // Sorts the caller's list in place. When several relations point at the same target, the
      // first in this order wins and later ones fail the containsKey check.
      Collections.sort(relations);
      for(int i=0;i<relations.size();i++){
        Relation re=relations.get(i);
        if(!mapRelationship.containsKey(re.getTgtInfoId())){
          // A content-label relation stores its annotations as JSON. The label becomes
          // "showName:text" of the first sorted annotation, and the full list is kept for the row.
          if(re.getType().equals(RelationType.CONTENT_LABEL_LINK)&& re.getRelation() != null && !re.getRelation().isEmpty()){
              try{
                List<Annotation> annos =transformAnno(new JSONObject(re.getRelation()));
                if (annos != null) {
                    if (!annos.isEmpty()) {
                        String annoInfoKey=annos.get(0).getName().getShowName()+":"+annos.get(0).getText();
                        mapRelationship.put(re.getTgtInfoId(),annoInfoKey);
                        mapAnnoRelationValues.put(re.getTgtInfoId(),annos);
                        mapInfoAnno.put(re.getTgtInfoId(),annos.get(0));
                    }else{
                       // With no usable annotations, or on a parse error, the label falls back to
                       // the relation type's name.
                       mapRelationship.put(re.getTgtInfoId(),re.getType().getType());
                    }
                }else{
                  mapRelationship.put(re.getTgtInfoId(),re.getType().getType());
                }
              }catch(Exception ex){
                mapRelationship.put(re.getTgtInfoId(),re.getType().getType());
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
              }
          }else if (re.getType().equals(
                                        RelationType.PRIMARY_SLAVERY)
                                        && re.getRelation() != null && !re.getRelation().isEmpty()) {
              // A primary-slavery relation takes its label from the JSON "relationship" field. An
              // empty string here makes the row look up a display name later.
              try {
                JSONObject relation = new JSONObject(re.getRelation());
                if (relation != null && !relation.optString("relationship").isEmpty()) {
                    mapRelationship.put(re.getTgtInfoId(), relation.optString("relationship"));
                } else {
                  mapRelationship.put(re.getTgtInfoId(), "");
                }
              } catch (Exception ex) {
                // On a parse error no label is stored, so the row takes the same display-name
                // lookup as an empty label.
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
              }
          }else{
              mapRelationship.put(re.getTgtInfoId(),re.getType().getType());
          }
          mapRelationType.put(re.getTgtInfoId(), re.getType());
          mapRelation.put(re.getTgtInfoId(), re);
          this.relations.add(re);
          // Builds the comma-joined id list for a single batch view lookup.
          ids.append(re.getTgtInfoId());
          if(i<relations.size()-1){
            ids.append(",");
          }
          
        }
      }
      
    }
    listData.clear();
    listGroupData.clear();
    mapGroupData.clear();
    filteredData.clear();
    // With no relations, the model cleared above stays empty and the max pane is not refreshed.
    if(ids!=null&&ids.length()>=1){
      List<IsView> listViews=OISEditorProcessor.getListViewsByIds(ids.toString(),"");

      if(listViews!=null&&listViews.size()>0){
        for(int j=0;j< listViews.size();j++){
          IsView isView= listViews.get(j);
          if(isView==null){
             continue;
          }
              //filter the cycles link
          if(info.getInfoType().equals(InfoType.SINGLE)||
              (!info.getInfoType().equals(InfoType.getInfoTypeByCode((Integer)isView.get("infotype"))))||
              ((!info.getInfoType().equals(InfoType.GROUP_SERIAL)||!isView.get("serialgroupid").toString().equals(info.getSerialGroupId())) &&
                (!info.getInfoType().equals(InfoType.GROUP_VERSION)||!isView.get("versiongroupid").toString().equals(info.getVersionGroupId())))
              ){
            
          RelationShowData showData=getRelationShowData(isView);
          // A row is added only if a relation type is recorded for its id.
          if(mapRelationType.get(showData.getIsid())!=null){
            showData.setRelationType(mapRelationType.get(showData.getIsid()));
             String relationShip=mapRelationship.get(showData.getIsid());
             // An empty or missing label is replaced by the display name of the percnode at the
             // parent path of the item's infocat; if there is none, by the relation type's name.
             if(StringUtils.isEmpty(relationShip)){
                String infocat=isView.get("infocat").toString();
                String parentPath=PercNodeHelper.getParentPath(infocat);
                Percnode percNode=OISEditorProcessor.getPercNode("", parentPath, true, true, true);
                if(percNode!=null){
                   relationShip=percNode.getDispName();
                }else {
                   
                   relationShip=showData.getRelationType().getType();
                }
            
             }
             showData.setRelationShip(relationShip);
             showData.setRelationShipShow(relationShip);
             //show anno message
             if(mapInfoAnno.containsKey(showData.getIsid())){
               List listAnnos=mapAnnoRelationValues.get(showData.getIsid());
                showData.setUseAnno(mapInfoAnno.get(showData.getIsid()));
                // The "more annotations" button is shown only when the item has more than one
                // annotation.
                if(listAnnos.size()>1){
                    showData.setShowMoreAnnoBth(true);
                 
                }else{
                   showData.setShowMoreAnnoBth(false);
                }
                
                showData.setAnnoList(listAnnos);
               
             }
             listData.add(showData);
            }
          }
        }
      }
      mapRelationship.clear();
      Collections.sort(listData); 
      //分组
      listGroupData.clear();
      mapGroupData.clear();
      // Single rows go straight to listGroupData. Version and serial members gather under one
      // group row per group id, created when the first member is met. Example: sorted rows A
      // (single), B and C (version group g) give [A, G] with G holding B and C. If the group view
      // cannot be loaded, the member is listed as a plain row.
      for(int i=0;i<listData.size();i++){
      RelationShowData data = listData.get(i);
      if (data.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)) {
         listGroupData.add(data);
      } else {
         RelationShowData dataGroup = mapGroupData.get(data.getGroupid());
         if (dataGroup == null) {

            //查询泳道组版本信息:version/serialno
            List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(data.getGroupid()));
            if(groupIsViews==null||groupIsViews.isEmpty()){
               listGroupData.add(data); 
               continue;              
            }
            
            dataGroup = getGroupRelationShowData(groupIsViews.get(0));
            //设置组版本数据
            OIsConnectUtils.refreshDataGroup(dataGroup,data);
            mapGroupData.put(data.getGroupid(), dataGroup);
            listGroupData.add(dataGroup);
         }
         dataGroup.getGroupDatas().add(data);
      }
     }
      // The filter removes rows from listGroupData before the model receives it, while the
      // returned unfiltered copy goes to the max pane.
      beforeFilterList = filterForSameLabelComposite();      
      pane.getModel().setDatas(listGroupData);      
      //set max model
      refreshMaxRelationPane(false,beforeFilterList);
    }
    
  }
  
  
  /**泳道收齐状态-标签（组合）一样的内容过滤
   * @return 过滤前的关联数据*/
  private List<RelationShowData> filterForSameLabelComposite(){
    // The unfiltered snapshot is returned to the caller, so the max pane still shows every row.
    List<RelationShowData> beforeFilterList = new ArrayList<>();
    beforeFilterList.addAll(listGroupData);
    List<RelationShowData> pureGroupList = new ArrayList<>();
    Map<Integer,List<Annotation>> annoMap = new HashMap<>();
    Map<Integer,List<RelationShowData>> relationMap = new HashMap<>();
    // Plain content-label rows are bucketed by their sorted annotation set. Group rows whose first
    // member is a content-label link are held aside; all other rows are untouched.
    listGroupData.forEach(showData->{
      if(showData.isGroup()){
        // 单一类型的组嵌套
        RelationShowData firstData = showData.getGroupDatas().get(0);
        if(firstData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)){
          pureGroupList.add(showData);
        }
      }else if(showData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)){
        List<Annotation> sortedAnnoList = sortAnnoList(showData.getAnnoList());
        // Returns the key of an existing bucket with an equal set, or size+1 for a new one.
        // Buckets are never removed, so new keys stay unique: the first set gets 1, a different
        // set 2, and a set equal to the first gets 1 again.
        Integer key = findAnnoMapKeyForSameLabelComposite(annoMap, sortedAnnoList);
        if(annoMap.get(key)==null){
          annoMap.put(key,sortedAnnoList);
          List<RelationShowData> list = new ArrayList<>();
          list.add(showData);
          relationMap.put(key,list);
        }else{
          relationMap.get(key).add(showData);
        }
      }
    });
    filteredData.clear();
    // Each held-aside group joins the bucket whose set equals its first member's annotations.
    // Bucket sets are distinct, so a group joins at most one bucket; a group matching no plain row
    // is never filtered.
    for (Map.Entry<Integer, List<RelationShowData>> entry : relationMap.entrySet()) {
      List<RelationShowData> relationList = entry.getValue();
      Integer key = entry.getKey();
      List<Annotation> annoList = annoMap.get(key);
      //填入类型相同的单一泳道组
      pureGroupList.forEach(group->{
        RelationShowData firstData = group.getGroupDatas().get(0);
        boolean isAnnoEqu = isAnnoCompositeEqu(firstData.getAnnoList(), annoList);
        if(isAnnoEqu){
          relationList.add(group);
        }
      });

      // After sorting, the first maxLabelSize entries stay. Example: five entries with the same
      // set keep indices 0 to 2, while 3 and 4 leave listGroupData and their rows or group members
      // go into filteredData.
      Collections.sort(relationList);

      int size = relationList.size();
      if(size > maxLabelSize){
        for (int i = maxLabelSize; i < size; i++) {
          RelationShowData showData = relationList.get(i);
          if(showData.isGroup()){
            showData.getGroupDatas().forEach(subData->{
              filteredData.add(subData);
            });
          }else{
            filteredData.add(showData);
          }
          listGroupData.remove(showData);
        }
      }
    }
    return beforeFilterList;
  }

  /**查找可加入的泳道Key*/
  private Integer findAnnoMapKeyForSameLabelComposite(Map<Integer,List<Annotation>> annoMap,List<Annotation> annoList){
    // Candidate key for a set with no match, one past the current bucket count.
    Integer index = annoMap.size()+1;
    Iterator<Map.Entry<Integer, List<Annotation>>> iterator = annoMap.entrySet().iterator();
    while(iterator.hasNext()){
      Map.Entry<Integer, List<Annotation>> next = iterator.next();
      boolean isAnnoEqu = isAnnoCompositeEqu(next.getValue(),annoList);
      if(isAnnoEqu){
        return next.getKey();
      }
    }
    return index;
  }

  /**锚组合比较是否一致*/
  private boolean isAnnoCompositeEqu(List<Annotation> leftAnnoList,List<Annotation> rightAnnoList){
    boolean totalEqu = true;
    // Lists of different sizes never match. Equal-size lists are compared on sorted copies by type
    // and text, so order does not matter: [x, y] equals [y, x], and two empty lists match.
    int leftSize = leftAnnoList.size();
    int rightSize = rightAnnoList.size();
    if(leftSize!=rightSize){
      totalEqu = false;
      return totalEqu;
    }
    leftAnnoList = sortAnnoList(leftAnnoList);
    rightAnnoList = sortAnnoList(rightAnnoList);
    for (int i = 0; i < leftSize; i++) {
      Annotation leftItem = leftAnnoList.get(i);
      Annotation rightItem = rightAnnoList.get(i);
      if(!leftItem.getName().equals(rightItem.getName())
      || !leftItem.getText().equals(rightItem.getText())) {
        totalEqu = false;
        break;
      }
    }
    return totalEqu;
  }

  /**锚组合排序*/
  private List<Annotation> sortAnnoList(List<Annotation> annoList){
    // Sorts a copy, so annotation lists held by rows keep their order.
    List<Annotation> retAnnoList = new ArrayList<>();
    retAnnoList.addAll(annoList);
    Collections.sort(retAnnoList,new AnnoComparator());
    return retAnnoList;
  }

  /**锚比较类*/
  class AnnoComparator implements Comparator{
    @Override
    public int compare(Object o1, Object o2) {
      Annotation anno1 = (Annotation)o1;
      Annotation anno2 = (Annotation)o2;
      // Orders by the type's name, then "_" and the text; for example type name "B" with text "x"
      // gives "B_x".
      String annoStr1 = anno1.getName().getName()+"_"+anno1.getText();
      String annoStr2 = anno2.getName().getName()+"_"+anno2.getText();
      return annoStr1.compareTo(annoStr2);
    }
  }

  /**删除泳道单一数据关联信息*/
  private void removeRelation(Relation relationDel,String removeIsid){
    // Drops the id from the lookup maps and from listData. Then it removes every relation in
    // this.relations with the same source and target and deletes them in one batch; if none match,
    // the processor is not called. listGroupData and the table model are left to the caller.
    mapRelation.remove(removeIsid);
    mapRelationType.remove(removeIsid);
    mapRelationship.remove(removeIsid);
    
    //指定行号
    removeRowByIsid(removeIsid);
    //删除关联关系
    List<Relation> relationRelList=new ArrayList<>();
    for(int i=0;i<relations.size();i++){
      Relation get = relations.get(i);
      if(get.getSrcInfoId().equals(relationDel.getSrcInfoId())
              &&get.getTgtInfoId().equals(relationDel.getTgtInfoId())){
        relationRelList.add(get);
      }
    }
    
    if(relationRelList.isEmpty()){
      return;
    }
    for(int i=0;i<relationRelList.size();i++){
      relations.remove(relationRelList.get(i));
    }
    OISEditorProcessor.removeRelationBatch(relationRelList);
  }
  
  /**
   * Removes the first listData entry with this id and skips null entries; listGroupData is not
   * touched.
   */
  public void removeRowByIsid(String isid){
    int rowCount=listData.size();
    RelationShowData remove=null;
    for(int i =0;i<rowCount;i++){
      RelationShowData isView=listData.get(i);
      if(isView==null){
        continue;
      }
      if(isView.getIsid().equals(isid)){
        remove=isView;
        break;
      }
    }
    if(remove!=null){
      listData.remove(remove);
      
    }
  }
  
  /**
   * Same as removeRowByIsid, but on the given list.
   */
  public void removeDataByIsid(List<RelationShowData>  list,String isid){
    int rowCount=list.size();
    RelationShowData remove=null;
    for(int i =0;i<rowCount;i++){
       RelationShowData isView=list.get(i);
      if(isView==null){
        continue;
      }
      if(isView.getIsid().equals(isid)){
        remove=isView;
        break;
      }
    }
    if(remove!=null){
      list.remove(remove);
    }
  }
  
  /**
  * delete the connect
  */
  public  void delConnect(RelationShowData selectedISView){
    // Only user-defined and primary-slavery relations may be removed; other types show an alert
    // and stop. A row with no recorded relation passes this check.
    if(selectedISView!=null){
      Relation relation=mapRelation.get(selectedISView.getIsid());
      if(relation!=null&&!relation.getType().equals(RelationType.USER_DEFINED)&&
        !relation.getType().equals(RelationType.PRIMARY_SLAVERY)){
        OISEditorTool.showAlertFrame(this,uIAdapterUtil.getLocalString("ISEditor_Connect_Tip_CanNotCancel"));
        return;
      }
        
        // For a group row, only members showing a cancel button are removed. Each leaves the
        // relation state and the group's list, and leaves the table model only if the group is
        // expanded, since a folded group's members are not rows. An emptied group is removed
        // entirely; otherwise the group data is refreshed from its first remaining member.
        if(selectedISView.isGroup()){//泳道
          RelationShowData dataGroup = mapGroupData.get(selectedISView.getGroupid());
          Iterator<RelationShowData> iterator = selectedISView.getGroupDatas().iterator();
          while(iterator.hasNext()){
             RelationShowData data = iterator.next();
             if(data.isShowCancelBth()){
                iterator.remove();
                
                Relation rel=mapRelation.get(data.getIsid());
                
                removeRelation(rel, data.getIsid());
                
                //remove the info from the group
                removeDataByIsid(dataGroup.getGroupDatas(),data.getIsid());

                if(!selectedISView.isGroupFold()){
                   pane.getModel().removeData(data);
                }
              
             }
          }
          if(dataGroup.getGroupDatas().isEmpty()){
             mapGroupData.remove(dataGroup.getGroupid());
             listGroupData.remove(dataGroup);
             pane.getModel().removeData(dataGroup);
          }else{
          //设置组版本数据
             OIsConnectUtils.refreshDataGroup(dataGroup,dataGroup.getGroupDatas().get(0));
          }
             
        }else if((selectedISView.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO)||selectedISView.getGroupType().equals(RelationShowData.RelationGroupType.VERSION))
            &&mapGroupData.containsKey(selectedISView.getGroupid())){
             //泳道中的版本或序号 刷新
          RelationShowData dataGroup = mapGroupData.get(selectedISView.getGroupid());
            // A single member of a known version or serial group is removed from that group, the
            // relation state and the table. An emptied group row is removed as well.
            dataGroup.getGroupDatas().remove(selectedISView);
                Relation rel=mapRelation.get(selectedISView.getIsid());
                removeRelation(rel, selectedISView.getIsid());
                pane.getModel().removeData(selectedISView);
                if(dataGroup.getGroupDatas().isEmpty()){
                  mapGroupData.remove(dataGroup.getGroupid());
                  listGroupData.remove(dataGroup);
                  pane.getModel().removeData(dataGroup);
                }else{
                //设置组版本数据
                   OIsConnectUtils.refreshDataGroup(dataGroup,dataGroup.getGroupDatas().get(0));
                }
        }else{
             //单一泳道中
             removeDataByIsid(listGroupData,selectedISView.getIsid());
             // Plain rows, and members whose group is not in mapGroupData, come out of the
             // top-level list, the relation state and the table.
             Relation rel=mapRelation.get(selectedISView.getIsid());
             removeRelation(rel, selectedISView.getIsid());
             pane.getModel().removeData(selectedISView);
        }
        // The max pane is refreshed from the updated listGroupData.
        refreshMaxRelationPane(false,null);
    }
  }
  
  /**
   * The JSON object maps annotation text to an array of type names, giving one Annotation per text
   * and type pair. Example: text "t" with two type names gives two annotations with text "t". The
   * result is sorted so that the first element, used as the row label, is the same on each call. A
   * null object gives an empty list.
   */
  private List<Annotation> transformAnno(JSONObject json) {
      List<Annotation> ret = new ArrayList<Annotation>();
      if (json == null) {return ret;}
      for (Iterator keys = json.keys(); keys.hasNext();) {
          String text = (String) keys.next();
          JSONArray types = json.optJSONArray(text);
          ArrayList<String> listType = types.getList();
          for (int i = 0; i < listType.size(); i++) {
              Annotation anno = new Annotation();
              anno.setName(AnnotationType.getTypeByName(listType.get(i)));
              anno.setText(text);
              ret.add(anno);
          }
      }
      Collections.sort(ret);
      return ret;
  }
  
  
  private Relation createRelation(String connId){
    // New links are always user-defined, grade 1, from the current info to the target.
    Relation relation=new Relation();
    relation.setSrcInfoId(info.getId());
    relation.setTgtInfoId(connId);
    relation.setType(RelationType.USER_DEFINED);
    relation.setGrade(1);
    return relation;
  }
  
  /**批量添加关联关系*/
  public void addIsConnect(List<String> connIds){
      // Saves the relations in one batch but leaves the local maps and the table as they are. Only
      // the max pane is refreshed, from the current listGroupData.
      List<Relation> list=new ArrayList<>();
      for(int i=0;i<connIds.size();i++){
        Relation relation=createRelation(connIds.get(i));
        list.add(relation);
      }
    OISEditorProcessor.saveRelationBatch(list);
    refreshMaxRelationPane(true,null);
  }
  
  /**添加关联关系*/
  public void addIsConnect(String connId) {
           // Same as the batch form for one id: saved, with no local row added.
           Relation relation=createRelation(connId);
           OISEditorProcessor.saveRelation(relation);
           refreshMaxRelationPane(true,null);
  }

  /**添加关联关系*/
  public void addIsConnect(String connId, String tpid){
    
    // Already linked targets are ignored, which keeps mapRelation to one entry per id.
    if (mapRelation.containsKey(connId)) {
      //已经添加的情况
      return;
    }
    
    // The target's view is loaded for the given period; if none is found, nothing is created or
    // saved.
    List<IsView> list = OISEditorProcessor.getListViewsByIds(connId, tpid);
    IsView iSView = null;
    if (list != null && list.size()>0) {
       iSView= list.get(0);
    }
    if (iSView == null){
      return;
    }
    //创建联系
    Relation relation = createRelation(connId);
    relations.add(relation);
    //待添加元素
    if (mapRelationship==null){
       mapRelationship=new HashMap<>();
    }
    if (!mapRelationship.containsKey(connId)){
       mapRelationship.put(connId,relation.getType().getType());
    }
    mapRelation.put(connId, relation);
    
    mapRelationType.put(connId, RelationType.USER_DEFINED);
    
    RelationShowData data=getRelationShowData(iSView);
    listData.add(data);
    
     // connId is always in mapRelationship by this point, so the row always gets the USER_DEFINED
     // type and its name.
     if(mapRelationship!=null&&mapRelationship.containsKey(connId)){
          data.setRelationShip(relation.getType().getType());
          data.setRelationType(relation.getType());
     }
     
     List<RelationShowData> listGroupDataShow=pane.getModel().getDataList();
     //add model
     int index=getAddIsIndex(listGroupData);
     int index2=0;
     if(data.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)){
        index2=getInsertToTableIndex(null,listGroupDataShow,true);
        listGroupData.add(index,data);
        
     }else{
        //judge group exists in table
        RelationShowData dataGroup=mapGroupData.get(data.getGroupid());
        // For a group not yet shown, a group row is built from the group view, the new member is
        // put first in it, and the group row is inserted at index.
        if(dataGroup==null){
           //查询泳道组版本信息
           List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(data.getGroupid()));
            if(groupIsViews==null||groupIsViews.isEmpty()){
               index2=getInsertToTableIndex(null,listGroupDataShow,true);
               listGroupData.add(index,data);
               
            }else{
               dataGroup=getGroupRelationShowData(groupIsViews.get(0));
               //设置组版本数据
               OIsConnectUtils.refreshDataGroup(dataGroup,data);
               mapGroupData.put(data.getGroupid(),dataGroup);
               index2=getInsertToTableIndex(dataGroup.getGroupid(),listGroupDataShow,true);
               dataGroup.getGroupDatas().add(0, data);
               listGroupData.add(index, dataGroup);
            }

      
            
        }else{
           // For a group already shown, the member goes after the group's own primary-slavery
           // members.
           index2=pane.getModel().indexOfData(dataGroup);
           index=getAddIsIndex( dataGroup.getGroupDatas());
           //设置组版本数据
           OIsConnectUtils.refreshDataGroup(dataGroup,data);
           dataGroup.getGroupDatas().add(index,data); 
        }
        
        
     }
     // The relation is saved before the table is reset to the updated listGroupData.
     OISEditorProcessor.saveRelation(relation);
     pane.getTable().setDataList(listGroupData);
     //set max model
     refreshMaxRelationPane(true,null);
   
  }

  private int getAddIsIndex( List<RelationShowData>  list){
      // Counts PRIMARY_SLAVERY entries across the whole list, not only leading ones. Example: [P,
      // U, P] gives 2.
      int ret=0;
      for(int i=0;i<list.size();i++){
        if(list.get(i).getRelationType().equals(RelationType.PRIMARY_SLAVERY)){
          ret=ret+1;
        }
      }
    return ret;
  }
  
  
  /**
   * Computes the table row among the leading primary-slavery rows.
   * 
   * @param insert true means insert,false means remove
   * @return the row index, or -1 when inserting into a folded group
   */
  private int getInsertToTableIndex(String groupid,List<RelationShowData> list,boolean insert){
      // Walks only the leading primary-slavery rows and counts table rows: an expanded group
      // counts its header plus its members, while a folded group or plain row counts one. Example:
      // a plain P row, then an expanded group g with three members (one primary), inserting into g
      // gives 1 + 1 + 1 = 3. A folded target group gives -1 for insert, or its position plus one
      // for remove.
      int index=0;
      for(int i=0;i<list.size();i++){
          RelationShowData data = list.get(i);
          if(!data.getRelationType().equals(RelationType.PRIMARY_SLAVERY)){
            break;
          }
          if(data.isGroup()&&(!data.isGroupFold())){
            index+=1;
            if(groupid!=null&&groupid.equals(data.getGroupid())){
               if(insert){
                  index+=getAddIsIndex(data.getGroupDatas());
               }
               return index;
            }
            index+=data.getGroupDatas().size();
          }else{
            if(data.isGroup()&&(groupid!=null&&groupid.equals(data.getGroupid()))&&(data.isGroupFold())){
               if(insert){
                 index=-1;
               }else{
                 index+=1;
               }
               return index; 
            }
            index+=1;
            
          }
          
      }
    return index;
  }

  
  public RelationShowData getRelationShowData(IsView isView){
    RelationShowData showData=null;
   
    // The serial group is checked second, so an item with both a serial and a version group id
    // becomes a SERIALNO row.
    if(isView.get("versiongroupid")!=null){
          showData=new RelationShowData( RelationShowData.RelationGroupType.VERSION);
          showData.setGroupid(isView.get("versiongroupid").toString());
         
    }
    if(isView.get("serialgroupid")!=null){
          showData=new RelationShowData( RelationShowData.RelationGroupType.SERIALNO);
          showData.setGroupid(isView.get("serialgroupid").toString());
  
    }
      if(showData==null){
            showData=new RelationShowData( RelationShowData.RelationGroupType.SINGLE);
      }
      
      // id, localtitle, timeperiod, inhertitle and infocat must be present, since they are read
      // with toString.
      String isid=isView.get("id").toString();
      showData.setIsid(isid);
      showData.setLocaltitle(isView.get("localtitle").toString());
      // The relation's creation time is preferred; the item's own created time is used only when
      // the relation has none.
      if(mapRelation.get(isid)!=null){
         showData.setCreatedTime(mapRelation.get(isid).getCreatetime());
      }
      if(showData.getCreatedTime()==null){
          showData.setCreatedTime((Date)isView.get("createdtime"));
      }
      showData.setUpdatedTime((Date)isView.get("updatedtime"));
      if(isView.get("dformat")!=null){
          showData.setDformat(isView.get("dformat").toString());
      }
      showData.setTpid(isView.get("timeperiod").toString());
      showData.setInhertitle(isView.get("inhertitle").toString());
      showData.setInfocat(isView.get("infocat").toString());
      if(isView.get("serialno")!=null){
        // serialno must hold a decimal integer, or parseInt throws.
        showData.setSerialno(Integer.parseInt(isView.get("serialno").toString()));
     }
      if(isView.get("version")!=null){
        showData.setVersion(isView.get("version").toString());
     }
      
      
    return showData;
    
  }
  
  public RelationShowData getGroupRelationShowData(IsView isView){
    RelationShowData showData=null;
    // Version and serial group views get the matching group type, and any other view falls back to
    // SINGLE.
    if(isView.getIsViewType().equals(IsView.IsViewType.VERSION_GROUP)){
      showData=new RelationShowData( RelationShowData.RelationGroupType.VERSION_GROUP);
     
    }
    if(isView.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP)){
         showData=new RelationShowData( RelationShowData.RelationGroupType.SERIALNO_GROUP);
        
      }
    if(showData==null){
         showData=new RelationShowData( RelationShowData.RelationGroupType.SINGLE);
    }
      showData.setLocaltitle(isView.get("localtitle").toString());
      showData.setCreatedTime((Date)isView.get("createdtime"));
      showData.setUpdatedTime((Date)isView.get("updatedtime"));
      
      showData.setTpid(isView.get("timeperiod").toString());
      showData.setInhertitle(isView.get("inhertitle").toString());
      showData.setInfocat(isView.get("infocat").toString());
      String isid=isView.get("id").toString();
      //add group id to groupid
      showData.setGroupid(isid);
      showData.setAllGroupInfoCount(Integer.valueOf(isView.get("iscount").toString()));
    return showData;
  }

  public void setModel(OISConnectPaneGroupModel model) {
    // Replaces the layout model used by setBounds; the rows are not rebuilt.
    this.model = model;
}

  public OISConnectPaneGroupModel getModel() {
    return model;
  }

  public void setUI(OISConnectPaneGroupUI ui) {
    super.setUI(ui);
  }

  @Override
  public boolean isFocusTraversable() {
    // Lets the panel take keyboard focus.
    return true;
  }
  
  @Override
  public OISConnectPaneGroupUI getUI() {
    return (OISConnectPaneGroupUI)ui;
  }

  @Override
  public String getUIClassID() {
    return uiClassID;
  }

  public OButtonEx getBtnAdd() {
    return btnAdd;
}

  public OToolBarButton getBtnMax() {
    return btnMax;
  }

  public void setEdit(boolean edit) {
    // The max button stays enabled whatever the edit state.
    btnAdd.setEnabled(edit);
    pane.getTable().setEdit(edit);
  }

    public String getConnectIdSet() {
        // Target ids of the kept relations, in list order, joined by Utils.changeListToString.
        List<String> ret = relations.stream().map(m -> m.getTgtInfoId()).collect(Collectors.toList());
        return Utils.changeListToString(ret);
    }

    /**
     * Ids of every row in listData except those hidden by the same-label filter; membership in
     * filteredData uses equals.
     */
    public List<String> getFilterIds() {
      ArrayList<String> retList = new ArrayList<>();
      if(listData!=null){
        for(int i=0;i< listData.size();i++){
          RelationShowData view=listData.get(i);
          if(filteredData.contains(view)){
            continue;
          }
          retList.add(view.getIsid());
        }
      }
      return retList;
    }

    /**
     * Also updates the max pane while it is open.
     */
    public void refreshTableInfo(String isid){
    pane.getTable().refreshTableInfo( isid);
    if(maxRelationPane!=null && maxRelationPane.isVisible()){
      maxRelationPane.refreshTableInfo(isid);
    }
   }

    /**
     * Also updates the max pane while it is open.
     */
    public void refreshTableGroup(String groupid){
      pane.getTable().refreshTableGroup(groupid); 
      if(maxRelationPane!=null && maxRelationPane.isVisible()){
        maxRelationPane.refreshTableGroup(groupid);
      }
    } 

  public List<Relation> getRelations() {
    // Returns the live list; changes made by callers affect removeRelation and getConnectIdSet.
    return relations;
  }
  

  public OIsConnectPane getMainPane(){
     return this.pane ;
  }

  public boolean containsInfo(String infoid) {
    return mapRelation.containsKey(infoid);
  }
  
   public boolean containsGroup(String groupid) {
      return mapGroupData.containsKey(groupid);
   }
  public InfoSnippet getInfo() {
    return info;
  }

  public void setInfo(InfoSnippet info) {
    this.info=info;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only the maximize command is handled; the add command is left to other listeners.
    String cmd=e.getActionCommand();
    if(cmd.equals(CMD_MAX_RELATION)){
      maxISConnect();
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Fired by the main table and the max pane tables, with the RelationShowData to delete as the
    // new value.
    if(evt.getPropertyName().equals("delete_relation")){
      RelationShowData selectData=(RelationShowData)evt.getNewValue();
      delConnect(selectData);
    }
    
  }

 

}
