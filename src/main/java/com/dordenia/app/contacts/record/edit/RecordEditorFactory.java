/*
 * Builds, registers and shows record editors, each a RecordEditor whose work pane is a
 * RecordEditorPanel over a RecordEditorModel. The new-record overloads funnel into the InfoSnippet
 * overload: a contact becomes a one-item person list, and a person list becomes a fresh snippet
 * with eventtime and protagonist filled in. Every editor is stored in ContactsCacheManager under
 * the model's id. getOpenEditor checks that cache first, so an id that is already open is reused
 * and brought forward rather than built again.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class RecordEditorFactory {

    /**
     * Showing is queued on the Swing event thread, so callers get the editor back before it is
     * opened.
     */
    private static void openEditor(RecordEditor editor) {
        SwingUtilities.invokeLater(() -> editor.open());
    }

    public static RecordEditor getNewEditor(InfoSnippet info, String sourceInfoid) {
        return RecordEditorFactory.getNewEditor(info, sourceInfoid, false, false);
    }

    /**
     * Flags go onto the model before the panel is built, because the panel reads firstRecord while
     * creating its components. For a snippet with no id, model.getId() creates a time-based id and
     * keeps it, so the cache key stays stable.
     */
    public static RecordEditor getNewEditor(InfoSnippet info, String sourceInfoid, boolean firstRecord, boolean locateToContact) {

        RecordEditor editor = new RecordEditor();
        RecordEditorModel model = new RecordEditorModel(info);
        model.setSourceInfoid(sourceInfoid);
        model.setFirstRecord(firstRecord);
        model.setLocateToContact(locateToContact);
        RecordEditorPanel panel = new RecordEditorPanel(editor, model);
        editor.setWorkPane(panel);

        openEditor(editor);
        ContactsCacheManager.setRecordEditor(model.getId(), editor);
        return editor;

    }

    /**
     * A blank model makes its own fresh snippet, so the editor starts a new record with no source
     * and no people.
     */
    public static RecordEditor getNewEditor() {
        RecordEditor editor = new RecordEditor();
        RecordEditorModel model = new RecordEditorModel();
        RecordEditorPanel panel = new RecordEditorPanel(editor, model);
        editor.setWorkPane(panel);

        openEditor(editor);
        ContactsCacheManager.setRecordEditor(model.getId(), editor);
        return editor;
    }

    public static RecordEditor getNewEditor(ContactsContact contact) {
        return RecordEditorFactory.getNewEditor(contact, false, false);
    }

    /**
     * The contact is wrapped as a single-person item that carries all its channel accounts, so the
     * general person-list path can fill the protagonist field.
     */
    public static RecordEditor getNewEditor(ContactsContact contact, boolean firstRecord, boolean locateToContact) {
        List<OContactItem> personList = new ArrayList<OContactItem>();
        OContactItem contactItem = new OContactItem();
        contactItem.setName(contact.getShowName());
        contactItem.setContactId(contact.getId());
        contactItem.setContact(contact);
        contactItem.setContactType(OContactType.SINGLE);
        contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
        personList.add(contactItem);
        // The contact's explorer item is the source the new record is related to.
        return getNewEditor(personList, contact.getInfoId(), firstRecord, locateToContact);
    };

    /**
     * An empty source id relates the new record to no explorer item.
     */
    public static RecordEditor getNewEditor(List<OContactItem> personList) {
        return RecordEditorFactory.getNewEditor(personList, "", false, false);
    }

    /**
     * eventtime holds the current time as a formatted string. protagonist is written both as a
     * saved mainstruct value and through addPerson onto the snippet.
     */
    public static RecordEditor getNewEditor(List<OContactItem> personList, String sourceInfoid, boolean firstRecord, boolean locateToContact) {

        InfoSnippet info = OISEditorProcessor.initInfoSnippet("1379");
        Date eventtime = new Date();
        MainStruct mainstruct = info.getMainstruct();
        mainstruct.put("eventtime", DataStoreUtil.getStringFromDate(eventtime));
        mainstruct.put("protagonist", OISEditorTool.transferContactItemToMainstructSave(personList));
        OISEditorTool.addPerson(info, "protagonist", personList);



        return getNewEditor(info, sourceInfoid, firstRecord, locateToContact);

    };

    public static RecordEditor getOpenEditor(String id) {

        return RecordEditorFactory.getOpenEditor(id, false, false);

    }

    /**
     * An empty or null id gives a blank new editor and ignores both flags. An uncached id builds
     * an editor that loads the snippet by that id. A cached editor is reused as it is, and the
     * flags are not applied to it.
     */
    public static RecordEditor getOpenEditor(String id, boolean firstRecord, boolean locateToContact) {

        if (StringUtils.isEmpty(id)) {
            return getNewEditor();
        } else {
            RecordEditor editor = ContactsCacheManager.getRecordEditor(id);
            if (editor == null) {
                editor = new RecordEditor();
                RecordEditorModel model = new RecordEditorModel(id);
                model.setFirstRecord(firstRecord);
                model.setLocateToContact(locateToContact);
                RecordEditorPanel panel = new RecordEditorPanel(editor, model);
                editor.setWorkPane(panel);
                // Here the editor is registered before the open is queued, and the model's id is
                // exactly the given non-empty id.
                ContactsCacheManager.setRecordEditor(model.getId(), editor);
                openEditor(editor);
            } else {
                // An editor that sits in its own window with an anti-select frame is only brought
                // to the front and returned unchanged.
                if (editor.isShowInWindow() && editor.getAntiSelectFrame() != null) {
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }

                // Otherwise the editor moves into the application frame. A windowed editor is
                // first closed out of its window, while an in-frame one has its lock frame
                // unlocked and detached from any anti-select frame.
                boolean fromWindow = editor.isShowInWindow();
                if (fromWindow) {
                    editor.closeForChangeWindow();
                    editor.setShowInWindow(false);
                } else {
                    if (editor.getLockFrame() != null) {
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }

                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                // A windowed editor was closed above and must be opened again; one already in the
                // frame only needs activating.
                if (fromWindow) {
                    editor.open();
                } else {

                    editor.active();
                }

            }
            return editor;
        }

    }

    /**
     * Both shortcuts set firstRecord to true; the new-record one also leaves locateToContact
     * false.
     */
    public static RecordEditor getFirstRecordOpenEditor(String infoid, boolean locateToContact) {
        return RecordEditorFactory.getOpenEditor(infoid, true, locateToContact);
    }

    public static RecordEditor getFirstRecordNewEditor(ContactsContact contact) {
        return RecordEditorFactory.getNewEditor(contact, true, false);
    }
}
