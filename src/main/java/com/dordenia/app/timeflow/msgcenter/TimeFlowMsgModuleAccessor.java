/*
 * Turns a message-center Message into display settings for two views, a list entry (ListDispParam)
 * and a menu entry (MenuDispParam), picking the layout from the message's business type. Both
 * public methods switch on the same type codes 1–11 and 13 with parallel branches. List entries
 * use light pre/post title colors, larger content fonts and a content background flag, while menu
 * entries use bold titles and the regular content font. Types 1–5 and 9 read JSON fields from the
 * content, 6–8 and 10 show the content text as is, and 11 and 13 go to two shared helpers that
 * style by the parameter's runtime class. A null message or an unlisted type gives null.
 */
package com.dordenia.app.timeflow.msgcenter;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;

/**
 * 工作圈模块消息参数适配器
 */
public class TimeFlowMsgModuleAccessor implements IMessageModuleAccessor {
    /**
     * Fetched once in the constructor; only the two private helpers read it for localized and
     * global strings, while the switch branches call UIAdapterUtil.getInstance() directly.
     */
    private UIAdapterUtil adapterUtil;

    public TimeFlowMsgModuleAccessor() {
        adapterUtil = UIAdapterUtil.getInstance();
    }

    /**
     * Builds the list-view parameter; returns null for a null message, for type 12 or any other
     * unlisted type, and for types 1–5 or 9 when their content cannot be read.
     */
    @Override
    public ListDispParam getListDispParam(Message message) {
        ListDispParam dispParam = null;
        // Only read inside the non-null branch, so the 0 default never reaches the switch.
        int bizType = 0;
        if (message != null) {
            bizType = message.getBizType();
            switch (bizType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Types 1–5 share one layout: a fixed localized title, then the content's
                    // "title" and "time" JSON fields as two rows.
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(true);
                    dispParam.setTitle(UIAdapterUtil
                                    .getInstance()
                                    .getLocalString("TimeFlow_MsgCenter_NoticeType_Title"),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
                    try {
                        // A null content drops the whole entry (null is returned) rather than
                        // showing a titled item with empty rows.
                        if (message.getContent() != null) {
                            // The content is parsed from its toString form; optString with an ""
                            // default makes a missing key give an empty row, e.g. {"title":"Weekly
                            // report"} yields rows "Weekly report" and "".
                            JSONObject contenObje = new JSONObject(message.getContent().toString());
                            dispParam.setLineContent(contenObje.optString("title", ""),
                                    DispParam.D_CONTENTCOLOR,
                                    DispParam.D_CONTENTFONT_BIG, 1);
                            dispParam.setLineContent(contenObje.optString("time", ""),
                                    DispParam.D_CONTENTCOLOR_LIGHT,
                                    DispParam.D_CONTENTFONT_SMALL, 1);
                        } else {
                            dispParam = null;
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or filling discards the partly built
                        // parameter, so the caller gets null and the stack is logged.
                        OriLog.getLogger(TimeFlowMsgModuleAccessor.class).error(OriLog.logStack(e));
                        dispParam = null;
                    }
                    break;
                case 6:
                case 7:
                    // Types 6 and 7 frame the title with a light pre-title and post-title and put
                    // the content text in one row passed the value 2 instead of 1.
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(true);
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT_BIG, 2);
                    break;
                // Type 8 matches 6 and 7 except that it has no content background and uses the
                // regular content font instead of the big one.
                case 8:
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(false);
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT, 2);
                    break;
                case 9:
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(true);
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    // Type 9 shows the title in the username color and reads two rows from the
                    // JSON keys "content1" and "content2".
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    try {
                        JSONObject contenObje = new JSONObject(message.getContent().toString());
                        dispParam.setLineContent(contenObje.optString("content1", ""),
                                DispParam.D_CONTENTCOLOR,
                                DispParam.D_CONTENTFONT_BIG, 1);
                        dispParam.setLineContent(contenObje.optString("content2", ""),
                                DispParam.D_CONTENTCOLOR_LIGHT,
                                DispParam.D_CONTENTFONT_SMALL, 1);
                    } catch (Exception e) {
                        OriLog.getLogger(TimeFlowMsgModuleAccessor.class).error(OriLog.logStack(e));
                        // As in types 1–5, a parse failure nulls the result, so no half-filled
                        // type 9 entry is returned.
                        dispParam = null;
                    }
                    break;
                // Type 10 is laid out exactly like types 6 and 7 in the list view.
                case 10:
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(true);
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR_LIGHT, DispParam.D_TITLEFONT);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT_BIG, 2);
                    break;

                case 11:
                    dispParam = new ListDispParam();
                    // The helper never touches the background flag, so it has to be set here; the
                    // helper picks list fonts and colors because the instance is not a
                    // MenuDispParam.
                    dispParam.setContentBg(true);
                    requireInfoMsgParam(dispParam, message);
                    break;
                // There is no case for 12, so that type falls through to default and gives null.
                case 13:
                    dispParam = new ListDispParam();
                    dispParam.setContentBg(true);
                    requireReceiptMsgParam(dispParam, message);
                    break;
                default:
                    break;
            }
        }
        return dispParam;
    }

    /**
     * Menu counterpart of getListDispParam with the same type codes and null results; it never
     * sets a content background, uses bold title fonts and uses D_CONTENTFONT for content in every
     * branch.
     */
    @Override
    public MenuDispParam getMenuDispParam(Message message) {
        MenuDispParam dispParam = null;
        if (message != null) {
            switch (message.getBizType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    dispParam = new MenuDispParam();
                    dispParam.setTitle(UIAdapterUtil
                                    .getInstance()
                                    .getLocalString("TimeFlow_MsgCenter_NoticeType_Title"),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    try {
                        if (message.getContent() != null) {
                            JSONObject contenObje = new JSONObject(message.getContent().toString());
                            // Both rows use the same regular font here, whereas the list view uses
                            // big and small fonts for "title" and "time".
                            dispParam.setLineContent(contenObje.optString("title", ""),
                                    DispParam.D_CONTENTCOLOR,
                                    DispParam.D_CONTENTFONT, 1);
                            dispParam.setLineContent(contenObje.optString("time", ""),
                                    DispParam.D_CONTENTCOLOR_LIGHT,
                                    DispParam.D_CONTENTFONT, 1);
                        } else {
                            dispParam = null;
                        }
                    } catch (Exception e) {
                        OriLog.getLogger(TimeFlowMsgModuleAccessor.class).error(OriLog.logStack(e));
                        dispParam = null;
                    }
                    break;
                case 6:
                case 7:
                    dispParam = new MenuDispParam();
                    // Pre- and post-titles use the normal title color here, not the light one used
                    // in the list view.
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT, 2);
                    break;
                case 8:
                    // In the menu view, type 8 is identical to types 6, 7 and 10.
                    dispParam = new MenuDispParam();
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT, 2);
                    break;
                case 9:
                    dispParam = new MenuDispParam();
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    // The username color is kept for the type 9 title, as in the list view.
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    try {
                        JSONObject contenObje = new JSONObject(message
                                .getContent().toString());
                        dispParam.setLineContent(contenObje.optString("content1", ""),
                                DispParam.D_CONTENTCOLOR,
                                DispParam.D_CONTENTFONT, 1);
                        dispParam.setLineContent(contenObje.optString("content2", ""),
                                DispParam.D_CONTENTCOLOR_LIGHT,
                                DispParam.D_CONTENTFONT, 1);
                    } catch (Exception e) {
                        OriLog.getLogger(TimeFlowMsgModuleAccessor.class).error(OriLog.logStack(e));
                        dispParam = null;
                    }
                    break;
                case 10:
                    dispParam = new MenuDispParam();
                    dispParam.setPreTitle(message.getPreTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setTitle(message.getTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setPosTitle(message.getPosTitle(),
                            DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
                    dispParam.setLineContent(message.getContent().toString(),
                            DispParam.D_CONTENTCOLOR,
                            DispParam.D_CONTENTFONT, 2);
                    break;
                case 11:
                    dispParam = new MenuDispParam();
                    // Passing a MenuDispParam makes the helper choose bold titles, the normal
                    // post-title color and the regular content font.
                    requireInfoMsgParam(dispParam, message);
                    break;
                case 13:
                    dispParam = new MenuDispParam();
                    requireReceiptMsgParam(dispParam, message);
                    break;
                default:
                    break;
            }
        }
        return dispParam;
    }

    /**
     * Fills a receipt (type 13, the receiver saved a shared item): the sender's name as title, the
     * posted posTitle, and the subject after the receipt prefix. An unparsable content is logged.
     */
    private void requireReceiptMsgParam(DispParam dispParam, Message message) {
        // The runtime class is the only switch between the two styles; any DispParam that is not a
        // MenuDispParam gets list styling.
        boolean isMenuDispParam = dispParam instanceof MenuDispParam;
        Font titleFont = isMenuDispParam ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
        try {
            // On a parse failure only the content row is skipped; title and post-title are still
            // set below, so unlike type 9 the entry is still returned rather than null.
            JSONObject contenObje = new JSONObject(message.getContent().toString());
            // The prefix from the global string key is joined directly to "content1"; a missing
            // "content1" leaves the row showing only the prefix.
            dispParam.setLineContent(adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent")
                            + contenObje.optString("content1", ""), DispParam.D_CONTENTCOLOR,
                    isMenuDispParam ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG, 1);
        } catch (Exception e) {
            OriLog.getLogger(TimeFlowMsgModuleAccessor.class).error(OriLog.logStack(e));
        }
        // Set outside the try so a bad content cannot prevent the sender title and post-title from
        // being filled.
        dispParam.setTitle(message.getTitle(), DispParam.D_USERNAMECOLOR, titleFont);
        dispParam.setPosTitle(message.getPosTitle(),
                isMenuDispParam ? DispParam.D_TITLECOLOR : DispParam.D_TITLECOLOR_LIGHT, titleFont);
    }

    /**
     * Fills type 11: the message title in the username color, a post-title made by formatting a
     * localized pattern with a type display name, and the content's "localtitle" value as the only
     * content row.
     */
    private void requireInfoMsgParam(DispParam dispParam, Message message) {
        boolean isMenuDispParam = dispParam instanceof MenuDispParam;
        // Default display name, kept when the content has no "typedispname" or cannot be parsed.
        String typeDispName = adapterUtil.getLocalString("TimeFlow_MsgCenter_Recv_Info");

        String name = "";

        try {
            // Any failure here is ignored and leaves name as "" and typeDispName at its default,
            // so the entry is always filled with something.
            JSONObject contenObje = new JSONObject(message.getContent().toString());
            name = contenObje.optString("localtitle");
            typeDispName = contenObje.optString("typedispname", typeDispName);
        } catch (Exception e) {
        }

        Font titleFont = isMenuDispParam ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;

        dispParam.setTitle(message.getTitle(), DispParam.D_USERNAMECOLOR, titleFont);
        // The localized pattern receives typeDispName as its single format argument; e.g. content
        // {"typedispname":"Report"} puts "Report" into the pattern instead of the default name.
        dispParam.setPosTitle(String.format(adapterUtil.getLocalString("TimeFlow_MsgCenter_Recv_PosTitle_Other"),
                typeDispName), isMenuDispParam ? DispParam.D_TITLECOLOR : DispParam.D_TITLECOLOR_LIGHT, titleFont);
        // Both branches pass the same color and the value 2; only the font differs, regular for
        // the menu and big for the list.
        if (isMenuDispParam) {
            dispParam.setLineContent(name, DispParam.D_CONTENTCOLOR,
                    isMenuDispParam ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG, 2);
        } else {
            dispParam.setLineContent(name, DispParam.D_CONTENTCOLOR,
                    DispParam.D_CONTENTFONT_BIG, 2);
        }
    }
}
