/*
 * Holds the global configuration of one channel instance: identity, type, status and scope, plus
 * lists of the protocols, content types and actions it supports. The lists start unset and are
 * either replaced whole by the setters or grown one item at a time by the add methods, which
 * create the list on first use. Readers get the stored list itself, a per-item copy of the
 * protocols, or a single element by index, with null meaning the list was never set.
 */
package com.dordenia.sysplat.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * Description:
 * 一个通道实例的定义
 * 用于输入服务的全局配置
 */
public class ChannelDef {
    private String id = null;                                           // 通道在本地partition的唯一ID
    private String name = null;                                         // 通道名
    private String vendor = null;                                       // 制造商/服务运营商
    private ChannelType type = null;                                    // 通道类型
    private String status = null;                                       // 通道状态
    private String domain = null;                                       // 限定该通道的使用/适用范围

    private String port = null;                                         // 通道服务端口（如果有）
    private List<ChannelProtocol> protocols;                     // 通道服务协议
    private List<ChannelContentType> contentType;                // 支持哪些内容类型的解释和处理
    private List<ChannelAction> actions;                                // 支持哪些通道内动作
    private String policy = null;                                       // 通道针对密级的使用策略

    /**
     * Raw map, so its keys and values are not type-checked.
     */
    private HashMap extension = null;                                   // 额外定制化通道的信息

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String _vendor) {
        this.vendor = _vendor;
    }

    public ChannelType getType() {
        return type;
    }

    public void setType(ChannelType _type) {
        this.type = _type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String _status) {
        this.status = _status;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String _domain) {
        this.domain = _domain;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String _port) {
        this.port = _port;
    }
 
    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String _policy) {
        this.policy = _policy;
    }

    public HashMap getExtension() {
        return extension;
    }

    public void setExtension(HashMap _extension) {
        this.extension = _extension;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this definition.
     */
    public List<ChannelProtocol> getProtocols() {
        return protocols;
    }
    
    /**
     * Unlike getProtocols, the caller can change the returned protocols without touching this
     * definition, because each element is copied with ChannelProtocol.clone; returns null, not an
     * empty list, when no protocols were set.
     */
    public List<ChannelProtocol> getProtocolsClone() {
    	List<ChannelProtocol> newList = null;
    	if (protocols == null)
    		return newList;
    	
    	newList = new ArrayList<ChannelProtocol>();
    	for(ChannelProtocol inPl : protocols) {
    		newList.add( inPl.clone() );
    	}
    	return newList;
    }

    public void setProtocols(List<ChannelProtocol> _protocols) {
        this.protocols = _protocols;
    }

    public List<ChannelContentType> getContentType() {
        return contentType;
    }

    /**
     * Takes a raw List, so elements of other types are accepted here and fail only when read back
     * as ChannelContentType.
     */
    public void setContentType(List _contentType) {
        this.contentType = _contentType;
    }

    public List<ChannelAction> getActions() {
        return actions;
    }

    public void setActions(List _actions) {
        this.actions = _actions;
    }
    
    /**
     * Creates the list on the first call; duplicates are kept, as each call appends.
     */
    public void addProtocols(ChannelProtocol protocol) {
    	if (protocols == null)
    		protocols = new ArrayList<ChannelProtocol>();
    	
    	protocols.add(protocol);
    }
    
    public void addContentType(ChannelContentType type) {
    	if (contentType == null)
    		contentType = new ArrayList<ChannelContentType>();
    	
    	contentType.add(type);
    }
    
    public void addActions(ChannelAction action) {
    	if (actions == null)
    		actions = new ArrayList<ChannelAction>();
    	
    	actions.add(action);
    }
    
    /**
     * Null only when no protocol list exists; an index outside the list throws
     * IndexOutOfBoundsException from List.get.
     */
    public ChannelProtocol getProtocolsData(int index) {
    	if (protocols == null)
    		return null;
    	return protocols.get(index);
    }
    
    public ChannelAction getActionsData(int index) {
    	if (actions == null)
    		return null;
    	return actions.get(index);
    }
    
    public ChannelContentType getContentTypeData(int index) {
    	if (contentType == null)
    		return null;
    	return contentType.get(index);
    }
    
    
}
