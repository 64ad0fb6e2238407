/*
 * Paints a list of background image pieces over a panel, in list order, so later pieces cover
 * earlier ones. Each piece is anchored either by an Orientation relative to the panel edges or by
 * a fixed Point, and is then sized by its DisplayMode within the area left between that anchor and
 * the bottom-right corner. When a whole-background reference size is set, each piece's natural
 * size is scaled by the ratio of the panel's current size to that reference. Without one, pieces
 * use their pixel size. The add and clear methods do not repaint; only updateImage does.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 自定义图片JPanel，支持均铺、适应、充满、居中等效果，支持多种图片堆放方式。
 * 可通过WholeBgSize设置整体背景的参考尺寸，图片碎片按组件实际大小与该尺寸的比例缩放。
 * 
 */
public class OImagePanel extends JPanel {
    /**
     * 图片显示样式
     * 
     *
     */
    public enum DisplayMode {
        /**
         * DEFAULT draws at scaled natural size. FILL and FIT keep the aspect ratio, STRETCH
         * variants fill the remaining area on one or both axes, and TILE variants repeat the
         * scaled image.
         */
        DEFAULT, FILL, FIT, STRETCH, STRETCH_HOR, STRETCH_VER, TILE, TILE_HOR, TILE_VER
    }

    public OImagePanel() {
        super();
    }

    /**
     * 构造函数。
     * 
     * @param bgImage
     */
    public OImagePanel(BufferedImage bgImage) {
        // A single image defaults to STRETCH at the origin.
        this(bgImage, DisplayMode.STRETCH);
    }

    /**
     * 构造函数。
     * 
     * @param bgImage
     * @param mode
     */
    public OImagePanel(BufferedImage bgImage, DisplayMode mode) {
        this(bgImage, mode, new Point(0, 0));
    }

