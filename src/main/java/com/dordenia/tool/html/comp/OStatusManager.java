/*
 * Keeps the editor toolbar's style buttons in step with the text under the caret or selection. It
 * listens to caret moves on the panel's text pane and to edits of its HTMLDocument, and each event
 * runs update. update works out bold, italic, underline, strike-through and paragraph alignment
 * over the selected range, then sets the selected state of buttons looked up by key in the shared
 * tool table. Caret updates also move the document listener to a replaced document and finish with
 * updateControlsStatus(false).
 */
package com.dordenia.tool.html.comp;

import com.dordenia.tool.html.OHtmlEditorPanel;
import com.dordenia.tool.html.text.html.HTMLDocument;

import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

public class OStatusManager implements CaretListener,DocumentListener {

    private OHtmlEditorPanel editorPanel;

    /**
     * Static, so every manager shares it; each constructor reassigns it from
     * OHtmlEditorPanel.getHtTools().
     */
    public static Hashtable<String, JComponent> htTools;

    private ExtendedTextPane textPane;

    private HTMLDocument htmlDoc;

    public OStatusManager(OHtmlEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        htTools = OHtmlEditorPanel.getHtTools();
        this.textPane = editorPanel.getTextPane();
        this.htmlDoc = (HTMLDocument) this.textPane.getDocument();
        this.textPane.addCaretListener(this);
        this.htmlDoc.addDocumentListener(this);
    }

    public void caretUpdate(CaretEvent event) {
        HTMLDocument newhtmlDoc = (HTMLDocument) this.textPane.getDocument();
        // If the pane was given a new document, the listener moves to it, so later edits still
        // trigger update and the old document no longer does.
        if (newhtmlDoc != htmlDoc) {
            htmlDoc.removeDocumentListener(this);

            htmlDoc = newhtmlDoc;
            htmlDoc.addDocumentListener(this);
        }
        // Errors from update are printed and swallowed here, and the finally block still calls
        // updateControlsStatus(false). The document callbacks below call update without this
        // guard.
        try {
            
            update();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }finally {
            editorPanel.updateControlsStatus(false);
        }
    }

    private void update() {
        Caret carent = this.editorPanel.getCaret();
        int dot = carent.getDot();
        int mark = carent.getMark();
        // The range runs from the smaller to the larger of dot and mark, whichever way the
        // selection was made.
        int offset = Math.min(dot, mark);
        int offset2 = Math.max(dot, mark);

        int length = this.htmlDoc.getLength();
        if (offset2 > offset + length) {
            return;
        }
        // A bare caret at or past the end moves to the last character: with length 10 and caret 10
        // both offsets become 9, and an empty document gives 0.
        if (offset == offset2) {
            if (length <= offset2){
                offset2 = length - 1 > 0 ? length - 1 : 0;
                offset = offset2; 
            }
        }
        
        Element element = this.htmlDoc.getCharacterElement(offset);
        
        boolean isBold = StyleConstants.isBold(element.getAttributes());
        boolean isItalic = StyleConstants.isItalic(element.getAttributes());
        boolean isUnderline = StyleConstants.isUnderline(element.getAttributes());
        boolean isStrikeThrough = StyleConstants.isStrikeThrough(element.getAttributes());
        
        // A style stays set only while every character run up to offset2 has it. The first run
        // that differs clears it for good, so a selection over a bold run and then a plain run
        // reports bold off.
        int charOffset = element.getEndOffset();
        while (charOffset < offset2) {
            element = this.htmlDoc.getCharacterElement(charOffset);
            boolean isbold = StyleConstants.isBold(element.getAttributes());
            if (isbold != isBold) {
                isBold = false;
            }
            boolean isItalic2 = StyleConstants.isItalic(element.getAttributes());
            if (isItalic2 != isItalic) {
                isItalic = false;
            }
            boolean isUnderline2 = StyleConstants.isUnderline(element.getAttributes());
            if (isUnderline2 != isUnderline) {
                isUnderline = false;
            }
            boolean isStrikeThrough2 = StyleConstants.isStrikeThrough(element.getAttributes());
            if (isStrikeThrough2 != isStrikeThrough) {
                isStrikeThrough = false;
            }
            charOffset = element.getEndOffset();
            // When the run found at the end offset is the current run, as happens at the last run,
            // the loop stops instead of repeating.
            if (element == this.htmlDoc.getCharacterElement(charOffset)) {
                break;
            }
        }

        Element pelement = this.htmlDoc.getParagraphElement(offset);
        int alignment = StyleConstants.getAlignment(pelement.getAttributes());

        int paraOffset = pelement.getEndOffset();
        while (paraOffset < offset2) {
            pelement = this.htmlDoc.getParagraphElement(paraOffset);
            int alignment2 = StyleConstants.getAlignment(pelement.getAttributes());
            if (alignment2 != alignment) {
                // -1 marks mixed alignment across the selected paragraphs.
                alignment = -1;
            }
            paraOffset = pelement.getEndOffset();
            if (pelement == this.htmlDoc.getParagraphElement(paraOffset)) {
                break;
            }
        }

        ((JButton) htTools.get("BL")).setSelected(isBold);
        ((JButton) htTools.get("IT")).setSelected(isItalic);
        ((JButton) htTools.get("UD")).setSelected(isUnderline);
        ((JButton) htTools.get("SK")).setSelected(isStrikeThrough);
        // Every key looked up here must be in the table and map to a JButton, or the casts fail.
        // Justified and mixed (-1) alignment fall to the last branch and clear all three alignment
        // buttons.
        if (alignment == StyleConstants.ALIGN_LEFT) {
            ((JButton) htTools.get("AL")).setSelected(true);
            ((JButton) htTools.get("AC")).setSelected(false);
            ((JButton) htTools.get("AR")).setSelected(false);
        } else if (alignment == StyleConstants.ALIGN_CENTER) {
            ((JButton) htTools.get("AL")).setSelected(false);
            ((JButton) htTools.get("AC")).setSelected(true);
            ((JButton) htTools.get("AR")).setSelected(false);
        } else if (alignment == StyleConstants.ALIGN_CENTER) {
            ((JButton) htTools.get("AL")).setSelected(false);
            ((JButton) htTools.get("AC")).setSelected(true);
            ((JButton) htTools.get("AR")).setSelected(false);
        } else if (alignment == StyleConstants.ALIGN_RIGHT) {
            ((JButton) htTools.get("AL")).setSelected(false);
            ((JButton) htTools.get("AC")).setSelected(false);
            ((JButton) htTools.get("AR")).setSelected(true);
        } else {
            ((JButton) htTools.get("AL")).setSelected(false);
            ((JButton) htTools.get("AC")).setSelected(false);
            ((JButton) htTools.get("AR")).setSelected(false);
        }
    }

    /**
     * Edits refresh the buttons too, since inserted or removed text can change the styles under
     * the caret.
     */
    public void insertUpdate(DocumentEvent e) {
        update();
    }

    public void removeUpdate(DocumentEvent e) {
        update();
    }

    public void changedUpdate(DocumentEvent e) {
        update();
    }
}
