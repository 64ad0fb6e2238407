/*
 * A container that hosts an OTextField and offers address-suffix completion in a popup placed
 * below the field. The text field must be supplied through setTextField before use. It then feeds
 * document changes and key releases back to this panel. Each edit sends the part before any '<' or
 * '@' to an OAutoCompletPane that lists a fixed set of suffixes, and shows or hides the popup.
 * Enter, Up and Down drive the pane while the popup is open. A chosen suffix comes back through
 * itemSelectChange, which rewrites the field text and closes the popup.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.CustomItemEvent;
import com.dordenia.framework.widget.basic.event.CustomItemSelectListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ChannelAddress AutoComplete that make usr typing more freely
 *
 */
public class OChnlAddrAutoComp extends JPanel implements CustomItemSelectListener,
        KeyListener,DocumentListener {

    private OTextField textField;
    private OPopupMenu popuMenu;
    private OAutoCompletPane autocompletPane;
    private UIAdapterUtil uIAdapterUtil;

    /**
     * Global spacing value loaded by loadRes before init runs, because the popup's show override
     * reads it.
     */
    private int space;

    public OChnlAddrAutoComp() {
        loadRes();
        init();
    }

    private void init(){

        setLayout(null);
        setOpaque(false);

        autocompletPane = new OAutoCompletPane();
        autocompletPane.setTitle(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_EmailType"));
        autocompletPane.initDatas(createDatas());
        autocompletPane.addCustomItemSelectListener(this);

        popuMenu = new OPopupMenu(){
            @Override
            public void show(Component invoker, int x, int y) {
                // Places the popup below the invoker, offset by half the spacing both to the right
                // and down.
                int posx = x + space/2;
                int posy = y + invoker.getHeight() + space / 2;
                super.show(invoker, posx, posy);
            }
        };
        popuMenu.setOpaque(false);
        // The popup is 10 px taller than the pane's recommended size.
        Dimension recomdsize = new Dimension(autocompletPane.getRecomdSize().width, autocompletPane.getRecomdSize().height+10);
        popuMenu.setPreferredSize(recomdsize);
        popuMenu.setSize(recomdsize);
        popuMenu.add(autocompletPane);


    }
    /*
     * suggest datas
     */
    private List<String> createDatas(){
        List<String> itemNames = new ArrayList<>();
        itemNames.add("@company.example");
        itemNames.add("@163.com");
        itemNames.add("@qq.com");
        itemNames.add("@126.com");
        itemNames.add("@hotmail.com");
        itemNames.add("@sohu.com");
        itemNames.add("@sina.com");
        itemNames.add("@sina.cn");
        itemNames.add("@yahoo.com");
        itemNames.add("@139.com.cn");
        itemNames.add("@189.cn");
        return itemNames;
    }

    /**
     * Must be called before any typing, because textUpdate and itemSelectChange use the field
     * without a null check.
     */
    public void setTextField(OTextField textField){
        this.textField = textField;
        this.textField.addKeyListener(this);
        this.textField.getDocument().addDocumentListener(this);
        add(textField);
    }


    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // A zero width or height leaves the field's bounds unchanged. Otherwise the field fills
        // the whole panel.
        if(w==0||h==0)
            return;
        if(textField!=null)
            textField.setBounds(0, 0, w, h);
    }

    private void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    @Override
    public void itemSelectChange(CustomItemEvent e) {
        String itemName = e.getSource().toString();
        if(itemName!=null&&!itemName.isEmpty()){
            String textStr = textField.getText();
            // If the text is empty or already contains '@', any old suffix is replaced. For
            // example, "tom@x" plus "@y" gives "tom@y". Otherwise the suffix is appended, so "tom"
            // becomes "tom@y".
            if(textStr.isEmpty()||textStr.contains("@")){
                textStr = OChnlAddrAutoComp.extractPrefix(textStr);
                textField.setText(textStr+itemName);
            }else{
                textField.setText(textField.getText() + itemName);
            }
        }
        if(popuMenu.isVisible())
            popuMenu.setVisible(false);
    }

    /**
     * Returns the trimmed text before the first '<', or before the first '@' when there is no '<'.
     * For example, "Tom <t@x>" gives "Tom", "t@x" gives "t", " abc " gives "abc", and null or
     * blank text gives "".
     */
    public static String extractPrefix(String addr){
        if(addr==null||addr.trim().isEmpty())
            return "";
        int index = -1;
        if ((index = addr.indexOf('<')) == -1){
            if((index = addr.indexOf('@'))==-1)
                return addr.trim();
        }
        return  addr.substring(0,index).trim();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textUpdate();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textUpdate();
    }

    private void textUpdate(){
        // Clearing the field hides the popup. Any other text refreshes the pane's filter.
        if(textField.getText()==null||textField.getText().isEmpty()){
            popuMenu.setVisible(false);
        }else{
            autocompletPane.setText(extractPrefix(textField.getText()));
            if(!popuMenu.isVisible()){
                // The popup is only shown once the field has a real size, because its position
                // depends on the field's height.
                if(textField==null||textField.getWidth()==0||textField.getHeight()==0)
                    return;
                popuMenu.show(textField,0,0);
                popuMenu.setVisible(true);
            }
            textField.requestFocus();//重新获得焦点
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        keyUpdate(e);
    }

    private void keyUpdate(KeyEvent e){
        // Keys are ignored while the panel is disabled, or while the popup is hidden so the pane
        // has nothing to act on.
        if(!isEnabled())return;
        if(!popuMenu.isVisible())//when popu menu has invisible state, ignored these keys.
            return;
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
            autocompletPane.doSelected();
        else if(e.getKeyCode() == KeyEvent.VK_DOWN)
            autocompletPane.setSelectedItem(true);
        else if(e.getKeyCode() == KeyEvent.VK_UP)
            autocompletPane.setSelectedItem(false);
    }
}
