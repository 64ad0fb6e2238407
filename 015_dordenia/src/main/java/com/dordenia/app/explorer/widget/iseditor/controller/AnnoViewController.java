/*
 * Handles three action commands from the annotation view: an automatic keyword scan, adding
 * annotations from a map, and moving one annotation to another category. The scan gathers plain
 * text from the current editor or from scannedFilepath and runs KeyPhraseCalc on it. It turns each
 * keyword into a user AnnoTag, marks tags already present as global annotations, and filters the
 * list through the tag pane model. It then hands the remaining tags to the view, or shows a
 * no-annotation alert. setCommonEditor and setScannedFilepath must be called before a scan, since
 * they supply its text.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.anno.util.KeyPhraseCalc;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.AnnoViewProxy;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.converter.ConverterFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AnnoViewController implements ActionListener {

    private Logger log = OriLog.getLogger(AnnoViewController.class);
    private AnnoViewProxy viewProxy;
    /**
     * Filled by the editor's getValue during a scan of an office or PDF editor; its path is what
     * gets converted to text.
     */
    private UnstruData dataPack;
    /**
     * Text source for the scan. Only HtmlEditor and the office and PDF editors yield text; any
     * other editor leaves the text empty.
     */
    private CommonEditor nonStructEditor;
    /**
     * When non-empty, the text converted from this file replaces whatever the editor supplied.
     */
    private String scannedFilepath;
    /**
     * Set to false before work is queued on the event thread, and to true by that work; the
     * scanning code polls it to know when dataPack is ready.
     */
    private boolean saved = false;

    private UIAdapterUtil adapter;

    public AnnoViewController(AnnoViewProxy viewProxy) {
        this.viewProxy = viewProxy;
        adapter = UIAdapterUtil.getInstance();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // checkCanAddTag returns true once there are 20 or more user tags; in that case an alert
        // is shown and no scan runs.
        if (command.equals("AUTO_FULL_CONTEXT_SCAN")) {
            if (checkCanAddTag()) {
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(),
                        adapter.getLocalString("ISEditor_OCatTagPane_Tip_AnnoLimit"));
            } else {
                autoContextScan();
            }
        } else if (command.equals("ADD_ANNO_WITH_INPUT")) {
            // The event source is expected to be a Map of annotation input; it is converted with
            // the view's info and its template flag before the tags are added.
            viewProxy.getAnnoPane().addTags(OISEditorTool.transAnnoMap((Map) e.getSource(),
                    viewProxy.getInfo(), viewProxy.getInfo().getIstemplate()));

        } else if (command.equals("UPDATE_ANNO_WITH_INPUT")) {
            // A null source, or one that is not a Map, is ignored.
            if (e.getSource() == null || (e.getSource() != null && !(e.getSource() instanceof Map))) {
                // do nothing, directly return
            } else {
                Map<String, Object> data = (Map<String, Object>) e.getSource();
                // The "anno" entry must be an AnnoPair. Its previous type's show name plus its
                // word locate the existing tag, which is then moved to the show name of the new
                // type.
                Object obj = data.get("anno");
                if (obj != null && obj instanceof AnnoPair) {
                    AnnoPair pair = (AnnoPair) obj;
                    viewProxy.getAnnoPane().updateTagCat(
                            viewProxy.getAnnoPane().getAnnoTag(pair.getTypePrevious().getShowName(), pair.getWord()),
                            pair.getType().getShowName());
                }
            }
        }
    }

    private void autoContextScan() {
        // Stays empty when there is no editor or the editor type is not handled. In that case the
        // final branch shows the no-annotation alert, unless scannedFilepath supplies text.
        String plainText = "";
        if (nonStructEditor != null) {
            if (nonStructEditor instanceof HtmlEditor) {
                plainText = ((HtmlEditor) nonStructEditor).getPlainText();
            } else if (nonStructEditor instanceof OfficeExcelEditor ||
                    nonStructEditor instanceof OfficePptEditor ||
                    nonStructEditor instanceof OfficeWordEditor ||
                    nonStructEditor instanceof PdfEditor) {
                // do save first.
                try {
                    // Reset before scheduling, so the wait loop below waits for this run's
                    // getValue and not an earlier one.
                    saved = false;
                    // getValue runs on the Swing event thread. The loop below sleeps 100 ms at a
                    // time until the Runnable sets saved, and only then reads dataPack. An
                    // interrupt is logged and the waiting continues.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dataPack = (UnstruData) nonStructEditor.getValue();
                            saved = true;
                        }
                    });
                    while (!saved) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            log.error(OriLog.logStack(e));
                        }
                    }
                    // Converts the saved file at dataPack's path to plain text.
                    plainText = ConverterFactory.getPlainText(dataPack.getPath());

                } catch (Exception e) {
                    // Any failure is logged, and plainText keeps its previous value, which is
                    // empty here.
                    log.error(OriLog.logStack(e));
                }
            }
        }

        // A non-empty scanned path overrides the editor's text; if conversion throws, plainText
        // keeps the editor's text.
        if (scannedFilepath != null && !scannedFilepath.isEmpty()) {
            try {
                plainText = ConverterFactory.getPlainText(scannedFilepath);
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }

        // Null or empty text skips keyword extraction and goes straight to the alert in the else
        // branch.
        if (plainText != null && !plainText.isEmpty()) {
            KeyPhraseCalc keyphrase = new KeyPhraseCalc();
            List<AnnoPair> keywords = keyphrase.fetchKeyPhrase(plainText);
            if (keywords == null || keywords.isEmpty()) {
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(),
                        adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
                        OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }

            // Clears the scanner's earlier results before the new list is built.
            viewProxy.getAutoScanner().clearTags();
            List<AnnoTag> tags = new ArrayList<AnnoTag>();
            AnnoTag annoTag = null;
            String cond = "";
            List<GlobalAnnotation> lookGlobalAnnotations = null;
            for (AnnoPair keyword : keywords) {
                if (!keyword.getType().equals(AnnotationType.NONE)) {
                }

                // Each keyword becomes a "user" tag under its type's show name, with the autoScan
                // flag cleared.
                annoTag = new AnnoTag(keyword.getType().getShowName(), keyword.getWord(), "user");
                annoTag.setAutoScan(false);
                //判断返回的扫描结果集中标注是否已被标注
                cond = "name='" + keyword.getType().getName() + "' and val='" +
                        DataStoreUtil.sqlEscapeSingleQuote(keyword.getWord()) + "'";
                // The condition built above matches global annotations by the type's name and the
                // word, with single quotes in the word escaped. Any match marks the tag as already
                // annotated, but the tag is still kept in the list.
                lookGlobalAnnotations = OISEditorProcessor.lookGlobalAnnotations("", cond, "", 0, 0);
                if (lookGlobalAnnotations != null && !lookGlobalAnnotations.isEmpty()){
                	annoTag.setMarked(true);
                }
                tags.add(annoTag);

            }
            //filter the tags
            tags = viewProxy.getAnnoPane().getTagpane().getModel().filterAutoScanTags(tags);
            // Tags left after the tag pane model's filter go to the view for handling; an empty
            // result gets the same no-annotation alert.
            if (!tags.isEmpty())
                viewProxy.showHandleAutoScanTags(tags);
            else
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(),
                        adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
                        OConfirmFrame.ConfirmType.INFORMATION);
        } else {
            // Reached when neither the editor nor the scanned file produced any text.
            OISEditorTool.showAlertFrame(viewProxy.getParentPanel(),
                    adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
                    OConfirmFrame.ConfirmType.INFORMATION);
        }
    }

    public CommonEditor getCommonEditor() {
        return nonStructEditor;
    }

    public void setCommonEditor(CommonEditor nonStructEditor) {
        this.nonStructEditor = nonStructEditor;
    }

    public String getScannedFilepath() {
        return scannedFilepath;
    }

    public void setScannedFilepath(String scannedFilepath) {
        this.scannedFilepath = scannedFilepath;
    }

    private boolean checkCanAddTag() {

        boolean ret = false;
        // Counts current user tags. For example, 19 tags gives false and lets the scan run, while
        // 20 gives true and blocks it.
        int size = viewProxy.getAnnoPane().getTagpane().getModel().getUserTags().size();
        if (size >= 20)
            ret = true;

        return ret;

    }
}
