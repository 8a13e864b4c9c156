// Stand-in for the outside porting layer over MIDP: opens a record store through MIDP RMS.
package lib;

import javax.microedition.rms.RecordStoreException;

public class RecordStore {

    public static javax.microedition.rms.RecordStore apenRecordStore(String name, boolean create)
            throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }
}
