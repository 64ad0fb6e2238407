/*
 * Shows a popup that lets the user assign annotation types to the words of a sentence just after a
 * sentence separator is typed. Keyboard and input-method text both arrive here. On a separator,
 * the editor's sentence is parsed again into word/type pairs. Words the model has not seen become
 * blocks in a SemiAnnoPanel shown under the caret. Space or digit input then picks a type for the
 * current block, records it in the model and moves to the next block until none remain. Every
 * close path sets the popup reference to null, so the next separator builds a new popup and panel.
 */
package com.dordenia.app.explorer.widget.anno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.util.NlpUtils;
import com.dordenia.app.explorer.widget.anno.widget.AnnoOperBlock;
import com.dordenia.app.explorer.widget.anno.widget.SemiAnnoPanel;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for both input-method and key events because, as the note below says, handwriting input
 * comes as InputMethodEvent and keyboard input comes as KeyEvent. It also receives the panel's
 * action events for type choices made inside the panel.
 */
public class SemiAnnoHandler implements InputMethodListener, KeyListener, ActionListener {

    AnnoModel model;
    Component comp;
    Annoable editor;

    /* 注意：
     * 如果手写输入法，它发送给编辑框的是java.awt.event.InputMethodEvent，而键盘事件则是由KeyEvent对象来接收
     */

    OPopupMenu dialog;//候选项弹出菜单
    Stack<AnnoPair> stack;

    /**
     * Holds a block for each word from the latest separator that was new to the model and short
     * enough. The list is rebuilt on each separator and handed to the panel.
     */
    private List<AnnoOperBlock> wordBlocks;

    SemiAnnoPanel annopanel;

    /**
     * Holds the position the popup was last shown at, taken from the caret. Every close sets it
     * back to null.
     */
    private Point dialogLoc;

    public SemiAnnoHandler(AnnoModel model, Component comp, Annoable editor) {
        this.model = model;
        this.comp = comp;
        this.editor = editor;
        stack = new Stack<AnnoPair>();
        wordBlocks = new ArrayList<AnnoOperBlock>();
        initAnnoSetting();
    }

    /**
     * Works like the other constructor, but stores the given annotation types in the model before
     * the listeners are attached.
     */
    public SemiAnnoHandler(AnnoModel model, Component comp, Annoable editor, List<AnnotationType> types) {
        this.model = model;    //设置当前进行游标的模型
        this.comp = comp;    //设置当前组件
        this.editor = editor;    //设置当前编辑组件
        stack = new Stack<AnnoPair>();
        wordBlocks = new ArrayList<AnnoOperBlock>();
        this.model.setAnnoTypes(types);    //模型对象保存语料类型
        initAnnoSetting();
    }

    /**
     * Attaches this handler to comp for both event kinds; without this call the handler receives
     * no events.
     */
    private void initAnnoSetting() {
        comp.addInputMethodListener(this);
        comp.addKeyListener(this);
    }

    public void setAnnoTypes(List<AnnotationType> types) {
        model.setAnnoTypes(types);
    }

    public List<AnnotationType> getAnnoTypes() {
        return model.getAnnoTypes();
    }

