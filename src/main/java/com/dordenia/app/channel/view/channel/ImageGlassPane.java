/*
 * Draws a translucent overlay the size of the application, hidden at start, with a content panel
 * in the middle. It paints a close image at the top right and an operation bar at the bottom
 * centre, with scale and original-size icons side by side on the bar. The constructor loads the
 * images first, because every rectangle is computed from their sizes. The rectangles are fixed
 * once, so later size changes do not move them. Clicking the close area toggles visibility and
 * hovering over it shows a hand cursor. When shown, the overlay takes focus so keys stay on it.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class ImageGlassPane extends JComponent implements MouseInputListener {

    private JPanel contentPane;

    private Rectangle closeBounds;
    private Rectangle operBounds;
    private Rectangle scaleBounds;
    private Rectangle oriBounds;

    private UIAdapterUtil adapterUtil;
    private BufferedImage closeImg;
    private BufferedImage scaleImg;
    private BufferedImage oriImg;
    private BufferedImage operImg;

    /**
     * loadRes has to come first. If it did not, the image fields would be null and the bounds code
     * below would throw a NullPointerException.
     */
    public ImageGlassPane() {
        loadRes();
        setLayout(null);
        setOpaque(false);
        setMinimumSize(new Dimension(GUIConstants.app_width, GUIConstants.app_height));
        setBounds(0, 0, GUIConstants.app_width, GUIConstants.app_height);
        setBackground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));

        contentPane = new JPanel();
        contentPane.setOpaque(false);
        contentPane.setLayout(null);
        // The content panel starts one spacing below the close image and ends one spacing above
        // the operation bar. For example, with height 600, close image 30, bar 50 and spacing 5: y
        // = 35, height = 600-50-30-10 = 510, ending at 545, while the bar starts at 550.
        contentPane.setBounds(0, closeImg.getHeight()  + adapterUtil.getGlobalBaseSize("SPACING"),
                getWidth(),
                getHeight() - operImg.getHeight() - closeImg.getHeight() - adapterUtil.getGlobalBaseSize("SPACING") * 2);
        add(contentPane);
        setVisible(false);

        // Flush with the top-right corner.
        closeBounds = new Rectangle(getWidth() - closeImg.getWidth(), 0, closeImg.getWidth(), closeImg.getHeight());
        // Centred horizontally and sitting on the bottom edge.
        operBounds =
                new Rectangle((getWidth() - operImg.getWidth()) / 2, getHeight() - operImg.getHeight(),
                        operImg.getWidth(), operImg.getHeight());
        // The scale icon's right edge sits on the bar's centre line, and the icon is centred
        // vertically in the bar. The original-size icon starts right after it, so the pair
        // straddles the centre. For example, with the bar at x=100, width 200 and a 24-wide icon,
        // the scale icon is at 176 and the original-size icon at 200.
        scaleBounds =
                new Rectangle(operBounds.x + operImg.getWidth() / 2 - scaleImg.getWidth(), operBounds.y
                        + operImg.getHeight() / 2 - scaleImg.getHeight() / 2, scaleImg.getWidth(),
                        scaleImg.getHeight());

        oriBounds =
                new Rectangle(scaleBounds.x + scaleBounds.width, scaleBounds.y, scaleBounds.width,
                        scaleBounds.height);

        addMouseListener(this);
        addMouseMotionListener(this);
        // swallow key events so they do not reach the components underneath
        addKeyListener(new KeyAdapter() {
                });
        // With traversal keys off, Tab and Shift+Tab arrive as key events here instead of moving
        // focus away.
        setFocusTraversalKeysEnabled(false);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // The overlay takes focus whenever it becomes visible, so key input is held on it.
                requestFocusInWindow();
            }
        });
    }

    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();
        closeImg = (BufferedImage) adapterUtil.getLocalImage("/channel/content/img/close.png");
        scaleImg = (BufferedImage) adapterUtil.getLocalImage("/channel/content/img/scaleimg.png");
        oriImg = (BufferedImage) adapterUtil.getLocalImage("/channel/content/img/originalimg.png");
        operImg = (BufferedImage) adapterUtil.getLocalImage("/channel/content/img/bg.png");
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy of the Graphics, so the 0.85 alpha and antialiasing reach only the
        // background and the four images. Children are painted afterwards with the original g at
        // full opacity.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.85F);
        Composite composite = g2.getComposite();
        g2.setComposite(alpha);

        g2.setColor(getBackground());
        // The bounds are set to 0,0 in the constructor, so this fills the whole component.
        g2.fillRect(getX(), getY(), getWidth(), getHeight());

        OriPainter.drawImage(g2, closeImg, closeBounds.getBounds().x, closeBounds.getBounds().y);
        OriPainter.drawImage(g2, operImg, operBounds.getBounds().x, operBounds.getBounds().y);
        OriPainter.drawImage(g2, scaleImg, scaleBounds.getBounds().x, scaleBounds.getBounds().y);
        OriPainter.drawImage(g2, oriImg, oriBounds.getBounds().x, oriBounds.getBounds().y);

        g2.setComposite(composite);
        g2.dispose();
        super.paintChildren(g);
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    /**
     * Only replaces the reference that getContentPane returns. The panel added as a child in the
     * constructor stays where it is.
     */
    public void setContentPane(JPanel contentPane) {
        this.contentPane = contentPane;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Mouse events only reach a visible component, so in use a click here hides the overlay.
        if (closeBounds.getBounds().contains(e.getPoint())) {
            setVisible(!isVisible());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseExited(MouseEvent e) {
    }
    @Override
    public void mousePressed(MouseEvent e) {
    }
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (closeBounds.getBounds().contains(e.getPoint())) {
            setCursor(GUIConstants.HAND_CURSOR);
        } else {
            setCursor(GUIConstants.DEFAULT_CURSOR);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }
}
