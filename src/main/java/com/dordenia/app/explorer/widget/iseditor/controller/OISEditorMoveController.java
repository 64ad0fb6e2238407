/*
 * Moves an info snippet to a target path and settles naming conflicts at the destination first.
 * Its DO_MOVE action runs a conflict check built from the snippet's title, version, file type and
 * the model's conflict cache. It then either reuses a resolution already chosen for the snippet's
 * serial or version group, or opens a resolve dialog. The dialog answers through conflictResolved.
 * Both paths write the chosen fields into the snippet's main struct, add an entry to the conflict
 * cache and start the model's move thread. The flag and the resolve model kept on the controller
 * are shared between the action handler and that callback.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Serves as the button listener for the move panel and as the listener the resolve dialog reports
 * back to. setModel and setPage must both be called before any action arrives, since every handler
 * reads both.
 */
public class OISEditorMoveController implements ActionListener, ConflictResolvedListener {
   /**
    * Supplies the current title, the annotation view to close and the parent frame used for
    * dialogs.
    */
   private OISEditorMovePanel page;
   /**
    * Holds the snippet being moved, the source snippets keyed by id, the per-group resolution maps
    * and the conflict cache.
    */
   private OISEditorMoveModel model;
   private UIAdapterUtil adapter;
   /**
    * Set on each DO_MOVE to whether the typed title differs from the source snippet's title.
    * conflictResolved reads it later, and while it is true no resolution is stored per group, so
    * later group members are not resolved the same way automatically.
    */
   private boolean isChangeLocaltitle = false;
   /**
    * Built from the latest conflict check's option flags and data; showISConflictFrame builds its
    * panel from this field, not from its argument, so it must be assigned before that call.
    */
   private PipsConflictResolveModel modelConfilct;

   public OISEditorMoveController() {
      this.adapter = UIAdapterUtil.getInstance();
   }

   public void setModel(OISEditorMoveModel model) {
      this.model = model;
   }

   public void setPage(OISEditorMovePanel page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent e) {
      ConflictResolutionEx conflict;
      String command = e.getActionCommand();
      // DO_MOVE starts loading, checks for conflicts and ends in one of three ways: a resolve
      // dialog, the move thread, or an alert when the title is empty.
      if (command.equals("DO_MOVE")) {
         this.isChangeLocaltitle = false;
         // Closes the annotation view first so it is not left open over the dialogs below.
         this.page.getAnnoViewProxy().close();
         // An empty title skips the check entirely and only shows the alert; startLoading is not
         // reached on that path.
         if (!this.page.getCurTopic().isEmpty()) {
            this.model.startLoading();
            this.page.getValue_2();
            HashMap<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.MOVE);
            mapdata.put("percpath", this.model.getPath());
            mapdata.put("localtitle", this.page.getCurTopic());
            // Version and file type come from the source snippet under the model's id, not from
            // the model's working snippet as in executeConflict.
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(this.model.getMapSrcInfos().get(this.model.getIsid())));
            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(this.model.getMapSrcInfos().get(this.model.getIsid())));
            mapdata.put("filetype", fileType);
            // Passing the cache lets the check count snippets already resolved in this batch as
            // well as those already present at the target path.
            mapdata.put("attachCheck", this.model.getConflictCache());
            conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            InfoSnippet infoSnippet = this.model.getMapSrcInfos().get(this.model.getIsid());
            // Any title edit marks this move as a one-off, and a one-off with a conflict always
            // goes to the dialog below.
            if (!this.page.getCurTopic().equals(infoSnippet.getLocaltitle())) {
               this.isChangeLocaltitle = true;
            }

