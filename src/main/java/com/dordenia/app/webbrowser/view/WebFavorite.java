/*
 * Builds two popups for the favourites held in its own WebFavoriteModel. showFavoriteEditPane
 * looks up the current page by its normalised address and offers Save, plus Delete when the page
 * is already saved. showFavoriteListPane loads every saved address into one reused OHistoryMenu.
 * Picks from that menu come back through the listener set in the constructor: id 0 opens the
 * address through the frame's model, 1 removes it, and 2 removes all.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.WebBrowserFrame;
import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.model.UrlFormat;
import com.dordenia.app.webbrowser.model.WebFavoriteModel;
import com.dordenia.app.webbrowser.util.WebBrowserConstants;
import com.dordenia.app.webbrowser.widget.OWebBrowserUrl;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The favourites: the edit pane under the address box saves the current page under a title or
 * takes it out again; the favourites button lists them under the address box, to open, delete or clear.
 */
public class WebFavorite {

    private final WebBrowserFrame frame;
    private final OToolBarButton favoriteBtn;
    private final WebFavoriteModel favoriteModel = new WebFavoriteModel();
    /**
     * One menu is reused by every showFavoriteListPane call, and its records are replaced each
     * time.
     */
    private final OHistoryMenu listMenu = new OHistoryMenu();

    public WebFavorite(WebBrowserFrame frame, OToolBarButton favoriteBtn) {
        this.frame = frame;
        this.favoriteBtn = favoriteBtn;
        listMenu.addHistoryMenuListener(new HistoryMenuListener() {
            @Override
            public void menuPerformed(HistoryMenuEvent e) {
                // Opening hides the menu first, then puts the address into the frame's model
                // before setting action_load.
                if (e.getId() == 0) {
                    listMenu.setVisible(false);
                    frame.getModel().setUrlText(e.getRecord());
                    frame.getModel().setActionType("action_load");
                } else if (e.getId() == 1) {
                    favoriteModel.removeFavorite(e.getRecord());
                } else if (e.getId() == 2) {
                    favoriteModel.removeAllFavorite();
                }
            }
        });
    }

    public void showFavoriteEditPane() {
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        String url = UrlFormat.formatUrl(frame.getWebBrowser().getResourceLocation());
        FavoriteRecord saved = null;
        // The loop does not stop at a match, so if addresses repeat the last one listed wins; no
        // match leaves saved null.
        for (FavoriteRecord record : favoriteModel.getFavoriteList()) {
            if (record.getUrl().equals(url)) {
                saved = record;
            }
        }
        OPopupMenu pane = new OPopupMenu();
        pane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Prefills the saved title, or the page's own title for a page not yet saved; 24 is the
        // field's column count.
        JTextField title = new JTextField(saved != null ? saved.getTitle() : frame.getWebBrowser().getPageTitle(), 24);
        JButton save = new JButton(adapter.getGlobalString("Global_Button_Save"));
        // The listener reads the field when Save is pressed, so edits made in the pane are what
        // gets saved; the last three arguments are passed as null.
        save.addActionListener(e -> {
            pane.setVisible(false);
            favoriteModel.addOrUpdateFavorite(url, title.getText(), null, null, null);
        });
        pane.add(new JLabel(WebBrowserConstants.FAVORITE_TITLE));
        pane.add(title);
        pane.add(save);
        // Delete is offered only for a page already among the favourites.
        if (saved != null) {
            JButton del = new JButton(adapter.getGlobalString("Global_Button_Del"));
            del.addActionListener(e -> {
                pane.setVisible(false);
                favoriteModel.removeFavorite(url);
            });
            pane.add(del);
        }
        // x is the button's width minus the pane's preferred width, so their right edges line up;
        // a 30-wide button and a 200-wide pane give x -170. y is the button's height, which opens
        // the pane just below it.
        pane.show(favoriteBtn, favoriteBtn.getWidth() - pane.getPreferredSize().width, favoriteBtn.getHeight());
    }

    public void showFavoriteListPane() {
        List<String> urls = new ArrayList<String>();
        for (FavoriteRecord record : favoriteModel.getFavoriteList()) {
            urls.add(record.getUrl());
        }
        // Every favourite's address goes in, in getFavoriteList order, with no cap on the count.
        listMenu.setRecords(urls);
        // the list takes its invoker's width: it opens under the address box, as the history does
        for (Component c : favoriteBtn.getParent().getComponents()) {
            // Nothing is shown when no sibling of the button is an OWebBrowserUrl.
            if (c instanceof OWebBrowserUrl) {
                listMenu.show(c, 0, c.getHeight());
            }
        }
    }
}
