/*
 * Runs one-time data migrations chosen by an exact version string; the one migration reads the
 * info snippets returned for "2002" and has Contacts2ExplorerManager create a contact from each.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.toexplorer.ContactsExplorerAccess;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class ContactsDataUpgrader {

	private Logger logger = OriLog.getLogger(ContactsDataUpgrader.class);
	private static ContactsDataUpgrader inst;

	public static synchronized ContactsDataUpgrader getInstance() {
		if(inst == null) {
			inst = new ContactsDataUpgrader();
		}
		return inst;
	}

	private ContactsDataUpgrader(){

	}

	/**
	 * Null, empty or unmatched versions do nothing, and any exception is logged instead of thrown.
	 */
	public void dataUpgrade(String versionNo){
		try {
			if (versionNo == null || versionNo.isEmpty())
				return;
			if (versionNo.equals("2.1.091_Release_20170908")){
				dataUpgrade20170908();
			}

		}
		catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	private void dataUpgrade20170908(){

		// A null or empty list ends the migration with no work done.
		List<InfoSnippet> infoSnippets = ContactsExplorerAccess.getInstance().getInfoSnippets("2002");
		if (infoSnippets == null || infoSnippets.isEmpty()){
			return;
		}
		for (InfoSnippet infoSnippet : infoSnippets){
			Contacts2ExplorerManager.getInstance().addContactFromInfo(infoSnippet);
		}
	}

}