    /**
     * If the input is empty while the popup is open, the popup closes unless the text is a single
     * digit 1-9 or "no text". A separator makes the whole sentence get parsed again instead of
     * working from the event stream. getInputData may already have consumed a submit char and
     * applied it, in which case it returns empty.
     */
    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
        //处理字符
        String input = getInputData(event);
        if (input == null || input.isEmpty()) { //输入数据为空
            if (dialog != null && dialog.isVisible()) {
                // 处理特殊情况，如9.7不是语义块分隔符
                if (!handleSomeSpecialEnvironments(event)) {
                    dialogLoc = null;
                    dialog.setVisible(false);
                    dialog = null;
                }
            }
        } else if (NlpUtils.isSeperator(input)) {
            //对语句全部分析，而不是依赖于原始数据流
            String sAnnoSentence = editor.getSentenceToAnno();
            String sRealSentence = NlpUtils.trimLeft4Anno(sAnnoSentence);
            // When only whitespace remains after trimming, there is nothing to annotate and no
            // popup is shown.
            if (sRealSentence.trim().isEmpty()) {
                return;
            }

            List<AnnoPair> pairs = NlpUtils.extractAnnos(sRealSentence);
            if (pairs != null && pairs.size() > 0) {
                stack.clear();
                wordBlocks.clear();
                for (int i = 0; i < pairs.size(); i++) {
                    AnnoPair pair = pairs.get(i);
                    // Only words the model does not already hold become blocks, so parsing the
                    // same sentence again offers just the newly typed words. Each new word is
                    // recorded as existing even when it is too long to get a block.
                    if (!model.exists(pair.getWord())) {
                        model.addAnnoExist(pair);
                        // Words whose OTextField string length is greater than the model's maximum
                        // are recorded but not offered in the popup.
                        if (OTextField.getStrLength(pair.getWord()) <= model.getMaxAnnoLength()) {
                            AnnoOperBlock block = new AnnoOperBlock(pair.getType(), pair.getWord());
                            wordBlocks.add(block);
                        }
                    }
                }
            } else {
                // When no pairs are extracted, the method returns and leaves wordBlocks and the
                // popup as they were.
                return;
            }

            // The popup is shown only when at least one new block exists, and the model's previous
            // annotations are cleared first.
            if (!wordBlocks.isEmpty()) {
                model.clearAnnos();
                procAnno();
            }

        }
    }

    /**
     * Builds the popup on first use, or refreshes the existing panel's blocks and size, then
     * selects the first block and shows the popup under the caret.
     */
    private void procAnno() {
        comp.getLocationOnScreen();
        if (dialog == null) {
            // Keeping the popup out of focus traversal, together with the requestFocus call at the
            // end, lets keys keep going to comp so they reach keyPressed and keyTyped here.
            dialog = new OPopupMenu(true) {
                @Override
                public boolean isFocusTraversable() {
                    return false;
                }
            };
            dialog.setBorder(null);
            annopanel = new SemiAnnoPanel(wordBlocks, model.getAnnoTypes());
            annopanel.getModel().selectWordByIndex(0);
            dialog.removeAll();
            dialog.add(annopanel);
            dialog.setInvoker(comp);
            annopanel.addActionListener(this);
        } else {
            // A reused panel needs its size computed again from the new blocks; otherwise it keeps
            // the previous list's dimensions.
            annopanel.getModel().setWordBlocks(wordBlocks);
            annopanel.getModel().selectWordByIndex(0);
            int panelWidth = annopanel.getModel().getCompWidth();
            int panelHeight = annopanel.getModel().getCompHeight();
            annopanel.setMinimumSize(new Dimension(panelWidth, panelHeight));
            annopanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
        }
        dialogLoc = editor.getCaretPos();
        if (!dialog.isVisible()) {
            // Places the popup one line height plus 5 pixels below the caret. For example, a caret
            // at (120, 40) with a line height of 18 puts the popup at (120, 63).
            dialog.showInFrame(comp, dialogLoc.x, dialogLoc.y + editor.getLineHeigth() + 5);
        }
        comp.requestFocus();
    }

    /**
     * Takes the committed text from the event's paramString.
     */
    protected String getInputData(InputMethodEvent event) {
        String ret = "";
        String param = event.paramString();
        // Turns a quoted comma "," into "." so the comma split below does not cut a typed comma
        // apart. The text is then the second field up to the first '+', trimmed and stripped of
        // its surrounding quotes; for example, the field ` "5" + 0` yields 5.
        param = param.replaceAll("\",\"", "\".\"");
        String[] arr = param.split(",");
        String sInfo = arr[1];
        String sInput = sInfo.split("\\+")[0];
        sInput = sInput.trim();
        if (sInput.startsWith("\"") && sInput.length() > 1) {
            sInput = sInput.substring(1, sInput.length() - 1);
        }

        ret = sInput;
        // While the popup is showing, input-method text never reaches the separator logic. A
        // single submit char is consumed and applied as an annotation, and any other text is
        // returned as empty.
        if (dialog != null && dialog.isVisible()) {
            if (sInput.length() > 0) {
                char ch = sInput.charAt(0);
                if (sInput.length() == 1 && isSubmitChar(ch)) {
                    event.consume();
                    makeAnno(ch);
                }
            }
            ret = "";
        }
        // The literal "no text" counts as empty input.
        if (sInput.isEmpty() || sInput.equals("no text")) {
            ret = "";
        }
        return ret;
    }

    /**
     * Parses the event the same way as getInputData and reports whether the text is exactly one
     * digit 1-9 or contains "no text". Such events keep the popup open.
     */
    private boolean handleSomeSpecialEnvironments(InputMethodEvent event) {
        boolean special = false;
        String param = event.paramString();
        param = param.replaceAll("\",\"", "\".\"");
        String[] arr = param.split(",");
        String sInfo = arr[1];

        String sInput = sInfo.split("\\+")[0];
        sInput = sInput.trim();
        if (sInput.startsWith("\"") && sInput.length() > 1) {
            sInput = sInput.substring(1, sInput.length() - 1);
        }

        // matches() requires the whole string to match, so "7" qualifies but "17" and "0" do not.
        Pattern pattern = Pattern.compile("[1-9]");
        Matcher isNum = pattern.matcher(sInput);
        if (isNum.matches()) {
            special = true;
        } else if (sInput.contains("no text")) {
            special = true;
        }

        return special;
    }

    @Override
    public void caretPositionChanged(InputMethodEvent event) {
    }

    /**
     * Asks the panel model for the next block. A result of -1 means none remain, so the popup
     * closes; otherwise that block becomes current.
     */
    private void procNext() {//得到下一个要处理的词语
        //获取下一个的操作区
        int index = annopanel.getModel().getNextWordIndex();
        if (index == -1) {
            dialogLoc = null;
            if (dialog != null) {
                dialog.setVisible(false);
                dialog = null;
            }
        } else {
            annopanel.getModel().selectWordByIndex(index);
        }
    }

    /**
     * Acts only while the popup is visible, and then consumes every key so the editor does not
     * also get it. Enter closes the popup. Up and Down, when there is more than one block, switch
     * Left/Right between stepping through words and stepping through types. Any other key that is
     * not a submit char closes the popup.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if ((dialog != null) && (dialog.isVisible())) {
            e.consume();
            int code = e.getKeyCode();
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {//回车，隐藏对话框
                dialogLoc = null;
                if (dialog != null) {
                    dialog.setVisible(false);
                    dialog = null;
                }
                return;
            }
            boolean enableSelectAnnoType = false;
            if (code == KeyEvent.VK_UP && annopanel.getModel().getWordBlocks().size() > 1) {
                annopanel.getModel().setSelectAnnoType(false);
                return;
            } else if (code == KeyEvent.VK_DOWN && !enableSelectAnnoType && annopanel.getModel().getWordBlocks().size() > 1) {
                //禁用选择语义块功能，则为上下选择类型
                annopanel.getModel().setSelectAnnoType(true);
                return;
            } else if (code == KeyEvent.VK_LEFT) {
                if (annopanel.getModel().isSelectAnnoType()) {
                    annopanel.getModel().selectLastAnnoType();
                } else {
                    annopanel.getModel().selectLastWord();
                }
                return;
            } else if (code == KeyEvent.VK_RIGHT) {
                if (annopanel.getModel().isSelectAnnoType()) {
                    annopanel.getModel().selectNextAnnoType();
                } else {
                    annopanel.getModel().selectNextWord();
                }
                return;
            } else if (!isSubmitChar(e.getKeyChar())) {
                dialogLoc = null;
                dialog.setVisible(false);
                dialog = null;
                return;
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * While the popup is visible, applies the typed char as an annotation; when the popup is
     * closed, typing is left to the editor.
     */
    @Override
    public void keyTyped(KeyEvent e) {
        if ((dialog != null) && (dialog.isVisible())) {
            e.consume();
            makeAnno(e.getKeyChar());
        }
    }

    /**
     * Assigns a type to the current block. Space uses the panel's default type; any other char is
     * mapped by the panel to a number 1-9 that indexes the types shown. If the block already has a
     * type other than NONE and the new type differs, the model's pair is updated and the old type
     * is kept as previous; otherwise the pair is added. Either way the next block becomes current.
     */
    private void makeAnno(char ch) {
        boolean update = false;//是否需要更新
        if (annopanel.getModel().getCurAnnoOperBlock().getSelectType() != null) {
            if (!annopanel.getModel().getCurAnnoOperBlock().getSelectType().equals(AnnotationType.NONE))
                update = true;
        }
        if (ch == ' ') {
            //类型，设置为空，或者更新上次选择类型
            AnnotationType typeNew = annopanel.getDefaultType();
            AnnotationType typeOld = annopanel.getModel().getCurAnnoOperBlock().getSelectType();
            if (update ? !typeNew.equals(typeOld) : false) { // 进行更新
                annopanel.getModel().getCurAnnoOperBlock().setPreviousType(typeOld);
                annopanel.getModel().getCurAnnoOperBlock().setSelectType(typeNew);
                model.updateAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(), typeOld, typeNew);
                procNext();
            } else {// 新建
                annopanel.getModel().getCurAnnoOperBlock().setSelectType(typeNew);
                model.addAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(), typeNew);
                procNext();
            }
        } else {
            // Subtracting 48 turns '0'..'9' into 0..9 before the panel maps the value; for
            // example, '3' gives 3.
            int typeNum = annopanel.mappingRealType(ch - 48);
            if (typeNum >= 1 && typeNum <= 9) {
                AnnotationType typeNew = annopanel.getModel().getMapAnnotypeInView().get(typeNum);
                AnnotationType typeOld = annopanel.getModel().getCurAnnoOperBlock().getSelectType();
                if (update ? !typeNew.equals(typeOld) : false) {
                    //更新数据
                    annopanel.getModel().getCurAnnoOperBlock().setPreviousType(typeOld);
                    annopanel.getModel().getCurAnnoOperBlock().setSelectType(typeNew);
                    model.updateAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(), typeOld, typeNew);
                    procNext();
                } else {
                    annopanel.getModel().getCurAnnoOperBlock().setSelectType(typeNew);
                    model.addAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(), typeNew);
                    procNext();
                }
            } else {//按其他键，等同于关闭弹出菜单
                dialogLoc = null;
                if (dialog != null) {
                    dialog.setVisible(false);
                    dialog = null;
                }
            }
        }
    }

    /**
     * Returns true for space or for any char whose panel-mapped number lies in 0..9. A mapped 0
     * passes here, but makeAnno accepts only 1..9 and closes the popup for it.
     */
    private boolean isSubmitChar(char ch) {
        boolean result = false;
        if (ch == ' ') {
            result = true;
        } else {
            int typeNum = annopanel.mappingRealType(ch - 48);
            if (typeNum >= 0 && typeNum <= 9) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Handles the panel's own type events by command suffix. A first choice adds the pair, a
     * change updates it from the block's previous type to its selected type, and both cases move
     * to the next block.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.endsWith("annotypechossing")) {//处理类型选择事件
            //类型选择成功，然后得到下一个操作区
            model.addAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(),
                    annopanel.getModel().getCurAnnoOperBlock().getSelectType());
            procNext();
        } else if (cmd.endsWith("annotypechanging")) {
            model.updateAnnoPair(annopanel.getModel().getCurAnnoOperBlock().getSname(),
                    annopanel.getModel().getCurAnnoOperBlock().getPreviousType(),
                    annopanel.getModel().getCurAnnoOperBlock().getSelectType());
            procNext();
        }
    }
}
