/*
 * Edits a list of contacts in a search dropdown and returns their texts joined by commas. setValue
 * splits the incoming name list and starts a background ThreadLoadData. That thread looks up an
 * email address for each name and hands the contact items back on the Swing event thread, where
 * only the most recent load is applied. The editor registers itself with OISEditorProcessor in the
 * constructor and removes itself in destory. Explorer events of types 0, 1 and 2 refresh every
 * block through getOsdc.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.ObjDocumentEvent;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchDropdownEditor extends OSearchDropdown implements CommonEditor, SearchDropdownClickListener,
        DocumentListener, FocusListener, ExplorerListener, BussinessEditor
{

    private boolean dirty = false;
    private boolean focus = false;

    /**
     * Holds the most recently started loader. It is volatile because the background thread and the
     * event thread both read it. The invokeLater callback compares itself with this field, so
     * results from older setValue calls are dropped.
     */
    private volatile ThreadLoadData loadThread;

    public SearchDropdownEditor()
    {
        this.getModel().setISUsedInPips(true);
        ContactDataLoader dataLoader = new ContactDataLoader();
        setDataLoader(dataLoader);
        this.addSearchDropdownClickListener(this);
        this.addDocumentListener(this);
        this.addFocusListener(this);
        OISEditorProcessor.addExplorerListener(this);
    }

    @Override
    public void setValue(Object data)
    {
        // Null, an empty string and JSONObject.NULL leave the current blocks and caption as they
        // are.
        if (data == null || data.toString().isEmpty() || data == JSONObject.NULL)
        {
            return;
        }

        // Splits on ASCII or full-width commas and semicolons and on the ideographic full stop.
        // For example "a,b；c" gives three names.
        String[] names = data.toString().split(",|，|;|；|。");
        // A value made only of separators splits to an empty array, so no loading caption is
        // shown. A thread still starts, and it loads an empty list.
        if (names != null && names.length > 0)
        {
            this.setCaption(UIAdapterUtil.getInstance().getLocalString("ISEditor_SearchDropdownEditor_Loading")); //加载中
        }

        // Published to loadThread before start, so the callback of this thread sees itself as
        // current unless a newer setValue replaces it.
        ThreadLoadData thread = new ThreadLoadData();
        loadThread = thread;
        thread.setName("SearchDropdownEditor_Loading_Thread");
        thread.setNames(names);
        thread.start();
    }

    @Override
    public Object getValue()
    {
        // Blank or whitespace-only block texts are skipped, so no empty entries or doubled commas
        // appear in the result.
        StringBuilder ret = new StringBuilder();
        List<OInnerBlock> blocks = getAllBlocks();
        for (int i = 0; i < blocks.size(); i++)
        {
            String text = blocks.get(i).getText();
            if (text == null || text.trim().isEmpty())
            {
                continue;
            }
            if (ret.length() > 0)
            {
                ret.append(",");
            }
            ret.append(text);
        }
        return ret.toString();
    }

    @Override
    public boolean isDirty()
    {
        return this.dirty;
    }

    @Override
    public void clearDirty()
    {
        this.dirty = false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
    }

    @Override
    public void searchDropdownClick(SearchDropdownClickEvent e)
    {
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        ObjDocumentEvent ode = (ObjDocumentEvent) e;
        // Assumes every document event on this component is an ObjDocumentEvent, since the cast
        // throws otherwise. Xtype 1 with no blocks clears the caption.
        if (ode.getXtype() == 1)
        {
            if (this.getAllBlocks() == null || this.getAllBlocks().isEmpty())
            {
                this.setCaption("");
            }
        }

        // focusLost does not reset focus, so once the editor has gained focus, every later insert
        // marks it dirty.
        if (focus)
        {
            this.dirty = true;
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        focus = true;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee)
    {
        // Only event types 0, 1 and 2 that carry a non-null parameter map trigger a refresh. Other
        // types are ignored.
        if (ee.getEventType() == 0
                || ee.getEventType() == 1
                || ee.getEventType() == 2)
        {
            HashMap<String, Object> mapParams = ee.getParams();
            if (mapParams != null)
            {
                updateInnerBlocks();
            }
        }
    }

    public void updateInnerBlocks()
    {
        List<OInnerBlock> blocks = getAllBlocks();
        if (blocks == null || blocks.isEmpty())
        {
            return;
        }
        for (int i = 0; i < blocks.size(); i++)
        {
            OInnerBlock obj = blocks.get(i);
            getOsdc().updateContact(obj);
        }
    }

    @Override
    public void destory()
    {
        // Undoes the registration made in the constructor, so the processor's listener list no
        // longer holds this editor.
        OISEditorProcessor.removeExplorerListener(this);
    }

    class ThreadLoadData extends Thread
    {

        private String[] names;

        @Override
        public void run()
        {
            List<ContactItem> blocks = new ArrayList<ContactItem>();

            for (int i = 0; i < names.length; i++)
            {

                if (names[i] == null || names[i].trim().isEmpty())
                {
                    continue;
                }

                ContactItem block = new ContactItem();
                block.setName(names[i]);
                List<String> emails = OISEditorProcessor.getContactsByName(names[i], ChannelType.EMAIL);
                // The anchor is the first email in the list that passes retrieveEmail. With no
                // lookup results, or none that pass, the name itself becomes the anchor.
                if (emails != null && !emails.isEmpty())
                {
                    String legalEmail = getLegalEmail(emails);
                    if (legalEmail != null)
                    {
                        block.setChlanchor(legalEmail);
                    } else
                    {
                        block.setChlanchor(names[i]);
                    }
                } else
                {
                    block.setChlanchor(names[i]);
                }
                blocks.add(block);
            }
            SwingUtilities.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {
                    // Runs on the event thread. If setValue started another thread meanwhile, this
                    // result is discarded, so only the latest name list reaches the blocks.
                    if (loadThread != ThreadLoadData.this)
                    {
                        return;
                    }
                    setInContactItems(blocks);
                    updateInnerBlocks();
                    repaint();
                }
            });
        }

        public String[] getNames()
        {
            return names;
        }

        public void setNames(String[] names)
        {
            this.names = names;
        }
    }

    //第一个合法Email
    private String getLegalEmail(List<String> emails)
    {
        for (int i = 0; i < emails.size(); i++)
        {
            String email = emails.get(i);
            if (retrieveEmail(email))
            {
                return email;
            }
        }
        return null;
    }

    private boolean retrieveEmail(String text)
    {
        boolean ret = false;
        if (text != null)
        {
            String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            boolean r1 = mat.find();
            ret = r1;
        }
        return ret;
    }
}
