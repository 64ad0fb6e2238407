/*
 * Builds an absolutely positioned Swing panel for choosing a head image: the user opens a local
 * file chooser, the chosen picture is fitted into the cut area held by uiDrawer, can be turned in
 * quarter turns, and the drawer's cut is handed, capped at 256 pixels wide, to a
 * HeadImageChangeHandler. Button clicks reach actionPerformed, which routes them by action
 * command. The chooser reports back through actionCompleted or actionCancel, because this panel
 * registers itself as both listeners. ImageBuffer is the shared working image: loading sets it and
 * each rotation replaces it. The owning frame has to be set through setLockFrame or setParentFrame
 * before the chooser is opened, and before OK is pressed while a handler is present.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowCancelListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.util.log.OriLog;
import org.imgscalr.Scalr;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

/**
 * One instance is the listener for its own buttons and for the file chooser it creates, so all of
 * their events come back here.
 */
public class OUploadIconPanel extends JPanel implements ActionListener, OLocalSelectFilesWindowListener, OLocalSelectFilesWindowCancelListener {
        private JLabel formatLabel;
        private JPanel panelButton;
        private OButtonEx btnSelect;
        private OToolBarButton btnRotateL;
        private OToolBarButton btnRotateR;
        private JPanel rotatePane;
        private JLabel descLabel;
        /**
         * Working image for rotation, set by actionCompleted (already fitted to the drawer) or by
         * loadHeadIcon. Each rotate replaces it, and while it is null the rotate commands do
         * nothing.
         */
        private BufferedImage ImageBuffer;
        private OButtonEx btnOk;
        private OButtonEx btnCalcel;
        private OUploadIcon uiDrawer;
        private OLocalSelectFilesWindow fileChose;
        JPanel panelBackGround;
        private UIAdapterUtil adapterUtil;
        private HeadImageChangeHandler handler;
        /**
         * Filled once at the end of initComp with the size the absolute layout needs, and returned
         * by getRecomendSize.
         */
        private Dimension recommendsize;
        /**
         * Owning frame. The chooser and alert windows take its frame class, icon and
         * show-in-window setting and lock to it, and it is closed after the image is handed over.
         */
        private OBaseFrame lockFrame;
        /**
         * Sizes of the cut area and of the preview group, read in initComp and reused when a
         * rotated image is set into the drawer.
         */
        private int ajustPaneWidth = 0;
        private int ajustPaneHeight = 0;
        private int prevPaneWidth = 0;
        private int prevPaneHeight = 0;
        /**
         * The handler may be null, in which case OK does nothing until setImgSelectHanlder
         * supplies one. recommendsize is created before initComp because initComp writes into it.
         */
        public OUploadIconPanel(HeadImageChangeHandler handler) {
            super();
            this.handler = handler;
            this.adapterUtil = UIAdapterUtil.getInstance();
            this.recommendsize = new Dimension();
            initComp();
        }


        public OUploadIconPanel() {
            this(null);
        }
        public void setImgSelectHanlder(HeadImageChangeHandler handler) {
            this.handler = handler;
        }

