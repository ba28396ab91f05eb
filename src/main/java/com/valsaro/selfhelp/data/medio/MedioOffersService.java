package com.valsaro.selfhelp.data.medio;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.data.model.OffersData;
import com.valsaro.selfhelp.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the tasks of checking Medio's offers and firing off a notification if one found.
 * Record off which offers we've shown to notify only for new offers.
 *
 */
public class MedioOffersService extends IntentService implements DataRequest.DataRequestCallback {
    /**
     * These keys name the extras that MedioOffersNotificationService reads back when a
     * notification is tapped.
     */
    public static final String TARGET_URI = "com.valsaro.selfhelp.Target_URI";
    public static final String NOTIFICATION_OFFER_ID = "com.valsaro.selfhelp.Notification_Offer_Id";

    //version 1
    private static final String OFFERS_SHOWN = "{ \"VERSION\":\"1\" }";
    private static final String OFFER_IDS = "OFFER_IDS";

    /**
     * This is a four-digit year followed by a two-digit month, so later months always sort after
     * earlier ones in plain string comparison.
     */
    private static final String OFFER_SHOWN_DATE_FORMAT = "%4d%02d";

    /**
     * These are written from onDataRequestFinished and polled by the sleeping wait loops; volatile
     * makes each write visible to the polling thread.
     */
    private volatile AuthorizationData mAuthData;
    private volatile Exception mAuthException;
    private volatile boolean mOffersProcessed = false;
    private String mSubscriberId = "";
    private JSONObject mOffersShown = null;

    public MedioOffersService() {
        super(MedioOffersService.class.getSimpleName());
    }

    /***
     * Static method to clear any existing repeating alarms and set up a new alarm for the next download time of offers
     */
    public static void scheduleRepeatingService() {
        Context context = MyAccountApplication.getContext();

        long frequency = MyAccountPersistence.getMedioOfferDownloadFrequency();

        AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, MedioOffersService.class);
        // Request code 0 with the same intent matches any earlier PendingIntent, so cancel removes
        // the existing alarm and setRepeating replaces it.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        // A frequency of 0 turns periodic downloads off.
        if(frequency == 0) {
            am.cancel(pi);
        } else {
            //first run five minutes from now
            long startTime = System.currentTimeMillis() + 300000L;

            // RTC does not wake the device; a due alarm fires when the device next wakes.
            am.setRepeating(AlarmManager.RTC, startTime, frequency, pi);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, so the sleeps and waits below block only
        // that thread.
        mSubscriberId = getDelayedId();
        // With no subscriber id there is no per-subscriber file to track shown offers, so nothing
        // is done.
        if(Utils.isBlank(mSubscriberId)) {
            return;
        }

        try {
            if(!isQualifiedToReceiveMedioOffers()) {
                return;
            }

            requestOffers();
        } catch (Exception e) {
            //ignore any exceptions
        }
    }

    /***
     * Checks to see if this customer/subscriber qualifies to receive Medio offers.
     * @return True if this customer/subscriber qualifies, else false.
     */
    private boolean isQualifiedToReceiveMedioOffers() {
        boolean isQualified = false;

        // The callback sets either mAuthData or mAuthException; the loop below checks every 2
        // seconds until one is set.
        DataManager.requestAuthorizationData(this);

        //wait for auth
        while(mAuthData == null && mAuthException == null) {
            Utils.sleep(2000);
        }

        // A failed authorization, or any account type other than postpaid, FlexPay or prepaid,
        // leaves the subscriber unqualified.
        if(mAuthData != null) {
            AccountTypeData.AccountType type = mAuthData.getAccountType();
            if(type == AccountTypeData.AccountType.POSTPAID || type == AccountTypeData.AccountType.FLEXPAY) {
                //If postpaid, require authorization level 2 and not an employee
                if(mAuthData.getAuthorization() == 2 && !mAuthData.isEmployee()) {
                    isQualified = true;
                }
            } else if(type == AccountTypeData.AccountType.PREPAID) {
                isQualified = true;
            }
        }

        return isQualified;
    }

