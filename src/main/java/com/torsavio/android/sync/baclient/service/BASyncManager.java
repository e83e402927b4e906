/*
 * Declares the operations the BA screens run on the sync service: binding, status queries,
 * scheduling, manual sync and its cancel, PIN handling, account creation, update checks, settings
 * changes and reset. Most methods declare BAException, so a caller must handle failure on each
 * call.
 */
package com.torsavio.android.sync.baclient.service;

import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.SyncScheduleEnum;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;

import java.util.Map;

/** What the BA screens ask of BASyncManagerService, the app's local service over the sync platform. */
public interface BASyncManager {

	void initBASyncManager() throws BAException;

	/**
	 * Reports whether binding started as a boolean rather than by throwing.
	 */
	boolean bindSyncService();

	void unbindSyncService();

	boolean isSyncServiceProvisioned();

	String[] getMostRecentSyncOpStatus(boolean fetchSvrStat) throws BAException;

	boolean isSyncOpInProgress();

	boolean isSyncingContacts();

	void setOperationObserver(IOperationObserver syncMgrClient);

	void setSyncSchedule(SyncScheduleEnum newSchedule) throws BAException;

	/**
	 * Progress of the started sync is delivered to the given listener; parameters is a map of
	 * named values for the request.
	 */
	void initiateSyncNow(Map<String, Object> parameters, ISyncProgressListener srvListener) throws BAException;

	void cancelOngoingSyncOp() throws BAException;

	void changePIN(String oldPin, String newPin) throws BAException;

	String restorePIN() throws BAException;

	String generatePIN() throws BAException;

	boolean checkPin(String enteredPin) throws BAException;

	/**
	 * Unlike the other operations, account creation hands back an OperationResult whose code and
	 * extras the caller inspects.
	 */
	OperationResult createAccount(Map<String, Object> configuration) throws BAException;

	boolean checkBAAccountExists() throws BAException;

	void doUpdatesCheck(Map<String, Object> configuration) throws BAException;

	boolean backgroundUpdateCheck();

	void updateApp() throws BAException;

	void applySettings(Map<String, Object> applySettings) throws BAException;

	void undoSettings(Map<String, Object> undoSettings) throws BAException;

	void resetApp() throws BAException;
}
