/*
 * Keeps text and byte records in an MIDP record store that is opened, or created if absent, by
 * name in the constructor. saveRecord first calls readLastRecord, which scans every record id and
 * caches the last readable record as a string in the shared lastRecord field. That cached value
 * decides whether saveRecord also overwrites record 1. Most storage errors are printed and
 * swallowed, so failed reads return null. The only error passed on to the caller is a failed
 * overwrite of record 1.
 */
package app.game;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// -----------------------------------------------------------------------------
public final class LocalRecordStore
{
    /**
     * Stays null when opening fails in the constructor.
     */
    private RecordStore store = null;
    /**
     * Written by readLastRecord and read by saveRecord right after, so it only reflects the most
     * recent scan.
     */
    private String lastRecord = null;
    /**
     * Holds the enumeration used inside clearRecords, so that its finally block can destroy it.
     */
    private RecordEnumeration enumerator;
    // -----------------------------------------------------------------------------
    public LocalRecordStore(String name)
    {        
    	
        try
        {
            // The second argument true makes RMS create the store when none with this name exists
            // yet.
            store = RecordStore.openRecordStore(name, true);
        }
        catch(RecordStoreException e){e.printStackTrace();}
    }
    
    // -----------------------------------------------------------------------------
    public final void saveRecord(String content)
    {
        // Runs before addRecord so the check below sees only records that existed before this
        // save, not the one being added.
        lastRecord = this.readLastRecord();
        
        try
        {
            byte[] data = content.getBytes();
            // getBytes uses the platform default encoding, and readLastRecord decodes with the
            // same default, so the text round-trips.
            store.addRecord(data, 0, data.length);
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        catch(RecordStoreException e){e.printStackTrace();}
        
        // For example, with records 1 to 3 present, saving appends record 4 and writes the same
        // bytes into record 1; with no readable record beforehand, nothing more is written.
        if(lastRecord != null)// overwrite the first record as well
        {
            try
            {
	            byte[] data = content.getBytes();
	            store.setRecord(1, data, 0, data.length);
            }
            catch(RecordStoreException e){throw LocalRecordStore.<RuntimeException>rethrow(e);}
        }
    }
    
    public final void clearRecords()
    {
        try
        {
            // The null filter and comparator give all records unordered; keepUpdated false means
            // the deletes below do not alter the enumeration while it is walked.
            enumerator = store.enumerateRecords(null, null, false);

			while(enumerator.hasNextElement()) 
			{
				// If nextRecordId throws, index stays 0, and since RMS ids start at 1 the delete
				// below fails with InvalidRecordIDException, which is printed.
				int index = 0;
				try
				{
					index = enumerator.nextRecordId();
				}
				catch(InvalidRecordIDException e){e.printStackTrace();}
				try 
				{
					store.deleteRecord(index);	
				}
				catch(RecordStoreNotOpenException e){e.printStackTrace();}
				catch(InvalidRecordIDException e){e.printStackTrace();}
				catch(RecordStoreException e){e.printStackTrace();}
			}
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        finally
		{
            // Releases the enumeration's resources whatever happened in the loop.
            enumerator.destroy();
        }
    }
    
    public final RecordEnumeration getRecordEnumeration()
    {
        try
        {
            // Each call returns a fresh, unordered enumeration of all records, or null after
            // RecordStoreNotOpenException.
            return store.enumerateRecords(null, null, false);
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        return null;
    }
    
    public final void appendRecord(byte[] content)
    {
        try
        {
            // Stores the bytes as a new record under whatever id the store assigns next.
            store.addRecord(content, 0, content.length);
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        catch(RecordStoreException e){e.printStackTrace();}
    }

    public final byte[] readRecord(int recordID)
    {
        // Stays null when the id is invalid or the store fails, so callers get null instead of an
        // exception.
        byte[] data = null;
        try
        {
            // The first getRecord call only learns the length; the second copies the bytes into
            // the array sized from it.
            data = new byte[store.getRecord(recordID).length];
			store.getRecord(recordID, data, 0);
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        catch(InvalidRecordIDException e){e.printStackTrace();}
        catch(RecordStoreException e){e.printStackTrace();}
        return data;
    }
    
    public final String readLastRecord()
    {
    	// Reset first, so a store with no readable records yields null rather than the result of
    	// an earlier scan.
    	lastRecord = null;
        try
        {
            // Each record is read into a buffer of its own size.
            byte[] data;
            // Record ids run from 1 up to the next record id; deleted ids are skipped. The last
            // readable one wins, and with no records null is returned.
            for(int i = 1; i < store.getNextRecordID(); i++)//so ban ghi
            {
                try
                {
                    // A deleted id throws InvalidRecordIDException here; it is caught inside the
                    // loop so the scan carries on to later ids.
                    data = new byte[store.getRecordSize(i)];
                    int length = store.getRecord(i, data, 0);
                    lastRecord = new String(data, 0, length);
                }
                catch(RecordStoreNotOpenException e){e.printStackTrace();}
                catch(InvalidRecordIDException e){e.printStackTrace();}
                catch(RecordStoreException e){e.printStackTrace();}
            }
        }
        catch(RecordStoreNotOpenException e){e.printStackTrace();}
        catch(RecordStoreException e){e.printStackTrace();}
        return lastRecord;
    }

    // passes any exception on to the caller unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so a checked exception leaves the caller without a
        // throws clause; the declared return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
