package com.ixnotec.s4lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and locale settings stored as JSON under "m_"-prefixed keys. The public constructors
 * validate the values; deserialize does not.
 */
public class S4Settings {

	/** Version */
	String version;
	String phoneModel;
	String phoneOS;

	/** Software version */
	String softwareVersion;

	// Locale language code
	String localeLanguage;

	// Locale country code
	String localeCountry;

	String imei;
	String imsi;

	/** Primary url */
	String primaryUrl;

	/** wdp flag */
	boolean wdp;

	/** http timeout in ms */
	long httpTimeout;

	/** open session timeout in ms */
	long openSessionTimeout;

	/** the default http timeout ms */
	public static final long DEFAULT_HTTP_TIMEOUT = 30000;

	/** the default open session timeout ms */
	public static final long DEFAULT_OPEN_SESSION_TIMEOUT = 60000;

	/**
	 * S4Settings empty default constructor
	 */
	private S4Settings() {}

	/**
	 * S4Settings constructor, using wdp and the default timeouts
	 *
	 * @param version :
	 *            Version of this S4Settings
	 * @param phoneModel :
	 *            Phone model
	 * @param softwareVersion :
	 *            Software version
	 * @param localeLanguage :
	 *            Locale language code
	 * @param localeCountry :
	 *            Locale country code
	 * @param primaryUrl :
	 *            Primary Url
	 */
	public S4Settings(String version, String phoneModel, String phoneOS, String softwareVersion,
                      String localeLanguage, String localeCountry, String imei,
                      String imsi, String primaryUrl) throws S4Exception {
		// Uses wdp = true, an HTTP timeout of 30000 ms and an open-session timeout of 60000 ms.
		this(version, phoneModel, phoneOS, softwareVersion, localeLanguage, localeCountry,
				imei, imsi, primaryUrl, true, DEFAULT_HTTP_TIMEOUT, DEFAULT_OPEN_SESSION_TIMEOUT);
	}

	/**
	 * S4Settings constructor
	 *
	 * @param version :
	 *            Version of this S4Settings
	 * @param phoneModel :
	 *            Phone model
	 * @param softwareVersion :
	 *            Software version
	 * @param localeLanguage :
	 *            Locale language code
	 * @param localeCountry :
	 *            Locale country code
	 * @param primaryUrl :
	 *            Primary Url
	 * @param wdp :
	 *            either wdp or http
	 * @param httpTimeout :
	 *            the timeout for http connections
	 */
	public S4Settings(String version, String phoneModel, String phoneOS, String softwareVersion,
                      String localeLanguage, String localeCountry, String imei,
                      String imsi, String primaryUrl, boolean wdp,
                      long httpTimeout, long openSessionTimeout) throws S4Exception {
		this.version = version;
		this.phoneModel = phoneModel;
		this.phoneOS = phoneOS;
		this.softwareVersion = softwareVersion;
		this.localeLanguage = localeLanguage;
		this.localeCountry = localeCountry;
		this.imei = imei;
		this.imsi = imsi;

		this.primaryUrl = primaryUrl;
		this.wdp = wdp;
		this.httpTimeout = httpTimeout;
		this.openSessionTimeout = openSessionTimeout;

		// Runs after every field is set, so a null string field throws here, and primaryUrl may
		// gain a trailing "/".
		validate();
	}

	/**
	 * Deserialize S4Settings
	 *
	 * @param data
	 *            Data to deserialize into S4Settings object
	 * @return new S4Settings object
	 */
	public static S4Settings deserialize(byte[] data) throws S4Exception {
		if (data == null) {
			throw new S4Exception("Error deserializing S4Settings. null data.");
		}
		try {
			// The private constructor skips validate. Fields keep whatever the JSON gives, so
			// nothing in this path rejects nulls or adds the slash.
			S4Settings settings = new S4Settings();
			// The bytes are decoded with the platform default charset and must match the encoding
			// used by serialize.
			JSONObject object = new JSONObject(new String(data));

			// optString returns "" for a missing key. A field that was null when serialized
			// therefore comes back as an empty string, not null.
			settings.version = object.optString("m_version");
			settings.phoneModel = object.optString("m_phoneModel");
			settings.phoneOS = object.optString("m_phoneOS");
			settings.softwareVersion = object.optString("m_softwareVersion");
			settings.localeLanguage = object.optString("m_localeLanguage");
			settings.localeCountry = object.optString("m_localeCountry");
			settings.imei = object.optString("m_imei");
			settings.imsi = object.optString("m_imsi");
			settings.primaryUrl = object.optString("m_primaryUrl");
			settings.wdp = object.optBoolean("m_wdp",false);
			// A missing timeout reads as 0, not DEFAULT_HTTP_TIMEOUT or
			// DEFAULT_OPEN_SESSION_TIMEOUT.
			settings.httpTimeout = object.optLong("m_httpTimeout",0);
			settings.openSessionTimeout = object.optLong("m_openSessionTimeout",0);

			return settings;

		} catch (JSONException e) {
			// The opt* getters do not throw, so only malformed JSON text reaches this handler.
			throw new S4Exception("Error deserializing S4SettingsObject. Original exception = " + e);
		}
	}

	/**
	 * Serialize S4Settings
	 *
	 * @return Bytes representation of S4Settings
	 */
	public final byte[] serialize() throws S4Exception {
		try {
			JSONObject object = new JSONObject();

			// put with a null value removes the key, so null fields are left out of the output.
			object.put("m_version", version);
			object.put("m_phoneModel", phoneModel);
			object.put("m_phoneOS", phoneOS);
			object.put("m_softwareVersion", softwareVersion);
			object.put("m_localeLanguage", localeLanguage);
			object.put("m_localeCountry", localeCountry);
			object.put("m_imei", imei);
			object.put("m_imsi", imsi);
			object.put("m_primaryUrl", primaryUrl);
			object.put("m_wdp", wdp);
			object.put("m_httpTimeout", httpTimeout);
			object.put("m_openSessionTimeout", openSessionTimeout);

			// Encoded with the platform default charset, to match the decoding in deserialize.
			return object.toString().getBytes();
		} catch (JSONException e) {
			throw new S4Exception("Error serializing S4SettingsObject. Original exception = " + e);
		}
	}

	/**
	 * Validate the object for nulls or any incorrect values
	 *
	 * @return true if object is valid else throws S4Exception
	 */
	public boolean validate() throws S4Exception {
		// Fields are checked in this order and the first null one throws. Empty strings pass.
		if (version == null) {
			throw new S4Exception("Version is null");
		}
		if (phoneModel == null) {
			throw new S4Exception("PhoneModel is null");
		}
		if (phoneOS == null) {
			throw new S4Exception("PhoneOS is null");
		}
		if (softwareVersion == null) {
			throw new S4Exception("SoftwareVersion is null");
		}
		if (localeLanguage == null) {
			throw new S4Exception("LocaleLanguage is null");
		}
		if (localeCountry == null) {
			throw new S4Exception("LocaleCountry is null");
		}
		if (imei == null) {
			throw new S4Exception("IMEI is null");
		}
		if (imsi == null) {
			throw new S4Exception("IMSI is null");
		}

		/* make sure that url has a trailing slash */
		if (primaryUrl != null) {
			if (!primaryUrl.endsWith("/")) {
				primaryUrl = primaryUrl + "/";
			}
		}

		// Never returns false. Failure is reported only by the exception.
		return true;
	}
}
