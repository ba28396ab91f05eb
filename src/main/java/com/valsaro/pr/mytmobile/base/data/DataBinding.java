/*
 * Produces the storage id under which app data is kept: SIM_BOUND derives it from the SIM
 * subscriber id, and NOT_BOUND uses a fixed marker. The static checks then classify such ids, so
 * callers can tell real SIM ids from the markers.
 */
package com.valsaro.pr.mytmobile.base.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.util.HashUtil;

import unnamed.StorageIdStore;
import unnamed.SettingsReader;

public enum DataBinding {
  SIM_BOUND,
  NOT_BOUND;

  /**
   * Hashes a present subscriber id, or uses "no_sim" when none is available, and saves the result.
   * Only when the id is missing, the app is configured and the SIM state is unknown does a
   * non-empty saved id win; it is then returned without saving again. Because "no_sim" is also
   * saved, a later call in the unknown state can return it.
   */
  private String resolveStorageId(final Context context) {
    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String storageId = getSubscriberId(telephonyManager, context);
    final boolean isEmpty = TextUtils.isEmpty(storageId);
    final StorageIdStore storageIdStore = new StorageIdStore(context);
    // no subscriber id while the SIM state is unknown: fall back to the saved id
    if (isEmpty && SettingsReader.isConfigured(context) && isSimStateUnknown(telephonyManager)) {
      final String savedStorageId = storageIdStore.load();
      if (!TextUtils.isEmpty(savedStorageId)) {
        DebugLog.log("use saved storageId");
        return savedStorageId;
      }
    }
    if (isEmpty) {
      storageId = "no_sim";
    } else {
      storageId = HashUtil.getHash(storageId);
    }
    storageIdStore.save(storageId);
    return storageId;
  }

  private String getSubscriberId(final TelephonyManager telephonyManager, final Context context) {
    return telephonyManager.getSubscriberId();
  }

  private boolean isSimStateUnknown(final TelephonyManager telephonyManager) {
    return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN;
  }

  public static boolean isBoundToEmulatedSim(String storageId) {
    return "emulated".equals(storageId);
  }

  /**
   * Example: "no_sim", "not_bound", "" and null give false; a hash or "emulated" gives true.
   */
  public static boolean isBoundToValidSim(String storageId) {
    return !TextUtils.isEmpty(storageId)
        && !"not_bound".equals(storageId)
        && !"no_sim".equals(storageId);
  }

  public String createDataStorageId(final Context context) {
    String storageId;
    switch (this) {
      case NOT_BOUND:
        storageId = "not_bound";
        break;
      case SIM_BOUND:
        storageId = resolveStorageId(context);
        break;
      default:
        storageId = null;
        break;
    }
    return storageId;
  }
}
