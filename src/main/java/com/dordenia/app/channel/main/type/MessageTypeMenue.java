/*
 * Builds a popup menu with three message-type items (default mail, draft, trashed) and two sort
 * items (time, name), split by separators. Each item's action goes to a TypeListController created
 * in the constructor. That controller also listens to the shared ChannelAppModel and calls
 * refreshSelectedItem, which ticks the items whose text matches the model's current type and sort
 * order. Item text is the key everywhere: refresh, icon lookup and the controller all compare it
 * against the ChannelAppConstant values.
 */
package com.dordenia.app.channel.main.type;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ToolMenueItem;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;

public class MessageTypeMenue extends OPopupMenu {
    private UIAdapterUtil adapterUtil=UIAdapterUtil.getInstance();
    /**
     * Type and sort items are kept in separate lists so each group can be matched against its own
     * model value (message type and sort type) during refresh.
     */
    private List<ToolMenueItem> typeItems=new ArrayList<ToolMenueItem>();
    private List<ToolMenueItem> sortItems=new ArrayList<ToolMenueItem>();
    /**
     * Handles clicks on every item and keeps the selection in step with model changes.
     */
    private TypeListController controller;

    public MessageTypeMenue() {
        // The controller must exist before createItems runs, because each item registers it as its
        // action listener.
        controller=new TypeListController(this);
        createItems();
    }


    private void createItems(){
        // The item text is the ChannelAppConstant value, and that text is later matched against
        // the model, so it must stay equal to the constant.
        ToolMenueItem mail=new ToolMenueItem(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT,
            new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/mail_enable.png")),
            new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/mail_hover.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/mail_enable.png")));
        mail.addActionListener(controller);
        this.add(mail);
        typeItems.add(mail);
        JSeparator js1=new JSeparator();
        js1.setForeground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        this.add(js1);
        ToolMenueItem draft=new ToolMenueItem(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT,
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/draft_enable.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/draft_hover.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/draft_enable.png")));
        draft.addActionListener(controller);
        this.add(draft);
        typeItems.add(draft);
        JSeparator js2=new JSeparator();
        js2.setForeground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        this.add(js2);
        ToolMenueItem trashed=new ToolMenueItem(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED,
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/delete_hover.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png")));
        trashed.addActionListener(controller);
        this.add(trashed);
        typeItems.add(trashed);
        // This separator divides the type group from the sort group and keeps its default colour,
        // unlike the SOFT_BLUE separators within each group.
        this.add(new JSeparator());

        // Both sort items use the same selected icons, so only the text tells them apart.
        ToolMenueItem sortTime=new ToolMenueItem(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME,
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected_hover.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected.png")));
        sortTime.addActionListener(controller);
        this.add(sortTime);
        sortItems.add(sortTime);
        JSeparator js3=new JSeparator();
        js3.setForeground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        this.add(js3);
        ToolMenueItem sortName=new ToolMenueItem(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_NAME,
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected_hover.png")),
                new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/selected.png")));
        sortName.addActionListener(controller);
        this.add(sortName);
        sortItems.add(sortName);
    }

    /**
     * Reads the current message type and sort type from the cached model and selects the matching
     * item in each group, clearing any other selected one. For example, if the model's message
     * type is CHNL_MAIL_TYPE_DRAFT, draft is selected and mail and trashed are cleared.
     */
    public void refreshSelectedItem(){
        ChannelAppModel appModel=ChannelCache.getClassSingle(ChannelAppModel.class);
        for(ToolMenueItem typeItem:typeItems){
            // If the model value is null or matches no item, equals is false for every item, so
            // the whole group ends up unselected.
            if(typeItem.getText().equals(appModel.getMsgType())){
                typeItem.setSelected(true);
            }else{
                if(typeItem.isSelected()){
                    typeItem.setSelected(false);
                }
            }
        }
        for(ToolMenueItem sortItem:sortItems){
            if(sortItem.getText().equals(appModel.getSortType())){
                sortItem.setSelected(true);
            }else{
                if(sortItem.isSelected()){
                    sortItem.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns the icon of the first type item whose text equals the given type. It returns null
     * for a sort constant or an unknown type, since only typeItems are searched.
     */
    public ImageIcon getTypeIcon(String type){
        for(ToolMenueItem typeMenueItem:typeItems){
            if(typeMenueItem.getText().equals(type)){
                return (ImageIcon) typeMenueItem.getIcon();
            }
        }
        return null;
    }
}
