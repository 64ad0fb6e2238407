/*
 * Turns free text typed into an OSearchDropdown into recipient blocks and lets the user move a
 * caret over them, edit them and delete them. The constructor registers this object for the
 * component's mouse, mouse-motion and key events; every handler then reads and changes the shared
 * OSearchDropdownModel: its block list, the pixel position of each block, and the caret position
 * mcpos, which is in pixels rather than characters. Typed characters go from keyTyped through
 * procKeyTyped to keyInput, which grows the editable block at the caret or, on a separator, hands
 * it to submitContact. submitContact checks the text against the contact store through
 * OISEditorProcessor and the channel's address pattern, then turns the block into a FIXED or ERROR
 * block. Changes reach the component's listeners through fireChanged, which passes 0 after an
 * inserted character, 1 after a deletion and 3 after a block is submitted or reopened.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.ODropdownImgMenuItem;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.ODropdownPopupMenu;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将输入转为接收人的控制器
 */
@Deprecated
public class OSearchDropdownController implements MouseListener, KeyListener, MouseMotionListener, ActionListener, FocusListener {
    /**
     * Component this controller drives; it supplies the graphics, focus, tooltip, cursor, the
     * suggestion list menu and the event firing.
     */
    private OSearchDropdown osd;
    /**
     * Model taken from osd in the constructor and shared with it, so block and caret changes made
     * here are what the component paints.
     */
    private OSearchDropdownModel model;

    /**
     * Hooks this controller to osd and stores font metrics for the model's font; every block width
     * and caret shift computed below goes through model.getFm(), so this must happen before any
     * input arrives.
     */
    public OSearchDropdownController(OSearchDropdown osd) {
        this.osd = osd;
        this.model = osd.getModel();
        this.osd.addMouseListener(this);
        this.osd.addMouseMotionListener(this);
        this.osd.addKeyListener(this);
        model.setFm(this.osd.getFontMetrics(model.getFont()));
    }

    /**
     * Single clicks are handled in mousePressed and double clicks in mouseReleased, so nothing is
     * needed here.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Reopens a rendered block for editing when it is double-clicked, unless the click hit that
     * block's icon.
     */
    public void procMouseDoubleClick(MouseEvent e) {
        Point pt = e.getPoint();
        // Adds the horizontal scroll offset so x is in model coordinates, the same space as the
        // block positions.
        pt.translate(model.getMviewX(), 0);
        int x = pt.x;
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, x);

