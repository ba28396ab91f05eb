package com.ixnotec.s4lib;

public class ManifestEntry {
    ManifestObject manifest;
    String date,digest,fid,name,size;
    
    ManifestEntry(ManifestObject m) {
    	manifest = m;
    }
    
    /**
     * -- GETTER --
     * Get the file date
     *  @return resource date
     */
    public String getDate() {
		return date;
	}
    
    /**
     * -- GETTER --
     * Get the file digest
     *  @return resource MD5 file digest (i.e.:checksum)
     */
    public String getDigest() {
		return digest;
	}
    
    /**
     * -- GETTER --
     * Get the file id
     *  @return resource id
     */
    public String getFid() {
		return fid;
	}
    
    /**
     * -- GETTER --
     * Get the resources manifest
     *  @return manifest object where this manifest entry resides
     */
    public ManifestObject getManifestObject() {
    	return manifest;
    }
    
    /**
     * -- GETTER --
     * Get the file name
     *  @return resource name
     */
    public String getName() {
		return name;
	}
    
    /**
     * -- GETTER --
     * Get the file size
     *  @return resource file size
     */
    public String getSize() {
		return size;
	}
}
