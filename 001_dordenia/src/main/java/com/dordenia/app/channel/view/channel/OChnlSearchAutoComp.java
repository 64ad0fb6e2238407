/*
 * Hosts a search text field and a popup listing the message search types (title, receiver, sender,
 * body, attachment name). Every document change goes through textUpdate, which copies the text
 * into the OAutoCompletPane and opens the popup under the field when the text is not blank, or
 * hides it when it is. While the popup is open, released Enter, Up and Down keys are passed on to
 * the pane. Choosing an item calls itemSelectChange, which stores the matching SearchType and
 * closes the popup. No listener is attached until setTextField is called, so the popup cannot open
 * before then.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.view.channel.ChannelMessageSearchPane.SearchType;
import com.dordenia.app.channel.view.section.OAutoCompletPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.CustomItemEvent;
import com.dordenia.framework.widget.basic.event.CustomItemSelectListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OChnlSearchAutoComp extends JPanel implements CustomItemSelectListener, KeyListener,
        DocumentListener {
    private OSearchField textField;
    private OPopupMenu popuMenu;
    private OAutoCompletPane autocompletPane;
    private UIAdapterUtil uIAdapterUtil;

    private int space;
    private SearchType currentSearchType;

    /**
     * loadRes must run before init, because init reads space to size the popup. If the order were
     * reversed, space would still be 0 and the popup would get no extra height.
     */
    public OChnlSearchAutoComp() {
        loadRes();
        init();
    }

    private void init() {
        setLayout(null);
        setOpaque(false);

        autocompletPane = new OAutoCompletPane();
        autocompletPane.setDrawItemName(false);
        autocompletPane.setShowToolTips(true);
        createDatas();
        autocompletPane.addCustomItemSelectListener(this);

        popuMenu = new OPopupMenu() {

            // open the popup just below the invoker, offset by half a spacing
            @Override
            public void show(Component invoker, int x, int y) {
                int posx = x + space / 2;
                int posy = y + invoker.getHeight() + space / 2;
                super.show(invoker, posx, posy);
            }
        };
        popuMenu.setOpaque(false);
        // The popup takes the pane's recommended width, and its height plus two spacings. For
        // example, a 200x150 pane with space 4 gives a 200x158 popup.
        Dimension recomdsize =
                new Dimension(autocompletPane.getRecomdSize().width, autocompletPane.getRecomdSize().height
                        + (space * 2));
        popuMenu.setPreferredSize(recomdsize);
        popuMenu.setSize(recomdsize);

        popuMenu.add(autocompletPane);

        // This type is reported until the user picks another one.
        currentSearchType = SearchType.STYPE_TITLE;
    }

    /**
     * The names, normal icons and highlighted icons are kept in the same order, one entry per
     * search type. A new type needs an entry at the same position in all three lists.
     */
    private void createDatas() {
        List<String> itemNames = new ArrayList<String>();
        itemNames.add(SearchType.STYPE_TITLE.getTypeName());
        itemNames.add(SearchType.STYPE_RECEIVER.getTypeName());
        itemNames.add(SearchType.STYPE_SENDER.getTypeName());
        itemNames.add(SearchType.STYPE_BODY.getTypeName());
        itemNames.add(SearchType.STYPE_ATTACH_NAME.getTypeName());

        List<String> imgs = new ArrayList<String>();
        imgs.add("channel/toolbar/search/title.png");
        imgs.add("channel/toolbar/search/receiver.png");
        imgs.add("channel/toolbar/search/sender.png");
        imgs.add("channel/toolbar/search/body.png");
        imgs.add("channel/toolbar/search/attach.png");

        List<String> imgblues = new ArrayList<String>();
        imgblues.add("channel/toolbar/search/title_blue.png");
        imgblues.add("channel/toolbar/search/receiver_blue.png");
        imgblues.add("channel/toolbar/search/sender_blue.png");
        imgblues.add("channel/toolbar/search/body_blue.png");
        imgblues.add("channel/toolbar/search/attach_blue.png");

        autocompletPane.initDatas(itemNames, imgs, imgblues);
    }

    /**
     * The field becomes a child of this panel and reports its key and document events here.
     * textUpdate reads textField, and it only runs after this call has registered the listener.
     */
    public void setTextField(OSearchField searchTextField) {
        this.textField = searchTextField;
        this.textField.addKeyListener(this);
        this.textField.getDocument().addDocumentListener(this);

        this.add(this.textField);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // A zero width or height, or a field that has not been set yet, leaves the field's size
        // unchanged. Otherwise the field fills the whole panel.
        if (w != 0 && h != 0) {
            if (textField != null) {
                this.textField.setBounds(0, 0, w, h);
            }
        }
    }

    private void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    @Override
    public void itemSelectChange(CustomItemEvent e) {
        // If the name matches no SearchType, the stored type stays the same, but mouseClickSearch
        // is still called.
        final String itemName = e.getSource().toString();
        if (itemName != null && !itemName.isEmpty()) {
            SearchType type = SearchType.getTypeByName(itemName);
            if (type != null) {
                currentSearchType = type;
            }

            ChannelNativeCache.getChnlDesktopBar().mouseClickSearch(null);
        }
        // The popup is hidden after every selection event, even when the name is empty.
        if (popuMenu.isVisible()) {
            popuMenu.setVisible(false);
        }
    }

    /**
     * Prefers the item currently selected in the pane and stores it as the new type. If
     * getTypeByName finds no match, the last stored type is returned, which is STYPE_TITLE at
     * first.
     */
    public SearchType getSelectedSearchType() {
        String itemName = autocompletPane.getSelectedItemText();
        SearchType type = SearchType.getTypeByName(itemName);
        if (type != null) {
            currentSearchType = type;
        }
        return currentSearchType;
    }

    /**
     * Insertions, removals and attribute changes are all handled the same way, through textUpdate.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        textUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textUpdate();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textUpdate();
    }

    private void textUpdate() {
        String text = textField.getText();
        // Text made only of whitespace counts as empty, so "  " hides the popup while " a" shows
        // it. The pane is given the untrimmed text.
        if (text != null && !text.trim().isEmpty()) {
            autocompletPane.setText(textField.getText());
            if (!popuMenu.isVisible()) {
                // Until the field has been laid out with a nonzero size, text changes update the
                // pane but do not open the popup.
                if (textField != null && textField.getWidth() != 0 && textField.getHeight() != 0) {
                    // The 0,0 offsets become half a spacing to the right and the field height plus
                    // half a spacing downward in the overridden show.
                    popuMenu.show(textField, 0, 0);
                    popuMenu.setVisible(true);
                }
            }

            // the popup takes focus when shown; give it back to the text field
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    textField.requestFocusInWindow();
                }
            });
        } else {
            popuMenu.setVisible(false);

        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        keyUpdate(e);
    }

    /**
     * Keys only act while this panel is enabled and the popup is open. Down calls
     * setSelectedItem(true), Up calls setSelectedItem(false), and Enter confirms through
     * doSelected.
     */
    private void keyUpdate(KeyEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (!popuMenu.isVisible()) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            autocompletPane.doSelected();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            autocompletPane.setSelectedItem(true);
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            autocompletPane.setSelectedItem(false);
        }
    }

    /**
     * Gives callers direct access to the popup, for example to check or change whether it is
     * visible.
     */
    public OPopupMenu getInnerPopuMenu() {
        return popuMenu;
    }
}
