/*
 * Shows a Swing panel where the user picks how to resolve a naming conflict, offering only the
 * resolution types the model marks as allowed. Construction reads the model's type map into six
 * flags, preselects one type by a fixed priority, and adds rows only for the allowed radio buttons
 * and their text fields. Clicking a radio button writes the chosen type to the model and rebuilds
 * the rows. The "yes" and "no" action commands confirm or cancel: each fires a
 * ConflictResolvedEvent to the registered listeners, then closes the host frame. setFrame must be
 * called before confirming, cancelling or closing, because those steps use the frame field.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.BasicConflictResolveModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.WindowsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class OConflictResolvePanel extends BasePanel implements ActionListener {

    private ONormalFrame frame;
    private BasicConflictResolveModel model;
    private JTextArea tip;
    private ORadioButton btnIgnore;
    private ORadioButton btnCover;
    private ORadioButton btnCopy;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private ORadioButton btnMergeGroup;
    private ORadioButton btnVersion;
    private OTextField textfieldVersion;
    private OBaseFrameExecuter frameExecuter;
    private List<ConflictResolvedListener> listeners;
    /**
     * Row height taken from the global base size "COMP_HEIGHT" and applied to every row in
     * addComponents.
     */
    private int heightComp;
    private UIAdapterUtil adapter;
    //ignore copy cover rename group version
    private boolean ignore = false;
    private boolean copy = false;
    private boolean cover = false;
    private boolean rename = false;
    private boolean group = false;
    private boolean versoin = false;

    /**
     * The model must be non-null, because init reads its type map, tip, title and version at once.
     */
    public OConflictResolvePanel(BasicConflictResolveModel model) {
        this.model = model;
        this.listeners = new ArrayList<>();
        init();
    }

    private void init() {
        // Components must exist before the flags are applied, because the preselection below calls
        // setSelected and setVisible on them.
        initComponents();
        Map<ResolutionType, Boolean> mapResolutionType = model.getMapResolutionType();
        Set<Entry<ResolutionType, Boolean>> entrySet = mapResolutionType.entrySet();
        Iterator<Entry<ResolutionType, Boolean>> iterator = entrySet.iterator();
        // Entries mapped to false leave their flag off, so a type can be listed yet not offered.
        while (iterator.hasNext()) {
            Entry<ResolutionType, Boolean> entry = iterator.next();
            ResolutionType key = entry.getKey();
            Boolean value = entry.getValue();
            if (key.equals(ResolutionType.COPY) && value) {
                copy = true;
            } else if (key.equals(ResolutionType.COVER) && value) {
                cover = true;
            } else if (key.equals(ResolutionType.MERGE2GROUP) && value) {
                group = true;
            } else if (key.equals(ResolutionType.VERSION) && value) {
                versoin = true;
            } else if (key.equals(ResolutionType.RENAME) && value) {
                rename = true;
            } else if (key.equals(ResolutionType.IGNORE) && value) {
                ignore = true;
            }
        }
        // Preselection priority is rename, copy, merge-to-group, version, cover, ignore. For
        // example {COVER=true, COPY=true} selects COPY. If no flag is set, no button is selected
        // and the model's selected type is left unchanged.
        if (rename) {
            btnRename.setSelected(true);
            textfieldRename.setVisible(true);
            model.setSelectedType(ResolutionType.RENAME);
        } else if (copy) {
            btnCopy.setSelected(true);
            model.setSelectedType(ResolutionType.COPY);
        } else if (group) {
            btnMergeGroup.setSelected(true);
            model.setSelectedType(ResolutionType.MERGE2GROUP);
        } else if (versoin) {
            btnVersion.setSelected(true);
            // Making the version field visible here matters because addComponents adds that field
            // only when it is visible.
            textfieldVersion.setVisible(true);
            model.setSelectedType(ResolutionType.VERSION);
        } else if (cover) {
            btnCover.setSelected(true);
            model.setSelectedType(ResolutionType.COVER);
        } else if (ignore) {
            btnIgnore.setSelected(true);
            model.setSelectedType(ResolutionType.IGNORE);
        }
        addComponents();
    }

    /**
     * All six buttons are built whatever the flags say, and they share one ButtonGroup so at most
     * one stays selected. The panel listens to every button and to both text fields.
     */
    public void initComponents() {
        this.setLayout(new MigLayout("inset 0", "[]", "[]"));
        this.setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        // This initial text is replaced by calParameters as soon as the panel receives bounds.
        tip = new JTextArea(model.getConflictTip());
        tip.setLineWrap(true);
        tip.setEditable(false);
        tip.setFont(adapter.getGlobalFont("BODY_FONT"));
        btnIgnore = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Ignore"));
        btnCover = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Cover"));
        btnCopy = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Copy"));
        btnRename = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Rename"));
        btnMergeGroup = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeGroup"));
        btnVersion = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeVersion"));
        btnGroup = new ButtonGroup();
        btnGroup.add(btnIgnore);
        btnGroup.add(btnCover);
        btnGroup.add(btnCopy);
        btnGroup.add(btnRename);
        btnGroup.add(btnMergeGroup);
        btnGroup.add(btnVersion);
        textfieldRename = new OTextField();
        textfieldRename.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Rename"));
        textfieldRename.setText(model.getSimpleTitle());
        textfieldRename.setVisible(false);
        textfieldRename.addActionListener(this);
        textfieldVersion = new OTextField();
        textfieldVersion.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Version"));
        textfieldVersion.setText(model.getVersion());
        textfieldVersion.setVisible(false);
        textfieldVersion.addActionListener(this);
        btnIgnore.addActionListener(this);
        btnCover.addActionListener(this);
        btnCopy.addActionListener(this);
        btnRename.addActionListener(this);
        btnMergeGroup.addActionListener(this);
        btnVersion.addActionListener(this);
        initFrameExecuter();
    }

    /**
     * Handles a close of the host frame as a cancel.
     */
    private void initFrameExecuter() {
        frameExecuter = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                // Hook and close flag are reset before close() so that this close does not run
                // doBeforeClose again.
                OConflictResolvePanel.this.frameExecuter.setDoBeforeCloseEnabled(false);
                getFrame().setCloseEnabled(true);
                //call the cancel listener
                OConflictResolvePanel.this.fireConflictResolved(new ConflictResolvedEvent(null, null));
                OConflictResolvePanel.this.frame.close();
            }

            @Override
            public void doAfterClose() {
            }
        };
    }

    /**
     * Desc  把标题截断后填入tip，并设置tip的区域
     *
     */
    public void calParameters() {
        // Chooses the tip template by model class, then shortens the simple title so that template
        // plus title fit in about four lines of the panel width.
        String tiptext = "";
        if (model instanceof WindowsConflictResolveModel) {
            tiptext = adapter.getLocalString("ISEditor_WindowsConflict_Tip");
        } else {
            tiptext = adapter.getLocalString("ISEditor_PipsConflict_Tip");
        }
        FontMetrics fm = tip.getFontMetrics(tip.getFont());
        int contentW = this.getWidth() - 20;
        int stringW = adapter.getStringW(tip.getFont(), tiptext);
        // Worked example: a panel 420 wide gives contentW 400. With a template 150 wide, the title
        // may take 400*4 - 150 - 40 = 1410 pixels before fetchReadStringInArea shortens it.
        String simpleTitle = OPaintTool.fetchReadStringInArea(model.getSimpleTitle(), contentW * 4 - stringW - 40, fm);
        tip.setText(String.format(tiptext, simpleTitle));
        // The tip area is four text lines tall, which matches the four-line budget used for the
        // title.
        tip.setBounds(0, 0, contentW, fm.getHeight() * 4);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Recomputing after every resize keeps the title truncation in step with the current
        // width.
        super.setBounds(x, y, width, height);
        calParameters();
    }

    /**
     * Rows follow the order ignore, copy, cover, merge-to-group, version, rename, which is not the
     * preselection priority. The version field is added only while visible. The rename field is
     * added whenever rename is allowed; only its visibility changes.
     */
    public void addComponents() {
        int gapright = 20;
        // gapright also serves as the tip's top gap, here 20.
        add(tip, "growx,wrap,gapleft 10,gapright 10,gaptop " + gapright + ",h " + heightComp);
        if (ignore) {
            add(btnIgnore, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
        }
        if (copy) {
            add(btnCopy, "growx,wrap,gapleft 10,gapright " + gapright + ",h " + heightComp);
        }
        if (cover) {
            add(btnCover, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
        }
        if (group) {
            add(btnMergeGroup, "growx,gapleft 10,gaptop 5,gapright " + gapright + ",wrap,h " + heightComp);
        }
        if (versoin) {
            add(btnVersion, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
            if (textfieldVersion.isVisible()) {
                add(textfieldVersion, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
            }
        }
        if (rename) {
            add(btnRename, "growx,wrap,gapleft 10,gaptop 5,h " + heightComp);
            add(textfieldRename, "growx,wrap,gapleft 10,gapright " + gapright + ",h " + heightComp);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // "yes" and "no" are checked first and return early, so confirming or cancelling never
        // rebuilds the layout.
        if (command.equals("yes")) {
            doOK();
            return;
        } else if (command.equals("no")) {
            doCancel();
            return;
        } else if (e.getSource().equals(btnCover)) {
            model.setSelectedType(ResolutionType.COVER);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        } else if (e.getSource().equals(btnIgnore)) {
            model.setSelectedType(ResolutionType.IGNORE);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        } else if (e.getSource().equals(btnCopy)) {
            model.setSelectedType(ResolutionType.COPY);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        } else if (e.getSource().equals(btnMergeGroup)) {
            model.setSelectedType(ResolutionType.MERGE2GROUP);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        } else if (e.getSource().equals(btnVersion)) {
            model.setSelectedType(ResolutionType.VERSION);
            textfieldVersion.setVisible(true);
            textfieldRename.setVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            model.setSelectedType(ResolutionType.RENAME);
            textfieldRename.setVisible(true);
            textfieldVersion.setVisible(false);
        }
        // Rows are rebuilt from scratch because the version field's presence depends on its
        // current visibility. revalidate then lays out the new set.
        removeAll();
        addComponents();
        revalidate();
    }

    /**
     * Builds the event payload for the selected type. RENAME and VERSION take the typed text.
     * COPY, MERGE2GROUP and COVER reshape the model's data for that type under fixed keys. IGNORE
     * and any other type pass the data unchanged. A null selected type falls through to the last
     * branch.
     */
    public void doOK() {
        ResolutionType mode = model.getSelectedType();
        Object data = model.getMapResolutionData().get(mode);
        if (ResolutionType.RENAME.equals(mode)) {
            // Trimming first means a whitespace-only name is rejected as empty.
            String newtitle = textfieldRename.getText().trim();
            if (newtitle == null || newtitle.isEmpty()) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
                // Validation failures return before closing, so the panel stays open for
                // correction.
                return;
            }
            // A true result means the title is already taken, so the rename is refused.
            if (model.checkTitleConflict(newtitle)) {
                //标题冲突
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
                return;
            }
            Map<String, Object> mapdata = new HashMap<>();
            mapdata.put("localtitle", newtitle);
            fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
        } else if (ResolutionType.COPY.equals(mode)) {
            Map<String, Object> mapdata = new HashMap<>();
            if (data != null) {
                mapdata.put("localtitle", data.toString());
            }
            fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
        } else if (ResolutionType.VERSION.equals(mode)) {
            String newversion = textfieldVersion.getText().trim();
            if (newversion == null || newversion.isEmpty()) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
                return;
            }
            // A true result means the version already exists.
            if (model.checkVersionConflict(newversion)) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
                return;
            }
            Map<String, Object> mapdata = new HashMap<>();
            mapdata.put("version", newversion);
            fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
        } else if (ResolutionType.MERGE2GROUP.equals(mode)) {
            Map<String, Object> mapdata = new HashMap<>();
            if (data != null) {
                // For MERGE2GROUP the model's data must be a Map; only its "serialno" entry is
                // passed on.
                Map<String, Object> param = (Map<String, Object>) data;
                mapdata.put("serialno", param.get("serialno"));
            }
            fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
        } else if (ResolutionType.COVER.equals(mode)) {
            Map<String, Object> mapdata = new HashMap<>();
            if (data != null) {
                mapdata.put("coverid", data.toString());
            }
            fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
        } else if (ResolutionType.IGNORE.equals(mode)) {
            fireConflictResolved(new ConflictResolvedEvent(mode, data));
        } else {
            fireConflictResolved(new ConflictResolvedEvent(mode, data));
        }
        // Same reset-then-close order as the frame executer, so closing after a confirm does not
        // also fire a cancel event.
        frameExecuter.setDoBeforeCloseEnabled(false);
        getFrame().setCloseEnabled(true);
        frame.close();
    }

    public void doCancel() {
        frameExecuter.setDoBeforeCloseEnabled(false);
        getFrame().setCloseEnabled(true);
        //call the cancel listener
        fireConflictResolved(new ConflictResolvedEvent(null, null));
        frame.close();
    }

    public void addConflictResolvedListener(ConflictResolvedListener listener) {
        listeners.add(listener);
    }

    public void removeConflictResolvedListener(ConflictResolvedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run in registration order on the calling thread. Adding or removing a listener
     * inside a callback would break this iteration over the ArrayList.
     */
    public void fireConflictResolved(ConflictResolvedEvent event) {
        for (ConflictResolvedListener l : listeners) {
            l.conflictResolved(event);
        }
    }

    public OBaseFrameExecuter getFrameExecuter() {
        return frameExecuter;
    }

    public ONormalFrame getFrame() {
        return frame;
    }

    /**
     * Closing is disabled and the executer installed at once; confirm and cancel re-enable closing
     * just before they call close.
     */
    public void setFrame(ONormalFrame frame) {
        this.frame = frame;
        this.frame.setCloseEnabled(false);
        this.frame.setFrameExecuter(frameExecuter);
    }

    public BasicConflictResolveModel getModel() {
        return model;
    }

}
