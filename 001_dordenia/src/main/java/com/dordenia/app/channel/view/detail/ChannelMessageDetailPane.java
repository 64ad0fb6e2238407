/*
 * Shows one channel message in a panel: an HTML text pane inside a styled scroll pane, plus, when
 * the message is a mail with attachment parts, a strip of attachment items along the bottom. The
 * constructor builds the components, lays them out, renders the message body and then fills the
 * attachment list, in that order. Attachments are kept in a map keyed by attachment id, and that
 * id is also the user object on each list item. Double-click, the "open" command and "savetopips"
 * all find their attachment through that map, and opening sends linked items to an info snippet
 * and other items to a tool.
 */
package com.dordenia.app.channel.view.detail;

import com.dordenia.app.channel.controller.ChannelPipsController;
import com.dordenia.app.channel.controller.ChnlAttOpenController;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelHyperlinkListener;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBigFileAttachList;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * 消息详情的内容显示面板
 */
public class ChannelMessageDetailPane extends JPanel implements ActionListener {

    /**
     * Read-only and transparent, so the panel's white background shows behind the rendered HTML.
     */
    private JTextPane content;

    private ChannelMessage message;

    private OBigFileAttachList attachPanel;

    /**
     * Maps attachment id to Attachment; filled by initAttachMents and read through each list
     * item's user object by the mouse handler and actionPerformed.
     */
    private Map<String, Attachment> attachcache;

    public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    public int space = adapterUtil.getGlobalBaseSize("SPACING");

    /**
     * Height reserved at the bottom for the attachment strip whenever layoutComp finds
     * attachments.
     */
    public int msgDetailAttachAreaH = adapterUtil.getLocalBaseSize("CHANNEL_MSGDETAIL_ATTACH_HEIGHT");

    private JScrollPane scrollPane;

    /**
     * The size is set before init because layoutComp sizes the children from getWidth and
     * getHeight; a zero size at that point leaves the children with zero size.
     */
    public ChannelMessageDetailPane(Dimension comSize, ChannelMessage msg) {
        setSize(comSize);
        setPreferredSize(comSize);
        message = msg;
        init();
    }


    /**
     * Order matters: layoutComp needs the components from initComponents, and parseMessage writes
     * into the content pane created there.
     */
    private void init(){
        attachcache = new HashMap<String, Attachment>();
        setBackground(adapterUtil.getGlobalColor("WHITE"));
        // Null layout, so the children get their position and size only from the explicit bounds
        // set in layoutComp.
        setLayout(null);

        initComponents();
        layoutComp();

        parseMessage(message);
        initAttachMents(message);
    }

