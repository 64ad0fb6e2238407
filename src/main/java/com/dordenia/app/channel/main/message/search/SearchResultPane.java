/*
 * Swing panel that shows search results as a fixed-height header band above a MessageList. The
 * header holds a result summary and a return button. The panel creates its own list model and
 * controller in field initializers, so both exist before createComps wires the button and the
 * scroll listener to them. Scrolling near the bottom asks the controller for more results and
 * disables the list as a guard. refresh and refreshList turn the list back on.
 */
package com.dordenia.app.channel.main.message.search;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.main.message.list.MessageList;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SearchResultPane extends JComponent {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * The base spacing unit used for header offsets and for the load-more distance threshold of 40
     * units.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private JComponent listHead;
    private JLabel resultTip;
    private MessageList msgList;
    private OButtonEx back;

    /**
     * The last scroll value handled. Change events that leave the value unchanged are ignored, and
     * refresh resets it to 0.
     */
    private int curBarValue;

    private SearchListModel listModel = new SearchListModel();

    /**
     * listModel is declared above this line, so it is already set when the controller receives it.
     */
    private SearchController controller = new SearchController(this, listModel);

    public SearchResultPane() {
        createComps();
    }

    private void createComps() {
        // One column and two rows split 10%/90% with no gap between them. The header's own
        // constraint below fixes its height.
        this.setLayout(new MigLayout("insets 0", "[]", "[10%]0[90%]"));

        listHead = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
                g.fillRect(0, 0, listHead.getWidth(), listHead.getHeight());
            }
        };
        this.add(listHead, "span, w 100%, h " + adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT") + "!");

        resultTip = new JLabel("tip");
        resultTip.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
        resultTip.setForeground(adapterUtil.getGlobalColor("WHITE"));
        listHead.add(resultTip);

        back = new OButtonEx(adapterUtil.getLocalString("Channel_Search_Return"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        back.setActionCommand("back");
        back.addActionListener(controller);
        listHead.add(back);

        listHead.setLayout(new ChannelLayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                int offsetx = space * 6, offsety;
                int height = back.getDefaultSize().height;

                // Both header children are bottom-aligned two spacing units above the header's
                // bottom. For example, with space 4, header height 60 and button height 24,
                // offsety = 60 - 8 - 24 = 28.
                offsety = listHead.getHeight() - space * 2 - height;
                resultTip.setBounds(offsetx, offsety, resultTip.getPreferredSize().width, height);

                // The button's right edge sits at 90% of the header width. For example, width 500
                // and button width 80 give x = 450 - 80 = 370.
                offsetx = listHead.getWidth() * 9 / 10 - back.getDefaultSize().width;
                back.setBounds(offsetx, offsety, back.getDefaultSize().width, height);
            }
        });

        msgList = new MessageList();
        msgList.setOpaque(false); // 透明显示
        this.add(msgList, "span, w 100%, growy");

        msgList.getScrollBar().addChangeListern(new ChangeListener() {   // 当消息滚动条接近底部时，载入更多查询结果
            @Override
            public void stateChanged(ChangeEvent e) {
                if (curBarValue == msgList.getScrollBar().getModel().getValue()) {
                    return;
                }
                curBarValue = msgList.getScrollBar().getModel().getValue();
                if (msgList.isEnabled()) {
                    // This is the remaining scroll distance below the visible area. For example,
                    // maximum 2000, extent 400 and value 1300 give 300. With space 8 the threshold
                    // is 320, so more results load.
                    int offset = msgList.getScrollBar().getModel().getMaximum() - msgList.getScrollBar().getModel().getExtent() - curBarValue;
                    if (offset < space * 40 && listModel.hasMoreSearchResult()) {   // 接近底部时载入更多
                        // Disabling the list blocks further triggers, because the check above
                        // requires the list to be enabled while a load is in flight.
                        msgList.setEnabled(false);
                        controller.loadMore();
                    }
                }
            }
        });
    }

    public MessageList getMsgList() {
        return msgList;
    }

    /**
     * A full reload for a new or cleared result set. Resetting curBarValue lets the next nonzero
     * scroll value be handled.
     */
    public void refresh() {
        msgList.reLoad(listModel.getMessages());
        refreshHead();
        msgList.getScrollBar().revalidate();
        msgList.getScrollBar().repaint();
        curBarValue = 0;
        msgList.setEnabled(true);
    }

    private void refreshHead() {
        if (listModel.getCount() > 0) {
            // The localized format takes, in order, the search type name, the key and the result
            // count.
            resultTip.setText(String.format(adapterUtil.getLocalString("Channel_Search_Some"), getSearchTypeName(listModel.getSearchType()), listModel.getSearchKey(), listModel.getCount()));
        }
        else {
            resultTip.setText(adapterUtil.getLocalString("Channel_Search_None"));
        }
    }

    private String getSearchTypeName(ChannelConstants.SearchType searchType) {
        // A null search type, and any type not listed below, yields an empty name in the header
        // text.
        if (searchType == null) {
            return "";
        }
        switch (searchType) {
            case STYPE_TITLE:
                return adapterUtil.getLocalString("Channel_Search_Subject");
            case STYPE_RECEIVER:
                return adapterUtil.getLocalString("Channel_Search_ToAddr");
            case STYPE_SENDER:
                return adapterUtil.getLocalString("Channel_Search_FromAddr");
            case STYPE_BODY:
                return adapterUtil.getLocalString("Channel_Search_Body");
            case STYPE_ATTACH_NAME:
                return adapterUtil.getLocalString("Channel_Search_AttFileName");
            default:
                return "";
        }
    }

    /**
     * Also re-enables the list, which ends the guard set by the scroll listener once a load-more
     * completes.
     */
    public void refreshList() {
        refreshHead();
        msgList.reList(listModel.getMessages());
        msgList.revalidate();
        msgList.repaint();
        msgList.setEnabled(true);
    }

    /**
     * Repaints each list item in place without reloading list data.
     */
    public void refreshForContacts() {
        for (AnimateListItem animateListItem : msgList.getItems()) {
            animateListItem.repaint();
        }
    }

    public void refreshSelected() {
        msgList.refreshChecked();
    }

    /**
     * Empties only what is shown. The list model keeps its results.
     */
    public void clear() {
        resultTip.setText("");
        msgList.clearShow();
    }
}
