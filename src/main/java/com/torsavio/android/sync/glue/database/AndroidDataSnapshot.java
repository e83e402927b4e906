package com.torsavio.android.sync.glue.database;

import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.lss.ChecksumCalculation;
import com.torsavio.syncml.sdk.lss.DataSnapshot;
import com.torsavio.syncml.sdk.lss.DataSnapshotException;
import com.torsavio.syncml.sdk.lss.HashcodeCalc;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorageException;
import com.torsavio.syncml.sdk.settingsstorage.StorableLong;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Each entry maps an item id to one long. The item version is in the high 32 bits and its
 * field-based CRC is in the low 32 bits. An id with no stored value is treated as absent.
 */
public class AndroidDataSnapshot implements DataSnapshot {

    protected SettingsStorage fSettingsStorage;
    private ChecksumCalculation fCrcCalc = new HashcodeCalc();

    public AndroidDataSnapshot(SettingsStorage settingsStorage) {
        fSettingsStorage = settingsStorage;
    }

    /**
     * Updates entry in the snapshot from passed DatabaseItem.
     * 
     * @param item
     *            a <code>DatabaseItem</code>
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public void update(DatabaseItem item) throws DataSnapshotException {
        try {
            AndroidDatabaseItem androidDatabaseItem = (AndroidDatabaseItem) item;
            // Both halves come from the item, so this replaces any earlier version and CRC stored
            // for the id.
            long fullCrc = combineIntegersToLong(androidDatabaseItem.getVersion(), androidDatabaseItem.getCrc());
            fSettingsStorage.set(item.getId(), new StorableLong(fullCrc));
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    public void updateVersion(String itemId, int version) throws DataSnapshotException {

        try {
            // Expects an entry already stored for itemId. Only the version half is replaced; the
            // stored CRC half is kept.
            StorableLong fullCrc = (StorableLong) fSettingsStorage.get(itemId, new StorableLong());
            int fieldBasedCrc = fullCrc.getValue().intValue();
            int oldVersion = (int) (fullCrc.getValue() >> 32);
            // Writes back only when the version differs, so an unchanged entry is not rewritten.
            if (oldVersion != version) {
            	fullCrc.setValue(combineIntegersToLong(version, fieldBasedCrc));
            	fSettingsStorage.set(itemId, fullCrc);
            }
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    /**
     * Both values are masked before combining so sign extension cannot fill the high half.
     * Example: version 2 and CRC -1 give 0x00000002FFFFFFFF. Without the mask on the CRC, -1 would
     * widen to all ones and erase the version.
     */
    private long combineIntegersToLong(int highBytes, int lowBytes) {
        return ((long) highBytes & 0xffffffffL) << 32 | ((long) lowBytes & 0xffffffffL);
    }

    /**
     * Removes item from the snapshot.
     * 
     * @param id
     *            the item id of database item to remove
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public void delete(String id) throws DataSnapshotException {
        try {
            fSettingsStorage.delete(id);
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    /**
     * Looks up the snapshot CRC hashcode for the item
     * 
     * @param item
     *            the database item
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public Long getCrc(DatabaseItem item) throws DataSnapshotException {
        try {
            // Returns the whole packed long, version and CRC together, or null when the id has no
            // entry.
            StorableLong crc = (StorableLong) fSettingsStorage.get(item.getId(), new StorableLong());
            return crc.getValue();
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    /**
     * Returns <code>true</code> if the given record has changed or does not
     * exist in the snapshot and <code>false</code> otherwise.
     * 
     * @param item
     *            a <code>DatabaseItem</code>
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public boolean changed(DatabaseItem item) throws DataSnapshotException {
        Long crc;

        try {
            StorableLong storableCrc = (StorableLong) fSettingsStorage.get(item.getId(), new StorableLong());
            crc = storableCrc.getValue();
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }

        // With no stored entry the item is new to the snapshot, so it counts as changed.
        if (crc == null) {
            return true;
        }
        // Only the version half is compared. A different CRC in the low half alone does not mark
        // the item changed.
        int oldVersion = (int) (crc >> 32);
        AndroidDatabaseItem androidDatabaseItem = (AndroidDatabaseItem) item;
        System.out.println("--Old------------ version--:" + oldVersion + "::--New---------- Version--:"
                + androidDatabaseItem.getVersion());
        return oldVersion != androidDatabaseItem.getVersion();
    }

    /**
     * Checks if the given item exists in this snapshot or not.
     * 
     * @param key
     *            unique key.
     * @return true if the item exists otherwise false.
     * @exception DataSnapshotException
     *                when the data snapshot storage cannot be accessed.
     */
    public boolean exists(String key) throws DataSnapshotException {
        try {
            StorableLong storableCrc = (StorableLong) fSettingsStorage.get(key, new StorableLong());
            Long crc = storableCrc.getValue();
            if (crc == null) {
                return false;
            } else {
               return true; 
            }
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }

    }

    /**
     * Closes the DataSnapshot.
     * 
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public void close() throws DataSnapshotException {
        try {
            fSettingsStorage.close();
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    /**
     * Iterates over passed enumeration of items in the data store and compares
     * them with items in the snapshot. Returns items that were in the snapshot
     * but are no longer in the database store. Passed <code>Enumeration</code>
     * objects have to be of <b>DatabaseItem </b> class or its extensions.
     * 
     * @param items
     *            database items that exists in the store
     * @return deleted items
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public Enumeration missing(Enumeration items) throws DataSnapshotException {
        // Starts from every stored id and removes each id still present in the store; what remains
        // was deleted. An empty items enumeration returns every stored id. Both enumerations are
        // consumed.
        Vector<String> missing = new Vector<String>();
        try {
            Enumeration en = fSettingsStorage.names();
            while (en.hasMoreElements()) {
                String storedKey = (String) en.nextElement();
                missing.add(storedKey);
            }
            while (items.hasMoreElements()) {
                DatabaseItem item = (DatabaseItem) items.nextElement();
                // Vector.remove drops the first matching id. Ids that are not in the snapshot are
                // ignored.
                missing.remove(item.getId());
            }
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
        return missing.elements();
    }

    /**
     * Removes all items from the snapshot.
     * 
     * @exception DataSnapshotException
     *                if an error occurs
     */
    public void reset() throws DataSnapshotException {
        try {
            // Clears every entry, including the ids that getSnapshotSize does not count.
            fSettingsStorage.clear();
        } catch (SettingsStorageException ex) {
            ex.printStackTrace();
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    public int getSnapshotSize() throws DataSnapshotException {
        try {
            int backedupCount = 0;
            // entries whose id starts with "g" are not counted
            for (Enumeration e = fSettingsStorage.names(); e.hasMoreElements();) {
                String id = (String) e.nextElement();
                if (!id.startsWith("g")) {
                    backedupCount++;
                }
            }
            return backedupCount;
        } catch (SettingsStorageException ex) {
            throw new DataSnapshotException("settings store failure", ex);
        }
    }

    /**
     * Returns the current CRC calculation algorithm.
     * 
     * @return the current <code>ChecksumCalculation</code>
     */
    public ChecksumCalculation getCalculation() {
        return fCrcCalc;
    }

    /**
     * Sets the current CRC calculation algorithm.
     */
    public void setCalculation(ChecksumCalculation crcCalc) {
        fCrcCalc = crcCalc;
    }
}