        OInnerBlock clickImgObj = DataParser.guessSuitableCaretPosImg(model, x);
        // A double click on the icon of the same block is left alone, because procMousePressed
        // already handles icon clicks with the channel popup.
        if (obj != null && obj.getType() != OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
            if (clickImgObj != null && clickImgObj == obj) return;
            String showText = "";
            // Outside the pips mode the editable text becomes the stored address (innerText)
            // instead of the display name; in pips mode the display text is kept.
            if (obj.getInnerText() != null && !model.isISUsedInPips()) {
                showText = obj.getInnerText();
                obj.setText(showText);
            } else {
                showText = obj.getText();
            }
            // The block width drops to plain text width, without the icon space a FIXED block
            // reserves, and the caret is then put right after the block's last character.
            obj.setBlockWidth(model.getFm().stringWidth(showText));
            obj.setChannelType(null);
            obj.setType(OInnerBlock.INNERBLOCKTYPE.EDITABLE);
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth());
        }
        // Fires change type 3 even when no block was reopened, including when obj is null.
        fireChanged(obj, 3);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Presses are ignored when editing is off; focus is requested first so that the key events
     * that follow reach keyPressed and keyTyped.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (model.isEnableEdit()) {
            osd.requestFocus();
            procMousePressed(e);
            osd.repaint();
        }
    }

    /**
     * Handles a press in three steps that exit early: a hit on a plus sign fires a click event, a
     * hit on a block icon may open the channel menu, and any other press only moves the caret.
     */
    public void procMousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(model.getMviewX(), 0);
        int x = pt.x;

        //判断是否点击在了加号上
        OInnerBlock clickPlusObj = DataParser.guessSuitableCaretPosPlus(model, x);
        // The event carries clickPlusObj.clone() instead of the block held by the model.
        if (clickPlusObj != null) {
            osd.fireSearchDropdownClick(new SearchDropdownClickEvent(clickPlusObj.clone()));
            return;
        }

        //判断是否点击在了图标上
        OInnerBlock clickImgObj = DataParser.guessSuitableCaretPosImg(model, x);
        // blkStart is the block's left edge in model coordinates; the popup is placed 5 pixels
        // above the bottom edge of the component.
        if (clickImgObj != null) {
            int blkStart = model.getPositions().get(clickImgObj);
            int blkHeight = osd.getHeight();

            // The channel menu only opens for a block that has no channel yet; each item sends its
            // choice back to actionPerformed.
            if (clickImgObj.getChannelType() == null) {
                //弹出选择类型的菜单
                ODropdownPopupMenu typePopupMenu = new ODropdownPopupMenu();

                //添加菜单项
                ODropdownImgMenuItem mailItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.EMAIL);
                mailItem.getModel().setTopLine(false);
                mailItem.addActionListener(this);

                ODropdownImgMenuItem qqItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.IM);
                qqItem.addActionListener(this);

                ODropdownImgMenuItem weiboItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.SNS);
                weiboItem.addActionListener(this);

                typePopupMenu.add(mailItem);
                typePopupMenu.add(qqItem);
                typePopupMenu.add(weiboItem);

                Point showPoint = new Point(blkStart, blkHeight - 5);
                // Subtracting the scroll offset turns the model x back into component coordinates
                // for JPopupMenu.show; for example, blkStart 120 with mviewX 40 shows the menu at
                // x 80.
                showPoint.translate(-model.getMviewX(), 0);
                typePopupMenu.show(e.getComponent(), showPoint.x, showPoint.y);
            }
            return;
        }

        // guessSuitableCaretPos returns -2 when the press must not move the caret at all, and -1
        // when it found no caret position.
        int cpos = -1;
        cpos = DataParser.guessSuitableCaretPos(model, x);
        if (cpos == -2) {
            return;
        }


        // When no new position was found, or the press would leave the caret where it already is,
        // the caret snaps to the nearest block boundary on the left.
        if (model.getMcpos() != cpos && cpos != -1) {
            model.setMcpos(cpos);
        } else {
            int ind = -1;
            ind = DataParser.guessPreviousInnerObjByCaretPos(model, x);
            // Across this controller, cellPadding - 3 is the caret slot before the first block,
            // position + width + 3 the slot after a FIXED block, and position - 3 the slot just
            // before a block.
            if (ind == -1) {
                model.setMcpos(model.getCellPadding() - 3);
            } else {
                // After a FIXED block the caret goes 3 pixels past its right edge; inside an
                // EDITABLE block it goes 3 pixels before the end, so it still falls inside the
                // text.
                OInnerBlock obj = model.getBlock(ind);
                if (obj.getType() != OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() - 3);
                }
            }
        }
    }

    /**
     * Handles a choice in the channel popup built in procMousePressed: the block takes the chosen
     * channel and becomes FIXED, unless another block already holds the same innerText.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 如果为编辑状态，则转化为渲染状态，并转换类型

        ODropdownImgMenuItem imgItem = (ODropdownImgMenuItem) e.getSource();
        OInnerBlock innerObj = imgItem.getInnerObj();

        //判断接收人是否有重复，若重复则不处理
        boolean status = false;
        // The comparison skips the block itself by identity, so only a second block with equal
        // innerText counts as a duplicate.
        for (int i = 0; i < model.blockSize(); i++) {
            OInnerBlock block = model.getAllBlocks().get(i);
            if (innerObj.getInnerText().equals(block.getInnerText()) && block != innerObj) {
                status = true;
                break;
            }
        }
        // Only the channel, type and positions change here; the block width stays as it was.
        if (!status) {
            innerObj.setChannelType(imgItem.getModel().getChnltype());
            innerObj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
            model.updatePositions();
        }
    }

    /**
     * Double clicks are detected on release through the click count of 2, and only while editing
     * is enabled.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (model.isEnableEdit()) {
            if (e.getClickCount() == 2) {
                osd.requestFocus();
                procMouseDoubleClick(e);
                osd.repaint();
            }
        }
    }

    /**
     * Up and Down are only forwarded while the suggestion list is showing; otherwise they do
     * nothing.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        //键盘上下键时，若弹窗出现，则交给下拉列表处理
        if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (osd.getListMenu() != null && osd.getListMenu().isShowing()) {
                osd.getListMenu().keyPressed(e);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE && model.isEnableEdit()) {
            // Delete removes the character after the caret, or the block after it, through
            // procBackwardDelete.
            procBackwardDelete();

        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && model.isEnableEdit()) {
            // Backspace removes the character before the caret, or the block before it, through
            // procForwardDelete.
            procForwardDelete();
        }
    }

    /**
     * Caret navigation and Enter are handled on release; Enter goes to the suggestion list while
     * that list is showing, so that a suggestion is picked instead of the raw text being
     * submitted.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (model.isEnableEdit()) {
            //下拉列表显示时，回车键交给列表处理
            if (e.getKeyCode() == KeyEvent.VK_ENTER && (osd.getListMenu() != null && osd.getListMenu().isShowing())) {
                osd.getListMenu().keyPressed(e);
            } else {
                procKeyPressed(e);
            }
        }
    }

    /**
     * Enter is routed into procKeyTyped here because keyTyped drops control characters, so this is
     * the only path on which Enter submits a block.
     */
    public void procKeyPressed(KeyEvent e) {
        // For Enter the caret-movement branches below are skipped, because none of them match
        // VK_ENTER.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            procKeyTyped(e, osd.getGraphics());
        }
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            leftMove();

        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            rightMove();
        } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
            // Home puts the caret in the slot before the first block.
            model.setMcpos(model.getCellPadding() - 3);
        } else if (e.getKeyCode() == KeyEvent.VK_END) {
            // With no blocks there is no last block to jump to, so End does nothing and no repaint
            // happens.
            if (model.blockSize() <= 0) {
                return;
            }
            // End puts the caret in the slot after the last block, 3 pixels past its right edge.
            OInnerBlock obj = model.getBlock(model.blockSize() - 1);
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
        }
        osd.repaint();
    }

    /**
     * Handles Delete: it removes the character after the caret or, when the caret lies between
     * blocks, the next block as a whole.
     */
    private void procBackwardDelete() {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        // The caret is not inside any block; the block to its right is removed, and the caret
        // keeps its pixel value.
        if (obj == null) {
            int ind = DataParser.guessNextInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }
            model.removeBlock(ind);
            model.updatePositions();
            // obj is still null here, so listeners get change type 1 with a null block.
            fireChanged(obj, 1);

        } else {
            // calcPotentialPos gives the character index of the caret inside obj, from its pixel
            // offset from the block start; -1 stands for a caret before the first character.
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            if (obj.getText().isEmpty()) {
                // An empty block is the one right after the previous block, so the previous index
                // plus one gives its index; the caret then goes after the block before it, or to
                // the start.
                int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos()) + 1;
                model.removeBlock(ind);
                model.updatePositions();
                fireChanged(obj, 1);
                if (ind > 0) {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    model.setMcpos(model.getCellPadding() - 3);
                }

            } else {
                // A caret after the last character has nothing to delete to its right.
                if (charPos == obj.getText().length()) {
                    return;
                }
                StringBuilder buf = new StringBuilder(obj.getText());
                if (buf.length() == 0) return;

                // A caret before the first character deletes the first character; in both cases
                // the caret pixel stays put, because the remaining text shifts left under it.
                if (charPos == -1) {
                    charPos = 0;
                }
                buf.deleteCharAt(charPos);

                // Width, display text and innerText are all set to the shortened text, so the
                // edited block is measured and compared by its raw text. For example, "abcd" with
                // the caret at index 1 becomes "acd".
                obj.setBlockWidth(model.getFm().stringWidth(buf.toString()));
                obj.setText(buf.toString());
                obj.setInnerText(buf.toString());
                model.updatePositions();
                fireChanged(obj, 1);
            }
        }
    }

    /**
     * 往前进，删除接收人，进行Backspace键盘处理
     */
    private void procForwardDelete() {

        // Handles Backspace: it removes the character before the caret or, when the caret lies
        // between blocks, the whole previous block.
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {
            // With no block to the left there is nothing to remove.
            int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }
            model.removeBlock(ind);
            model.updatePositions();
            fireChanged(obj, 1);
            // After the removal the caret goes after the block that now precedes it, or to the
            // start slot when the first block was removed.
            if (ind > 0) {
                obj = model.getBlock(ind - 1);
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);

            } else {
                model.setMcpos(model.getCellPadding() - 3);
            }

        } else {
            // Same character-index lookup as procBackwardDelete; a result of -1 means the caret is
            // before the first character, and nothing is deleted then.
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            if (obj.getText().isEmpty()) {
                int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos()) + 1;
                model.removeBlock(ind);
                model.updatePositions();
                fireChanged(obj, 1);
                if (ind > 0) {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    model.setMcpos(model.getCellPadding() - 3);
                }
            } else if (charPos != -1) {
                // The character before the caret is removed, and the caret moves left by that
                // character's width.
                StringBuilder buf = new StringBuilder(obj.getText());
                // ch is read before deleting because its width is what the caret must move back by
                // at the end.
                char ch = buf.charAt(charPos - 1);
                if (charPos != 0) {
                    buf.deleteCharAt(charPos - 1);
                } else {
                    buf.deleteCharAt(charPos);
                }

                obj.setBlockWidth(model.getFm().stringWidth(buf.toString()));
                obj.setText(buf.toString());
                obj.setInnerText(buf.toString());
                model.updatePositions();
                // Example: in "abc" with the caret after "b" (charPos 2), "b" is removed, the text
                // becomes "ac" and mcpos falls by the width of "b".
                model.setMcpos(model.getMcpos() - model.getFm().charWidth(ch));
                fireChanged(obj, 1);
            }
        }
    }

    /**
     * 向左移动
     */
    private void leftMove() {

        // Moves the caret one character left, or past a block boundary when it is between blocks
        // or at the start of a block.
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {

            // From a gap between blocks the caret jumps to the slot just before the previous block
            // instead of into its text.
            int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                model.setMcpos(model.getCellPadding() - 3);
                return;
            }
            obj = model.getBlock(ind);
            // position - 3 puts the caret 3 pixels before the block's left edge.
            model.setMcpos(model.getPositions().get(obj) - 3);

        } else {
            // -1 means the caret is already before the first character, so it leaves the block to
            // the left.
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            if (charPos == -1) {
                int ind = model.indexOf(obj);
                // The first block has nothing on its left, so the caret goes to the start slot.
                if (ind == 0) {
                    model.setMcpos(model.getCellPadding() - 3);
                } else {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                }
            } else {
                // The new caret is the width of the first charPos - 1 characters; for example, in
                // "abc" at index 2 it lands right after "a".
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, charPos - 1)));
            }
        }
    }

    /**
     * 向右移动
     */
    private void rightMove() {

        // Moves the caret one character right, or past a block boundary, as the mirror of
        // leftMove.
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {

            // -1 means no block lies to the right of the caret, so it stays.
            int ind = DataParser.guessNextInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }

            if (model.blockSize() > 0) {
                obj = model.getBlock(ind);

                // An editable next block is entered at its start; a FIXED block is skipped and the
                // caret lands after it.
                if (obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    model.setMcpos(model.getPositions().get(model.getBlock(ind)));
                } else {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                }

            }

        } else {
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            // At the end of a block's text the caret leaves the block: after the last block it
            // goes to the slot after it, otherwise to the slot before the next block.
            if (charPos == obj.getText().length()) {
                int ind = model.indexOf(obj);
                if (ind == model.blockSize() - 1) {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    obj = model.getBlock(ind + 1);
                    model.setMcpos(model.getPositions().get(obj) - 3);
                }
            } else if (charPos == -1) {
                // From before the first character an empty block is left at once; otherwise the
                // caret moves after the first character.
                if (obj.getText().isEmpty()) {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                    return;
                }
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, 1)));
            } else {
                // Otherwise the caret moves to the width of the first charPos + 1 characters; for
                // example, in "abc" at index 1 it lands after "ab".
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, charPos + 1)));
            }
        }
    }

    /**
     * Only printable characters are passed on here; control characters such as Enter, Backspace
     * and Delete are handled by keyPressed and keyReleased.
     */
    @Override
    public void keyTyped(KeyEvent e) {
        if (model.isEnableEdit()) {

            char c = e.getKeyChar();
            if (Character.isDefined(c)) {
                if (Character.getType(c) == Character.CONTROL) {
                    return;
                }
                procKeyTyped(e, osd.getGraphics());
                osd.repaint();
            }
        }
    }

    /**
     * The Graphics argument is not used; input goes to the block under the caret, which is null
     * when the caret is between blocks.
     */
    public void procKeyTyped(KeyEvent e, Graphics g) {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        keyInput(e, obj);
    }

    /**
     * Reports whether inputString would duplicate a recipient in another block; obj is the block
     * being submitted and is skipped in every comparison.
     */
    private boolean isInputRepeat(String inputString, OInnerBlock obj) {

        boolean status = false;
        //判断输入的接收人是否重复
        for (int i = 0; i < model.blockSize(); i++) {
            OInnerBlock block = model.getAllBlocks().get(i);

            //先判断渲染块的类别(用户名称，email地址），再进行验证.
            if (!model.isISUsedInPips()) {
                // Outside pips mode it is a duplicate if another block holds the same address, or
                // if another block shows the same text as obj while holding a different address.
                if ((inputString.equals(block.getInnerText()) && !block.equals(obj)) ||
                        (obj.getText().equals(block.getText()) && !inputString.equals(block.getInnerText()) && !block.equals(obj))) {
                    status = true;
                    break;
                }
            } else    //当前渲染接收人类别为用户名称的话，判断 block 的名称不能重复.
            {
                //过滤掉目的块自己
                if (obj.getText().equals(block.getText()) && block != obj) {
                    status = true;
                    break;
                } else if (block != obj) {
                    // This lookup calls OISEditorProcessor once for each other block, so the check
                    // grows with the number of blocks.
                    List emails = OISEditorProcessor.getContactsByName(block.getText(), ChannelType.EMAIL);
                    if (emails != null && !emails.isEmpty()) {
                        if (emails.contains(inputString)) {
                            status = true;
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }


    /**
     * 进行联系人提交处理
     */
    private void submitContact(OInnerBlock obj) {
        // Submits the editable block obj: it pulls out the address, rejects duplicates, then
        // resolves the block to a FIXED recipient or marks it ERROR; empty or null blocks are
        // ignored.
        if (obj != null && !obj.getText().isEmpty()) {
            boolean status = false;
            String buffer = obj.getText();
            String innerText = "";
            if (buffer != null && buffer.contains("<") && buffer.contains(">")) {
                innerText = buffer.substring(buffer.indexOf('<') + 1, buffer.indexOf('>'));
            } else {
                innerText = buffer;
            }

            // The duplicate check runs before obj's text is overwritten, so isInputRepeat still
            // sees the text as typed.
            status = isInputRepeat(innerText, obj);

            if (!status) {
                obj.setText(innerText);
                obj.setInnerText(innerText);

                // The branch is chosen by whether the whole typed text, trimmed, matches the
                // address pattern of the model's channel.
                if (retrieveData(buffer, model.getChannelType())) {
                    //检验是否为已有联系人
                    boolean ret = validateContactExists(innerText, model.getChannelType());
                    obj.setIsISContact(ret);
                    // A known contact is shown by name with one icon; an unknown but valid address
                    // is shown as itself with room for two icons. Both widths add 8 pixels of
                    // padding.
                    if (ret) {
                        String name = searchName(innerText, model.getChannelType());
                        obj.setText(name);
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                    } else {
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(innerText) + 8 + model.getImgWidth(osd));
                    }
                    obj.setChannelType(model.getChannelType());
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                } else {
                    //输入为联系人名称的时候.
                    List<String> emails = OISEditorProcessor.getContactsByName(innerText, model.getChannelType());

                    //对其邮箱地址进行验证.
                    Iterator<String> it = emails.iterator();
                    // Lookup by name: the name's addresses are filtered through the channel
                    // pattern, dropping those that fail.
                    while (it.hasNext()) {
                        String string = it.next();
                        if (!retrieveData(string, model.getChannelType())) {
                            it.remove();
                        }
                    }

                    // Of the addresses that remain, the last in the list becomes the block's
                    // innerText, while the typed name stays as its display text.
                    if (emails.size() > 0) {
                        obj.setIsISContact(true);
                        String name = innerText;
                        String email = emails.get(emails.size() - 1);

                        obj.setText(name);
                        obj.setInnerText(email);
                        obj.setChannelType(model.getChannelType());
                        obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);

                    } else {
                        // Neither a valid address nor a name with valid addresses: the block is
                        // kept as an ERROR block, showing the full typed text with 12 pixels of
                        // padding and no channel.
                        obj.setType(OInnerBlock.INNERBLOCKTYPE.ERROR);
                        obj.setBlockWidth(model.getFm().stringWidth(buffer) + 12);
                        obj.setChannelType(null);
                    }
                }

                // Positions must be recomputed before reading this block's position, because its
                // width has just changed.
                model.updatePositions();
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                osd.repaint();
                fireChanged(obj, 3);

            } else {
                // A duplicate recipient is removed instead of kept; the change event still carries
                // the removed block.
                deleteInnerBlock(obj);
                fireChanged(obj, 3);
            }
            // The suggestion list is hidden whichever way the submit went.
            osd.setListMenuInvisible();
        }
    }

    /**
     * 修改联系人
     * 有删除 不再进行提示
     *
     * @param obj
     */
    public void updateContact(OInnerBlock obj) {
        // Follows the same steps as submitContact, but fires no change event; focusLost uses it to
        // settle blocks left in editing.
        if (obj != null && !obj.getText().isEmpty()) {
            boolean status = false;
            String buffer = obj.getText();
            String innerText = "";
            if (buffer != null && buffer.contains("<") && buffer.contains(">")) {
                innerText = buffer.substring(buffer.indexOf('<') + 1, buffer.indexOf('>'));
            } else {
                innerText = buffer;
            }

            status = isInputRepeat(innerText, obj);

            if (!status) {
                obj.setText(innerText);
                obj.setInnerText(innerText);

                if (retrieveData(buffer, model.getChannelType())) {
                    //检验是否为已有联系人
                    boolean ret = validateContactExists(innerText, model.getChannelType());
                    obj.setIsISContact(ret);
                    if (ret) {
                        String name = searchName(innerText, model.getChannelType());
                        obj.setText(name);
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                    } else {
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(innerText) + 8 + model.getImgWidth(osd));
                    }
                    obj.setChannelType(model.getChannelType());
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                } else {
                    //输入为联系人名称的时候.
                    List<String> emails = OISEditorProcessor.getContactsByName(innerText, model.getChannelType());
                    //对其邮箱地址进行验证.
                    Iterator<String> it = emails.iterator();
                    while (it.hasNext()) {
                        String string = it.next();
                        if (!retrieveData(string, model.getChannelType())) {
                            it.remove();
                        }
                    }

                    if (emails.size() > 0) {
                        obj.setIsISContact(true);
                        String name = innerText;
                        String email = emails.get(emails.size() - 1);
                        obj.setText(name);
                        obj.setInnerText(email);
                        obj.setChannelType(model.getChannelType());
                        obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                        obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);

                    } else {
                        obj.setType(OInnerBlock.INNERBLOCKTYPE.ERROR);
                        obj.setBlockWidth(model.getFm().stringWidth(buffer) + 12);
                        obj.setChannelType(null);
                    }
                }

                model.updatePositions();
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                osd.repaint();

            } else {
                deleteInnerBlock(obj);
            }
            osd.setListMenuInvisible();
        }
    }

    /**
     * 删除联系人
     *
     * @param obj
     */
    public void deleteInnerBlock(OInnerBlock obj) {
        //清除错误块
        model.setMcpos(model.getPositions().get(obj) - 3);
        // The caret is first put just before obj, so the previous-block lookup plus one gives
        // obj's own index; the caret stays in that slot after the removal.
        int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
        model.removeBlock(ind + 1);
        model.updatePositions();
        osd.repaint();
    }

    /**
     * Applies one key to the block at the caret, first creating an empty editable block when the
     * caret is between blocks.
     */
    private void keyInput(KeyEvent e, OInnerBlock obj) {

        char c = e.getKeyChar();
        int keycode = e.getKeyCode();
        // A new empty block is put right after the block left of the caret, or at index 0, and the
        // caret is placed at its start so the character index below comes out as its start.
        if (obj == null) {
            StringBuilder buffer = new StringBuilder(1024);
            obj = model.createObject(buffer.toString(), model.getFm().stringWidth(buffer.toString()), model.getChannelType(), OInnerBlock.INNERBLOCKTYPE.EDITABLE);

            int index = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (index == -1) {
                model.addBlock(0, obj);
            } else {
                model.addBlock(index + 1, obj);
            }

            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj));
            osd.repaint();
        }

        // charOffset is the insertion index inside obj's text; -1 means insert at the start.
        int charOffset = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);

        if (!obj.getText().isEmpty() && (c == ',' || c == '\uff0c' || c == ' ' || keycode == KeyEvent.VK_ENTER)) {
            submitContact(obj);

        } else if (obj.getText().isEmpty() && (c == ',' || c == '\uff0c' || c == ' ' || keycode == KeyEvent.VK_ENTER)) {
            // A separator on an empty block removes that block and puts the caret after the block
            // before it, or in the start slot when it was the first.
            int rid = model.indexOf(obj);
            model.removeBlock(obj);
            model.updatePositions();

            // If the removed block was first, newrid is -1 and the caret goes to the start slot.
            int newrid = rid - 1;
            if (newrid < 0) {
                model.setMcpos(model.getCellPadding() - 3);
                return;
            }
            obj = model.getBlock(newrid);
            if (obj != null) {
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            }

        } else {
            // The old width is measured before editing, so that the caret can move by exactly the
            // width the new character adds.
            int strOldWidth = model.getFm().stringWidth(obj.getText());

            StringBuilder buffer = new StringBuilder(obj.getText());
            boolean ret = true;

            String keyword = c + "";
            ret = checkSpecialInput(keyword);

            // addBuffer and buffer are the same builder, so the insert changes both; on rejection
            // a fresh copy of the unchanged text is made instead.
            StringBuilder addBuffer = buffer;
            if (charOffset != -1) {
                addBuffer.insert(charOffset, c);
            } else {
                addBuffer.insert(0, c);
            }

            // For '.', the result of checkDotInput replaces the result of checkSpecialInput, so
            // only the dot rules decide.
            if (c == '.') {
                ret = checkDotInput(addBuffer, c, charOffset);
            }

            // A rejected character leaves the text as it was, but the width, positions and change
            // event below are still updated.
            if (ret) {
                buffer = addBuffer;
            } else {
                buffer = new StringBuilder(obj.getText());
            }

            obj.setText(buffer.toString());
            obj.setInnerText(buffer.toString());

            int strNewWidth = model.getFm().stringWidth(obj.getText());

            obj.setBlockWidth(strNewWidth);
            model.updatePositions();
            // The caret moves right by the width gained; for example, if "ab" measures 14 pixels
            // and "abc" 21, mcpos grows by 7.
            model.setMcpos(strNewWidth - strOldWidth + model.getMcpos());
            osd.repaint();
            // Change type 0 marks a character edit.
            fireChanged(obj, 0);
        }
    }

    /**
     * Rejects one typed character that is in any of three lists of quote, slash, whitespace-escape
     * and punctuation characters, given in both ASCII and full-width forms.
     */
    private boolean checkSpecialInput(String keyword) {
        boolean ret = true;
        //不能输入的特殊字符

        if (keyword.equals("\"") || keyword.equals("\\") || keyword.equals("/") || keyword.equals("\b") || keyword.equals("\f") || keyword.equals("\n") || keyword.equals("\r") || keyword.equals("\t")) {
            ret = false;
        }

        if (keyword.equals("`") || keyword.equals("!") || keyword.equals("#") || keyword.equals("$") || keyword.equals("%") || keyword.equals("^") || keyword.equals("&") || keyword.equals("*") || keyword.equals("=") || keyword.equals("+") || keyword.equals("-") || keyword.equals("——") || keyword.equals("?") || keyword.equals("|") || keyword.equals("(") || keyword.equals(")") || keyword.equals("[") || keyword.equals("]") || keyword.equals("{") || keyword.equals("}") || keyword.equals("~") || keyword.equals(":") || keyword.equals(";") || keyword.equals("'")) {
            ret = false;
        }

        if (keyword.equals("·") || keyword.equals("！") || keyword.equals("#") || keyword.equals("￥") || keyword.equals("%") || keyword.equals("……") || keyword.equals("&") || keyword.equals("*") || keyword.equals("=") || keyword.equals("+") || keyword.equals("-") || keyword.equals("——") || keyword.equals("？") || keyword.equals("|") || keyword.equals("、") || keyword.equals("。") || keyword.equals("‘") || keyword.equals("’") || keyword.equals("（") || keyword.equals("）") || keyword.equals("【") || keyword.equals("】") || keyword.equals("{") || keyword.equals("}") || keyword.equals("~") || keyword.equals("：") || keyword.equals("；") || keyword.equals("“") || keyword.equals("”")) {
            ret = false;
        }
        // true means the character may be inserted.
        return ret;
    }

    /**
     * Decides whether a '.' just inserted at charOffset may stay, looking at the text after the
     * insert and the position of its first '@'.
     */
    private boolean checkDotInput(StringBuilder addBuffer, char c, int charOffset) {
        boolean ret = true;
        // index is the first '@' in the text that already holds the new dot; less than 1 covers
        // both no '@' and an '@' at the very start.
        int index = addBuffer.indexOf("@");

        if (c == '.') {
            // With no usable '@', a dot is rejected at the first position or when it would touch
            // another dot on either side.
            if (index < 1) {//没有@
                //第一个字符不能输入为.
                if (charOffset < 1) {
                    ret = false;
                    //不能连续两个.一起输入
                } else if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.') {
                    ret = false;
                    //不能连续两个.一起输入
                } else if (charOffset > 0 && charOffset != addBuffer.length() - 1 && addBuffer.charAt(charOffset + 1) == '.') {
                    ret = false;
                }
            } else {
                // A dot at or before the slot right after '@' is rejected at the first position or
                // directly after '@'; for example, "ab@" plus '.' at index 3 gives "ab@." with '@'
                // at 2, and 3 equals index + 1.
                if (charOffset <= index + 1) {//有@，且要输入.位置在@前或紧挨@
                    // Elsewhere before '@' only the dot-next-to-dot rule applies.
                    if (charOffset >= 1 && charOffset != index && charOffset != index + 1) {
                        //@之前 不能连续两个.一起输入
                        if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.') {
                            ret = false;
                        } else if (charOffset > 0 && addBuffer.charAt(charOffset + 1) == '.') {
                            ret = false;
                        }
                    } else {
                        //第一个字符以及紧挨@的位置不能输入为.
                        ret = false;
                    }
                } else {//有@，且要输入.位置在@后
                    // After the '@' a dot may not follow or precede another dot, so "a@b..c"
                    // cannot form.
                    if (charOffset > index + 1 && addBuffer.charAt(charOffset - 1) == '.') {
                        ret = false;
                    }

                    // The length check skips the look-ahead when the dot was added as the last
                    // character.
                    if (charOffset != addBuffer.length() - 1 && charOffset > index + 1 && addBuffer.charAt(charOffset + 1) == '.') {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when some looked-up contact with a non-blank name holds, among its EMAIL
     * or CYDOWID properties, a value that equals contactAddr after trimming; any other channel
     * type gives false.
     */
    public static boolean validateContactExists(String contactAddr, ChannelType chType) {
        //验证地址是否为已有联系人
        boolean ret = false;
        try {
            List<ContactsContact> list = null;
            // The channel decides which lookup runs; for other channels list stays null and the
            // method falls through to false.
            if (chType.equals(ChannelType.EMAIL)) {
                list = OISEditorProcessor.lookEmailContacts(contactAddr);
            } else if (chType.equals(ChannelType.CYDOWCLOUD)) {
                list = OISEditorProcessor.lookCydowidContacts(contactAddr);
            }
            ContactsContact info = null;
            String name = null;

            List<String> listContactString = new ArrayList<String>();

            List<String> ownEmail = null;
            List<String> notypeEmail = null;
            // listContactString is cleared for each contact, so only that contact's own values are
            // compared.
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    info = list.get(i);
                    name = info.getName();

                    if (chType.equals(ChannelType.EMAIL)) {
                        listContactString.clear();
                        listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));

                        if (ownEmail != null && !ownEmail.isEmpty()) {
                            listContactString.addAll(ownEmail);
                        }
                        if (notypeEmail != null && !notypeEmail.isEmpty()) {
                            listContactString.addAll(notypeEmail);
                        }
                        if (listContactString == null || listContactString.isEmpty()) {
                            continue;
                        }
                    } else if (chType.equals(ChannelType.CYDOWCLOUD)) {
                        listContactString.clear();
                        listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));

                        if (listContactString == null || listContactString.isEmpty()) {
                            continue;
                        }
                    }

                    // Contacts without a usable name are skipped even when their address matches.
                    if (name != null && !name.trim().isEmpty()) {
                        for (String str : listContactString) {
                            str = str.trim();
                            if (str.equals(contactAddr)) {
                                ret = true;
                                return ret;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during lookup is logged and the method returns false, so the caller
            // treats the address as not a contact.
            OriLog.getLogger(OSearchDropdownController.class).error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Returns the trimmed name of the contact holding contactAddr, or "" when none is found or the
     * lookup fails.
     */
    public static String searchName(String contactAddr, ChannelType chType) {
        //查询名字
        String name = "";
        try {
            List<ContactsContact> list = null;
            if (chType.equals(ChannelType.EMAIL)) {
                list = OISEditorProcessor.lookEmailContacts(contactAddr);
            } else if (chType.equals(ChannelType.CYDOWCLOUD)) {
                list = OISEditorProcessor.lookCydowidContacts(contactAddr);
            }
            ContactsContact info = null;
            Date updateTime = null;

            List<String> listContactString = new ArrayList<String>();

            // pipsList gathers the contacts that have an update time and hold contactAddr as a
            // valid address of the channel.
            if (list != null && !list.isEmpty()) {
                List<ContactsContact> pipsList = new ArrayList<ContactsContact>();
                for (int i = 0; i < list.size(); i++) {
                    info = list.get(i);
                    updateTime = info.getUpdateTime();
                    //当地址类型为email的时候.

                    if (chType.equals(ChannelType.EMAIL)) {
                        listContactString.clear();

                        listContactString.clear();
                        listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
                        if (listContactString != null && !listContactString.isEmpty()) {
                            // Only contacts with an update time count, because that time is
                            // compared when several contacts match.
                            if (updateTime != null && !updateTime.toString().trim().isEmpty() && checkISConAddr(listContactString, contactAddr, chType)) {
                                pipsList.add(info);
                            }
                        }

                        //当地址类型为CYDOWCLOUD的时候
                    } else if (chType.equals(ChannelType.CYDOWCLOUD)) {
                        listContactString.clear();
                        listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
                        if (listContactString != null && !listContactString.isEmpty()) {
                            if (updateTime != null && !updateTime.toString().trim().isEmpty() && checkISConAddr(listContactString, contactAddr, chType)) {
                                pipsList.add(info);
                            }
                        }
                    }
                }

                if (!pipsList.isEmpty()) {
                    ContactsContact pips = null;
                    // With one match its name is used; with several, the most recently updated
                    // contact wins.
                    if (pipsList.size() == 1) {
                        pips = pipsList.get(0);

                    }
                    //如果清单中有多个联系人包含联系人地址，则选取最后更新的.
                    else {
                        ContactsContact newPips = pipsList.get(0);

                        // Only a strictly later time replaces the current pick, so on equal times
                        // the earlier entry in the list is kept.
                        for (ContactsContact is : pipsList) {
                            Date is_date = is.getUpdateTime();
                            Date newPips_date = newPips.getUpdateTime();
                            if (is_date.after(newPips_date)) {
                                newPips = is;
                            }
                        }
                        pips = newPips;
                    }
                    // The chosen contact's name is returned trimmed.
                    name = pips.getName().trim().toString();
                }
            }
        } catch (Exception ex) {
            // Failures are logged and reported as an empty name.
            OriLog.getLogger(OSearchDropdownController.class).error(OriLog.logStack(ex));
            name = "";
        }

        return name;
    }

    /**
     * Reports whether any entry, after trimming and ChannelMailUtil.extractAddress, equals
     * contactAddr and also passes the channel's address pattern.
     */
    private static boolean checkISConAddr(List<String> listContactString, String contactAddr, ChannelType chType) {
        boolean isContin = false;
        if (listContactString != null && !listContactString.isEmpty()) {
            for (String email : listContactString) {
                email = email.trim();
                // Entries are reduced to the bare address before comparing, so stored values with
                // a display name around them can still match.
                email = ChannelMailUtil.extractAddress(email);
                //判断地址的合法性
                if (email.equals(contactAddr) && retrieveData(email, chType)) {
                    isContin = true;
                    break;
                }
            }
        } else {
            return false;
        }
        return isContin;
    }

    /**
     * Checks the trimmed text against the address pattern of the given channel.
     */
    private static boolean retrieveData(String text, ChannelType chType) {
        boolean ret = false;

        text = text.trim();
        if (text != null) {
            String check = "";
            // EMAIL wants word characters, an '@', domain labels split by dots or hyphens, and a
            // last label of letters only.
            if (chType.equals(ChannelType.EMAIL)) {
                check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            } else if (chType.equals(ChannelType.CYDOWCLOUD)) {
                // CYDOWCLOUD wants exactly nine digits and nothing else.
                check = "^(\\d){9}+$";
            }
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            // find() is used, but both patterns are anchored with ^ and $, so the whole trimmed
            // text must match.
            ret = mat.find();
        }
        return ret;
    }

    /**
     * Applies a chosen suggestion to the editable block at the caret; it gets the entry's id,
     * name, address text and channel, and does nothing unless the caret is in an editable block.
     */
    public void procMenuClick(String id, String name, String text, ChannelType type) {
        // 如果为编辑状态，则转化为渲染状态，并转换类型
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());

        boolean status = false;
        // Duplicates are checked by address outside pips mode and by display name in pips mode,
        // skipping the block itself.
        if (obj != null && obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
            //判断接收人是否有重复，若重复则不处理
            for (int i = 0; i < model.blockSize(); i++) {
                OInnerBlock block = model.getAllBlocks().get(i);

                // 略过当前的块
                if (!model.isISUsedInPips()) {
                    if (text.equals(block.getInnerText()) && !block.equals(obj)) {
                        status = true;
                        break;
                    }
                } else {
                    if (name.equals(block.getText()) && !block.equals(obj)) {
                        status = true;
                        break;
                    }
                }

            }
            if (!status) {
                obj.setId(id);
                // A suggestion without a channel is treated as EMAIL.
                if (type == null) {
                    type = ChannelType.EMAIL;
                }
                obj.setChannelType(type);
                obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);

                int width = 0;
                // Contact existence is checked against the model's channel type, while the name is
                // looked up with the suggestion's own type.
                boolean ret = validateContactExists(text, model.getChannelType());

                obj.setIsISContact(ret);

                // Non-contacts reserve one extra icon width, matching the two-icon layout
                // submitContact uses for unknown addresses.
                if (!ret) {
                    width += model.getImgWidth(osd);
                } else {
                    name = searchName(text, type);
                }

                // When no name is found the address itself is shown; the stored innerText is the
                // address either way.
                if (name == null || "".equals(name)) {
                    width += model.getImgWidth(osd) + model.getFm().stringWidth(text) + 8;
                    obj.setText(text);
                } else {
                    width += model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8;
                    obj.setText(name);
                }

                obj.setBlockWidth(width);
                obj.setInnerText(text);

                model.updatePositions();
                // The caret goes to the slot after the finished block.
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            } else {
                //清除重复块
                model.setMcpos(model.getPositions().get(obj) - 3);
                // A duplicate suggestion removes the block under the caret; the previous-block
                // index plus one is that block's index.
                int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
                model.removeBlock(ind + 1);
                model.updatePositions();
            }
            osd.repaint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Sets the tooltip and cursor for the point under the mouse; it changes neither the model nor
     * the caret.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        // The scroll offset is added so the hit test uses model coordinates, as procMousePressed
        // does.
        pt.translate(model.getMviewX(), 0);
        int x = pt.x;
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, x);
        // Only rendered blocks outside pips mode show their stored address as a tooltip;
        // everything else clears the tooltip.
        if (obj != null && !obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
            if (!model.isISUsedInPips()) {
                osd.setToolTipText(obj.getInnerText());
            } else {
                osd.setToolTipText(null);
            }
        } else {
            osd.setToolTipText(null);
        }

        //悬停在加号上时将鼠标的样式改成手指形状
        OInnerBlock clickPlusObj = DataParser.guessSuitableCaretPosPlus(model, x);

        // The hand cursor marks a clickable plus sign; anywhere else the default cursor is
        // restored.
        if (clickPlusObj != null) {
            osd.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            osd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Forwards to osd so its document listeners learn about the change; type is the edit code
     * described at the top of the class.
     */
    protected void fireChanged(OInnerBlock obj, int type) {
        osd.fireDocumentChanged(obj, type);
    }

    /**
     * Repaints on focus gain.
     */
    @Override
    public void focusGained(FocusEvent e) {
        //获得焦点时使控件重绘
        osd.repaint();
    }

    /**
     * Runs when focus is lost: it repaints and, unless the suggestion list is open, settles every
     * block still in editing through updateContact.
     */
    @Override
    public void focusLost(FocusEvent e) {
        //失去焦点且下拉列表未显示时，提交正在编辑的接收人
        osd.repaint();

        boolean status = false;
        // An open list means focus moved into the suggestions, so pending text is left for
        // procMenuClick instead of being submitted here.
        if (osd.getListMenu() != null && osd.getListMenu().isShowing()) {
            status = true;
        }
        if (!status) {
            // The loop reads blockSize each time, because updateContact may delete the block being
            // settled.
            for (int i = 0; i < model.blockSize(); i++) {
                OInnerBlock obj = model.getAllBlocks().get(i);
                if (obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    int size = model.blockSize();
                    updateContact(obj);
                    // When updateContact removed a duplicate, the next block has moved into index
                    // i, so i is stepped back to look at it too; for example, after block 2 is
                    // removed, the old block 3 is checked as block 2.
                    if (model.blockSize() < size) {
                        i--;
                    }
                }
            }
        }
    }
}