        private void initComp() {
            // With a null layout, each child added directly to this panel is placed by its own
            // setBounds call, so the offsets below decide where everything sits.
            setLayout(null);
            int space = adapterUtil.getGlobalBaseSize("SPACING");
            // Padding is two spacing steps and serves as the left margin of the left column.
            int padding = 2 * space;
            setBackground(adapterUtil.getGlobalColor("WHITE"));
            int offsety = 0;
            int offsetx = 0;
            //图片调整控件的位置与宽高
            ajustPaneWidth = adapterUtil.getGlobalBaseSize("USERHEAD_CHOOSE_AJUST_WIDTH");
            ajustPaneHeight = adapterUtil.getGlobalBaseSize("USERHEAD_CHOOSE_AJUST_HEIGHT");
            //预览画板的宽高
            prevPaneWidth = adapterUtil.getGlobalBaseSize("USERHEAD_CHOOSE_PREV_WIDTH");
            prevPaneHeight = adapterUtil.getGlobalBaseSize("USERHEAD_CHOOSE_PREV_HEIGHT");

            //格式提示
            formatLabel = new JLabel(adapterUtil.getGlobalString("Global_HeadCut_Tip_FormatMsg"));
            formatLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            // The label is one text line plus one spacing step high.
            int formatLabelHeight = adapterUtil.getStringH(formatLabel.getFont()) + space;

            formatLabel.setBounds(padding, 0, ajustPaneWidth, formatLabelHeight);
            // offsetx now marks the right edge of the left column; the preview column later starts
            // 6 * space further right.
            offsetx += ajustPaneWidth + padding;
            offsety += formatLabelHeight + space;
            add(formatLabel);


            //选择图片按钮
            btnSelect = new OButtonEx(adapterUtil.getGlobalString(
                    "Global_HeadCut_Tip_UploadBtn"), OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnSelect.setPreferredSize(btnSelect.getDefaultSize());
            btnSelect.setActionCommand("chooseimg");
            btnSelect.addActionListener(this);
            btnSelect.setBounds(padding,
                    offsety,
                    btnSelect.getDefaultSize().width,
                    btnSelect.getDefaultSize().height);
            // Leaves two spacing steps between the select button and the cut area below it.
            offsety += btnSelect.getDefaultSize().height + 2 * space;
            add(btnSelect);


            //uiDrawer画板背景
            panelBackGround = new JPanel();
            // BorderLayout lets the transparent drawer fill the grey backing panel at
            // ajustPaneWidth by ajustPaneHeight.
            panelBackGround.setLayout(new BorderLayout());
            panelBackGround.setBackground(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            panelBackGround.setPreferredSize(new Dimension(ajustPaneWidth, ajustPaneHeight));
            panelBackGround.setBounds(padding, offsety, ajustPaneWidth, ajustPaneHeight);
            add(panelBackGround);
            //画板
            uiDrawer = new OUploadIcon(this);
            uiDrawer.setOpaque(false);
            uiDrawer.setPreferredSize(new Dimension(ajustPaneWidth, ajustPaneHeight));
            panelBackGround.add(uiDrawer);

            //leftImageRotate ,rightImageRotate图片控制按钮
            //RotatePanel
            int btnHeight = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            int btnWidth = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
            btnRotateL = new OToolBarButton();
            btnRotateL.setToolTipText(adapterUtil.getGlobalString("Global_HeadCut_Tip_RotateLeft"));
            btnRotateL.setButtonIcons(new Image[]{
                        adapterUtil.getGlobalImage("/basic/toolbar/rotate_left_enabled.png"),//normal
                        adapterUtil.getGlobalImage("/basic/toolbar/rotate_left_enabled.png")//hover
                    });
            // Rotate buttons are square, using the function button height for both sides.
            btnRotateL.setPreferredSize(new Dimension(btnHeight, btnHeight));
            btnRotateL.addActionListener(this);
            btnRotateL.setActionCommand("rotateL");
            btnRotateL.setEnabled(true);
            //btnRotateR
            btnRotateR = new OToolBarButton();
            btnRotateR.setToolTipText(adapterUtil.getGlobalString("Global_HeadCut_Tip_RotateRight"));
            btnRotateR.setButtonIcons(new Image[]{
                        adapterUtil.getGlobalImage("/basic/toolbar/rotate_right_enabled.png"),//normal
                        adapterUtil.getGlobalImage("/basic/toolbar/rotate_right_enabled.png"),//hover
                    });
            btnRotateR.setPreferredSize(new Dimension(btnHeight, btnHeight));
            btnRotateR.addActionListener(this);
            btnRotateR.setActionCommand("rotateR");
            btnRotateR.setEnabled(true);

            // The same FlowLayout instance is given to both rotatePane and downPane, so both use
            // one spacing step as their horizontal and vertical gap.
            FlowLayout flayout = new FlowLayout();
            flayout.setHgap(space);
            flayout.setVgap(space);
            rotatePane = new JPanel();
            rotatePane.setBackground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
            rotatePane.setLayout(flayout);
            JPanel downPane = new JPanel();
            downPane.setBackground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            downPane.setLayout(flayout);
            // The strip under the cut area is the button height plus three spacing steps high and
            // starts right at the cut area's bottom edge.
            int downPaneHeight = btnHeight + 3 * space;
            downPane.setBounds(padding, offsety + ajustPaneHeight, ajustPaneWidth, downPaneHeight);
            rotatePane.add(btnRotateL);
            rotatePane.add(btnRotateR);

            downPane.add(rotatePane);
            add(downPane);


            //图片预览
            offsetx += 6 * space;
            //preview
            descLabel = new JLabel(adapterUtil.getGlobalString("Global_HeadCut_Tip_HeadGroupMsg"));
            descLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            // descLabel sits at y 0 beside formatLabel and is two text lines plus one spacing step
            // high.
            descLabel.setBounds(offsetx, 0, prevPaneWidth, adapterUtil.getStringH(descLabel.getFont()) * 2 + space);
            add(descLabel);

            // Default head pictures in three sizes are handed to the preview group; the casts
            // require getGlobalImage to return BufferedImage instances.
            BufferedImage bigImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/big.png");
            BufferedImage midImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/normal.png");
            BufferedImage smallImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/head/small.png");
            OUploadIconGroup oUploadIconGroup = new OUploadIconGroup();
            oUploadIconGroup.setPreferredSize(new Dimension(prevPaneWidth, prevPaneHeight));
            oUploadIconGroup.setBufferImageBigHead(bigImage);
            oUploadIconGroup.setBufferImageMidHead(midImage);
            oUploadIconGroup.setBufferImageSmallHead(smallImage);
            // The preview's top lines up with the cut area's top, since both use the same offsety.
            oUploadIconGroup.setBounds(offsetx, offsety, prevPaneWidth, prevPaneHeight);
            add(oUploadIconGroup);
            uiDrawer.setoUploadIconGroup(oUploadIconGroup);
            //横向button panel
            panelButton = new JPanel();
            FlowLayout panelButtonLayout = new FlowLayout();
            panelButtonLayout.setHgap(2 * space);
            panelButtonLayout.setVgap(0);
            panelButton.setLayout(panelButtonLayout);
            panelButton.setOpaque(false);
            //panel button add btnok
            btnOk = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Ok"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnOk.setActionCommand("ok");
            btnOk.addActionListener(this);
            // OK stays disabled until an image has been loaded through the chooser or rotated.
            btnOk.setEnabled(false);
            btnCalcel = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Cancel"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnCalcel.setActionCommand("cal");
            btnCalcel.addActionListener(this);

            btnOk.setPreferredSize(new Dimension(btnWidth, btnHeight));
            panelButton.add(btnOk);

            btnCalcel.setPreferredSize(btnOk.getPreferredSize());
            panelButton.add(btnCalcel);
            // The button row's bottom edge matches the bottom of the rotate strip: y = cut area
            // top + ajustPaneHeight + downPaneHeight - btnHeight.
            panelButton.setBounds(offsetx, offsety + ajustPaneHeight + downPaneHeight - btnHeight, prevPaneWidth, btnHeight);
            add(panelButton);

            // Example with space 5 (padding 10), cut width 300 and preview width 200: the preview
            // starts at x 310 + 30 = 340 and ends at 540, so the width is 20 + 300 + 30 + 200 =
            // 550, leaving 10 of padding on the right.
            recommendsize.setSize(2 * padding + ajustPaneWidth + 6 * space + prevPaneWidth,
                    panelButton.getY() + btnHeight + padding);
        }

        public void actionPerformed(ActionEvent e) {
            // The cast holds because every source registered with this listener is one of the
            // buttons built in initComp.
            JComponent comp = (JComponent) e.getSource();
            // The clicked button shows a wait cursor during the work done on this thread;
            // setCursor(null) at the end makes it take its parent's cursor again.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (e.getActionCommand().equals("chooseimg")) {
                loadImageFromDisk();
            } else if (e.getActionCommand().equals("ok")) {

                // Hands the drawer's current cut to getSelectedImage, which passes it to the
                // handler and closes lockFrame.
                getSelectedImage(uiDrawer.getModel().getCutImage());
            } else if (e.getActionCommand().equals("cal")) {
                this.closeFrame();
            } else if (e.getActionCommand().equals("rotateL") && ImageBuffer != null) {
                //图片向左旋转
                leftImageRotate();
                btnOk.setEnabled(true);
            } else if (e.getActionCommand().equals("rotateR") && ImageBuffer != null) {
                // 图片向右旋转
                rightImageRotate();
                btnOk.setEnabled(true);
            }
            comp.setCursor(null);
        }

        //图片向左旋转
        private void leftImageRotate() {
            // A 270 degree clockwise turn is a quarter turn left. The "png" name makes rotateImage
            // return a translucent image, and the result is set into the drawer at the fixed cut
            // area size, not at the drawer's current size.
            ImageBuffer = rotateImage(ImageBuffer, 270, "png");
            //恒定个宽高
            uiDrawer.setWholeImage(ImageBuffer, ajustPaneWidth, ajustPaneHeight);
        }

        //图片向右旋转
        private void rightImageRotate() {
            // A 90 degree clockwise turn is a quarter turn right; otherwise the same as
            // leftImageRotate.
            ImageBuffer = rotateImage(ImageBuffer, 90, "png");
            //恒定个宽高
            uiDrawer.setWholeImage(ImageBuffer, ajustPaneWidth, ajustPaneHeight);
        }

        public void closeFrame() {

        }


        /**
         * Follows the same fit-to-drawer steps as actionCompleted, but hides the chooser with
         * setVisible(false) instead of closing it and leaves ImageBuffer unchanged.
         */
        private void procFileChoosing() throws IOException {
            String filePath = "";
            int pWidth = this.uiDrawer.getWidth();
            int pHeight = this.uiDrawer.getHeight();
            File file = new File(filePath);
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                fileChose.setVisible(false);
                fileChose = null;
                showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_DestoryMsg"));
            } else {
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                //width,height control as the same with drawer
                Double wscale = 1.0 * pWidth / imageWidth;
                Double hscale = 1.0 * pHeight / imageHeight;

                // Taking the smaller factor makes the whole picture fit inside the drawer while
                // keeping its aspect ratio.
                Double scale = Math.min(hscale, wscale);
                BufferedImage newImage = scaleImage(image, scale, false);
                this.uiDrawer.setWholeImage(newImage, pWidth, pHeight);
                panelBackGround.repaint();
                panelBackGround.revalidate();
                setFlag(true);
                fileChose.setVisible(false);
            }
        }

