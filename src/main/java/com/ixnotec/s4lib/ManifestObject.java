package com.ixnotec.s4lib;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for parsing, creating manifest.
 * 
 * 
 */

public class ManifestObject {
    ManifestEntry[] entries;
    String manifestSig;
    String pid;
    byte[] manifestData;

    public ManifestObject(byte[] data) throws JSONException {
        manifestData = data;
        JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
        parse(json);
    }

    /**
     * Create manifest object from manifest data.
     * 
     * @param data
     * @return deserialized ManifestObject
     * @throws S4Exception
     */
    public static ManifestObject deserialize(byte[] data) throws S4Exception {
        ManifestObject mo;
        if (data == null) {
            throw new S4Exception("Error deserializing ManifestObject. null data.");
        }

        try {
            mo = new ManifestObject(data);
        } catch (JSONException jex) {
            throw new S4Exception("Error deserializing ManifestObject. Original exception = " + jex);
        }
        return mo;
    }

    private void parse(JSONObject json) throws JSONException {
        JSONObject jo;

        pid = json.getString("id");
        manifestSig = json.optString("m_manifestSig");
        JSONArray jsonArray = json.getJSONArray("files");
        entries = new ManifestEntry[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            jo = jsonArray.getJSONObject(i);
            ManifestEntry me = new ManifestEntry(this);
            me.fid = jo.getString("id");
            me.name = jo.getString("name");
            me.digest = jo.getString("digest").toUpperCase();
            me.date = jo.getString("date");
            me.size = jo.getString("size");
            entries[i] = me;
        }
    }

    /**
     * Get the entries that make up this manifest
     * 
     * @return array of ManifestEntry objects
     */
    public ManifestEntry[] getEntries() {
        return entries;
    }

    /**
     * Get the differences between this manifest and passed in (new) manifest.
     * 
     * @param newMo
     *            current manifest to which originating manifest is being compared too.
     * @return ManifestDifferenceEntry objects that differ or are missing from new manifest.
     */

    public ManifestDifferenceEntry[] getManifestDifference(ManifestObject newMo) {
        ManifestDifferenceEntry mdEntry;
        Vector v = new Vector();
        ManifestEntry[] cEntries, nEntries;
        int i;

        cEntries = this.getEntries();
        nEntries = newMo.getEntries();
        Hashtable hash = new Hashtable();
        for (i = 0; i < cEntries.length; i++) {
            hash.put(cEntries[i].name, cEntries[i]);
        }
        for (i = 0; i < nEntries.length; i++) {
            ManifestEntry nEntry, oEntry;
            nEntry = nEntries[i];
            oEntry = (ManifestEntry) hash.get(nEntry.name);
            if (null != oEntry
                    && oEntry.digest.equals(nEntry.digest)) {
                hash.remove(nEntry.name);
                continue;
            }
            mdEntry = new ManifestDifferenceEntry();
            mdEntry.mfEntryNew = nEntry;
            mdEntry.mfEntryOld = oEntry;
            mdEntry.action = ManifestDifferenceEntry.ACTION_NEEDUPDATE;
            v.addElement(mdEntry);
        }

        // entries which were not in newManifestObject, need to be deleted
        for (Enumeration e = hash.elements(); e.hasMoreElements();) {
            ManifestEntry me = (ManifestEntry) e.nextElement();
            mdEntry = new ManifestDifferenceEntry();
            mdEntry.mfEntryNew = null;
            mdEntry.mfEntryOld = me;
            mdEntry.action = ManifestDifferenceEntry.ACTION_NEEDDELETE;
            v.addElement(mdEntry);
        }

        ManifestDifferenceEntry[] mfe_ar = new ManifestDifferenceEntry[v.size()];
        v.copyInto(mfe_ar);
        return mfe_ar;
    }

    /**
     * Get the id associated with this manifest.
     * 
     * @return the manifest id.
     */
    public String getPID() {
        return pid;
    }

    /**
     * Get the manifest (JSON) signature (if available) associated with this manifest.
     * 
     * @return the manifests (m_manifestSig field) signature. Can be empty.
     */
    public String getSignature() {
        return manifestSig;
    }

    public byte[] serialize() {
        int i;
        JSONObject json, jo;
        JSONArray jsonArray;

        byte[] data = null;
        try {
            json = new JSONObject();
            json.put("id", pid);
            json.put("m_manifestSig", manifestSig);
            jsonArray = new JSONArray();
            for (i = 0; i < entries.length; i++) {
                jo = new JSONObject();
                jo.put("id", entries[i].fid);
                jo.put("name", entries[i].name);
                jo.put("digest", entries[i].digest);
                jo.put("date", entries[i].date);
                jo.put("size", entries[i].size);
                jsonArray.put(jo);
            }
            json.put("files", jsonArray);
            manifestData = json.toString().getBytes(Charset.forName("UTF-8"));
            data = manifestData;
        } catch (Exception e) {
            // ignore
        }

        return data;
    }
}