    /**
     * Requests offers form the Medio API.
     */
    private void requestOffers() {
        // This is reset before the request so the wait below ends on this request's callback, not
        // an earlier one.
        mOffersProcessed = false;
        DataManager.requestOffers(this);

        //wait for processing to complete
        while(!mOffersProcessed) {
            Utils.sleep(2000);
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
        // One callback serves both requests: the authorization reply by its request type, the
        // offers by the type of data. Null offers data falls to the last branch, which only ends
        // the offers wait.
        if(request == DataObject.DataObjectType.AUTHORIZATION_DATA) {
            //auth result
            mAuthData = (AuthorizationData) data;
            // The exception is stored too so that a failed authorization also ends the wait loop.
            mAuthException = exception;
            //dont clear mProccessOffers here
        } else if(data instanceof OffersData) {
            OffersData offersData = (OffersData)data;

            //Display all offers that are in our list that we haven't yet displayed
            if (offersData.getOfferDetails().size() != 0) {
                Calendar today = Calendar.getInstance();

                //save date of last download of offers
                MyAccountPersistence.setLastMedioOffer(today.getTimeInMillis());
                // Calendar.MONTH is zero-based, hence the +1.
                String currentDate = String.format(OFFER_SHOWN_DATE_FORMAT, today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1);

                loadOffersShown();
                if (mOffersShown == null) {
                    return;
                }

                //purge any offers past the date retention limit
                purgeOffersShown(today);

                //track if offers are altered
                boolean offersChanged = false;

                //used for notification ID, seeded from the current time in seconds
                int offerIndex = (int) (today.getTimeInMillis() / 1000L);

                // Ids start at the seed + 1 and count up by one per new offer, so a later download
                // on the same day starts past the ids used by earlier downloads.
                for(OffersData.OfferDetail offerDetail : offersData.getOfferDetails()) {
                    // Only unseen offers are notified. Each is stored with the current year and
                    // month so the purge can expire it later.
                    if(!isOfferFound(offerDetail.getOfferId())) {
                        offersChanged = true;
                        addOffer(offerDetail.getOfferId(), currentDate);
                        offerIndex++;
                        createOfferNotification(offerDetail, offerIndex);
                    }
                }

                // The file is written only when an offer was added, so purged entries are saved
                // only together with a new offer.
                if (offersChanged) {
                    saveOffersShown();
                }
            }

            mOffersProcessed = true;
        } else {
            //all other requests... dont care
            mOffersProcessed = true;
        }
    }

    /***
     * Purge any persisted offers older than the configured number of months of retention, so that
     * an offer may be notified to a customer again later.
     */
    private void purgeOffersShown(Calendar today) {
        int monthsToRetainOffer = MyAccountPersistence.getMedioOfferMonthsRetention();

        //a 0 means no purge, keep all offers FOREVER!
        if(monthsToRetainOffer == 0) {
            return;
        }

        //purge any date older than the retention date
        Calendar retention = Calendar.getInstance();
        retention.setTimeInMillis(today.getTimeInMillis());
        // For example, a retention of 3 months run in month 5 gives month 2. Entries stamped
        // before month 2 are removed, and month 2 itself is kept.
        retention.add(Calendar.MONTH, -1 * monthsToRetainOffer);
        String expirationDate = String.format(OFFER_SHOWN_DATE_FORMAT, retention.get(Calendar.YEAR), retention.get(Calendar.MONTH)+1);

        try {
            // getJSONObject throws if OFFER_IDS is absent, as in a fresh default object. The catch
            // then leaves nothing purged.
            JSONObject offers = mOffersShown.getJSONObject(OFFER_IDS);
            if (offers != null) {
                for(Iterator<?> iter = offers.keys(); iter.hasNext();) {
                    String offerKey = (String)iter.next();
                    if (Utils.isNotBlank(offerKey)) {
                        String expireMonth = offers.optString(offerKey);
                        if(Utils.isNotBlank(expireMonth)) {
                            // Plain string comparison is valid because both values use the same
                            // fixed-width year and month format.
                            if (expireMonth.compareTo(expirationDate) < 0) {
                                iter.remove();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            //do nothing
        }
    }

    /***
     * Queries the persisted offers to see if an offerId has already been sent/stored.
     * @param offerId
     * @return True if the offer has already been stored, else false.
     */
    private boolean isOfferFound(String offerId) {
        boolean offerFound = false;

        try {
            // A missing OFFER_IDS throws here, so the offer is treated as new.
            JSONObject offers = mOffersShown.getJSONObject(OFFER_IDS);
            if (offers != null) {
                // An offer counts as shown when its stored month string is non-blank.
                offerFound = Utils.isNotBlank(offers.optString(offerId, ""));
            }
        } catch (JSONException e) {
            //offerFound is initialized for false
        }

        return offerFound;
    }

    /***
     * Add an offer Id to the persisted list of offers.
     * @param offerId
     */
    private void addOffer(String offerId, String currentDate) {
        try {
            // optJSONObject returns null instead of throwing, so the first offer ever added
            // creates the map.
            JSONObject offers = mOffersShown.optJSONObject(OFFER_IDS);
            if (offers==null) {
                offers = new JSONObject();
                offers.put(offerId, currentDate);
                mOffersShown.put(OFFER_IDS, offers);
            } else {
                offers.put(offerId, currentDate);
            }
        } catch (JSONException e) {
            //noop
        }
    }

    /***
     * Creates a notification in the Android notification tray
     * @param offerDetail  Details for the notification to be created to display
     * @param offerIndex Used to assign a unique notification Id.
     */
    private void createOfferNotification(OffersData.OfferDetail offerDetail, int offerIndex) {
        Context context = MyAccountApplication.getContext();
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.offer_notification, offerDetail.getTitle(), System.currentTimeMillis());

        //the Medio service/web page will be loaded by the intent service
        Bundle b = new Bundle();
        b.putString(NOTIFICATION_OFFER_ID, offerDetail.getOfferId());
        b.putString(TARGET_URI, offerDetail.getTargetUri());

        Intent i = new Intent(getApplicationContext(), MedioOffersNotificationService.class);
        i.putExtras(b);
        // offerIndex as the request code keeps each PendingIntent distinct. Intents differing only
        // in extras would otherwise match, and every notification would open the first offer.
        final PendingIntent pIntent = PendingIntent.getService(context, offerIndex, i, PendingIntent.FLAG_UPDATE_CURRENT);

        //Set the flag to auto clear the notification after it's been selected.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        //Set the default notification info
        notification.setLatestEventInfo(context, offerDetail.getTitle(), offerDetail.getShortDescription(), pIntent);

        // Posting with an id already in use replaces that notification.
        notificationMgr.notify(offerIndex, notification);
    }

    /***
     * Loads the persisted offer Ids from local device storage.
     */
    private void loadOffersShown() {
        Context context = MyAccountApplication.getContext();

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(getFilename());

            byte[] data = new byte[fis.available()];
            fis.read(data);
            String offers = new String(data);
            mOffersShown = new JSONObject(offers);

            return;
        } catch (Exception e) {
            //sent default and keep going if error opening local storage of offers
            try {
                // Any load failure, such as no file on the first run or unreadable JSON, starts
                // from an empty version-1 object, so every offer counts as new.
                mOffersShown = new JSONObject(OFFERS_SHOWN);
            } catch (JSONException e1) {
                //complete failure... cannot create our own text stream
                mOffersShown = null;
            }
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    //dont care
                }
            }
        }
    }

    /***
     * Saves the offer ids to local device storage.
     */
    public void saveOffersShown() {
        // mOffersShown must be non-null here; the only caller runs after loadOffersShown produced
        // an object.
        byte[] data = mOffersShown.toString().getBytes();

        FileOutputStream fos = null;
        try {
            Context context = MyAccountApplication.getContext();
            // MODE_PRIVATE replaces any existing file contents.
            fos = context.openFileOutput(getFilename(), Context.MODE_PRIVATE);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            //squelch exception.  Not fatal if the offer local cache cannot be created
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    private String getFilename() {
        // There is one file per subscriber id, so offers shown to one subscriber do not suppress
        // notifications for another.
        return "mediooffer_" + mSubscriberId + "_v1.dat";
    }

    /**
     * In some instances, the Android OS retrieves our subscriber Id after an initial launch.  So, we have to wait a bit for it to load if not available in the beginning.
     * @return The subscriber Id, possibly blank.
     */
    private String getDelayedId() {
        String subscriberId = Utils.getSubscriberId(this);

        if(Utils.isBlank(subscriberId)) {
            // This retries once after 5 seconds; the result may still be blank.
            Utils.sleep(5000);
            subscriberId = Utils.getSubscriberId(this);
        }

        return subscriberId;
    }
}
