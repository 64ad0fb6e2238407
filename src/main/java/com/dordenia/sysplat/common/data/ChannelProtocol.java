/*
 * Describes one service protocol of a channel: its server, port and authentication settings, with
 * a clone that gives callers independent copies.
 */
package com.dordenia.sysplat.common.data;

/**
 * <p/>
 * Description:
 * 通道的服务协议
 */
public class ChannelProtocol implements Cloneable {

    private String id = null;
    private String name = null;
    private String type = null;
    private String server = null;

    /**
     * Wrapper types let each setting stay null when it is not configured.
     */
    private Integer port = null;
    private Boolean smtpauth = null;
    private String auth = null;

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

    public String getServer() {
        return server;
    }

    public void setServer(String _server) {
        this.server = _server;
    }

    /*
    *   协议类型
    */
    public String getType() {
        return type;
    }

    public void setType(String _type) {
        this.type = _type;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer _port) {
        this.port = _port;
    }

    public Boolean getSmtpauth() {
        return smtpauth;
    }

    public void setSmtpauth(Boolean _smtpauth) {
        this.smtpauth = _smtpauth;
    }

    /*
 *  认证方式
 */
    public String getAuth() {
        return auth;
    }

    public void setAuth(String _auth) {
        this.auth = _auth;
    }

    @Override
    public ChannelProtocol clone() {
        ChannelProtocol obj = null;
        try {
            obj = (ChannelProtocol) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }
}
