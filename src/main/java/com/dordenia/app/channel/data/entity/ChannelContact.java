/*
 * Stores a channel contact and derives a contact ID from its address and type. createContactID
 * first builds an anchor with getContactAnchor and then passes it to generateContactId. That
 * method hashes the anchor with MD5 and encodes the 16-byte digest as Base64 text. If the address
 * is null or empty there is no anchor, and the result is null.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.platform.util.log.OriLog;

import java.security.MessageDigest;

import org.apache.log4j.Logger;


public class ChannelContact {
	private static final Logger logger = OriLog.getLogger(ChannelMessage.class.getName());

	private String id;
	private String contactId;
	private String contactType;
	private String contactName;

	private String contactAddr;

    /**
     * The setter stores the caller's array itself and the getter returns that same array, so
     * changing it from outside changes this contact.
     */
    private byte[] contactHead;

	private String pipsContactid;
	private Boolean hasLinkPipsContact;

	public String getContactAddr(){
		return contactAddr;
	}

	/**
	 * Plain string concatenation writes a null name or address as "null"; name "Team" and address
	 * "box1" give "Team<box1>".
	 */
	public String getFullContactAddr(){
		return contactName + '<' + contactAddr + '>';
	}

	public void setContactAddr(String contactEmail) {
		this.contactAddr = contactEmail;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getContactId() {
		return contactId;
	}
	
	/**
	 * Gives the same ID for any two contacts with equal address and type, and null when the
	 * address is missing or empty.
	 */
	public String createContactID(){
		String contactAnchor = getContactAnchor();
		return generateContactId(contactAnchor);
	}
	/**
	 * return a null string when contactAnchor is null or empty 
	 */
	public String generateContactId(String contactAnchor) {
		// An empty anchor is treated like null, so nothing is hashed and the method returns null.
		if (contactAnchor!=null && !"".equals(contactAnchor)) {
			try {
				// Any failure in lookup or hashing is caught and turned into a null result rather
				// than thrown.
				MessageDigest md = MessageDigest.getInstance("md5");
				// getBytes with no argument uses the platform default charset, so the digest of a
				// non-ASCII anchor depends on that setting.
				byte[] md5Digest = md.digest(contactAnchor.getBytes());
				// The 16-byte digest encodes to 24 characters, two of them "=" padding; that is
				// under the MIME encoder's 76-character line length, so no line separator is
				// added.
				java.util.Base64.Encoder b64 = java.util.Base64.getMimeEncoder();
				return b64.encodeToString(md5Digest);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public String getContactAnchor(){
		String ret = null;
		if(getContactAddr() != null && !"".equals(getContactAddr())){
			// Address "box1" with type "mail" gives anchor "box1_mail"; a null type becomes
			// "box1_null".
			ret = getContactAddr()+"_"+getContactType();
		}
		
		return ret;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPipsContactid() {
		return pipsContactid;
	}

	public void setPipsContactid(String pipsContactid) {
		this.pipsContactid = pipsContactid;
	}

    public byte[] getContactHead(){
        return contactHead;
    }

    public void setContactHead(byte[] head){
        contactHead = head;
    }

	public Boolean getHasLinkPipsContact() {
		return hasLinkPipsContact;
	}

	public void setHasLinkPipsContact(Boolean hasLinkPipsContact) {
		this.hasLinkPipsContact = hasLinkPipsContact;
	}
}