        /**
         * Does nothing without a handler. Otherwise the cut is capped by the one-argument
         * scaleImage before it is handed over, and lockFrame is then closed, so it must have been
         * set.
         */
        public void getSelectedImage(BufferedImage image) {
            if (handler != null) {
                handler.procSelectedImage(scaleImage(image));
                this.lockFrame.close();
            }
        }

        /**
         * A new chooser is built on every click. The show-in-window setting is copied before open,
         * and the lock to the owning frame is applied after open.
         */
        protected void loadImageFromDisk() {
            // for local load
            createOFileChose();
            if (this.lockFrame != null) {
                fileChose.setShowInWindow(this.lockFrame.isShowInWindow());
            }
            fileChose.open();
            if (this.lockFrame != null) {
                fileChose.lockFrame(this.lockFrame);
            }
        }


        public void createOFileChose() {
            fileChose = new OLocalSelectFilesWindow(UIAdapterUtil.getInstance().
                    getGlobalString("Widget_View_SelectIcon"));
            // Reads the frame class and icon from lockFrame, so setLockFrame or setParentFrame has
            // to come first.
            fileChose.setFrameClass(this.lockFrame.getFrameClass());
            fileChose.setFrameIcon(this.lockFrame.getFrameIcon());
            OFileListTableFileFilter filter = new OFileListTableFileFilter();
            String type = "(*.jpg, *.png, *.bmp)";
            filter.setDformat(type);
            // Adds a filter described by the jpg, png and bmp pattern to the chooser's table
            // model.
            fileChose.getTablePane().getModel().addFilter(filter);
            fileChose.setIsHasCheckBox(false);
            // Single choice matches actionCompleted, which only reads the first file of the
            // result.
            fileChose.setMultipleChoice(false);
            fileChose.setIsHasSearchBox(true);
            fileChose.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            fileChose.naviToDefaultPath();
            // Registering this panel routes a confirmed choice to actionCompleted and a cancel to
            // actionCancel.
            fileChose.addWindowListener(this);
            fileChose.addWindowCancelListener(this);
        }

