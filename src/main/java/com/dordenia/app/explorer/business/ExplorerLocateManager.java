/*
 * Keeps locate history entries in a lazily loaded in-memory list that is mirrored in the database
 * through DbAccess, with at most one entry per type and value pair. The read and write methods are
 * synchronized on the singleton and each calls checkAndLoadRecord first. The list is therefore
 * loaded on first use, and afterwards each add or delete changes the list and the database
 * together.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerLocateManager {
	private Logger log = OriLog.getLogger(ExplorerLocateManager.class);
	private DbAccess dbAccess = new DbAccess();
	private List<LocateHistory> locateHistroies;
	private static ExplorerLocateManager inst;

	private ExplorerLocateManager() {
	}

	public static synchronized ExplorerLocateManager getInstance() {
		if (inst == null) {
			inst = new ExplorerLocateManager();
		}
		return inst;
	}

	/**
	 * Loads only once; later calls keep the cached list even if the database is changed elsewhere.
	 */
	public void checkAndLoadRecord() {
		if (locateHistroies == null) {
			locateHistroies = dbAccess.getLocateHistory();
		}
	}

	public synchronized List<LocateHistory> getHistories() {
		checkAndLoadRecord();
		if (locateHistroies.isEmpty()) {
			return new ArrayList<LocateHistory>();
		}
		// This is a copy of the cached list, so later changes to the cache do not affect it.
		return new ArrayList<LocateHistory>(locateHistroies);
	}

	public synchronized boolean addHistory(LocateHistory histroy) {
		checkAndLoadRecord();
		if (histroy.getType() == null) {
			return false;
		}
		Iterator<LocateHistory> it = locateHistroies.iterator();
		while (it.hasNext()) {
			LocateHistory old = it.next();
			// An entry equal in type and value is dropped from the list and the database before
			// the new one is written, so re-adding a value moves it to the end instead of
			// duplicating it.
			if (old.getType().equals(histroy.getType()) && old.getValue().equals(histroy.getValue())) {
				it.remove();
				dbAccess.delLocateHistory(old.getType().name(), old.getValue());
			}
		}
		// A null sequence number means the insert failed, and false is returned; any duplicate
		// removed above stays removed.
		Integer sno = dbAccess.addLocateHistory(histroy);
		if (sno == null) {
			return false;
		}
		histroy.setSNO(sno.intValue());
		locateHistroies.add(histroy);
		return true;
	}

	public synchronized boolean delHistory(LocateHistory histroy) {
		checkAndLoadRecord();
		if (histroy.getType() == null) {
			return false;
		}
		// A null value deletes every entry of that type, in memory and with one database call.
		if (histroy.getValue() == null) {
			Iterator<LocateHistory> it = locateHistroies.iterator();
			while (it.hasNext()) {
				LocateHistory old = it.next();
				if (histroy.getType() == old.getType()) {
					it.remove();
				}
			}
			dbAccess.delLocateHistory(histroy.getType());
			return true;
		}
		Iterator<LocateHistory> it = locateHistroies.iterator();
		while (it.hasNext()) {
			LocateHistory old = it.next();
			if (histroy.getType() == old.getType() && histroy.getValue().equals(old.getValue())) {
				it.remove();
				dbAccess.delLocateHistory(old.getType().name(), old.getValue());
			}
		}
		return true;
	}
}
