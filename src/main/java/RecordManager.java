/*
 * Wraps one MIDP record store, opened or created by name, storing strings and byte arrays as
 * records and reading them back by ID or by enumeration. The constructor opens the store; if that
 * fails, store stays null and each later method raises RecordStoreNotOpenException internally,
 * prints it and returns without effect, or with null where a value is returned. lastRecord is
 * shared state: readLastRecord refreshes it, saveString reads it before adding, and clearRecords
 * resets it to null.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordManager {
    private RecordStore store;
    /**
     * Text of the most recent readable record seen by readLastRecord; it survives across calls
     * until clearRecords sets it to null.
     */
    private String lastRecord;
    /**
     * Used only by clearRecords, which destroys it in its finally block.
     */
    private RecordEnumeration enumeration;

    public RecordManager(String name) {
        this.store = null;
        this.lastRecord = null;
        
        try {
            // The true flag creates the store when none of that name exists.
            this.store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final void saveString(String value) throws RecordStoreException {
        // Read before adding, so lastRecord reflects the store as it was before this save; it is
        // null only when nothing has been read since construction or the last clear.
        this.lastRecord = this.readLastRecord();
        
        byte[] bytes;
        
        try {
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            // getBytes uses the platform default encoding, so the stored bytes depend on the
            // device.
            bytes = value.getBytes();
            this.store.addRecord(bytes, 0, bytes.length);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        
        // Example: after clearRecords on an empty store, the first saveString only adds a record;
        // the second finds that record, adds another and also writes the same bytes into record ID
        // 1. A failure in this step reaches the caller, unlike the add above, whose errors are
        // only printed.
        if (this.lastRecord != null) {
            try {
                bytes = value.getBytes();
                this.store.setRecord(1, bytes, 0, bytes.length);
            } catch (RecordStoreException e) {
                // Passed on to the caller without a checked declaration
                throw sneakyThrow(e);
            }
        }
    }

    public final void clearRecords() {
        try {
            this.lastRecord = null;
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            // No filter, no comparator and no tracking: the enumeration is a snapshot of the IDs
            // present now, in no defined order.
            this.enumeration = this.store.enumerateRecords(null, null, false);
            
            while(this.enumeration.hasNextElement()) {
                int recordId = 0;
                
                try {
                    recordId = this.enumeration.nextRecordId();
                } catch (InvalidRecordIDException e) {
                    e.printStackTrace();
                }
                
                try {
                    this.store.deleteRecord(recordId);
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (InvalidRecordIDException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } finally {
            // If enumerateRecords threw, enumeration still holds the previous value, or null.
            if (this.enumeration != null) {
                this.enumeration.destroy();
            }
        }
    }

    /**
     * Returns a new enumeration over all records on each call; it is not stored and nothing here
     * destroys it, so that is left to the caller.
     */
    public final RecordEnumeration getEnumeration() {
        try {
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            return this.store.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends data as a new record; store errors, including a store that is not open, are printed
     * and the call returns normally, but a null array fails on data.length with an uncaught
     * NullPointerException.
     */
    public final void saveBytes(byte[] data) {
        try {
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            this.store.addRecord(data, 0, data.length);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final byte[] loadRecord(int recordId) {
        byte[] data = null;
        
        try {
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            // The first getRecord call serves only to size the buffer; the second copies the
            // record into it. If the first call fails, null is returned; if the second fails, the
            // zero-filled buffer is still returned.
            data = new byte[this.store.getRecord(recordId).length];
            this.store.getRecord(recordId, data, 0);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        
        return data;
    }

    /**
     * Returns the last readable record, reading IDs 1 to getNumRecords, each into a buffer of its
     * own size, so deleted IDs are printed as errors and skipped; if none can be read, the previous
     * value is kept.
     */
    public final String readLastRecord() {
        try {
            if (this.store == null) {
                throw new RecordStoreNotOpenException();
            }
            for(int i = 1; i <= this.store.getNumRecords(); ++i) {
                try {
                    byte[] buffer = new byte[this.store.getRecordSize(i)];
                    int length = this.store.getRecord(i, buffer, 0);
                    this.lastRecord = new String(buffer, 0, length);
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (InvalidRecordIDException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        
        // Returns the previous lastRecord when the store is null or every read failed.
        return this.lastRecord;
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
