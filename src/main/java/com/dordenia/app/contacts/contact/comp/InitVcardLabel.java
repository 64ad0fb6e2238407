/*
 * Draws a clickable row: a vcard icon at the left, the label text cut to fit the remaining width,
 * and an edit icon placed just after the drawn text. A click with any button except the right one
 * builds an ActionEvent with command "openinitvcard" and passes it to every listener added through
 * addActionListener. Hovering or moving over the component switches the cursor to a hand, and
 * leaving restores the default cursor. setText stores the text and requests a repaint, so the next
 * paintComponent call lays the row out again from the current size and fonts.
 */
package com.dordenia.app.contacts.contact.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class InitVcardLabel extends JComponent {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private Font font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");

    private String text;

    private BufferedImage vcardImage = (BufferedImage) adapterUtil
            .getGlobalImage("/basic/widget/vcard.png");

    private BufferedImage editImage = (BufferedImage) adapterUtil
            .getLocalImage("contacts/detail/edit.png");

    private Handler handler;

    /**
     * Listeners are called in the order they were added, and duplicates are not filtered out, so a
     * listener added twice runs twice per click.
     */
    private List<ActionListener> listenerList = new ArrayList<>();

    public InitVcardLabel() {
        handler = new Handler();
        this.setFont(font);
        this.addMouseListener(handler);
        this.addMouseMotionListener(handler);
    }

    @Override
    protected void paintComponent(Graphics g) {

        int width = getWidth();
        int height = getHeight();

        int vcardImgX = 0; // X坐标起点
        // Centers the icon vertically; for example, height 40 and icon height 16 give y = 12.
        int vcardImgY = (height - vcardImage.getHeight()) / 2; // y坐标起点
        int vcardImgWidth = vcardImage.getWidth(); // 取得VCARD图标的宽度

        g.drawImage(vcardImage, vcardImgX, vcardImgY, null);

        int textX = vcardImgX + vcardImgWidth + 2 * space;
        // Centers the font's line box, then adds the ascent to reach the baseline; for example,
        // height 40, font height 16 and ascent 12 give (40-16)/2+12 = 24.
        int textY = (height - g.getFontMetrics().getHeight()) / 2
                + g.getFontMetrics().getAscent();
        // 最大显示宽度
        int maxShowTextWidth = width - vcardImgX - vcardImgWidth - 2 * space
                - editImage.getWidth() - 5 * space;
        // The usable text width is what remains after the icon, the 2-space gap, the edit icon and
        // the 5-space gap; for example, width 200, icons 16 wide and space 2 give 200-16-4-16-10 =
        // 154.
        String showText = OPaintTool.cutTextForWidth(text, maxShowTextWidth,
                g.getFontMetrics());
        // 绘制文字
        OriPainter.drawString((Graphics2D) g, showText, textX, textY);

        // The edit icon follows the width of the text actually drawn, not the right edge, so it
        // moves left for shorter text.
        int editImgX = textX + g.getFontMetrics().stringWidth(showText)
                + 5 * space;
        int editImgY = (height - editImage.getHeight()) / 2;
        // 绘制编辑按钮
        g.drawImage(editImage, editImgX, editImgY, null);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(listener);
    }

    private void fireActionPerformed(ActionEvent event) {
        listenerList.forEach(listener -> listener.actionPerformed(event));
    }

    class Handler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {
                return;
            }
            // The event source is this Handler, not the label itself, so listeners that inspect
            // getSource receive the inner handler object.
            ActionEvent event = new ActionEvent(this,
                    0, "openinitvcard");
            fireActionPerformed(event);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            InitVcardLabel.this.setCursor(Cursor
                    .getPredefinedCursor(Cursor.HAND_CURSOR));
            InitVcardLabel.this.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            InitVcardLabel.this.setCursor(Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            InitVcardLabel.this.repaint();
        }

        /**
         * Sets the hand cursor again on every move, so the cursor stays a hand even if something
         * else changed it after mouseEntered.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            InitVcardLabel.this.setCursor(Cursor
                    .getPredefinedCursor(Cursor.HAND_CURSOR));
            InitVcardLabel.this.repaint();
        }
    }
}