    public void initComponents() {
        content = new JTextPane();
        content.addHyperlinkListener(new ChannelHyperlinkListener(content));
        content.setContentType("text/html");
        content.setOpaque(false);
        content.setEditable(false);
        content.setEditorKit(new HTMLEditorKit());
        // With W3C length units, CSS pt sizes are scaled by the screen resolution, which is why
        // the body rule gives the font size in points from getFontSize.
        content.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
        content.updateUI();

        Font font = adapterUtil.getGlobalFont("DEFAULT_BODY_FONT");
        HTMLDocument htmlDocument = (HTMLDocument) content.getStyledDocument();
        StyleSheet sheet = htmlDocument.getStyleSheet();
        // For a 16 pixel font in family Dialog at 96 dpi this gives "body{font-size:
        // 12pt;font-family:Dialog;line-height:1.5;}".
        String appendRule = String.format("body{font-size: %spt;font-family:%s;line-height:1.5;}", getFontSize(font), font.getFamily());
        sheet.addRule(appendRule);

        scrollPane = createScrollPane(content);
        add(scrollPane);

        // This anonymous subclass opens the current item on double-click, using the same linked or
        // unlinked choice as the "open" command; this panel, an ActionListener, is passed to the
        // list.
        attachPanel = new OBigFileAttachList(this) {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                int clickcount = e.getClickCount();
                // Only a click count of exactly 2 opens an item; a third click in the same burst
                // does not.
                if (clickcount == 2) { // 选择双击
                    BigFileAttachItem item = getModel().getCurselitem();
                    if (item != null) {
                        String sid = (String) item.getUserobj();
                        if (item.getLinked()) {
                            // An item is linked when its attachment had a non-blank info id; see
                            // initAttachMents.
                            ChnlAttOpenController.getInstance().openInfoSnippet(attachcache.get(sid));
                        } else {
                            ChnlAttOpenController.getInstance().openAttachByTool(attachcache.get(sid));
                        }
                    }
                }
            }
        };
        attachPanel.setBackground(adapterUtil.getGlobalColor("SOFT_YELLOW"));
        add(attachPanel);
    }

    public void layoutComp() {
        // getAttachments builds a new list on every call and is empty for non-mail messages, so
        // then the text fills the whole panel and the attachment strip gets no bounds here.
        if (getAttachments() == null || getAttachments().isEmpty()) {
            scrollPane.setBounds(0, 0, getWidth(), getHeight());
        } else {
            // Example: a panel 600 high with a strip height of 120 gives a scroll pane 480 high at
            // y 0 and the strip from y 480 to 600.
            scrollPane.setBounds(0, 0, getWidth(), getHeight() - msgDetailAttachAreaH);
            attachPanel.setBounds(0, getHeight() - msgDetailAttachAreaH, getWidth(), msgDetailAttachAreaH);
        }
    }

    public ChannelMessage getMessage() {
        return message;
    }

    private void parseMessage(ChannelMessage msg) {
        try {
            // A null message or one with no id renders nothing, leaving the content pane empty.
            if (msg == null || msg.getMessageID() == null) {
                return;
            }
            String html = "";
            // Mail bodies are turned into HTML locally with the body font size; other messages go
            // to ChannelProcessor in a request holding MESSAGEID and IGNOREIMG set to true.
            if (msg.isMail()) {
                if (msg.isReceived()) {
                    html = parseMailContent(msg);
                }
                else {
                    html = parseMailContent(msg);
                }
                content.setText(html);
            } else {
                JSONObject data = new JSONObject();
                data.put("MESSAGEID", msg.getMessageID());
                data.put("IGNOREIMG", true);
                html = ChannelProcessor.parseMessage(data);
                content.setText(html);
            }
            // Moving the caret to the start keeps the scroll pane at the top of the message after
            // setText.
            content.setCaretPosition(0);
        } catch (Exception ex) {
            // 不中断程序运行
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    private String parseMailContent(ChannelMessage msg) {
        return HtmlDataUtil.parseContent(msg, adapterUtil.getGlobalFont("DEFAULT_BODY_FONT").getSize());
    }

    /**
     * Converts a pixel size to points as pixels * 72 / dpi, rounded; for example, 14 pixels at 120
     * dpi gives 8.4, which rounds to 8.
     */
    private int getFontSize(Font font) {
        int fontsize = font.getSize();
        // 转换成逻辑单位
        int screenRes = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        int fontSize = (int) Math.round(fontsize * 72d / screenRes);
        return fontSize;
    }

    /**
     * Applies the same pixel-to-point formula to any size; for example, 20 at 96 dpi gives 15.
     */
    private int convert(int size) {
        // 转换成逻辑单位
        int screenRes = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        int rsize = (int) Math.round(size * 72d / screenRes);
        return rsize;
    }

    /**
     * Only parts whose content type is exactly "attachment" and whose id is non-null become items.
     * A missing name or type falls back to the localized no-file-type string, and a missing size
     * falls back to 0.
     */
    private void initAttachMents(ChannelMessage msg) {
        if (msg.getAttachments() != null && !msg.getAttachments().isEmpty()) {
            List<Attachment> attachments = msg.getAttachments();
            List<BigFileAttachItem> items = new ArrayList<BigFileAttachItem>();
            for (Attachment att : attachments) {
                if ("attachment".equals(att.getContentType()) && att.getId() != null) {
                    String filename = (att.getFileName() == null ? adapterUtil.getLocalString("Channel_EditMsg_NoFileType") : att.getFileName());
                    String filetype = (att.getType() == null ? adapterUtil.getLocalString("Channel_EditMsg_NoFileType") : att.getType());
                    Integer filesize = (att.getSize() == null ? 0 : att.getSize().intValue());
                    BigFileAttachItem subitem = new BigFileAttachItem(filename, filetype, filesize, att.getId());
                    // A non-blank info id marks the item as linked, so opening it goes to
                    // openInfoSnippet.
                    if (att.getInfoId() != null && !att.getInfoId().trim().isEmpty()) {
                        subitem.setLinked(true);
                    }
                    items.add(subitem);
                    attachcache.put(att.getId(), att);
                }
            }
            // The list's items are replaced only when at least one part qualified; otherwise the
            // items already shown stay as they are.
            if (!items.isEmpty()) {
                attachPanel.setItems(items);
            }
        }
    }

    /**
     * Rebuilds the items from msg and puts the entries into the cache again; the save dialog's
     * afterSave callback in saveFile calls this.
     */
    public void refreshAttachMents(ChannelMessage msg) {
        initAttachMents(msg);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("savetopips")) {
            BigFileAttachItem item = attachPanel.getCurSelItem();
            if (item != null) {
                String sid = (String) item.getUserobj();
                // The map check skips items whose id has no cached attachment.
                if (attachcache.containsKey(sid)) {
                    saveFile(attachcache.get(sid));
                }
            }
        } else if (cmd.equals("open")) {
            BigFileAttachItem item = attachPanel.getCurSelItem();
            if (item != null) {
                String sid = (String) item.getUserobj();
                if (attachcache.containsKey(sid)) {
                    if (item.getLinked()) {
                        ChnlAttOpenController.getInstance().openInfoSnippet(attachcache.get(sid));
                    } else {
                        ChnlAttOpenController.getInstance().openAttachByTool(attachcache.get(sid));
                    }
                }
            }
        }
    }

    public void saveFile(Attachment am) {
        // Saving a single attachment applies only to mail. A fresh controller subclass is used so
        // that its afterSave can refresh this panel's attachment list.
        if (!message.isMail()) {
            return;
        }
        new ChannelPipsController() {
            @Override
            public void afterSave() {
                refreshAttachMents(message);
            }
        }.showPathChooseDialog(message, am);
    }

    public void saveMsg() {
        // A message that is already saved shows an info alert and no dialog; otherwise the shared
        // controller opens the path chooser for the whole message, with a null attachment.
        if (message.hasSaved()) { // 消息已保存
            ChannelUtil.showMessagePanel(this, adapterUtil.getLocalString("Channel_Alert_Info"), adapterUtil.getLocalString("Channel_Msg_Save_Error"), true);
            return;
        }
        ChannelPipsController.getInstance().showPathChooseDialog(message, null);
    }

    /**
     * Returns a new list that is empty for non-mail messages and for messages without attachments,
     * and otherwise holds only the parts of type "attachment"; unlike initAttachMents, it also
     * keeps parts with null ids.
     */
    public List<Attachment> getAttachments() {
        List<Attachment> rets = new ArrayList<Attachment>();
        if (!message.isMail()) {
            return rets;
        }
        if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            for (Attachment att : message.getAttachments()) {
                if ("attachment".equals(att.getContentType())) {
                    rets.add(att);
                }
            }
            return rets;
        }else {
			return rets;
		}
    }

    /**
     * 创建JScrollPane
     *
     * @param component 放到JScrollPane中的组件
     * @return JScrollPane
     */
    private JScrollPane createScrollPane(Component component) {
        // 垂直滚动条
        OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getLocalColor("CONTACTS_DATE_BLUE"), 4);
        // Both scroll bars move five spacing units per step.
        verosb.setUnitIncrement(space * 5);
        // 水平滚动条
        OScrollBar horosb = new OScrollBar(JScrollBar.HORIZONTAL, adapterUtil.getLocalColor("CONTACTS_DATE_BLUE"), 4);
        horosb.setUnitIncrement(space * 5);

        JScrollPane jspViewport = new JScrollPane(component);
        jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setVerticalScrollBar(verosb);
        jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setHorizontalScrollBar(horosb);
        jspViewport.setBorder(null);
        // The scroll pane and its viewport are transparent so the panel's white background shows
        // behind the transparent text pane.
        jspViewport.setOpaque(false);
        jspViewport.getViewport().setOpaque(false);
        jspViewport.setWheelScrollingEnabled(true);
        return jspViewport;
    }
}