        /**
         * Shows an existing head image without enabling OK. The image goes to the drawer at the
         * fixed cut area size and becomes the base for later rotations.
         */
        public void loadHeadIcon(BufferedImage image) {
            ImageBuffer = image;
            uiDrawer.setWholeImage(image, ajustPaneWidth, ajustPaneHeight);
        }

        public Dimension getRecomendSize() {
            // Returns the stored Dimension itself, so a caller that changes it changes the panel's
            // recommended size too.
            return this.recommendsize;
        }

        public void showAlertDialog(String tipMsg) {
            OAlertFrame alertdialog = new OAlertFrame(
                    UIAdapterUtil.getInstance().getGlobalString("Widget_View_MsgTip"),
                    "WidgetAlert", tipMsg, OConfirmFrame.ConfirmType.WARN);
            // 设置上级window
            if (this.lockFrame != null) {
                alertdialog.setFrameClass(this.lockFrame.getFrameClass());
                alertdialog.setFrameIcon(this.lockFrame.getFrameIcon());
                alertdialog.setShowInWindow(this.lockFrame.isShowInWindow());
                alertdialog.lockFrame(this.lockFrame);
            }
            alertdialog.open();
        }

        protected BufferedImage scaleImage(BufferedImage image, Double scale, boolean keep) {

            // The target size is truncated to int: a 1200 x 800 image at scale 0.25 becomes 300 x
            // 200, and Scalr resizes it with its QUALITY method and an antialias pass.
            Double width = image.getWidth() * scale;
            Double height = image.getHeight() * scale;
            BufferedImage scaledImg = Scalr.resize(image, Scalr.Method.QUALITY, width.intValue()
                    , height.intValue(), Scalr.OP_ANTIALIAS);
            if (!keep) {
                image = null;
            }
            return scaledImg;
        }

