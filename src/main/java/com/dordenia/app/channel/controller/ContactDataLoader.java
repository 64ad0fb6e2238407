/*
 * Builds a contact suggestion list for a search key by merging two sources. The key is screened
 * first. It then goes to a wrapped loader, whose items are keyed by their anchor, and is matched
 * against stored channel contacts by address or name. A stored contact is added only where its
 * address is not already a key. Both sources fill one insertion-ordered map, so the wrapped
 * loader's items come first in the result.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.business.core.ChannelContactManager;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactDataLoader implements DataLoader<ContactItem> {

    /**
     * Delegate loader whose results take precedence over stored contacts with the same address.
     */
    private DataLoader<ContactItem> pipsDataLoader;
    
    public ContactDataLoader(){
        
        pipsDataLoader = (DataLoader) new com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader();
    }
    
    @Override
    public List<ContactItem> queryDatas(String key) {
        
        List<ContactItem> retDatas = new ArrayList<ContactItem>();
        
        Map<String, ContactItem> tempData = new LinkedHashMap<String, ContactItem>();
        
        // A rejected key returns an empty list before either source is queried.
        if(!checkSpecialChars(key)){
            
            return retDatas;
        }
        
        List<ContactItem> pipsRetDatas = pipsDataLoader.queryDatas(key);
        
        if(pipsRetDatas != null && !pipsRetDatas.isEmpty()){
            
            for(ContactItem pipsItem : pipsRetDatas){
                
                // A later item with the same anchor replaces the earlier one's value but keeps the
                // earlier position in the map.
                tempData.put(pipsItem.getChlanchor(), pipsItem);
            }
        }
        
        // quote characters are doubled so the key stays inside the SQL string literal
        String escapedKey = key.replace("'", "''");
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(" contactAddr like '%").append(escapedKey).append("%'");
        sb.append(" or ");
        sb.append(" contactName like '%").append(escapedKey).append("%'");
        
        List<ChannelContact> contacts = null;
        
        try {
            
            // A failing query is only logged; contacts stays null, so the result holds just the
            // delegate's items.
            contacts = ChannelContactManager.getInstance().queryChannelContact(sb.toString());
            
        } catch (Exception ex) {
            
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        
        if(contacts != null && !contacts.isEmpty()){
            
            for(ChannelContact contact : contacts){
                
                // Contacts are deduplicated by address. If the delegate returned an item anchored
                // at "x", a stored contact with address "x" is skipped. Among stored contacts
                // sharing an address, the first one wins.
                if(tempData.get(contact.getContactAddr()) == null){
                    
                    tempData.put(contact.getContactAddr(), 
                            new ContactItem(null, contact.getContactName(), 
                                    transChannelType(contact.getContactType()), contact.getContactAddr(), null));
                }
            }
        }
        
        for(Map.Entry<String, ContactItem> me : tempData.entrySet()){
            
            retDatas.add(me.getValue());
        }
        
        return retDatas;
    }
    
    /**
     * Returns false when the whole key is one of the listed single characters or consists only of
     * dots, including the empty string: "..." becomes "" and is rejected, while "a.b" becomes "ab"
     * and passes. A null key throws at the first equals call.
     */
    private boolean checkSpecialChars(String key) {
        
        boolean ret = true;
        
        if(key.equals("\"") || 
           key.equals("\\") || 
           key.equals("/")  || 
           key.equals("\b") || 
           key.equals("\f") || 
           key.equals("\n") || 
           key.equals("\r") ||
           key.equals("\t")){
            
            ret = false;
        }
        
        if(key.equals("?") || 
           key.equals("^") || 
           key.equals("$") || 
           key.equals("*") || 
           key.equals("@") || 
           key.equals(".") || 
           key.equals("%") || 
           key.equals("^") || 
           key.equals("|")){
            
            ret = false;
        }
        
        if(key.replace(".", "").isEmpty()){
            
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Compares case-insensitively, so "mail" gives EMAIL, "qq" gives IM and "Weibo" gives SNS. Any
     * other value falls back to EMAIL, and a null value throws.
     */
    private String transChannelType(String clazz){
        
        if ("Mail".toLowerCase().equals(clazz.toLowerCase())){
            
            return ChannelType.EMAIL.getType();
        }
        else if ("Weibo".toLowerCase().equals(clazz.toLowerCase())){
            
            return ChannelType.SNS.getType();
        }
        else if ("QQ".toLowerCase().equals(clazz.toLowerCase())){
            
            return ChannelType.IM.getType();
        }
        
        return ChannelType.EMAIL.getType();
    }
}
