package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last data storage id (the hashed subscriber id, or "no_sim") in its own preferences file.
 */
public class StorageIdStore {

    private static final String PREFS_NAME = "data_binding";

    private static final String KEY_STORAGE_ID = "storage_id";

    private final SharedPreferences prefs;

    public StorageIdStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no id has been saved yet.
     */
    public String load() {
        return prefs.getString(KEY_STORAGE_ID, null);
    }

    public void save(String storageId) {
        prefs.edit().putString(KEY_STORAGE_ID, storageId).commit();
    }
}
