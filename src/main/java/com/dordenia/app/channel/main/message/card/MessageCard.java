/*
 * Paints a message card as a rounded, arrow-tagged bubble (or a flat panel when enlarged) with a
 * subject line, date, optional body preview and a bottom bar of action buttons. It hosts a
 * contacts pane and a body pane while expanded. During each paint it records every drawn button's
 * hit rectangle in the shared MessageCardModel and clears the rectangles of buttons it does not
 * draw. It also moves contactsX/contactsY, which the custom layout then uses to place the child
 * panes. expand() reads the model's expanded flag, so that flag must be set before it is called.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.card.MessageCardModel.MessageAction;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelPainterUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MessageCard extends JComponent {

    /**
     * Holds the card's state, including the expanded/enlarged flags, hover/pressed state and the
     * per-action hit rectangles written during painting.
     */
    private MessageCardModel model;
    private UIAdapterUtil adapterUtil;
    private int space;
    /**
     * Created here and handed only to the body pane when it is first built.
     */
    private MessageCardController controller;
    private MessageContactsPane contactsPane;
    private MessageBodyPane bodyPane;
    /**
     * Top-left corner of the child panes. paintComponent overwrites these values, so layout after
     * a paint follows the painted title line.
     */
    private int contactsX;
    private int contactsY;

    public MessageCard(ComMessage message) {

        this.model = new MessageCardModel(message);
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.space = adapterUtil.getGlobalBaseSize("SPACING");
        controller = new MessageCardController(this);
        this.contactsX = space * 4;
        // Matches the value paint later computes (space*4 + body font height + space), so a layout
        // done before the first paint still lands below the subject line.
        this.contactsY = space * 5 + this.getFontMetrics(adapterUtil.getGlobalFont("BODY_FONT")).getHeight();
        createComps();
    }

    private void createComps() {

        // The width of 1 is effectively free; only the height sets the collapsed card size, and
        // collapsing in expand() restores this same height.
        setMinimumSize(new Dimension(1, adapterUtil.getLocalBaseSize("CHANNEL_MSGCARD_HEIGHT")));

        setLayout(new ChannelLayoutAdapter() {

            public void layoutContainer(Container parent) {
                // Children are positioned by hand below, after the base adapter has run.
                super.layoutContainer(parent);

                //  contacts panel
                if (contactsPane != null)
                    contactsPane.setBounds(contactsX, contactsY,
                                           getWidth() - contactsX * 2, contactsPane.getMinimumSize().height);

                // body and attachment panel
                if (bodyPane != null)
                    bodyPane.setBounds(contactsX, contactsY + contactsPane.getHeight(),
                                       getWidth() - contactsX * 2, getHeight() - adapterUtil.getLocalBaseSize(
                                           "CHANNEL_MSGCARD_ACTIONS_HEIGHT") - contactsY - contactsPane.getHeight());
            }
        });
        // Lets the card take focus when it is clicked or when focus is requested.
        setRequestFocusEnabled(true);
    }

    public MessageCardModel getModel() {

        return model;
    }

    /**
     * The steps must stay in this order: offsetx is carried right-to-left through the top buttons
     * and the date, then reset for the title, and each setActionArea must come before its
     * drawAction, which reads the area back.
     */
    protected void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

        // draw background and left status icon
        drawBackgroung(g2d);

        // write subject
        g2d.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        FontMetrics fmt = g2d.getFontMetrics();
        int arrayWidth = 0;
        // Only the non-enlarged bubble reserves room for the side arrow image; when enlarged the
        // margin is zero.
        if (!model.isEnlarge()) {
            arrayWidth = adapterUtil.getLocalImage("channel/list/message/rightarray.png").getWidth(this);
        }
        // Start at the right edge, inside the arrow and a margin of four spacing units, and move
        // left as items are placed.
        int offsetx = getWidth() - arrayWidth - space * 4;
        // offsety is the bottom of the first text line; with space=4 and a line height of 16 it is
        // 32.
        int offsety = space * 4 + fmt.getHeight();

        // draw right side buttons
        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        if (model.isEnlarge()) {
            g2d.setColor(adapterUtil.getLocalColor("MESSAGE_BUTTON"));
            Dimension needSize = getNeedSize(g2d, MessageCardModel.MessageAction.NORMALSHOW);
            offsetx = offsetx - needSize.width;
            model.setActionArea(MessageCardModel.MessageAction.NORMALSHOW,
                                new Rectangle(offsetx, offsety - needSize.height, needSize.width, needSize.height));
            drawAction(g2d, MessageCardModel.MessageAction.NORMALSHOW);
            // The hidden top button's area is cleared so the rectangle from an earlier paint is
            // not kept.
            model.setActionArea(MessageCardModel.MessageAction.ENLARGSHOW, null);
        } else {
            if (model.isExpanded()) {
                g2d.setColor(adapterUtil.getLocalColor("MESSAGE_BUTTON"));
                Dimension needSize = getNeedSize(g2d, MessageCardModel.MessageAction.ENLARGSHOW);
                offsetx = offsetx - needSize.width;
                model.setActionArea(MessageCardModel.MessageAction.ENLARGSHOW,
                                    new Rectangle(offsetx, offsety - needSize.height, needSize.width, needSize.height));
                drawAction(g2d, MessageCardModel.MessageAction.ENLARGSHOW);
                model.setActionArea(MessageCardModel.MessageAction.NORMALSHOW, null);
            } else {
                model.setActionArea(MessageCardModel.MessageAction.NORMALSHOW, null);
                model.setActionArea(MessageCardModel.MessageAction.ENLARGSHOW, null);
            }
        }

        // draw datetime
        g2d.setColor(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        fmt = g2d.getFontMetrics();
        String dateStr = model.getDateString();
        int strLength = fmt.stringWidth(dateStr);
        if (model.isExpanded()) {
            // Adds one extra spacing gap between the date and the ENLARGSHOW button that is drawn
            // in the expanded state.
            offsetx = offsetx - space - strLength;
        } else {
            offsetx = offsetx - strLength;
        }
        // The baseline is the line top plus the ascent: 32 - 16 + 12 - 1 = 27 for ascent 12.
        OriPainter.drawString(g2d, dateStr, offsetx, offsety - fmt.getHeight() + fmt.getAscent() - 1);

        // draw title
        g2d.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        fmt = g2d.getFontMetrics();
        // Available width runs from the title start (space*4 + arrayWidth) to the date start,
        // keeping a four-space gap before the date: offsetx - space*4 - (space*4 + arrayWidth).
        int lwidth = offsetx - arrayWidth - space * 8;
        offsetx = space * 4 + arrayWidth;
        String title = model.getSubject();
        title = ChannelPainterUtil.fetchReadStringInArea(title, lwidth, fmt);
        g2d.setColor(model.getSubjectColor());
        // draw search light
        ChannelAppModel appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        // Matches are highlighted only when this message is in the current search results and the
        // search is unrestricted (null type) or is by title.
        if (appModel.getSearchResult().contains(model.getMessage()) && ((appModel.getSearchType() == null)
                                                                        || appModel.getSearchType().equals(ChannelConstants.SearchType.STYPE_TITLE))) {
            ChannelPainterUtil.lightText(g2d, title, appModel.getSearchKey(), offsetx, offsety - fmt.getHeight() + fmt.getAscent() - 1);
        } else {
            OriPainter.drawString(g2d, title, offsetx, offsety - fmt.getHeight() + fmt.getAscent() - 1);
        }

        // draw body
        offsety = offsety + space;
        // Publishes the title position for the layout, which puts the contacts pane one spacing
        // unit below the subject line.
        contactsY = offsety;
        contactsX = offsetx;
        if (!model.isExpanded()) {
            g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
            fmt = g2d.getFontMetrics();
            // Symmetric margins of arrow width plus four spacing units on both sides, so the
            // preview uses the full inner width rather than stopping at the date.
            lwidth = getWidth() - (arrayWidth + space * 4) * 2;
            String msgBody = model.getSimpleBody();
            msgBody = ChannelPainterUtil.fetchReadStringInArea(msgBody, lwidth, fmt);
            g2d.setColor(model.getSimpleBodyColor());
            OriPainter.drawString(g2d, msgBody, offsetx, offsety + space + fmt.getAscent() - 1);
        }

        // draw split line
        int bottomH = adapterUtil.getLocalBaseSize("CHANNEL_MSGCARD_ACTIONS_HEIGHT");
        // The bottom bar takes the last bottomH pixels, and the split line marks its top edge.
        offsety = getHeight() - bottomH;
        OriPainter.drawLine(g2d, new Point(arrayWidth + 2, offsety), new Point(getWidth() - arrayWidth - 2, offsety), adapterUtil
                            .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"), 1f);

        // draw expand / shrink
        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        g2d.setColor(adapterUtil.getLocalColor("MESSAGE_BUTTON"));
        Dimension needSize = getNeedSize(g2d, model.isExpanded() ? MessageCardModel.MessageAction.SHRINK : MessageCardModel.MessageAction.EXPAND);
        if (!model.isExpanded()) {
            // The button is centred vertically inside bottomH - 1 pixels below the split line, at
            // the same left edge as the title.
            model.setActionArea(MessageCardModel.MessageAction.EXPAND, new Rectangle(offsetx, offsety + (bottomH - 1 - needSize.height)
                                / 2, needSize.width, needSize.height));
            model.setActionArea(MessageCardModel.MessageAction.SHRINK, null);
            drawAction(g2d, MessageCardModel.MessageAction.EXPAND);
        } else {
            model.setActionArea(MessageCardModel.MessageAction.SHRINK, new Rectangle(offsetx, offsety + (bottomH - 1 - needSize.height)
                                / 2, needSize.width, needSize.height));
            model.setActionArea(MessageCardModel.MessageAction.EXPAND, null);
            drawAction(g2d, MessageCardModel.MessageAction.SHRINK);
        }

        // draw attachment count
        if ((model.getAttachCount() != 0) && (!model.isExpanded())) {
            offsetx = offsetx + needSize.width + space * 3;
            needSize = getNeedSize(g2d, MessageCardModel.MessageAction.ATTACH);
            model.setActionArea(MessageCardModel.MessageAction.ATTACH, new Rectangle(offsetx, offsety + (bottomH - 1 - needSize.height)
                                / 2, needSize.width, needSize.height));
            drawAction(g2d, MessageCardModel.MessageAction.ATTACH);
        }

        // draw bottom action buttons from right to left
        offsetx = getWidth() - arrayWidth - space * 4;
        for (MessageCardModel.MessageAction messageAction : model.getActions()) {
            needSize = getNeedSize(g2d, messageAction);
            offsetx = offsetx - needSize.width;
            // This centring uses bottomH + space, so these buttons sit lower than EXPAND: with
            // bottomH=40, space=4 and h=16 they sit at 14 instead of 11.
            model.setActionArea(messageAction, new Rectangle(offsetx, offsety + (bottomH + space - needSize.height) / 2, needSize.width,
                                needSize.height));
            drawAction(g2d, messageAction);
            // Leaves three spacing units between neighbouring buttons.
            offsetx = offsetx - space * 3;
        }
    }

    /**
     * Enlarged cards get a plain full-size fill. Otherwise layers are painted back to front:
     * hover/pressed highlight or a faint shadow, an optional unread border, the bubble face, then
     * the side arrow.
     */
    private void drawBackgroung(Graphics2D g2d) {

        if (model.isEnlarge()) {
            Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
            if (model.isSent())
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("SOFT_BLUE"));
            else
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("WHITE"));
        } else {
            Image rightarray = adapterUtil.getLocalImage("channel/list/message/rightarray.png");
            int arrayWidth = rightarray.getWidth(this);
            int cornerSize = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
            // The outer highlight extends half a spacing unit beyond the bubble on each side, so
            // it shows as a halo around it.
            RoundRectangle2D rect = new RoundRectangle2D.Double(arrayWidth - space / 2, 0, getWidth() - arrayWidth * 2 + space,
                    getHeight(), cornerSize, cornerSize);
            if (model.getHover()) {
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getLocalColor("DATEMARK_BG"));
            }
            if (model.getPressed()) {
                // If both flags are set, the pressed colour is painted over the hover colour.
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
            }
            if (!model.getHover() && !model.getPressed()) {
                // The shadow is shifted down half a spacing unit and drawn at 10% opacity, with
                // the composite restored afterwards so later drawing is opaque.
                rect.setRoundRect(arrayWidth, space / 2, getWidth() - arrayWidth * 2 + space / 2, getHeight() - space / 2, cornerSize,
                                  cornerSize);
                // faint shadow
                Composite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
                Composite composite = g2d.getComposite();
                g2d.setComposite(alpha);
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("BLACK"));
                g2d.setComposite(composite);
            }
            rect.setRoundRect(arrayWidth, space / 2, getWidth() - arrayWidth * 2, getHeight() - space, cornerSize - space / 4, cornerSize
                              - space / 4);
            if (!MessageHelper.isSeen(model.getMessage())) {
                // unread messages get an orange border
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("DEEP_ORANGE"));
                // The face rectangle is inset by 2 pixels on each side, so the orange fill shows
                // only as a 2-pixel ring.
                rect.setRoundRect(arrayWidth + 2, space / 2 + 2, getWidth() - arrayWidth * 2 - 4, getHeight() - space - 4, cornerSize
                                  - space / 4 - 1, cornerSize - space / 4 - 1);
            }
            if (model.isSent()) {
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("SOFT_BLUE"));
            } else {
                OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("WHITE"));
            }

            // Sent messages get the arrow on the right; received ones get it on the left, with a
            // separate image when the message is still unread.
            if (model.isSent()) {
                int arrayX = getWidth() - rightarray.getWidth(this);
                g2d.drawImage(rightarray, arrayX, space * 2, this);
            } else {
                if (MessageHelper.isSeen(model.getMessage())) {
                    g2d.drawImage(adapterUtil.getLocalImage("channel/list/message/leftarray.png"), 0, space * 2, this);
                } else {
                    g2d.drawImage(adapterUtil.getLocalImage("channel/list/message/leftarray_unread.png"), 0, space * 2, this);
                }
            }
        }
    }

    /**
     * Requires the action's area to have been stored in the model first. Draws the icon at the
     * left of the area, vertically centred, then the text right after it with its line box centred
     * in the area.
     */
    private void drawAction(Graphics2D g2d, MessageAction action) {

        Rectangle actionArea = model.getActionArea(action);

        int x = actionArea.x;
        Image actionImage = getActionImage(action);
        int y = actionArea.y + (actionArea.height - actionImage.getHeight(this)) / 2;
        g2d.drawImage(actionImage, x, y, this);
        x = x + actionImage.getWidth(this);

        String actionText = getActionText(action);
        y = actionArea.y + (actionArea.height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent() - 1;
        OriPainter.drawString(g2d, actionText, x, y);
    }

    /**
     * Width is icon width plus text width with no gap; height is the larger of the icon height and
     * the current font's line height. The result depends on the font already set on g2d.
     */
    private Dimension getNeedSize(Graphics2D g2d, MessageAction action) {

        Dimension dimension = new Dimension(0, 0);

        Image actionImage = getActionImage(action);
        dimension.width = dimension.width + actionImage.getWidth(this);
        dimension.height = actionImage.getHeight(this);

        String actionText = getActionText(action);
        dimension.width = dimension.width + g2d.getFontMetrics().stringWidth(actionText);
        dimension.height = Math.max(dimension.height, g2d.getFontMetrics().getHeight());

        return dimension;
    }

    private Image getActionImage(MessageAction action) {

        // The image path comes from the lowercased enum name, so EXPAND loads
        // channel/list/message/expand.png.
        return adapterUtil.getLocalImage("channel/list/message/" + action.toString().toLowerCase() + ".png");
    }

    private String getActionText(MessageAction action) {

        // The attachment label gets the count appended, for example the localized ATTACH text
        // followed by "(3)" for three attachments.
        if (action.equals(MessageAction.ATTACH) && model.getAttachCount() != 0) {
            return adapterUtil.getLocalString("Channel_Msg_OPER_" + action.toString()) + "(" + model.getAttachCount() + ")";
        } else {
            return adapterUtil.getLocalString("Channel_Msg_OPER_" + action.toString());
        }
    }

    /**
     * Toggles the child panes according to the model's current expanded flag. The panes are built
     * lazily on first expansion and then reused, since collapsing removes them but keeps the
     * references.
     */
    public void expand() {

        if (model.isExpanded()) {
            if (contactsPane == null) {
                contactsPane = new MessageContactsPane(model);
            }
            add(contactsPane);
            if (bodyPane == null) {
                bodyPane = new MessageBodyPane(model, controller);
            }
            add(bodyPane);
            // The expanded height fills the screen, minus the title bar, top work pane, taskbar,
            // contact area and a margin of four spacing units above and below.
            int expandHeight = adapterUtil.getScreenHeight() - adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT") - adapterUtil
                    .getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT") - adapterUtil
                    .getLocalBaseSize("CHANNEL_MSGCARD_CONTACT_HEIGHT") - space * 4 * 2;
            if (!model.getShowAttachments().isEmpty()) {
                setSize(new Dimension(getWidth(), expandHeight));
            } else {
                // Without attachments to show, the attachment strip's height is dropped from the
                // card.
                setSize(new Dimension(getWidth(), expandHeight - adapterUtil.getLocalBaseSize("CHANNEL_MSGCARD_ATTACH_HEIGHT")));
            }
            // Deferred so the body is shown after the resize and revalidation queued by this call.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bodyPane.showBody();
                }
            });
        } else {
            if (contactsPane != null) {
                remove(contactsPane);
            }
            if (bodyPane != null) {
                remove(bodyPane);
            }
            // Collapsing restores the same size set as the minimum in createComps.
            setSize(new Dimension(1, adapterUtil.getLocalBaseSize("CHANNEL_MSGCARD_HEIGHT")));
        }
        revalidate();
    }

    /**
     * Has no effect until the body pane has been created by a first expansion.
     */
    public void refresh() {

        if (bodyPane != null)
            bodyPane.refresh();
    }

    /**
     * Only the contacts pane is torn down here; nothing happens if the card was never expanded.
     */
    public void destroy() {

        if (contactsPane != null)
            contactsPane.destroy();
    }
}