        public void setFlag(Boolean flag) {
            btnOk.setEnabled(flag);
        }

        public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
            try {
                // only one file can be chosen as head image
                List<FileItem> files = olsfwe.getFiles();
                List<String> filePathes = new ArrayList<String>();
                // The event's file list must hold at least one item, because get(0) is read
                // without a check.
                FileItem fileItem = files.get(0);
                // The fit box is the drawer's current size on screen, not the ajustPane constants
                // used after rotation.
                int pWidth = this.uiDrawer.getWidth();
                int pHeight = this.uiDrawer.getHeight();
                File file = fileItem.getFile();
                // Files from a phone are first copied to a local file, because the item's own File
                // is not read directly in that case.
                if (fileItem.getSource().equals(DataSource.Phone)) {
                    try {
                        // copy the file from the device to a temporary local file
                        FileItemManager manager = new FileItemManager();
                        filePathes = manager.copyFilesFromDevice(files, null);
                        // If the copy returns no path, file stays as the item's own File.
                        if (filePathes != null && !filePathes.isEmpty()) {
                            file = new File(filePathes.get(0));
                        }
                    } catch (Exception e) {
                        showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_ReadPhoneFileFailed"));
                        OriLog.getLogger(OUploadIconPanel.class).error(e);
                        // Returning here leaves the chooser open after the alert.
                        return;
                    }

                }

                if (file != null) {
                    BufferedImage image;
                    try {
                        // ImageIO.read returns null for a format it cannot decode, which leads to
                        // the alert below. An IOException goes to the outer catch, where it is
                        // only logged and the chooser stays open.
                        image = ImageIO.read(file);
                    } finally {
                        // remove the temporary copy
                        if (fileItem.getSource().equals(DataSource.Phone)) {
                            // The local copy is deleted right after reading, before the decode
                            // check, so a copy that cannot be read or decoded is removed too.
                            file.delete();
                        }
                    }
                    if (image == null) {
                        fileChose.close();
                        showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_DestoryMsg"));
                    } else {
                        int imageWidth = image.getWidth();
                        int imageHeight = image.getHeight();
                        //width,height control as the same with drawer
                        Double wscale = 1.0 * pWidth / imageWidth;
                        Double hscale = 1.0 * pHeight / imageHeight;

                        // Example with a 300 x 300 drawer: 1200 x 800 gives factors 0.25 and
                        // 0.375, so 0.25 makes it 300 x 200. A small 200 x 100 picture gives
                        // factors 1.5 and 3, so it is enlarged to 300 x 150.
                        Double scale = Math.min(hscale, wscale);
                        // ImageBuffer keeps the fitted picture, so rotations start from it rather
                        // than from the full-size file.
                        ImageBuffer = scaleImage(image, scale, false);
                        this.uiDrawer.setWholeImage(ImageBuffer, pWidth, pHeight);
                        panelBackGround.repaint();
                        panelBackGround.revalidate();
                        setFlag(true);
                        fileChose.close();
                    }
                } else {
                    // Reached only when the item carries no File and no copy replaced it.
                    showAlertDialog(adapterUtil.getGlobalString("Global_HeadCut_Tip_ReadFileFailed"));
                }
            } catch (IOException ex) {
                OriLog.getLogger(OUploadIconPanel.class).error(ex);
            }
        }

        public void actionCancel(OLocalSelectFilesWindowEvent e) {
            // The check covers a cancel event that arrives when no chooser has been created.
            if (fileChose != null) {
                fileChose.close();
            }
        }

        public OBaseFrame getLockFrame() {
            return lockFrame;
        }

        /**
         * The cut image as chosen now, scaled like the one handed to the handler.
         */
        public BufferedImage getSelectedImage() {
            // Uses the same 256-pixel cap as getSelectedImage(BufferedImage) but does not call the
            // handler or close the frame.
            return scaleImage(uiDrawer.getModel().getCutImage());
        }

        private BufferedImage scaleImage(BufferedImage image) {
            // Only the width is tested: 512 x 384 becomes 256 x 192 because Thumbnailator keeps
            // the aspect ratio inside the 256 box, while 200 x 400 is returned unchanged. Null
            // passes through as null, and on an IOException the error is logged and the original
            // image is returned.
            if (image != null && image.getWidth() > 256) {
                try {
                    image = Thumbnails.of(image).size(256, 256).asBufferedImage();
                } catch (IOException ex) {
                    OriLog.getLogger(OUploadIconPanel.class).error("", ex);
                }
            }
            return image;
        }

        /**
         * The frame the panel stands in (the newer name of setLockFrame).
         */
        public void setParentFrame(OBaseFrame parentFrame) {
            setLockFrame(parentFrame);
        }

        public void setLockFrame(OBaseFrame lockFrame) {
            this.lockFrame = lockFrame;
        }

        /**
         * 顺时针旋转
         *
         * @param srcImage 原图片
         * @param angel    旋转角度
         * @param extName  文件后缀名
         * @return 新图片
         */
        public static BufferedImage rotateImage(
                final BufferedImage srcImage, final int angel, final String extName) {
            // 原始图像的宽度和高度
            int width = srcImage.getWidth(null);
            int height = srcImage.getHeight(null);

            // 计算新图片的大小
            Rectangle rect_des = CalcRotatedSize(
                    new Rectangle(new Dimension(width, height)), angel);

            BufferedImage res = null;
            // 生成新图片
            res = new BufferedImage(rect_des.width, rect_des.height, BufferedImage.TYPE_INT_RGB);
            // 包装缓冲区的 Graphics 对象，如图像上的绘图原语
            Graphics2D g2d = res.createGraphics();

            // For "png" the RGB image made above is replaced by a translucent one with the same
            // size. A new Graphics2D is taken from it, since the old one still draws into the
            // discarded image.
            if (extName.equals("png")) {
                res = g2d.getDeviceConfiguration().createCompatibleImage(
                        rect_des.width, rect_des.height, Transparency.TRANSLUCENT);
                g2d.dispose();
                g2d = res.createGraphics();// 重新得到Graphics2D,不然设不上透明底色.
            }
            // Example, 400 x 300 turned 90 degrees: the target is 300 x 400, the shift is (-50,
            // 50), and turning about (200, 150) then moves the picture's center to (150, 200), the
            // target's center.
            g2d.translate((rect_des.width - width) / 2, (rect_des.height - height) / 2);// 平移图片中原至中心
            // A positive angle turns clockwise on screen because the y axis points down. The pivot
            // uses integer halves, so odd sizes can shift the picture by up to half a pixel.
            g2d.rotate(Math.toRadians(angel), width / 2, height / 2);// 按角度旋转
            g2d.drawImage(srcImage, null, null);
            g2d.dispose();

            return res;
        }

        /**
         * 计算旋转后的图片尺寸
         *
         * @param src   原始图片
         * @param angel 旋转角度
         * @return 新图片的尺寸
         */
        public static Rectangle CalcRotatedSize(final Rectangle src, int angel) {
            // Whole quarter turns are removed first. An odd count swaps the width and height of
            // src in place, so the caller's Rectangle is changed, and angel keeps only the
            // remainder: 270 on 400 x 300 is three quarter turns, giving 300 x 400 with remainder
            // 0.
            if (angel >= 90) {
                if (angel / 90 % 2 == 1) {
                    int temp = src.height;
                    src.height = src.width;
                    src.width = temp;
                }
                angel = angel % 90;
            }

            double r = Math.sqrt(src.height * src.height + src.width * src.width)
                    / 2;
            // len is the chord that a corner moves on the circle of radius r through the remaining
            // angle; for a remainder of 0 it is 0, so right-angle turns only swap the sides.
            double len = 2 * Math.sin(Math.toRadians(angel) / 2) * r;
            double angel_alpha = (Math.PI - Math.toRadians(angel)) / 2;
            double angel_dalta_width = Math.atan((double) src.height / src.width);
            double angel_dalta_height = Math.atan((double) src.width / src.height);

            // Each side grows by twice the chord's projection on it, and the casts truncate the
            // growth toward zero.
            int len_dalta_width = (int) (len * Math.cos(Math.PI - angel_alpha
                    - angel_dalta_width));
            int len_dalta_height = (int) (len * Math.cos(Math.PI - angel_alpha
                    - angel_dalta_height));
            int des_width = src.width + len_dalta_width * 2;
            int des_height = src.height + len_dalta_height * 2;

            return new Rectangle(new Dimension(des_width, des_height));
        }
    }
