/*
 * Shows the snippets linked to one information snippet as a table, with an add button and a button
 * that opens a wider side pane. refreshTable keeps one relation per target and gives each a
 * relationship label. It then loads the target snippet views, puts serial and version members
 * under group header rows, and trims rows past three for each identical label composite.
 * delConnect and addIsConnect then edit the flat rows, the top-level rows, the group map and the
 * relation maps in place, so they act on what refreshTable built. Delete requests reach
 * propertyChange as "delete_relation" events from the main table and the maximized tables.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.IsView.IsViewType;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.widget.iseditor.model.OISConnectPaneGroupModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData.RelationGroupType;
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
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * information snippet connect component
 * <p>
 * This is the class used to present information snippet connect.
 */
public class OISConnectPaneGroup extends JPanel implements ActionListener, PropertyChangeListener {
  private static final String uiClassID = "OISConnectPaneGroupUI";

  private static final long serialVersionUID = -6497888280857098839L;

  /**
   * Action command for the add button; actionPerformed ignores it, so the owner of this panel must
   * register its own listener on btnAdd.
   */
  public static final String CMD_ADD_RELATION = "add_relation";
  /**
   * Action command of the max button, which is the only command actionPerformed acts on.
   */
  public static final String CMD_MAX_RELATION = "max_relation";

  private JLayeredPane layeredPane;

  private OISConnectPaneGroupModel model;
  private OButtonEx btnAdd;
  private OToolBarButton btnMax;
  /**
   * The table pane drawn under the two header bands; its table sends row deletions back to this
   * panel.
   */
  private OIsConnectPane pane;
  private UIAdapterUtil uIAdapterUtil;
  /**
   * Relations kept by refreshTable after duplicate targets are dropped, plus user-defined ones
   * added later; getConnectIdSet reads target ids from it.
   */
  private List<Relation> relations;
  private InfoSnippet info;
  /**
   * Maps a target snippet id to its relationship label: the first annotation's "showName:text" for
   * label links, the JSON "relationship" field for primary relations, otherwise the relation type
   * string. Created lazily and emptied at the end of refreshTable.
   */
  private Map<String, String> mapRelationship;
  /**
   * Maps each label key to how many targets share it; refreshTable counts it and clears it before
   * returning.
   */
  private Map<String, Integer> mapAnnoRelationCount;
  /**
   * Maps a target id to the full sorted annotation list parsed from its label-link relation.
   */
  private Map<String, List<Annotation>> mapAnnoRelationValues;
  private Map<String, Integer> mapInfoRelationCount;
  /**
   * Maps a target id to the first annotation of that list, which becomes the row's shown
   * annotation.
   */
  private Map<String, Annotation> mapInfoAnno;
  private Map<String, RelationType> mapRelationType;
  /**
   * Maps a target id to the relation kept for it; delConnect looks relations up here and
   * containsInfo tests membership here.
   */
  private Map<String, Relation> mapRelation;
  /**
   * Every target row as a flat sorted list; group members appear here one by one.
   */
  private List<RelationShowData> listData;
  /**
   * Top-level rows handed to the table: single rows and group header rows, each header holding its
   * members.
   */
  private List<RelationShowData> listGroupData;
  /**
   * Maps a group id to its header row, so all members of one group share a single header.
   */
  private Map<String, RelationShowData> mapGroupData;
  /**
   * Rows cut by filterForSameLabelComposite; a cut group is stored here as its members, not its
   * header.
   */
  private List<RelationShowData> filteredData;
  private OIsConnectMaxPane maxRelationPane;

  /**
   * Width unit of the maximized pane, which is drawn at twice this width.
   */
  private int connectWidth;
  private int titlepaneh;

  /**
   * Maximum number of rows kept per identical label composite; rows at sorted index 3 and later
   * are trimmed.
   */
  private int maxLabelSize = 3;

  public OISConnectPaneGroup(List<RelationVal> relationvals, List<Relation> relations, InfoSnippet info) {
    this(true, relationvals, relations, info);
  }

  /**
   * hasTopic only configures the model; the table stays empty until refreshTable is called.
   */
  public OISConnectPaneGroup(Boolean hasTopic, List<RelationVal> relationvals, List<Relation> relations, InfoSnippet info) {
    this.model = new OISConnectPaneGroupModel(hasTopic);
    this.model.setRelations(relations);
    this.model.setRelationVals(relationvals);
    init(info);
  }

