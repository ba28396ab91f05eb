package com.ixnotec.s4lib;

public class ManifestDifferenceEntry {
    public static final int ACTION_NEEDDELETE = 2;
    public static final int ACTION_NEEDUPDATE = 1;
    ManifestEntry mfEntryNew,mfEntryOld;
    // 1: need update
    // 2: need delete
    /** 
     * -- GETTER --
     *  Get difference status.
     * 
     * @return ACTION_NEEDUPDATE if resource needs to be updated,
     *            ACTION_NEEDDELETE if resource needs to be deleted
     */
    int action;

    public int getActionNeeded() {
		return action;
	}
    
    public ManifestEntry getNewManifestEntry() {
		return mfEntryNew;
	}
    
    public ManifestEntry getOldManifestEntry() {
		return mfEntryOld;
	}
}