    /**
     * 构造函数。
     * 
     * @param bgImage
     * @param mode
     * @param orient
     */
    public OImagePanel(BufferedImage bgImage, DisplayMode mode, Orientation orient) {
        // This constructor keeps JPanel's default layout manager, while the Point-based one sets a
        // null layout.
        if (bgImage != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }

            imagePieces.add(new ImagePiece(bgImage, mode, orient));
        }
    }

    /**
     * 构造函数。
     * 
     * @param bgImage
     * @param mode
     * @param location
     */
    public OImagePanel(BufferedImage bgImage, DisplayMode mode, Point location) {
        // A null layout means any child components must be placed with explicit bounds.
        setLayout(null);
        if (bgImage != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }

            imagePieces.add(new ImagePiece(bgImage, mode, location));
        }
    }

    public void updateImage(BufferedImage bgImage) {
        // All existing pieces are replaced by one STRETCH piece at the origin, and the panel
        // repaints.
        clearImagePiece();
        if (bgImage != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }

            imagePieces.add(new ImagePiece(bgImage, DisplayMode.STRETCH, new Point(0, 0)));
        }
        this.repaint();
    }

    /**
     * 重载此方法绘制背景图形
     * 
     * @param g
     */
    @Override
    protected void paintComponent(Graphics g) {
        // 获得自身的宽度和高度
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();

        // 绘制背景
        drawBackground(g, w, h);
    }

    /**
     * 绘制背景
     * 
     * @param g
     * @param w
     * @param h
     */
    protected void drawBackground(Graphics g, int w, int h) {
        // 判断是否有图片背景
        if (imagePieces != null && !imagePieces.isEmpty()) {
            // Ratios stay 1 when no reference size is set, so pieces keep their pixel size.
            double wScaleRatio = 1;// 自身宽度与bgSize宽度比例
            double hScaleRatio = 1;// 自身高度与bgSize高度比例

            if (wholeBgSize != null) {
                // Example: reference 800x600 on a 400x300 panel gives ratios of 0.5, so a 100x40
                // piece is drawn at 50x20.
                wScaleRatio = w * 1.0 / wholeBgSize.width;
                hScaleRatio = h * 1.0 / wholeBgSize.height;
            }
            Point location;
            for (ImagePiece p : imagePieces) {
                location = calcLocation(p, w, h, wScaleRatio, hScaleRatio);
                drawImage(g, p, location, w, h, wScaleRatio, hScaleRatio);
            }
        }
    }

    /**
     * Orientation takes precedence over a fixed location. Each anchor is computed from the piece
     * size scaled by the ratios and rounded up. Every Orientation constant has a case.
     */
    private Point calcLocation(ImagePiece p, int width, int height, double wScaleRatio, double hScaleRatio) {
        Point point = null;
        Orientation orient = p.getOrient();
        if (orient != null) {
            int scaledW;
            int scaledH;
            switch (orient) {
                case LEFT_TOP:
                    point = new Point(0, 0);
                    break;
                case LEFT_BOTTOM:
                    // Rounding up keeps a scaled edge flush. Example: height 45 at ratio 0.5 is
                    // 22.5, which becomes 23, so on a 300-high panel y is 277.
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    point = new Point(0, height - scaledH);
                    break;
                case RIGHT_TOP:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    point = new Point(width - scaledW, 0);
                    break;
                case RIGHT_BOTTOM:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    point = new Point(width - scaledW, height - scaledH);
                    break;
                case CENTER:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    // Integer division centres the piece, for example (400 - 51) / 2 = 174.
                    point = new Point((width - scaledW) / 2, (height - scaledH) / 2);
                    break;
                case CENTER_TOP:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    point = new Point((width - scaledW) / 2, 0);
                    break;
                case CENTER_LEFT:
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    point = new Point(0, (height - scaledH) / 2);
                    break;
                case CENTER_BOTTOM:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    point = new Point((width - scaledW) / 2, height - scaledH);
                    break;
                case CENTER_RIGHT:
                    scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                    scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                    point = new Point(width - scaledW, (height - scaledH) / 2);
                    break;
                default:
                    break;
            }
        } else {
            // A fixed location is used as given and is not scaled by the ratios; a null location
            // falls back to the origin.
            point = p.getLocation() != null ? p.getLocation() : new Point(0, 0);
        }
        return point;
    }

    /**
     * 绘制图片
     * 
     * @param g
     * @param p
     * @param l
     * @param width
     * @param height
     * @param wScaleRatio
     * @param hScaleRatio
     */
    private void drawImage(Graphics g, ImagePiece p, Point l, int width, int height, double wScaleRatio,
            double hScaleRatio) {

        DisplayMode mode = p.getDispalyMode();
        BufferedImage image = p.getPiece();
        // 1.先计算剩余宽度和高度
        int w = (width - l.x);
        int h = (height - l.y);
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        /**
         * 根据不同模式绘制图片
         */
        switch (mode) {
            case DEFAULT:
                int scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                int scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                // DEFAULT draws the piece at its natural size times the ratios.
                g.drawImage(image, l.x, l.y, scaledW, scaledH, this);
                break;
            case FILL:
                // 1.1.计算按图片比例，充满画幅的最小的宽度和高度。如果有大，取大的，实现充满屏幕。
                double wRatio = w * 1.0 / imgW;
                double vRatio = h * 1.0 / imgH;
                // FILL takes the larger ratio so both sides are covered. Example: remaining area
                // 400x300 and image 200x100 give ratios 2 and 3, so the image is drawn at 600x300
                // and its right part falls outside the panel.
                double ratio = wRatio < vRatio ? vRatio : wRatio;
                int newW = (int) Math.round(ratio * imgW);
                int newH = (int) Math.round(ratio * imgH);
                // 1.2.绘制到背景
                g.drawImage(image, l.x, l.y, newW, newH, this);
                break;
            case FIT:
                // 1.1.按图片比例取较小的缩放比，使图片完整适应剩余区域。
                double wRatio2 = w * 1.0 / imgW;
                double vRatio2 = h * 1.0 / imgH;
                // FIT takes the smaller ratio. With the same numbers the ratio is 2, giving
                // 400x200, and the centring below offsets y by (300 - 200) / 2 = 50.
                double ratio2 = wRatio2 < vRatio2 ? wRatio2 : vRatio2;
                int newW2 = (int) Math.round(ratio2 * imgW);
                int newH2 = (int) Math.round(ratio2 * imgH);
                // 1.2.计算居于剩余区域中心的坐标
                int x = (w - newW2) / 2;
                int y = (h - newH2) / 2;
                g.drawImage(image, l.x + x, l.y + y, newW2, newH2, this);
                break;
            case STRETCH:
                // STRETCH ignores the aspect ratio and fills the whole remaining area.
                g.drawImage(image, l.x, l.y, w, h, this);
                break;
            case STRETCH_HOR:
                // STRETCH_HOR fills the remaining width but keeps the scaled natural height;
                // STRETCH_VER does the opposite.
                scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                g.drawImage(image, l.x, l.y, w, scaledH, this);
                break;
            case STRETCH_VER:
                scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                g.drawImage(image, l.x, l.y, scaledW, h, this);
                break;
            case TILE:
                scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                // Tiles start at the anchor and continue while the start is inside the area, so
                // the last row and column may overrun. Example: w 400 with tiles 150 wide draws at
                // 0, 150 and 300.
                for (int i = 0; i < h; i += scaledH) {
                    for (int j = 0; j < w; j += scaledW) {
                        g.drawImage(image, l.x + j, l.y + i, scaledW, scaledH, this);
                    }
                }
                break;
            case TILE_HOR:
                scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                // TILE_HOR draws a single row at the anchor's y.
                for (int j = 0; j < w; j += scaledW) {
                    g.drawImage(image, l.x + j, l.y, scaledW, scaledH, this);
                }
                break;
            case TILE_VER:
                scaledW = (int) Math.ceil(p.getPiece().getWidth() * wScaleRatio);
                scaledH = (int) Math.ceil(p.getPiece().getHeight() * hScaleRatio);
                // TILE_VER draws a single column at the anchor's x.
                for (int i = 0; i < h; i += scaledH) {
                    g.drawImage(image, l.x, l.y + i, scaledW, scaledH, this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加图片碎片
     * 
     * @param piece
     */
    public void addImagePiece(BufferedImage piece) {
        // A null image is ignored. The caller must call repaint for the new piece to appear.
        if (piece != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }
            ImagePiece imgPiece = new ImagePiece(piece, DisplayMode.STRETCH, new Point(0, 0));
            imagePieces.add(imgPiece);
        }
    }

    /**
     * 添加图片碎片
     * 
     * @param piece
     * @param mode
     * @param location
     */
    public void addImagePiece(BufferedImage piece, DisplayMode mode, Point location) {
        // If any argument is null, nothing is added and no error is raised.
        if (piece != null && mode != null && location != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }
            ImagePiece imgPiece = new ImagePiece(piece, mode, location);
            imagePieces.add(imgPiece);
        }
    }

    /**
     * 添加图片碎片
     * 
     * @param piece
     * @param mode
     * @param orient
     */
    public void addImagePiece(BufferedImage piece, DisplayMode mode, Orientation orient) {
        // As with the Point overload, a null argument means nothing is added.
        if (piece != null && mode != null && orient != null) {
            if (imagePieces == null) {
                imagePieces = new ArrayList<ImagePiece>();
            }
            ImagePiece imgPiece = new ImagePiece(piece, mode, orient);
            imagePieces.add(imgPiece);
        }
    }

    /**
     * @return the imagePieces
     */
    public List<ImagePiece> getImagePieces() {
        // Returns the panel's own list, not a copy; it is null until the first piece is added.
        return imagePieces;
    }

    /**
     * 清除图片
     */
    public void clearImagePiece() {
        // Empties the existing list without repainting.
        if (imagePieces != null) {
            imagePieces.clear();
        }
    }

    // //////////////////////////////////////////图片碎片//////////////////////////////////////////////

    /**
     * 图片碎片
     * 
     *
     */
    public static class ImagePiece {
        /**
         * Exactly one of location or orient is set by each constructor, and calcLocation checks
         * orient first.
         */
        private Point location;// 位置
        private Orientation orient;// 方位
        private BufferedImage piece;// 碎片
        /**
         * The drawing code reads sizes from the image itself, not from these recorded fields.
         */
        private int pieceWidth;// 碎片原始宽度
        private int pieceHeight;// 碎片原始高度
        private DisplayMode dispalyMode;// 显示模式

        public ImagePiece(BufferedImage piece, DisplayMode dispalyMode, Point location) {
            super();
            this.location = location;
            this.piece = piece;
            // Reading the size dereferences the image, so a null image throws
            // NullPointerException; the panel's add methods check for null first.
            this.pieceWidth = piece.getWidth();
            this.pieceHeight = piece.getHeight();
            this.dispalyMode = dispalyMode;
        }

        public ImagePiece(BufferedImage piece, DisplayMode dispalyMode, Orientation orient) {
            super();
            this.orient = orient;
            this.piece = piece;
            this.pieceWidth = piece.getWidth();
            this.pieceHeight = piece.getHeight();
            this.dispalyMode = dispalyMode;
        }

        public DisplayMode getDispalyMode() {
            return dispalyMode;
        }

        public void setDispalyMode(DisplayMode dispalyMode) {
            this.dispalyMode = dispalyMode;
        }

        public Point getLocation() {
            return location;
        }

        public void setLocation(Point location) {
            this.location = location;
        }

        public BufferedImage getPiece() {
            return piece;
        }

        public void setPiece(BufferedImage piece) {
            this.piece = piece;
        }

        public Orientation getOrient() {
            return orient;
        }

        public void setOrient(Orientation orient) {
            this.orient = orient;
        }

        public int getPieceHeight() {
            return pieceHeight;
        }

        public void setPieceHeight(int pieceHeight) {
            this.pieceHeight = pieceHeight;
        }

        public int getPieceWidth() {
            return pieceWidth;
        }

        public void setPieceWidth(int pieceWidth) {
            this.pieceWidth = pieceWidth;
        }

    }

    /**
     * 方位
     * 
     *
     */
    public enum Orientation {
        /**
         * Each constant names the edge or centre that the scaled piece is aligned to.
         */
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, CENTER, CENTER_TOP, CENTER_BOTTOM, CENTER_LEFT, CENTER_RIGHT
    }

    public Dimension getWholeBgSize() {
        return wholeBgSize;
    }

    public void setWholeBgSize(Dimension bgSize) {
        // A null size turns scaling off. Setting a size does not repaint on its own.
        this.wholeBgSize = bgSize;
    }

    // list
    private List<ImagePiece> imagePieces;
    // Wholebackground's size
    private Dimension wholeBgSize;
}