            // The code tests three group types: 0 opens the dialog for any conflict, 1 reuses
            // resolutions keyed by serial group id, and 2 reuses resolutions keyed by version
            // group id.
            int groupType = this.model.getGroupType(infoSnippet);
            if (conflict.isConflict()) {
               // Both maps are taken from this check, so the dialog offers only the options this
               // conflict allows.
               this.modelConfilct = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
               ConflictResolutionEx.ResolutionType resolution;
               Map data;
               if (this.isChangeLocaltitle) {
                  this.showISConflictFrame(conflict);
                  return;
               }

               if (groupType == 0) {
                  this.showISConflictFrame(conflict);
                  return;
               }

               String version;
               if (groupType == 1) {
                  // A stored value can be a ResolutionType or null; null with the key present
                  // means an earlier member of the group moved with no conflict.
                  resolution = this.model.getMapSerGroupidResolution().get(infoSnippet.getSerialGroupId());
                  if (resolution == null) {
                     // No key at all means this is the first group member seen, so the user must
                     // choose.
                     if (!this.model.getMapSerGroupidResolution().containsKey(infoSnippet.getSerialGroupId())) {
                        this.showISConflictFrame(conflict);
                        return;
                     }

                     // After a conflict-free earlier member, the item joins the group if the check
                     // offers MERGE2GROUP, taking the serial number from that option's data;
                     // otherwise the user is asked. resolution stays null, so none of the branches
                     // below match and the move starts.
                     if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                        data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                        this.model.getInfoSnippet().getMainstruct().put("serialno", data.get("serialno"));
                        this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.MERGE2GROUP, this.model.getInfoSnippet(), data.get("serialno"));
                     } else {
                        this.showISConflictFrame(conflict);
                        return;
                     }
                  } else if (resolution == ConflictResolutionEx.ResolutionType.IGNORE) {
                     this.showISConflictFrame(conflict);
                     return;
                  }

                  // Renames and copies need a new title for each item, so a group-wide choice of
                  // either still asks again.
                  if (resolution == ConflictResolutionEx.ResolutionType.RENAME || resolution == ConflictResolutionEx.ResolutionType.COPY) {
                     this.showISConflictFrame(conflict);
                     return;
                  }