  /**
   * Uses a null layout, so setBounds places every child by hand; builds both buttons and the table
   * and creates empty state maps.
   */
  private void init(InfoSnippet info) {
    this.info = info;
    this.uIAdapterUtil = UIAdapterUtil.getInstance();

    setLayout(null);
    connectWidth = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH");
    titlepaneh = uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT");
    // init add button
    btnAdd = new OButtonEx(uIAdapterUtil.getLocalString("Pips_Memo_AddContent"), OButtonExModel.ButtonLevel.PAGE,
        OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    btnAdd.setActionCommand(CMD_ADD_RELATION);
    // Width is the measured page-level button width for the label minus 20 pixels; height is the
    // button's default height.
    int width = uIAdapterUtil.getButtonW("PAGE", btnAdd.getBtnFont(), uIAdapterUtil.getLocalString("Pips_Memo_AddContent")) - 20;
    int height = btnAdd.getDefaultSize().height;
    btnAdd.setPreferredSize(new Dimension(width, height));
    btnAdd.setSize(new Dimension(width, height));
    add(btnAdd);

    // init max button
    btnMax = new OToolBarButton();
    btnMax.setActionCommand(CMD_MAX_RELATION);
    btnMax.addActionListener(this);
    btnMax.getModel().setHasOutHoverState(false);
    Image imageMax = uIAdapterUtil.getLocalImage("/isEditor/relation/max.png");
    Image imageMaxHover = uIAdapterUtil.getLocalImage("/isEditor/relation/max_hover.png");
    Image imageMaxDisable = uIAdapterUtil.getLocalImage("/isEditor/relation/max_disable.png");
    // Images for the normal, hover and disabled states, in that order; the button takes the size
    // of the normal image.
    btnMax.setButtonIcons(new Image[] { imageMax, imageMaxHover, imageMaxDisable });
    btnMax.setPreferredSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
    btnMax.setSize(new Dimension(imageMax.getWidth(null), imageMax.getHeight(null)));
    add(btnMax);

    // The relations field starts as an empty list and is filled by refreshTable.
    relations = new ArrayList<>();
    if (Objects.nonNull(relations)) {
      relations.addAll(relations);
    }

    mapRelationType = new HashMap<>();
    mapRelation = new HashMap<>();
    mapAnnoRelationCount = new HashMap<>();
    mapInfoRelationCount = new HashMap<>();
    mapInfoAnno = new HashMap<>();
    mapAnnoRelationValues = new HashMap<>();
    listData = new ArrayList<>();
    listGroupData = new ArrayList<>();
    filteredData = new ArrayList<>();
    mapGroupData = new HashMap<>();

    // init table
    pane = new OIsConnectPane(1);
    // Table property changes arrive in propertyChange, which turns "delete_relation" into
    // delConnect.
    pane.getTable().addPropertyChangeListener(this);
    add(pane);
  }

  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // A zero width or height means the panel is not laid out yet, so the children keep their
    // positions.
    if (w == 0 || h == 0) return;
    // The add button is right-aligned in the second topic band and centred vertically: with a
    // topic height of 40 and a button height of 28, top is 6 and y is 46.
    int top = (model.getTopicHeight() - btnAdd.getDefaultSize().height) / 2;
    btnAdd.setLocation(w - btnAdd.getPreferredSize().width - model.getSpace(), model.getTopicHeight() + top);

    // The max button sits just past the drawn width of the topic text plus three spacing units,
    // centred in the first band.
    int offsetx = uIAdapterUtil.getStringW(model.getTopicFont(), model.getTopic());
    offsetx += model.getSpace() * 3;
    btnMax.setLocation(offsetx, (model.getTopicHeight() - btnMax.getHeight()) / 2);

    // The table fills the area below both bands, with a 1-pixel margin on each side.
    pane.setBounds(1, model.getTopicHeight() * 2, w - 2, h - model.getTopicHeight() * 2 - 2);
  }

