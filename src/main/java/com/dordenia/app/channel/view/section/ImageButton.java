/*
 * An icon-only JButton. Icons are loaded by image id through UIAdapterUtil and kept in a static
 * map shared by every instance. Tooltips use the shared tip component from LocalResCache and
 * appear 22 pixels below the pointer.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * 在聊天界面中，很多按钮需要使用到只带图片的按钮。
 * JButton外边框的背景以及ActionListener和MouseListener需要手动指定。
 */
public class ImageButton extends JButton {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 744939044593958684L;

    /**
     * Keyed by image id. The map gains one entry for each distinct id and has no removal path. Its
     * initial capacity is 1.
     */
    private static final Map<String, Icon> ICON_CACHE = new HashMap<String, Icon>(1);

    /**
     * 根据图片名称生成一个只带图片没有文字的JButton。
     * 
     * @param imageId
     *            图片名称
     */
    public ImageButton(String imageId, MouseListener mouseListener) {
        // Passes null for the action command and the action listener, so only the mouse listener
        // is bound.
        this(imageId, null, null, mouseListener);
    }

    /**
     * 生成一个带有指定actionCommand的按钮。 构造函数在绑定mouseListener和actionListener之前都会进行判空处理。即\
     * 如果mouseListener或actionListener的值为null，将不会进行绑定操作。同时也不会绑定空的actionCommand。
     * 
     * @param imageId
     *            图片名称
     * @param actionCommand
     *            actionCommand
     * @param actionListener
     *            actionListener
     * @param mouseListener
     *            mouseListener
     */
    public ImageButton(String imageId, String actionCommand, ActionListener actionListener,
            MouseListener mouseListener) {
        // A null id leaves the button without an icon.
        if (imageId != null) {
            setIcon(getIconByImageId(imageId));
        }

        // 以下三行代码使得按钮只留下图片本身，而没有任何外边框以及背景颜色信息。
        setBorderPainted(false);
        setBorder(null);
        setContentAreaFilled(false);

        if (actionCommand != null) {
            setActionCommand(actionCommand);
        }
        if (actionListener != null) {
            addActionListener(actionListener);
        }
        if (mouseListener != null) {
            addMouseListener(mouseListener);
        }
    }

    @Override
    public JToolTip createToolTip() {
        // Every ImageButton gets its tooltip from the same LocalResCache source, so all of them
        // share one look.
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point point = e.getPoint();
        // For example, a pointer at (10,5) places the tip at (10,27).
        return new Point(point.x, (point.y + 22));
    }

    /**
     * 针对传入的图片名称重新设置按钮上的图片。
     * 
     * @param imageId
     *            图片名称
     */
    public void setIcon(String imageId) {
        // This overloads the inherited setIcon(Icon) and goes through the shared cache.
        setIcon(getIconByImageId(imageId));
    }

    /**
     * The first request for an id loads the image and stores it. Later requests return the same
     * Icon object.
     */
    private static Icon getIconByImageId(String imageId) {
        Icon icon = ICON_CACHE.get(imageId);
        if (icon != null) {
            return icon;
        } else {
            icon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(imageId));
            ICON_CACHE.put(imageId, icon);
            return icon;
        }
    }
}