                  if (resolution == ConflictResolutionEx.ResolutionType.MERGE2GROUP) {
                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                     this.model.getInfoSnippet().getMainstruct().put("serialno", data.get("serialno"));
                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.MERGE2GROUP, this.model.getInfoSnippet(), data.get("serialno"));
                  } else if (resolution == ConflictResolutionEx.ResolutionType.VERSION) {
                     // The proposed version is read from the RENAME option's data under its
                     // conflict map, not from a VERSION entry.
                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
                     HashMap<String, Object> topic = (HashMap)data.get("conflict");
                     version = "";
                     if (topic.get("version") == null || topic.get("version").toString().isEmpty()) {
                        this.showISConflictFrame(conflict);
                        return;
                     }

                     version = topic.get("version").toString();
                     this.model.getInfoSnippet().getMainstruct().put("version", version);
                     // When the proposed version collides as well, merging and renaming are
                     // switched off in the same flag map given to the resolve model's constructor,
                     // and the user is asked.
                     if (this.modelConfilct.checkVersionConflict(version)) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
                        }

                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.VERSION, this.model.getInfoSnippet(), version);
                     // A versioned copy starts its own serial sequence, so the serialno field, if
                     // the template has one, is reset to 0.
                     if (InfoSnippetHelper.isEnableSerialno(this.model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = this.model.getInfoSnippet().getMainstruct();
                        String[] fieldNames = mainstruct.getFieldNames();
                        int fieldCount = fieldNames.length;

                        for(int index = 0; index < fieldCount; ++index) {
                           String fieldName = fieldNames[index];
                           if (fieldName.equals("serialno")) {
                              mainstruct.put(fieldName, Integer.parseInt("0"));
                              break;
                           }
                        }
                     }
                  } else if (resolution == ConflictResolutionEx.ResolutionType.COVER) {
                     // COVER is honoured here only when the check offers MERGE2GROUP, and the item
                     // is then merged; otherwise the COVER flag is cleared before asking, so
                     // covering is not offered again.
                     if (!conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.COVER)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.COVER, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                     this.model.getInfoSnippet().getMainstruct().put("serialno", data.get("serialno"));
                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.MERGE2GROUP, this.model.getInfoSnippet(), data.get("serialno"));
                  }
               } else if (groupType == 2) {
                  // Version groups mirror the serial group rules with the roles swapped: VERSION
                  // is applied automatically and MERGE2GROUP is withheld.
                  resolution = this.model.getMapVerGroupidResolution().get(infoSnippet.getVersionGroupId());
                  if (resolution == null) {
                     if (!this.model.getMapVerGroupidResolution().containsKey(infoSnippet.getVersionGroupId())) {
                        // For the first member of a version group, merging is removed from the
                        // options before the dialog opens.
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     // After a conflict-free member, the item follows the group only if a new
                     // version is on offer.
                     if (!conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.VERSION)) {
                        this.showISConflictFrame(conflict);
                        return;
                     }

                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
                     HashMap<String, Object> topic = (HashMap)data.get("conflict");
                     this.model.getInfoSnippet().getMainstruct().put("version", topic.get("version").toString());
                     if (this.modelConfilct.checkVersionConflict(topic.get("version").toString())) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
                        }

                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     // resolution is still null after this, so none of the later branches match
                     // and the move starts.
                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.VERSION, this.model.getInfoSnippet(), topic.get("version").toString());
                  } else if (resolution == ConflictResolutionEx.ResolutionType.IGNORE) {
                     this.showISConflictFrame(conflict);
                     return;
                  }

                  if (resolution == ConflictResolutionEx.ResolutionType.RENAME || resolution == ConflictResolutionEx.ResolutionType.COPY) {
                     this.showISConflictFrame(conflict);
                     return;
                  }

                  MainStruct mainstruct;
                  if (resolution == ConflictResolutionEx.ResolutionType.VERSION) {
                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
                     HashMap<String, Object> topic = (HashMap)data.get("conflict");
                     // A missing or empty proposed version cannot be applied automatically, so the
                     // user decides.
                     if (topic.get("version") == null || topic.get("version").toString().isEmpty()) {
                        this.showISConflictFrame(conflict);
                        return;
                     }

                     this.model.getInfoSnippet().getMainstruct().put("version", topic.get("version").toString());
                     if (this.modelConfilct.checkVersionConflict(topic.get("version").toString())) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
                        }

                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.VERSION, this.model.getInfoSnippet(), topic.get("version").toString());
                  } else if (resolution == ConflictResolutionEx.ResolutionType.MERGE2GROUP) {
                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                     this.model.getInfoSnippet().getMainstruct().put("serialno", data.get("serialno"));
                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.MERGE2GROUP, this.model.getInfoSnippet(), data.get("serialno"));
                     // A merged item takes the group's serial number, and its version field, if
                     // present, is blanked.
                     if (InfoSnippetHelper.isEnableVersion(this.model.getInfoSnippet().getIstemplate())) {
                        mainstruct = this.model.getInfoSnippet().getMainstruct();
                        String[] fieldNames = mainstruct.getFieldNames();
                        int fieldCount = fieldNames.length;

                        for(int index = 0; index < fieldCount; ++index) {
                           String fieldName = fieldNames[index];
                           if (fieldName.equals("version")) {
                              mainstruct.put(fieldName, "");
                              break;
                           }
                        }
                     }
                  } else if (resolution == ConflictResolutionEx.ResolutionType.COVER) {
                     // COVER in a version group is carried out as a new version; if no version is
                     // on offer, the COVER flag is cleared and the user is asked.
                     if (!conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.VERSION)) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.COVER)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.COVER, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     version = "";
                     data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
                     HashMap<String, Object> topic = (HashMap)data.get("conflict");
                     version = topic.get("version").toString();
                     // Unlike the VERSION branch, the version is written to the struct only after
                     // the collision check passes.
                     if (this.modelConfilct.checkVersionConflict(version)) {
                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
                        }

                        if (conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME)) {
                           conflict.getMapResolutionType().put(ConflictResolutionEx.ResolutionType.RENAME, false);
                        }

                        this.showISConflictFrame(conflict);
                        return;
                     }

                     this.model.getInfoSnippet().getMainstruct().put("version", version);
                     this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.VERSION, this.model.getInfoSnippet(), version);
                  }
               }
            } else {
               // Storing null for the group id records that this group has had a conflict-free
               // member; later members with a conflict then take the automatic paths above.
               if (!this.isChangeLocaltitle) {
                  if (groupType == 1) {
                     this.model.getMapSerGroupidResolution().put(infoSnippet.getSerialGroupId(), null);
                  } else if (groupType == 2) {
                     this.model.getMapVerGroupidResolution().put(infoSnippet.getVersionGroupId(), null);
                  }
               }

               // A move with no conflict is cached as a RENAME to the current title, so later
               // checks in the batch see this name as taken.
               this.model.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, this.model.getInfoSnippet(), this.page.getCurTopic());
            }

            // Reached only when every conflict was settled without the dialog; when the dialog
            // opens, conflictResolved starts the thread instead.
            this.model.startMoveInfoThread();
         } else {
            // The localized template's placeholder is filled with the display name of the
            // template's title field.
            this.showAlertRenameFrame(String.format(this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate()), this.model.getInfoSnippet())));
         }
      } else if (command.equals("CANCEL")) {
         this.page.getAnnoViewProxy().close();
         // Skips only the current item and leaves the editor open.
         this.model.startCancelInfoThread();
      } else if (command.equals("CANCEL_ALL")) {
         this.page.getAnnoViewProxy().close();
         // Closes the annotation view and then fires an editor close event with no payload.
         this.page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
      }

   }

   /**
    * Runs the same conflict check as DO_MOVE but reads version and file type from the model's
    * working snippet, and returns the checked result to the caller.
    */
   public ConflictResolutionEx executeConflict() {
      HashMap<String, Object> mapdata = new HashMap<String, Object>();
      mapdata.put("usetype", OISEditorFactory.OISEditorType.MOVE);
      mapdata.put("percpath", this.model.getPath());
      mapdata.put("localtitle", this.page.getCurTopic());
      mapdata.put("version", InfoSnippetHelper.getVersionByInfo(this.model.getInfoSnippet()));
      String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(this.model.getInfoSnippet()));
      mapdata.put("filetype", fileType);
      mapdata.put("attachCheck", this.model.getConflictCache());
      ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
      conflict.startcheck();
      return conflict;
   }

   /**
    * Runs the same check and returns the serial number that the MERGE2GROUP option would assign,
    * or 0 when there is no conflict. For example, a conflict whose merge data holds serialno 4
    * gives 4.
    */
   public int getMaxSerialno() {
      HashMap<String, Object> mapdata = new HashMap<String, Object>();
      mapdata.put("usetype", OISEditorFactory.OISEditorType.MOVE);
      mapdata.put("percpath", this.model.getPath());
      mapdata.put("localtitle", this.page.getCurTopic());
      mapdata.put("version", InfoSnippetHelper.getVersionByInfo(this.model.getInfoSnippet()));
      String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(this.model.getInfoSnippet()));
      mapdata.put("filetype", fileType);
      mapdata.put("attachCheck", this.model.getConflictCache());
      ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
      conflict.startcheck();
      if (conflict.isConflict()) {
         Map<String, Object> data = (Map)conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
         return (Integer) data.get("serialno");
      } else {
         return 0;
      }
   }

   /**
    * Shows a plain alert with the parent frame's class and locks that parent until the alert
    * closes.
    */
   private void showAlertRenameFrame(String msg) {
      OBaseFrame parentFrame = OISEditorTool.getParentFrame(this.page);
      OAlertFrame alertFrame = new OAlertFrame(this.adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
      alertFrame.open();
      alertFrame.lockFrame(parentFrame);
   }

   /**
    * Registers this controller as listener before opening, so the user's choice reaches
    * conflictResolved; locking the parent keeps the move panel blocked meanwhile.
    */
   public void showISConflictFrame(ConflictResolutionEx conflict) {
      OConflictResolvePanel panel = new OConflictResolvePanel(this.modelConfilct);
      panel.addConflictResolvedListener(this);
      OConflictResolveFrame frame = new OConflictResolveFrame(panel);
      frame.setTitle(this.adapter.getGlobalString("Global_Title_Alert"));
      OBaseFrame parent = OISEditorTool.getParentFrame(this.page);
      frame.setFrameClass(parent.getFrameClass());
      frame.setFrameIcon(parent.getFrameIcon());
      frame.open();
      frame.lockFrame(parent);
   }

   /**
    * Returns true and shows a warning when the process time span reaches the length implied by the
    * cycle type code. This applies only for snippets whose full path list contains "2005", with a
    * cycle_type value that is a String other than "1". Both procstarttime and procendtime are read
    * as Dates.
    */
   private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
      boolean ret = false;
      if (info.getFullpathList().contains("2005")) {
         Object cycletype = this.page.getComstructEditor().getCompByFieldname("cycle_type").getValue();
         if (cycletype != null && cycletype instanceof String) {
            String type = (String)cycletype;
            if (type != null && !type.equals("1")) {
               Date start = (Date)this.page.getComstructEditor().getCompByFieldname("procstarttime").getValue();
               Date end = (Date)this.page.getComstructEditor().getCompByFieldname("procendtime").getValue();
               // Only the part before the first "-" selects the period; "5-2" and "5" both give
               // code 5.
               String[] arrType = type.split("-");
               if (arrType != null && arrType.length >= 1) {
                  String _type = arrType[0];
                  long scope = end.getTime() - start.getTime();
                  // one day in milliseconds
                  long daytime = 86400000L;
                  // Codes other than 3 to 8 keep the one-day default.
                  long typescope = daytime;
                  if (_type.equals("3")) {
                     typescope = 7L * daytime;
                  } else if (_type.equals("4")) {
                     typescope = 14L * daytime;
                  } else if (_type.equals("5")) {
                     typescope = 30L * daytime;
                  } else if (_type.equals("6")) {
                     typescope = 90L * daytime;
                  } else if (_type.equals("7")) {
                     // Half a year is taken as 182.5 days, that is 15768000000 ms.
                     typescope = 365L * daytime / 2L;
                  } else if (_type.equals("8")) {
                     typescope = 365L * daytime;
                  }

                  // The bound is inclusive: for code "3", a span of exactly 7 days (604800000 ms)
                  // triggers the warning, and 6 days 23 hours does not.
                  if (typescope != 0L && scope >= typescope) {
                     ret = true;
                     showAlertDialogWithRemark(this.adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"), this.adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"), FrameUtil.getParentFrame(this.page));
                  }
               }
            }
         }
      }

      return ret;
   }

   /**
    * Builds a warning frame of three stacked parts: a white spacer, a centred icon and message,
    * and a wrapped remark. The frame is sized from the global dialog size keys and locked to the
    * given parent frame.
    */
   public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
      ONormalFrame alertframe = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), pane.getFrameClass(), true, new boolean[]{false, false, true});
      alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
      alertframe.setFrameIconShowed(false);
      alertframe.setMaximizable(false);
      alertframe.setIconifiable(false);
      JPanel workPane = new JPanel(new BorderLayout());
      JPanel northPane = new JPanel();
      northPane.setOpaque(true);
      northPane.setBackground(Color.WHITE);
      // The spacer takes one ninth of the frame height; the width of 1 is ignored by
      // BorderLayout's North slot, which stretches it across.
      northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
      JLabel contentPane = new JLabel();
      contentPane.setIconTextGap(20);
      contentPane.setOpaque(true);
      contentPane.setBackground(Color.WHITE);
      // 0 is SwingConstants.CENTER.
      contentPane.setHorizontalAlignment(0);
      contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
      contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
      contentPane.setText(content);
      alertframe.getContentPane().remove(contentPane);
      JTextArea remarkPane = new JTextArea(remark);
      // The remark band takes a third of the frame height, and the centre label gets what is left.
      remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
      remarkPane.setMargin(new Insets(20, 50, 0, 40));
      // Disabled so the text cannot be edited; setDisabledTextColor below then sets the colour it
      // is shown in.
      remarkPane.setEnabled(false);
      remarkPane.setLineWrap(true);
      remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
      remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));
      workPane.add(northPane, "North");
      workPane.add(contentPane, "Center");
      workPane.add(remarkPane, "South");
      alertframe.setWorkPane(workPane);
      alertframe.open(2);
      alertframe.lockFrame(pane);
   }

   /**
    * Applies the user's dialog choice to the working snippet, caches it, stores it for the
    * snippet's group when the title was not edited, and restarts the move. A null type or value is
    * treated as the dialog being dismissed.
    */
   public void conflictResolved(ConflictResolvedEvent event) {
      ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
      Object value = event.getValue();
      if (resolutionType != null && value != null) {
         Map<String, Object> mapdata = (Map)value;
         String fieldName;
         String[] fieldNames;
         int fieldCount;
         int index;
         MainStruct mainstruct;
         int groupType;
         if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {
            // A renamed item takes the new title, its serial number resets to 0 and its version is
            // blanked, as each field's template allows.
            OISEditorTool.setTopicValue(this.model.getInfoSnippet(), mapdata.get("localtitle"));
            if (InfoSnippetHelper.isEnableSerialno(this.model.getInfoSnippet().getIstemplate())) {
               mainstruct = this.model.getInfoSnippet().getMainstruct();
               fieldNames = mainstruct.getFieldNames();
               fieldCount = fieldNames.length;

               for(index = 0; index < fieldCount; ++index) {
                  fieldName = fieldNames[index];
                  if (fieldName.equals("serialno")) {
                     mainstruct.put(fieldName, Integer.parseInt("0"));
                     break;
                  }
               }
            }

            if (InfoSnippetHelper.isEnableVersion(this.model.getInfoSnippet().getIstemplate())) {
               mainstruct = this.model.getInfoSnippet().getMainstruct();
               fieldNames = mainstruct.getFieldNames();
               fieldCount = fieldNames.length;

               for(index = 0; index < fieldCount; ++index) {
                  fieldName = fieldNames[index];
                  if (fieldName.equals("version")) {
                     mainstruct.put(fieldName, "");
                     break;
                  }
               }
            }
         } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER)) {
            // Covering only records the id to be overwritten; the snippet's fields stay as they
            // are.
            this.model.addCoveredIsid(mapdata.get("coverid").toString());
         } else {
            MainStruct maincontent;
            if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
               maincontent = this.model.getInfoSnippet().getMainstruct();
               fieldNames = maincontent.getFieldNames();
               fieldCount = fieldNames.length;

               // This loop has no break, so every field named serialno gets the value, unlike the
               // reset loops.
               for(index = 0; index < fieldCount; ++index) {
                  fieldName = fieldNames[index];
                  if (fieldName.equals("serialno")) {
                     maincontent.put(fieldName, mapdata.get("serialno"));
                  }
               }

               if (InfoSnippetHelper.isEnableVersion(this.model.getInfoSnippet().getIstemplate())) {
                  mainstruct = this.model.getInfoSnippet().getMainstruct();
                  fieldNames = mainstruct.getFieldNames();
                  fieldCount = fieldNames.length;

                  for(index = 0; index < fieldCount; ++index) {
                     fieldName = fieldNames[index];
                     if (fieldName.equals("version")) {
                        mainstruct.put(fieldName, "");
                        break;
                     }
                  }
               }
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
               // A new version takes the chosen version string and resets the serial number to 0
               // when serial numbers are enabled. COPY and any other type change no fields here.
               maincontent = this.model.getInfoSnippet().getMainstruct();
               fieldNames = maincontent.getFieldNames();
               fieldCount = fieldNames.length;

               for(index = 0; index < fieldCount; ++index) {
                  fieldName = fieldNames[index];
                  if (fieldName.equals("version")) {
                     maincontent.put(fieldName, mapdata.get("version"));
                  }
               }

               if (InfoSnippetHelper.isEnableSerialno(this.model.getInfoSnippet().getIstemplate())) {
                  mainstruct = this.model.getInfoSnippet().getMainstruct();
                  fieldNames = mainstruct.getFieldNames();
                  fieldCount = fieldNames.length;

                  for(index = 0; index < fieldCount; ++index) {
                     fieldName = fieldNames[index];
                     if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
                        break;
                     }
                  }
               }
            }
         }

         // Every choice is cached with its value map so that later checks in the batch take it
         // into account.
         this.model.addToConflictCache(resolutionType, this.model.getInfoSnippet(), value);
         // Group memory is kept only for moves whose title was left unchanged, matching the rule
         // in actionPerformed that edited titles always ask.
         if (!this.isChangeLocaltitle) {
            InfoSnippet infoSnippet = this.model.getMapSrcInfos().get(this.model.getIsid());
            groupType = this.model.getGroupType(infoSnippet);
            if (groupType == 1) {
               this.model.getMapSerGroupidResolution().put(infoSnippet.getSerialGroupId(), resolutionType);
               // RENAME and COPY also store the new title per group; the values map must then
               // contain localtitle.
               if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME) || resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                  this.model.getMapGroupidRename().put(infoSnippet.getSerialGroupId(), mapdata.get("localtitle").toString());
               }
            } else if (groupType == 2) {
               this.model.getMapVerGroupidResolution().put(infoSnippet.getVersionGroupId(), resolutionType);
               if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME) || resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                  this.model.getMapGroupidRename().put(infoSnippet.getVersionGroupId(), mapdata.get("localtitle").toString());
               }
            }
         }

         this.model.startMoveInfoThread();
      } else {
         // Balances startLoading from actionPerformed when the dialog gives no choice, and no move
         // starts.
         this.model.stopLoading();
      }

   }
}