  /**
   * <p>maximum pane window</p>
   */
  private void maxISConnect() {
    // Builds the maximized pane from the current top-level rows and attaches it to the right side
    // of the parent frame's popup panel.
    maxRelationPane = new OIsConnectMaxPane(listGroupData);
    // Reuses the first listener registered on btnAdd, so one must already have been added from
    // outside before this runs.
    maxRelationPane.getBtnAdd().addActionListener(btnAdd.getActionListeners()[0]);

    maxRelationPane.addPropertyChangeListenerForTables(this);
    OBaseFrame editor = OISEditorTool.getParentFrame(this);
    JPanel glass = editor.getPopupPanel();
    glass.setLayout(new BorderLayout());
    // A press on the popup panel outside the side pane closes it. The listener removes itself,
    // empties and hides the panel, folds every group and reloads the main table with the top-level
    // rows.
    MouseAdapter glassListener = new MouseAdapter() {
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
    // The empty listener makes the side pane the target of its own mouse presses, so clicks inside
    // it do not reach the popup panel and close it.
    maxRelationPane.addMouseListener(new MouseAdapter() {
    });
    // Restore closes the pane the same way an outside click does, and also detaches the
    // outside-click listener.
    maxRelationPane.getBtnRestore().addActionListener(e -> {
      glass.removeMouseListener(glassListener);
      glass.removeAll();
      glass.setVisible(false);
      foldAllGroup();
      pane.getTable().setDataList(listGroupData);
      refreshHeavyweightComponent(editor);
    });
    // Pane height is the frame height minus the frame's top and bottom border insets and the title
    // bar height.
    Insets borderInsets = editor.getBorder().getBorderInsets(editor);
    // A frame that is not maximized is maximized first; if that is vetoed, the error is ignored
    // and the pane is still shown.
    if (!editor.isMaximum()) {
      try {
        editor.setMaximum(true);
      } catch (PropertyVetoException e1) {
        //do nothing
      }
      // Waits 500 ms on a pool thread and then adds the pane on the event thread, so the frame
      // height is read after maximizing has taken effect.
      FixedThreadPool.getInstance().execute(new Runnable() {
        public void run() {
          try {
            Thread.sleep(500);
            SwingUtilities.invokeLater(() -> {
              maxRelationPane.setPreferredSize(new Dimension(connectWidth * 2,
                  editor.getHeight() - borderInsets.top - borderInsets.bottom - titlepaneh));
              glass.add(maxRelationPane, "East");
              editor.revalidate();
              glass.setVisible(true);
            });
          } catch (Exception e) { }
        }
      });
    } else {
      maxRelationPane.setPreferredSize(
          new Dimension(connectWidth * 2, editor.getHeight() - borderInsets.top - borderInsets.bottom - titlepaneh));
      glass.add(maxRelationPane, "East");
      editor.revalidate();
      glass.setVisible(true);
      refreshHeavyweightComponent(editor);
    }

  }

  /**
   * Collapses every group header in the top-level rows; called before either table receives those
   * rows, so both start folded.
   */
  private void foldAllGroup() {
    listGroupData.forEach(d -> {
      if (d.isGroup()) {
        d.setGroupFold(true);
      } 
    });
  }

  /**
   * refresh heavyweight components of the editor
   * 
   * @param frame the editor(parent)
   */
  private void refreshHeavyweightComponent(OBaseFrame frame) {
    // Queued on the event thread so the frame refresh runs after the current component changes.
    SwingUtilities.invokeLater(() -> {
      frame.refreshHeavyweightComponent();
    });
  }

  /**
   * Acts only while the maximized pane exists and is visible. showRelation is passed on to it:
   * false after a rebuild or delete, true after an add.
   */
  private void refreshMaxRelationPane(boolean showRelation) {
    if (Objects.nonNull(maxRelationPane) && maxRelationPane.isVisible()) {
      foldAllGroup();
      maxRelationPane.setListGroupData(listGroupData, showRelation);
    }
  }

  /**
   * <p>refresh the whole table by data</p>
   */
  public void refreshTable(List<RelationVal> relationvals, List<Relation> relations) {
    // Rebuilds every row from scratch, so all maps, the relations list and the table model are
    // emptied first.
    if (Objects.isNull(mapRelationship)) {
      mapRelationship = new HashMap<>();
    }
    mapRelationship.clear();
    mapAnnoRelationCount.clear();
    mapInfoRelationCount.clear();
    mapAnnoRelationValues.clear();
    mapInfoAnno.clear();
    pane.getModel().clearDatas();
    this.relations.clear();
    mapRelation.clear();

    StringBuilder ids = new StringBuilder();
    if (Objects.nonNull(relations) && relations.size() > 0) {
      // Sorts the caller's list in place; because only the first relation per target id is kept,
      // this order decides which one wins.
      Collections.sort(relations);
      for (int i = 0; i < relations.size(); i++) {
        Relation re = relations.get(i);
        if (!mapRelationship.containsKey(re.getTgtInfoId())) {
          // 解析关系值
          if (re.getType().equals(RelationType.CONTENT_LABEL_LINK) && Objects.nonNull(re.getRelation()) && !re.getRelation().isEmpty()) {
            try {
              List<Annotation> annos = transformAnno(new JSONObject(re.getRelation()));
              if (Objects.nonNull(annos)) {
                if (!annos.isEmpty()) {
                  String annoInfoKey = annos.get(0).getName().getShowName() + ":" + annos.get(0).getText();
                  mapRelationship.put(re.getTgtInfoId(), annoInfoKey);
                  mapAnnoRelationValues.put(re.getTgtInfoId(), annos);
                  if (mapAnnoRelationCount.containsKey(annoInfoKey)) {
                    mapAnnoRelationCount.put(annoInfoKey, mapAnnoRelationCount.get(annoInfoKey) + 1);
                  } else {
                    mapAnnoRelationCount.put(annoInfoKey, 1);
                  }
                  mapInfoAnno.put(re.getTgtInfoId(), annos.get(0));
                } else {
                  // An empty annotation result falls back to the relation type string as the
                  // label.
                  mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
                }
              } else {
                mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
              }
            } catch (Exception ex) {
              // A parse failure is logged and the target still gets the type label, so one bad
              // relation does not stop the rebuild.
              mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
              OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
          } else if (re.getType().equals(RelationType.PRIMARY_SLAVERY) && Objects.nonNull(re.getRelation()) && !re.getRelation().isEmpty()) {
            try {
              JSONObject relation = new JSONObject(re.getRelation());
              // A primary relation may carry a "relationship" field; when it is missing or null,
              // the type string is used instead.
              if (Objects.nonNull(relation) && !relation.isNull("relationship")) {
                mapRelationship.put(re.getTgtInfoId(), relation.optString("relationship"));
              } else {
                mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
              }
            } catch (Exception ex) {
              mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
              OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
          } else {
            mapRelationship.put(re.getTgtInfoId(), re.getType().getType());
          }

          // Type, relation and id are recorded only for the first relation per target.
          mapRelationType.put(re.getTgtInfoId(), re.getType());
          mapRelation.put(re.getTgtInfoId(), re);
          this.relations.add(re);
          // Target ids are joined with commas for a single batch lookup of snippet views.
          ids.append(re.getTgtInfoId());
          if (i < relations.size() - 1) {
            ids.append(",");
          }
        }
      }
    }

    listData.clear();
    // For each target whose label is a counted annotation key, stores how many targets share that
    // key.
    if (!mapRelationship.isEmpty() && !mapAnnoRelationCount.isEmpty()) {
      Set<Entry<String, String>> entrySet = mapRelationship.entrySet();
      for (Entry<String, String> entry : entrySet) {
        if (mapAnnoRelationCount.containsKey(entry.getValue())) {
          mapInfoRelationCount.put(entry.getKey(), mapAnnoRelationCount.get(entry.getValue()));
        }
      }
    }

    // With no relation kept there are no views to load and the row lists stay empty.
    if (Objects.isNull(ids) || ids.length() < 1) return;

    // get information snippet data by ids
    List<IsView> listViews = OISEditorProcessor.getListViewsByIds(ids.toString(), "");
    if (Objects.nonNull(listViews) && listViews.size() > 0) {
      for (int j = 0; j < listViews.size(); j++) {
        // Views of the current snippet's own group are skipped. This happens only when the current
        // snippet is not SINGLE, the view has the same info type, and the serial group id
        // (GROUP_SERIAL) or version group id (GROUP_VERSION) matches.
        IsView isView = listViews.get(j);
        if (Objects.isNull(isView)) continue;
        // skip snippets of the same group as the current information snippet
        if (!info.getInfoType().equals(InfoType.SINGLE)
            && info.getInfoType().equals(InfoType.getInfoTypeByCode((Integer) isView.get("infotype")))
            && (info.getInfoType().equals(InfoType.GROUP_SERIAL) && isView.get("serialgroupid").toString().equals(info.getSerialGroupId())
                || info.getInfoType().equals(InfoType.GROUP_VERSION) && isView.get("versiongroupid").toString().equals(info.getVersionGroupId()))) {
          continue;
        }
        RelationShowData showData = getRelationShowData(isView);
        // Views without a recorded relation type are dropped, so rows come only from targets of
        // kept relations.
        if (Objects.isNull(mapRelationType.get(showData.getIsid()))) continue;
        else {
          showData.setRelationType(mapRelationType.get(showData.getIsid()));
          if (Objects.nonNull(mapRelationship) && mapRelationship.containsKey(showData.getIsid())) {
            showData.setRelationShip(mapRelationship.get(showData.getIsid()).toString());
            showData.setRelationShipShow(mapRelationship.get(showData.getIsid()).toString());
          }
          // Label-link rows carry all their annotations and a count; the more-annotations button
          // shows only for two or more.
          if (mapInfoAnno.containsKey(showData.getIsid())) {
            // set Annotation attribute
            List listAnnos = mapAnnoRelationValues.get(showData.getIsid());
            showData.setUseAnno(mapInfoAnno.get(showData.getIsid()));
            if (listAnnos.size() > 1) {
              // bth annoDetail
              showData.setShowMoreAnnoBth(true);
            } else {
              showData.setShowMoreAnnoBth(false);
            }
            showData.setAnnoList(listAnnos);
            showData.setCount(listAnnos.size());
          }
          listData.add(showData);
        }
      }
    }
    // These label maps are needed only while rows are built; mapRelationship is refilled by later
    // additions.
    mapRelationship.clear();
    mapAnnoRelationCount.clear();
    mapInfoRelationCount.clear();

    // Sorting before grouping adds each group's members in sorted order and places each header
    // where its first member falls.
    Collections.sort(listData);

    listGroupData.clear();
    mapGroupData.clear();
    for (int i = 0; i < listData.size(); i++) {
      RelationShowData data = listData.get(i);
      if (data.getGroupType().equals(RelationGroupType.SINGLE)) {
        listGroupData.add(data);
      } else {
        // A header is created for the first member seen, from a group view fetched by group id;
        // later members just join it.
        RelationShowData dataGroup = mapGroupData.get(data.getGroupid());
        if (Objects.isNull(dataGroup)) {
          List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(new String[] { data.getGroupid() }));
          // When the group view cannot be loaded, the member is shown as a plain top-level row.
          if (Objects.isNull(groupIsViews) || groupIsViews.isEmpty()) {
            listGroupData.add(data);
            continue;
          }
          dataGroup = getGroupRelationShowData(groupIsViews.get(0));
          // The header is refreshed from this first member before it is registered and listed.
          OIsConnectUtils.refreshDataGroup(dataGroup, data);
          mapGroupData.put(data.getGroupid(), dataGroup);
          listGroupData.add(dataGroup);
        }
        dataGroup.getGroupDatas().add(data);
      }
    }

    // Trimming runs on the top-level rows before the table model receives them.
    filterForSameLabelComposite();
    pane.getModel().setDatas(listGroupData);

    // refresh maximize relation pane
    refreshMaxRelationPane(false);
  }
  
  /**
   * Buckets single label-link rows by their sorted annotation composite and adds any label-link
   * group whose first member has an equal composite. Each bucket is sorted and rows past
   * maxLabelSize are removed from listGroupData. Example: five rows share one composite, so the
   * rows at index 3 and 4 move to filteredData and leave the table.
   */
  private void filterForSameLabelComposite() {
    List<RelationShowData> pureGroupList = new ArrayList<>();
    Map<Integer, List<Annotation>> annoMap = new HashMap<>();
    Map<Integer, List<RelationShowData>> relationMap = new HashMap<>();
    listGroupData.forEach(showData -> {
      if (showData.isGroup()) {
        RelationShowData firstData = showData.getGroupDatas().get(0);
        if (firstData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)) {
          pureGroupList.add(showData);
        }
      } else {
        if (showData.getRelationType().equals(RelationType.CONTENT_LABEL_LINK)) {
          List<Annotation> sortedAnnoList = sortAnnoList(showData.getAnnoList());
          // An equal composite returns its existing key; a new composite receives the next unused
          // key.
          Integer key = findAnnoMapKeyForSameLabelComposite(annoMap, sortedAnnoList);
          if (Objects.isNull(annoMap.get(key))) {
            annoMap.put(key, sortedAnnoList);
            List<RelationShowData> list = new ArrayList<>();
            list.add(showData);
            relationMap.put(key, list);
          } else {
            relationMap.get(key).add(showData);
          }
        }
      }
    });
    
    filteredData.clear();
    for (Entry<Integer, List<RelationShowData>> entry : relationMap.entrySet()) {
      List<RelationShowData> relationList = entry.getValue();
      Integer key = entry.getKey();
      List<Annotation> annoList = annoMap.get(key);
      
      // A group joins a bucket when its first member's annotation list matches the bucket's
      // composite position by position.
      pureGroupList.forEach(group -> {
        RelationShowData firstData = group.getGroupDatas().get(0);
        boolean isAnnoEqu = isAnnoCompositeEqu(firstData.getAnnoList(), annoList);
        if (isAnnoEqu) {
          relationList.add(group);
        }
      });
      
      // The sort decides which rows survive: the first three in RelationShowData order stay.
      Collections.sort(relationList);
      int size = relationList.size();
      if (size > maxLabelSize) {
        for (int i = maxLabelSize; i < size; i++) {
          RelationShowData showData = relationList.get(i);
          if (showData.isGroup()) {
            // A cut group adds each of its members to filteredData, because getFilterIds compares
            // flat rows.
            showData.getGroupDatas().forEach(subData -> {
              filteredData.add(subData);
            });
          } else {
            filteredData.add(showData);
          }
          listGroupData.remove(showData);
        }
      }
    }
  }
  
  /**
   * Keys are handed out as 1, 2, 3 as new composites appear, so size plus one is never taken.
   * Example: with keys 1 and 2 in use and no match, the result is 3.
   */
  private Integer findAnnoMapKeyForSameLabelComposite(Map<Integer, List<Annotation>> annoMap, List<Annotation> annoList) {
    Integer index = annoMap.size() + 1;
    for (Entry<Integer, List<Annotation>> entry : annoMap.entrySet()) {
      boolean isAnnoEqu = isAnnoCompositeEqu(entry.getValue(), annoList);
      if (isAnnoEqu) {
        return entry.getKey();
      }
    }
    
    return index;
  }
  
  /**
   * Lists match only when they have the same size and every position has equal type and text, so
   * order matters; single rows are sorted before comparison. Two empty lists match.
   */
  private boolean isAnnoCompositeEqu(List<Annotation> leftAnnoList, List<Annotation> rightAnnoList) {
    boolean totalEqu = true;
    int leftSize = leftAnnoList.size();
    int rightSize = rightAnnoList.size();
    if (leftSize == rightSize) {
      for (int i = 0; i < leftSize; i++) {
        Annotation leftItem = leftAnnoList.get(i);
        Annotation rightItem = rightAnnoList.get(i);
        if (!leftItem.getName().equals(rightItem.getName()) 
            || !leftItem.getText().equals(rightItem.getText())) {
          totalEqu = false;
          break;
        }
      }
    } else {
      totalEqu = false;
    }
    
    return totalEqu;
  }
  
  /**
   * Sorts a copy, so the row's own annotation list keeps its order.
   */
  private List<Annotation> sortAnnoList(List<Annotation> annoList) {
    List<Annotation> retAnnoList = new ArrayList<>();
    retAnnoList.addAll(annoList);
    
    Collections.sort(retAnnoList, new AnnoComparator());
    return retAnnoList;
  }
  
  @SuppressWarnings("rawtypes")
  class AnnoComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      Annotation anno1 = (Annotation)o1;
      Annotation anno2 = (Annotation)o2;
      String annoStr1 = anno1.getName().getName() + "_" + anno1.getText();
      String annoStr2 = anno2.getName().getName() + "_" + anno2.getText();
      return annoStr1.compareTo(annoStr2);
    }
    
  }

  /**
   * Drops the target from the lookup maps and the flat rows. It then removes, and deletes through
   * the processor, every held relation with the same source and target. Top-level rows and the
   * table model are left to the caller.
   */
  private void removeRelation(Relation relationDel, String removeIsid) {
    mapRelation.remove(removeIsid);
    mapRelationType.remove(removeIsid);
    mapRelationship.remove(removeIsid);

    removeRowByIsid(removeIsid);

    List<Relation> relationRelList = new ArrayList<>();
    for (int i = 0; i < relations.size(); i++) {
      Relation get = relations.get(i);
      if (get.getSrcInfoId().equals(relationDel.getSrcInfoId()) && get.getTgtInfoId().equals(relationDel.getTgtInfoId())) {
        relationRelList.add(get);
      }
    }
    // When no held relation matches, there is nothing to delete.
    if (relationRelList.isEmpty()) return;

    for (int i = 0; i < relationRelList.size(); i++) {
      relations.remove(relationRelList.get(i));
      OISEditorProcessor.removeRelation(relationRelList.get(i));
    }
  }

  /**
   * <p>remove snippet data from the data list by information snippet id</p>
   */
  public void removeRowByIsid(String isid) {
    // Removes the first flat row with this id; null rows are skipped and no match changes nothing.
    int rowCount = listData.size();
    RelationShowData remove = null;
    for (int i = 0; i < rowCount; i++) {
      RelationShowData isView = listData.get(i);
      if (Objects.isNull(isView)) continue;
      if (isView.getIsid().equals(isid)) {
        remove = isView;
        break;
      }
    }
    if (Objects.nonNull(remove)) {
      listData.remove(remove);
    }
  }

  /**
   * Same search as removeRowByIsid but on a given list, used for top-level rows and group member
   * lists.
   */
  public void removeDataByIsid(List<RelationShowData> list, String isid) {
    int size = list.size();
    RelationShowData remove = null;
    for (int i = 0; i < size; i++) {
      RelationShowData isView = list.get(i);
      if (Objects.isNull(isView)) continue;
      if (isView.getIsid().equals(isid)) {
        remove = isView;
        break;
      }
    }
    if (Objects.nonNull(remove)) {
      list.remove(remove);
    }
  }

  /**
   * Cancels the relation behind a selected row; a null selection is ignored. Only user-defined and
   * primary relations can be cancelled; others show an alert and nothing changes. The selection is
   * handled as a group header, a member of a known group, or a single row.
   */
  public void delConnect(RelationShowData selectedISView) {
    if (Objects.nonNull(selectedISView)) {
      Relation relation = mapRelation.get(selectedISView.getIsid());
      if (!relation.getType().equals(RelationType.USER_DEFINED) && !relation.getType().equals(RelationType.PRIMARY_SLAVERY)) {
        // only user defined and primary relations can be cancelled
        OISEditorTool.showAlertFrame(this, uIAdapterUtil.getLocalString("ISEditor_Connect_Tip_CanNotCancel"));
        return;
      }

      // For a header, every member showing a cancel button is removed from the group and its
      // relation deleted. Its table row is removed only when the group is expanded, since folded
      // members have no rows.
      if (selectedISView.isGroup()) {
        RelationShowData dataGroup = mapGroupData.get(selectedISView.getGroupid());
        Iterator<RelationShowData> iterator = selectedISView.getGroupDatas().iterator();
        while (iterator.hasNext()) {
          RelationShowData data = iterator.next();
          if (data.isShowCancelBth()) {
            iterator.remove();
            Relation rel = mapRelation.get(data.getIsid());
            removeRelation(rel, data.getIsid());
            removeDataByIsid(dataGroup.getGroupDatas(), data.getIsid());
            if (!selectedISView.isGroupFold()) {
              pane.getModel().removeData(data);
            }
          }
        }
        // An emptied group loses its header from the map, the top-level rows and the table;
        // otherwise the header is refreshed from its new first member.
        if (dataGroup.getGroupDatas().isEmpty()) {
          mapGroupData.remove(dataGroup.getGroupid());
          listGroupData.remove(dataGroup);
          pane.getModel().removeData(dataGroup);
        } else {
          OIsConnectUtils.refreshDataGroup(dataGroup, dataGroup.getGroupDatas().get(0));
        }
      } else if ((selectedISView.getGroupType().equals(RelationGroupType.SERIALNO) || selectedISView.getGroupType().equals(RelationGroupType.VERSION))
          && mapGroupData.containsKey(selectedISView.getGroupid())) {
        // A member selected inside an expanded group leaves its group and the table; its header
        // follows the same empty-or-refresh rule.
        RelationShowData dataGroup = mapGroupData.get(selectedISView.getGroupid());
        dataGroup.getGroupDatas().remove(selectedISView);

        Relation rel = mapRelation.get(selectedISView.getIsid());
        removeRelation(rel, selectedISView.getIsid());
        pane.getModel().removeData(selectedISView);
        if (dataGroup.getGroupDatas().isEmpty()) {
          mapGroupData.remove(dataGroup.getGroupid());
          listGroupData.remove(dataGroup);
          pane.getModel().removeData(dataGroup);
        } else {
          OIsConnectUtils.refreshDataGroup(dataGroup, dataGroup.getGroupDatas().get(0));
        }
      } else {
        // A single row leaves the top-level rows, the relation state and the table.
        removeDataByIsid(listGroupData, selectedISView.getIsid());

        Relation rel = mapRelation.get(selectedISView.getIsid());
        removeRelation(rel, selectedISView.getIsid());
        pane.getModel().removeData(selectedISView);
      }

      // refresh maximize relation pane
      refreshMaxRelationPane(false);
    }
  }

  /**
   * <p>transform json object to List<Annotation></p>
   * 
   * @param json the json string format of annotation
   * @return the List format value of annotation
   */
  private List<Annotation> transformAnno(JSONObject json) {
    // Each JSON key is an annotation text mapped to an array of type names, and every text and
    // type pair becomes one annotation, so a text with two types yields two annotations. Null
    // input gives an empty list, and the result is sorted by Annotation's natural order.
    List<Annotation> ret = new ArrayList<>();
    if (Objects.isNull(json)) return ret;

    Iterator keys = json.keys();
    while (keys.hasNext()) {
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

  /**
   * New relations always go from the current snippet to connId, typed USER_DEFINED with grade 1.
   */
  private Relation createRelation(String connId) {
    Relation relation = new Relation();
    relation.setSrcInfoId(info.getId());
    relation.setTgtInfoId(connId);
    relation.setType(RelationType.USER_DEFINED);
    relation.setGrade(1);

    return relation;
  }

  /**
   * <p>add information snippet connect</p>
   */
  public void addIsConnect(List<String> connIds) {
    // Saves one relation per id in a single batch; the maps and the table are not touched here.
    List<Relation> list = new ArrayList<>();
    for (int i = 0; i < connIds.size(); i++) {
      Relation relation = createRelation(connIds.get(i));
      list.add(relation);
    }
    OISEditorProcessor.saveRelationBatch(list);

    // refresh maximize relation pane
    refreshMaxRelationPane(true);
  }

  /**
   * Saves one relation; the maps and the table are not touched here.
   */
  public void addIsConnect(String connId) {
    Relation relation = createRelation(connId);
    OISEditorProcessor.saveRelation(relation);

    // refresh maximize relation pane
    refreshMaxRelationPane(true);
  }

  public void addIsConnect(String connId, String tpid) {
    // Does nothing when the target is already related or its view cannot be loaded.
    if (mapRelation.containsKey(connId)) return;
    List<IsView> list = OISEditorProcessor.getListViewsByIds(connId, tpid);
    IsView iSView = null;
    if (Objects.nonNull(list) && list.size() > 0) {
      iSView = list.get(0);
    }
    if (Objects.isNull(iSView)) return;

    // Local state and rows are built first, and the relation is saved only near the end.
    Relation relation = createRelation(connId);
    relations.add(relation);

    // add map
    if (Objects.isNull(mapRelationship)) {
      mapRelationship = new HashMap<>();
    }
    if (!mapRelationship.containsKey(connId)) {
      mapRelationship.put(connId, relation.getType().getType());
    }
    mapRelation.put(connId, relation);
    mapRelationType.put(connId, RelationType.USER_DEFINED);

    RelationShowData data = getRelationShowData(iSView);
    listData.add(data);

    if (Objects.nonNull(mapRelationship) && mapRelationship.containsKey(connId)) {
      data.setRelationShip(relation.getType().getType());
      data.setRelationType(relation.getType());
    }
    /*
     * 1、判断是否是组信息片段；如果不是加到集合中主从关系之后；如果是组信息片段，判断是否存在该组信息片段：
     * 不存在，把该组信息片段加到集合；存在，把当前点单组信息片段加到该组中
     */
    List<RelationShowData> listGroupDataShow = pane.getModel().getDataList();
    // New rows go right after the primary rows: the index is the number of PRIMARY_SLAVERY
    // top-level rows, so two primary rows give index 2.
    int index = getAddIsIndex(listGroupData);
    int insertRow = 0;
    // A single snippet is inserted as a top-level row.
    if (data.getGroupType().equals(RelationGroupType.SINGLE)) {
      insertRow = getInsertToTableIndex(null, listGroupDataShow, true);
      listGroupData.add(index, data);
    } else {
      RelationShowData dataGroup = mapGroupData.get(data.getGroupid());
      // For the first member of a group not yet shown, the group view is fetched and a header is
      // created with this member first; without a group view, the member becomes a plain row.
      if (Objects.isNull(dataGroup)) {
        List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(new String[] { data.getGroupid() }));
        if (Objects.isNull(groupIsViews) || groupIsViews.isEmpty()) {
          insertRow = getInsertToTableIndex(null, listGroupDataShow, true);
          listGroupData.add(index, data);
        } else {
          dataGroup = getGroupRelationShowData(groupIsViews.get(0));
          OIsConnectUtils.refreshDataGroup(dataGroup, data);
          mapGroupData.put(data.getGroupid(), dataGroup);
          insertRow = getInsertToTableIndex(dataGroup.getGroupid(), listGroupDataShow, true);
          dataGroup.getGroupDatas().add(0, data);
          listGroupData.add(index, dataGroup);
        }
      } else {
        pane.getModel().indexOfData(dataGroup);
        // For a group already shown, the member is placed after that group's own primary members.
        index = getAddIsIndex(dataGroup.getGroupDatas());
        OIsConnectUtils.refreshDataGroup(dataGroup, data);
        dataGroup.getGroupDatas().add(index, data);
      }
    }

    OISEditorProcessor.saveRelation(relation);
    // The whole top-level list is reloaded into the table.
    pane.getTable().setDataList(listGroupData);

    // refresh maximize relation pane
    refreshMaxRelationPane(true);
  }
  
  /**
   * Counts primary entries anywhere in the list; used as an insertion index, it assumes those
   * entries lead the list.
   */
  private int getAddIsIndex(List<RelationShowData> list) {
    int ret = 0;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getRelationType().equals(RelationType.PRIMARY_SLAVERY)) {
        ret++;
      }
    }
    return ret;
  }

  /**
   * Counts display rows through the leading primary rows, where an expanded group counts as its
   * header plus its members. Example: one primary single and an expanded primary group of two give
   * 4 when groupid is null. A matching expanded group returns the row after its header, plus its
   * primary members when inserting. A matching folded group returns -1 when inserting.
   */
  private int getInsertToTableIndex(String groupid, List<RelationShowData> list, boolean insert) {
    int index = 0;
    for (int i = 0; i < list.size(); i++) {
      RelationShowData data = list.get(i);
      if (!data.getRelationType().equals(RelationType.PRIMARY_SLAVERY)) break;
      if (data.isGroup() && !data.isGroupFold()) {
        index++;
        if (Objects.nonNull(groupid) && groupid.equals(data.getGroupid())) {
          if (insert) {
            index += getAddIsIndex(data.getGroupDatas());
          }
          return index;
        }
        index += data.getGroupDatas().size();
      } else if (data.isGroup() && Objects.nonNull(groupid) && groupid.equals(data.getGroupid()) && data.isGroupFold()) {
        if (insert) {
          // fold group no need to add
          index = -1;
          return index;
        } 
        index++;
        return index;
      } else {
        index++;
      }
    }
    return index;
  }

  /**
   * <p>
   * get relation show data
   * </p>
   * 
   * @param isView isview data
   * @return RelationShowData
   */
  public RelationShowData getRelationShowData(IsView isView) {
    // A serial group id overrides a version group id when a view has both; a view with neither
    // becomes SINGLE.
    RelationShowData showData = null;
    if (isView.get("versiongroupid") != null) {
      showData = new RelationShowData(RelationGroupType.VERSION);
      showData.setGroupid(isView.get("versiongroupid").toString());
    }
    if (isView.get("serialgroupid") != null) {
      showData = new RelationShowData(RelationGroupType.SERIALNO);
      showData.setGroupid(isView.get("serialgroupid").toString());
    }
    if (showData == null) {
      showData = new RelationShowData(RelationGroupType.SINGLE);
    }
    // id, localtitle, timeperiod, inhertitle and infocat are read with toString, so the view must
    // contain them.
    String isid = isView.get("id").toString();
    showData.setIsid(isid);
    showData.setLocaltitle(isView.get("localtitle").toString());
    // Created time prefers the held relation's creation time and falls back to the view's.
    if (mapRelation.get(isid) != null) {
      showData.setCreatedTime(mapRelation.get(isid).getCreatetime());
    }
    if (showData.getCreatedTime() == null) {
      showData.setCreatedTime((Date) isView.get("createdtime"));
    }
    showData.setUpdatedTime((Date) isView.get("updatedtime"));
    if (isView.get("dformat") != null) {
      showData.setDformat(isView.get("dformat").toString());
    }
    showData.setTpid(isView.get("timeperiod").toString());
    showData.setInhertitle(isView.get("inhertitle").toString());
    showData.setInfocat(isView.get("infocat").toString());
    if (isView.get("serialno") != null) {
      // serialno must be numeric text, since Integer.parseInt throws on anything else.
      showData.setSerialno(Integer.parseInt(isView.get("serialno").toString()));
    }
    if (isView.get("version") != null) {
      showData.setVersion(isView.get("version").toString());
    }
    return showData;
  }

  /**
   * <p>
   * get relation show group data
   * </p>
   * 
   * @param isView the group iView
   * @return RelationShowData
   */
  public RelationShowData getGroupRelationShowData(IsView isView) {
    RelationShowData showData = null;
    // Header type follows the view type; any other view type becomes SINGLE.
    if (isView.getIsViewType().equals(IsViewType.VERSION_GROUP)) {
      showData = new RelationShowData(RelationGroupType.VERSION_GROUP);
    }
    if (isView.getIsViewType().equals(IsViewType.SERIAL_GROUP)) {
      showData = new RelationShowData(RelationGroupType.SERIALNO_GROUP);
    }
    if (showData == null) {
      showData = new RelationShowData(RelationGroupType.SINGLE);
    }
    showData.setLocaltitle(isView.get("localtitle").toString());
    showData.setCreatedTime((Date) isView.get("createdtime"));
    showData.setUpdatedTime((Date) isView.get("updatedtime"));
    showData.setTpid(isView.get("timeperiod").toString());
    showData.setInhertitle(isView.get("inhertitle").toString());
    showData.setInfocat(isView.get("infocat").toString());
    String isid = isView.get("id").toString();
    // The group view's own id becomes the header's group id, which is the key members use in
    // mapGroupData.
    showData.setGroupid(isid);
    // iscount is parsed as an integer into the header's total group count.
    showData.setAllGroupInfoCount(Integer.valueOf(isView.get("iscount").toString()));
    return showData;
  }

  public void setModel(OISConnectPaneGroupModel model) {
    this.model = model;
  }

  public OISConnectPaneGroupModel getModel() {
    return model;
  }

  public void setUI(OISConnectPaneGroupUI ui) {
    super.setUI(ui);
  }

  /**
   * Always true, so the panel can take keyboard focus by traversal.
   */
  @Override
  public boolean isFocusTraversable() {
    return true;
  }

  public OISConnectPaneGroupUI getUI() {
    return ((OISConnectPaneGroupUI) ui);
  }

  /**
   * UIManager looks up the delegate class under this id.
   */
  public String getUIClassID() {
    return uiClassID;
  }

  public OButtonEx getBtnAdd() {
    return btnAdd;
  }

  public OToolBarButton getBtnMax() {
    return btnMax;
  }

  /**
   * <p>
   * set edit able
   * </p>
   * 
   * @param edit true:editable, false:not editable
   */
  public void setEdit(boolean edit) {
    // Toggles only the add button and the table; the max button stays usable.
    btnAdd.setEnabled(edit);
    pane.getTable().setEdit(edit);
  }

  /**
   * <p>
   * get connect snippet ids set
   * </p>
   * 
   * @return connect snippet ids string
   */
  public String getConnectIdSet() {
    // Target ids of all held relations, in list order, joined by Utils.
    List<String> ret = relations.stream().map(e -> e.getTgtInfoId()).collect(Collectors.toList());
    return Utils.changeListToString(ret);
  }
  
  /**
   * Ids of flat rows that were not trimmed into filteredData.
   */
  public List<String> getFilterIds() {
    ArrayList<String> list = new ArrayList<>();
    if (Objects.nonNull(listData)) {
      for (int i = 0; i < listData.size(); i++) {
        RelationShowData view = listData.get(i);
        if (!filteredData.contains(view)) {
          list.add(view.getIsid());
        }
      }
    }
    return list;
  }

  /**
   * <p>refresh table data</p>
   * 
   * @param isid information snippet id
   */
  public void refreshTableInfo(String isid) {
    // Also updates the maximized pane when it is showing.
    pane.getTable().refreshTableInfo(isid);
    
    // refresh maximum pane data
    if (Objects.nonNull(maxRelationPane) && maxRelationPane.isVisible()) {
      maxRelationPane.refreshTableInfo(isid);
    }
  }

  /**
   * <p>refresh group table data</p>
   * 
   * @param groupid group id
   */
  public void refreshTableGroup(String groupid) {
    // Also updates the maximized pane when it is showing.
    pane.getTable().refreshTableGroup(groupid);
    
    // refresh maximum pane data
    if (Objects.nonNull(maxRelationPane) && maxRelationPane.isVisible()) {
      maxRelationPane.refreshTableGroup(groupid);
    }
  }

  public List<Relation> getRelations() {
    return relations;
  }

  public OIsConnectPane getMainPane() {
    return pane;
  }

  public boolean containsInfo(String infoid) {
    // Checks by target id against the held relations.
    return mapRelation.containsKey(infoid);
  }

  public boolean containsGroup(String groupid) {
    // True only for groups that currently have a header row.
    return mapGroupData.containsKey(groupid);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // This listener is registered only on btnMax, so only the max command is handled.
    if (cmd.equals(CMD_MAX_RELATION)) {
      maxISConnect();
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Sent by the main table and the maximized tables, with the selected row as the new value.
    if (evt.getPropertyName().equals("delete_relation")) {
      RelationShowData selectData = (RelationShowData) evt.getNewValue();
      delConnect(selectData);
    }
  }

}
