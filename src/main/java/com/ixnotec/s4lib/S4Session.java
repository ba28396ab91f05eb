package com.ixnotec.s4lib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Provisions the client with S4, allowing them to send RND reports and download
 * files from S4. An application should first call setListener() with their own
 * IS4Listener implementation. Then they should call open().
 * 
 * The functions in this class are entirely synchronous and make blocking calls
 * to the network. If there is a real(non-socket) error, an exception will be
 * thrown. The exception will be of type DownloadException and will have an
 * associated errorCode. The actual text of the exception (ie getMessage()) will
 * not be particularly useful.
 * 
 * All exceptions thrown by the network functions will leave the
 * S4Session object in a usable state. It will still be possible to serialize
 * these objects. But its possible the ManifestObject may not have been created
 * if exceptions validating it occurred. The method updateManifest() can be
 * called to make sure it is pulled down from the server. It should always be
 * called before serializing this object if there were any exceptions during
 * construction of this object.
 * 
 */
public final class S4Session {
    final static int ONE_MINUTE = 60 * 1000;
    public static final int PROVISIONING_TYPE_NONSMS = 2;
    static IS4Listener myListener;
    static String provInitialReqNonSms = "tmobile/checkMSISDN";
    static String provServerSetupNonSms = "tmobile/provision";
    boolean closed = false;
    String hid;
    ManifestObject manifestObj;
    int myProvType;
    String myKeyInfo;
    String mySignature;
    String myMsisdn = "";
    S4Settings mySettings;
    String sid;
    String serverUrl;
    int wdpPort;
    String probableMsisdn;

    private boolean openSessionTimedOut = false;
    private boolean openSessionSuccess = false;
    private Exception openSessionException;
    private static String overrideMSISDN;

    /**
     * Deprecated
     */
    @Deprecated
    public static void abort() {
    }

    /**
     * Called to construct from a previously serialized S4Session.
     * 
     * The listener passed into the previous call to setListener will be used.
     * 
     * @param data
     *            The serialized data
     * @return the reconstructed S4Session Object
     * @throws S4Exception
     *             thrown if data is null or malformed
     */
    public static S4Session deserialize(byte[] data) throws S4Exception {
        S4Session s4session;

        if (data == null) {
            throw new S4Exception(
                    "Error deserializaing S4Session. null data");
        }
        try {
            JSONObject jobject = new JSONObject(new String(data, Charset.forName("UTF-8")));
            S4Settings settings;
            settings = S4Settings.deserialize(jobject.getString("settings")
                    .getBytes());
            HttpRequest.setTimeout(settings.httpTimeout);
            int provType = Integer.parseInt(jobject.getString("m_provType"));
            s4session = new S4Session(myListener, provType, settings);
            byte data1[] = jobject.getString("manifest").getBytes(Charset.forName("UTF-8"));
            if (data1.length > 0) {
                s4session.manifestObj = ManifestObject.deserialize(data1);
            }
            s4session.wdpPort = Integer.parseInt(jobject.getString("m_wdpPort"));
            s4session.serverUrl = jobject.getString("m_serverUrl");
            s4session.hid = jobject.getString("m_hid");
            s4session.sid = jobject.getString("m_sid");
            s4session.myKeyInfo = jobject.getString("m_keyInfo");
            s4session.mySignature = jobject.getString("m_signature");
            s4session.myMsisdn = jobject.getString("m_msisdn");
            boolean ret = s4session.verifyKey(s4session.myKeyInfo,
                    s4session.mySignature);
            if (!ret) {
                throw new S4Exception(
                        "Error deserializaing S4Session. Key Verify failure");
            }
        } catch (JSONException e) {
            throw new S4Exception(
                    "Error deserializing S4Session. Original exception = " + e);
        }
        return s4session;
    }

    /**
     * Helper class for open() method.
     */
    private static class OpenSessionThread extends Thread {
        final S4Session session;

        /**
         * Constructor.
         * 
         * @param session
         */
        OpenSessionThread(S4Session session) {
            this.session = session;

        }

        public void run() {
            try {
                session.openInternal();
                synchronized (session) {
                    if (!session.openSessionTimedOut) {
                        session.openSessionSuccess = true;
                        session.notifyAll();
                    }
                }
            } catch (Exception e) {
                session.openSessionException = e;
                synchronized (session) {
                    session.notifyAll();
                }
            }
        }
    }

    /**
     * Private constructor to be used by open() and deserialize() only.
     * 
     * @param listener
     * @param provType
     * @param settings
     */
    private S4Session(IS4Listener listener, int provType, S4Settings settings) {
        setListener(listener);
        CSecurity.setIMEI(settings.imei);
        myProvType = provType;
        mySettings = settings;
    }

    /**
     * Build appropriate url for downloading the file.
     * 
     * @param file
     */
    private String getFileUrl(ManifestEntry file) {
        String url = getPrimaryUrl()
                + "getFile?fid="
                + ProvisionUtil.encodeURIComponent(file.fid)
                + "&pid="
                + file.getManifestObject().pid
                + "&hid="
                + ProvisionUtil.encodeURIComponent(hid);
        return url;
    }

    /**
     * Opens S4 and performs initial key exchange.
     * 
     * Blocks until the first key exchange is successful and returns an
     * established S4Session object. If openSessionTimeout is defined in the
     * settings passed in, then if it takes longer than this time to
     * provision.. then InterruptedIOException is thrown.
     * 
     * @param provType
     *            What kind of provisioning to perform. This should be set to
     *            PROVISIONING_TYPE_NONSMS (to use HTTP POST based
     *            provisioning).
     * @param settings
     *            The settings object with the appropriate data for this
     *            application.
     * @return The associated session object, open and opnReady
     * @throws InterruptedException
     * @throws IOException
     * @throws DownloadException
     */
    public static synchronized S4Session open(IS4Listener listener,
            int provType, S4Settings settings) throws DownloadException,
            IOException, InterruptedException {
        S4Session s4session;

        if (settings == null) {
            throw new DownloadException(0,
                    "null S4Settings object");
        }

        s4session = new S4Session(listener, provType, settings);

        HttpRequest.setTimeout(settings.httpTimeout);

        s4session.openSessionException = null;
        s4session.openSessionSuccess = false;
        s4session.openSessionTimedOut = false;

        if (settings.openSessionTimeout <= 0) {
            s4session.openInternal();
            s4session.openSessionSuccess = true;
        } else {
            OpenSessionThread osThread = new OpenSessionThread(s4session);

            osThread.start();

            synchronized (s4session) {
                s4session.wait(settings.openSessionTimeout);
                if (!s4session.openSessionSuccess) {
                    s4session.openSessionTimedOut = true;
                }
            }

            if (!s4session.openSessionSuccess) {
                if (s4session.openSessionException != null) {
                    if (s4session.openSessionException instanceof DownloadException)
                        throw (DownloadException) s4session.openSessionException;
                    else if (s4session.openSessionException instanceof IOException)
                        throw (IOException) s4session.openSessionException;
                    else if (s4session.openSessionException instanceof InterruptedException)
                        throw (InterruptedException) s4session.openSessionException;
                    else if (s4session.openSessionException instanceof RuntimeException)
                        throw (RuntimeException) s4session.openSessionException;
                }
                throw new InterruptedIOException("Timed Out");
            }
        }
        return s4session;
    }

    /**
     * Sets the provisioning listener.
     * 
     * Only one IS4Listener is supported at a time. It is statically held, so
     * any s4session objects that are operating in parallel will also work. If
     * null is passed in, any current listener will be replaced by one that
     * ignores all messages.
     * 
     * @param listener
     *            the IS4Listener used to receive warnings, errors, and
     *            debugging.
     */
    public static void setListener(IS4Listener listener) {
        if (listener != null) {
            myListener = listener;
        } else {
            myListener = new ProvisionAdapter();
        }
        SILog.listener = myListener;
    }

    /**
     * Sets the msisdn override. If an MSISDN is set, then the MSISDN check is
     * skipped and the server setup is requested directly. In this request, the
     * MSISDN is supplied in the http header field TMO-MSISDN and the IMEI is
     * supplied in the X-TMOIMEI field.
     * 
     * @param msisdn
     *            The MSISDN to provision with.
     */
    public static void setMsisdnOverride(String msisdn) {
        overrideMSISDN = msisdn;
    }

    private boolean verifyKey(String keyInfoJSon, String signature)
            throws DownloadException {
        boolean verified;

        if (keyInfoJSon == null || signature == null) {
            verified = false;
        } else {
            try {
                myMsisdn = "";
                hid = "";
                sid = "";

                keyInfoJSon = ProvisionUtil.replace(keyInfoJSon, "\\\"", "\"");
                keyInfoJSon = ProvisionUtil.replace(keyInfoJSon, "\"{", "{");
                keyInfoJSon = ProvisionUtil.replace(keyInfoJSon, "}\"", "}");

                JSONObject keyInfo = new JSONObject(keyInfoJSon);
                if ((keyInfo.get("handset") == null)
                        || (keyInfo.get("subscriber") == null)) {
                    throwException(0,
                            "keyInfo is not defined!", null);
                }

                String sharedSecret;
                String msisdn;
                msisdn = keyInfo.getJSONObject("subscriber").getString("msisdn");
                myListener.provisionMessage("setMSISDN: " + msisdn);
                CSecurity.setMSISDN(msisdn);
                sharedSecret = keyInfo.getJSONObject("keyInfo").getString("key");
                CSecurity.setSharedSecret(sharedSecret);

                String keyHash = HashUtil.hash(keyInfoJSon);

                byte[] signatureBytes = ProvisionUtil.decodeBase64(signature);

                if (!CSecurity.rsaVerify(keyHash, signatureBytes)) {
                    throwException(2,
                            "rsaVerify just didn't verify", null);
                }

                myMsisdn = keyInfo.getJSONObject("subscriber")
                        .getString("msisdn");
                hid = keyInfo.getJSONObject("handset").getString("id");
                sid = keyInfo.getJSONObject("subscriber").getString("id");
                verified = true;

                SILog.logText("verifyKey successful!");
                SILog.logText("     msisdn = " + myMsisdn);
                SILog.logText("     hid = " + hid);
                SILog.logText("     sid = " + sid);
            } catch (DownloadException e) {
                throw e;
            } catch (JSONException e) {
                throwException(1, null, e);
                verified = false;
            } catch (Exception e) {
                throwException(0, null, e);
                verified = false;
            }
        }
        return verified;

    }

    /***************************************************************************
     * Invalidates the current S4Session object.
     * 
     * Subsequent calls to getHid, downloadFile, etc are all undefined
     * behaviors. This method will drop the manifest object and the stored
     * keys.
     */
    public void close() {
        hid = null;
        myKeyInfo = null;
        mySignature = null;
        manifestObj = null;

        closed = true;
    }

    /**
     * Completes the non-SMS portion of provisioning
     * 
     * @param jsetup
     * @throws IOException
     * @throws InterruptedException
     * @throws JSONException
     * @throws DownloadException
     */
    void completeSetupNonSms(JSONObject jsetup) throws IOException,
            InterruptedException, JSONException, DownloadException {
        String url;
        String smsNum;
        String msisdn;
        String setupKey;

        url = jsetup.getString("url");
        smsNum = jsetup.getString("sms");
        msisdn = jsetup.getString("msisdn");
        setupKey = jsetup.getString("setupKey");

        sendKeyExchangeHttpRequest(url, smsNum, msisdn, setupKey);
    }

    /**
     * Downloads an objects from S4 using the connection associated with this
     * session.
     * 
     * The object must have been in the most recent manifest. Attempting to
     * download an object which isn't listed will throw an exception.
     * 
     * @param file
     *            One of the ManifestEntries in the ManifestObject as returned
     *            by getMainifest()
     * @return the downloaded object as an InputStream
     * @throws IOException
     * @throws DownloadException
     */
    public InputStream downloadFile(ManifestEntry file) throws IOException,
            DownloadException {
        String url;
        HttpRequest req;
        byte wholeReply[];

        if (file == null) { // null file passed in
            throw new DownloadException(0,
                    "null file");
        }

        url = getFileUrl(file);
        req = new HttpRequest();
        try {
            req.open("GET", url, null);
            req.send();
            if (200 != req.getResponseCode()) {
                throw new DownloadException(3,
                        "HTTP Response Code: " + req.getResponseCode()
                                + ", Data = "
                                + new String(req.getResponseData()), null);
            }

            // Convert response into an inputstream and return it
            wholeReply = IOUtil.readAllFromStream(req.getInputStream());

            ByteArrayInputStream resultStream = new ByteArrayInputStream(
                    wholeReply); // return entire packet
            return resultStream;
        } finally {
            if (req != null) {
                req.close();
            }
        }
    }

    /**
     * Downloads an object from S4, returning an HttpRequest object with the
     * downloaded data.
     * 
     * The object must have been in the most recent manifest. Attempting to
     * download an object which isn't listed, will throw an exception
     * 
     * @param file
     *            One of the ManifestEntry objects in the ManifestObject as
     *            returned by getMainifest()
     * @return the downloaded object as an HttpRequest object
     * @throws DownloadException
     */
    public HttpRequest downloadFileHttpRequest(ManifestEntry file)
            throws DownloadException {
        String url;
        HttpRequest req;

        if (file == null) { // null file passed in
            throw new DownloadException(0,
                    "null file");
        }

        url = getFileUrl(file);
        req = new HttpRequest();

        try {
            req.open("GET", url, null);
            req.send();
            if (200 != req.getResponseCode()) {
                throw new DownloadException(3,
                        "HTTP Response Code: " + req.getResponseCode()
                                + ", Data = "
                                + new String(req.getResponseData()), null);
            }
            return req;
        } catch (DownloadException e) {
            closeRequest(req);
            throw e;
        } catch (IOException e) {
            closeRequest(req);
            throw new DownloadException(3,
                    "IOException connecting to server: " + e.toString());
        }
    }

    private static void closeRequest(HttpRequest req) {
        try {
            req.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the HNI from the IMSI: the MCC followed by a two digit MNC, or a
     * three digit MNC for a full length IMSI starting with 310.
     * 
     * @return the HNI
     */
    public String getHNI() {
        int hniLength = 2; // MNCs are at least 2 digit (good rule of thumb all
        // around)
        String rVal = "";
        String prefix = "310";

        if (prefix.equals(mySettings.imsi.substring(0, 3))) {
            if (mySettings.imsi.length() >= 15) {
                hniLength = 3;
            }
        }
        rVal = mySettings.imsi.substring(0, 3 + hniLength);
        return rVal;
    }

    /**
     * Getter method for the Part of the session object. Returns null if the
     * object is out of session.
     * 
     * @return the Handset Id(HID) associated with this session object
     */
    public String getHid() {
        return hid;
    }

    public String getMCC() { // The mobile country code
        String hni = getHNI();
        String rVal = hni.substring(0, 3);
        return rVal;
    }

    public String getMNC() {
        // An MNC of "00" is replaced by the three digits that follow the MCC
        // in the IMSI.
        String rVal;
        String hni = getHNI();
        rVal = hni.substring(3, hni.length());
        if ("00".equals(rVal)) {
            rVal = mySettings.imsi.substring(3, 6);
        }
        return rVal;
    }

    /***************************************************************************
     * Gets the list of files currently available for download from S4.
     * 
     * This method can take a long time to return the first time it is
     * called, since it talks to the S4 server and checks the signature of the
     * manifest. Later calls return the cached manifest. To get the manifest
     * again from the server use updateManifest.
     * 
     * @return the current manifest available as a ManifestObject
     * @throws DownloadException
     * @throws IOException
     * @see #updateManifest
     */
    public ManifestObject getManifest() throws DownloadException, IOException {
        HttpRequest req = null;
        String dataVer = null;
        String url;
        byte[] res;
        String sig;

        if (manifestObj == null) {
            try {
                int lastDotPos = (mySettings.version).lastIndexOf('.');
                dataVer = mySettings.version.substring(lastDotPos + 1);
                url = getPrimaryUrl()
                        + "getRes?sid="
                        + ProvisionUtil.encodeURIComponent(sid)
                        + "&hid="
                        + ProvisionUtil.encodeURIComponent(hid)
                        + "&device="
                        + ProvisionUtil.encodeURIComponent(mySettings.phoneModel)
                        + "&os="
                        + ProvisionUtil.encodeURIComponent(mySettings.phoneOS
                                + " " + mySettings.softwareVersion)
                        + "&lid="
                        + ProvisionUtil
                                .encodeURIComponent(mySettings.localeLanguage)
                        + "&cid="
                        + ProvisionUtil
                                .encodeURIComponent(mySettings.localeCountry)
                        + "&mcc="
                        + ProvisionUtil.encodeURIComponent(getMCC()) + "&mnc="
                        + ProvisionUtil.encodeURIComponent(getMNC())
                        + "&version=" + dataVer;

                req = new HttpRequest();
                req.open("GET", url, null);
                req.send();
                if (200 != req.getResponseCode()) {
                    throw new DownloadException(
                            3,
                            "HTTP Response Code: " + req.getResponseCode()
                                    + ", Data = "
                                    + new String(req.getResponseData()), null);
                }
                res = req.getResponseData();
                sig = req.getResponseHeader("x-sisignature");
                if (sig == null) {
                    throw new DownloadException(
                            2,
                            "getManifest - No Signature header");
                }
                // check signature of manifest.
                String keyHash = HashUtil.hash(res);

                byte signatureBytes[] = ProvisionUtil.decodeBase64(sig);

                if (!CSecurity.rsaVerify(keyHash, signatureBytes)) {
                    throw new DownloadException(
                            2,
                            "getManifest - Manifest signature check failure");
                }

                manifestObj = new ManifestObject(res);
                manifestObj.manifestSig = sig;
            } catch (JSONException e) {
                throw new DownloadException(1,
                        e.getMessage(), e);
            } finally {
                if (req != null)
                    req.close();
            }
        }
        return manifestObj;
    }

    /**
     * Getter method for the pid of the manifest object gotten from S4 server.
     * 
     * @return the PID associated with this session object
     */
    public String getPid() throws DownloadException, IOException {
        ManifestObject manifest = getManifest();
        return manifest.getPID();
    }

    /**
     * Gets the primaryUrl of the associated settings. It will always end with
     * the '/' character. If no server url is known, this will return a null
     * String. Any client side message code that needs the S4 url, should use
     * this method since it may be changed during server sided provisioning.
     * When deserializing a session, it will use this new setting. (It is the
     * serverUrl field.)
     * 
     * @return the current settings primary url
     */
    public String getPrimaryUrl() {
        String ret;

        if (serverUrl == null) {
            ret = null;
        } else {
            ret = serverUrl;
            if ('/' != ret.charAt(ret.length() - 1)) {
                ret = ret + '/';
            }
        }
        return ret;
    }

    /**
     * This method kicks off the process of key exchange and validates the keys
     * coming back from the S4 server. The process of openSession(), starts the
     * key exchange and returns only when this phase is completed. After
     * openSession returns, all subsequent commands to getRes (list of files in
     * session), rndReport (report data to be sent) and getFile (download file) 
     * will work.
     * 
     * @throws InterruptedException
     * @throws IOException
     * @throws DownloadException
     */

    void openInternal() throws DownloadException, IOException,
            InterruptedException {

        if (null != overrideMSISDN) {
            myMsisdn = overrideMSISDN;
            startServerSetupNonSms();
        } else {
            try {
                SILog.logText("Starting non-SMS based provisioning.");
                myMsisdn = "";

                HttpRequest req = null;

                // Try to obtain Setup string and get consistent number in 0-4
                // retries
                for (int retries = 0; retries < 5; retries++) {
                    try {
                        if (req != null) {
                            req.close();
                        }
                        if (openSessionTimedOut) {
                            throw new InterruptedException("Timed Out");
                        } else {
                            req = new HttpRequest();
                            req.setRequestHeader("X-TMOIMEI", mySettings.imei);
                            String url = mySettings.primaryUrl
                                    + provInitialReqNonSms;
                            req.open("GET", url, null);
                            req.send();

                            if (200 != req.getResponseCode()) {
                                continue; // got hint to retry by server
                            }

                            byte resp[] = req.getResponseData();
                            JSONObject jobject = new JSONObject(
                                    new String(resp));

                            String msisdn = jobject.optString("msisdn");

                            if ((msisdn != null && msisdn.length() > 0)
                                    && (probableMsisdn != null && msisdn
                                            .equals(probableMsisdn))) {
                                // got a stable value - continue
                                myMsisdn = msisdn;
                                break;
                            }
                            // Didn't get conforming value to exit loop
                            probableMsisdn = msisdn;
                        }
                    } catch (Throwable e) {
                        if (req != null) {
                            req.close();
                        }
                        throw e;
                    }
                }
                if (req != null) {
                    req.close();
                    req = null;
                }

                if (myMsisdn.length() == 0) {
                    throwException(2,
                            "32020: check msisdn failed", null);
                }
                SILog.logText("Done with msisdn check: " + myMsisdn);
                startServerSetupNonSms();
            } catch (JSONException e) {
                throwException(1, null, e);
            }
        }
    }

    /**
     * Sends an exchange request to the server and then validates the resulting
     * keyInfo and Signature from the server.
     * 
     * @param url
     * @param smsNum
     * @param msisdn
     * @param setupKey
     * @throws IOException
     * @throws InterruptedException
     * @throws JSONException
     * @throws DownloadException
     */
    void sendKeyExchangeHttpRequest(String url, String smsNum, String msisdn,
            String setupKey) throws IOException, InterruptedException,
            JSONException, DownloadException {
        HttpRequest req = null;
        String keyExchangePathName;
        if (openSessionTimedOut) {
            throw new InterruptedException("Timed Out");
        } else {
            serverUrl = url;
            SILog.logText("Key Exchange Request");
            try {
                keyExchangePathName = "getSetup";
                req = new HttpRequest();
                url = serverUrl + keyExchangePathName + "?imei="
                        + mySettings.imei + "&msisdn=" + msisdn + "&key="
                        + ProvisionUtil.encodeURIComponent(setupKey);
                req.open("GET", url, null);
                req.send();

                byte resp[] = req.getResponseData();

                JSONObject jobject = new JSONObject(new String(resp));
                String keyInfo = jobject.getString("keyInfo");

                JSONObject jsO = new JSONObject(keyInfo);
                hid = jsO.getJSONObject("subscriber").getString("id");

                String sigVal = jobject.getString("signature");

                if (!verifyKey(keyInfo, sigVal)) {
                    throwException(2,
                            "key failed to verify", null);
                }
                myKeyInfo = keyInfo;
                mySignature = sigVal;
            } finally {
                req.close();

            }
        }
    }

    /**
     * Returns a serialized this object for storing in a file.
     * 
     * @return the serialized S4Session
     * @throws S4Exception
     *             Thrown if this session object is closed (and cannot generate
     *             a valid serialized form)
     */
    public byte[] serialize() throws S4Exception {
        byte data[] = null;

        if (closed) {
            throw new S4Exception(
                    "A closed session object cannot be serialized.");
        }
        try {
            byte settings[] = mySettings.serialize();
            if (manifestObj == null) {
                data = new byte[0];
            } else {
                data = manifestObj.serialize();
            }
            JSONStringer jsonString = new JSONStringer();
            jsonString.object();
            jsonString.key("settings").value(new String(settings));
            jsonString.key("manifest").value(new String(data, Charset.forName("UTF-8")));
            jsonString.key("m_provType").value(myProvType);
            jsonString.key("m_wdpPort").value(wdpPort);
            jsonString.key("m_serverUrl").value(serverUrl);
            jsonString.key("m_hid").value(hid);
            jsonString.key("m_sid").value(sid);
            jsonString.key("m_keyInfo").value(myKeyInfo);
            jsonString.key("m_signature").value(mySignature);
            jsonString.key("m_msisdn").value(myMsisdn);
            jsonString.endObject();

            data = jsonString.toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            throw new S4Exception(
                    "Error deserializing ManifestObject. Original exception = "
                            + e);
        }

        return data;
    }

    /**
     * Start setup process (for non-sms based provisioning).
     * 
     * @throws IOException
     * @throws InterruptedException
     * @throws DownloadException
     */
    void startServerSetupNonSms() throws IOException, InterruptedException,
            DownloadException {
        HttpRequest req;
        if (openSessionTimedOut) {
            throw new InterruptedException("Timed Out");
        }
        req = new HttpRequest();
        try {
            String url = mySettings.primaryUrl + provServerSetupNonSms;
            SILog.logText("Server Setup");
            SILog.logText("msisdn = " + myMsisdn);
            SILog.logText("hni = " + getHNI());
            SILog.logText("imei = " + mySettings.imei);

            JSONStringer jsonBody = new JSONStringer();
            jsonBody.object();
            jsonBody.key("msisdn").value(myMsisdn);
            jsonBody.key("hni").value(getHNI());
            jsonBody.key("imei").value(mySettings.imei);
            jsonBody.key("wdp").value(mySettings.wdp);
            jsonBody.endObject();

            String bodyJson = jsonBody.toString();
            SILog.logText("Opening HttpRequest to: " + url);

            if (null != overrideMSISDN) {
                req.setRequestHeader("TMO-MSISDN", overrideMSISDN);
                req.setRequestHeader("X-TMOIMEI", mySettings.imei);
                req.setRequestHeader("IMSI", mySettings.imsi);
            }

            req.open("POST", url, bodyJson.getBytes());
            req.send();
            if (200 == req.getResponseCode()) {
                JSONObject jobject = new JSONObject(
                        new String(req.getResponseData()));
                String status = jobject.getString("status");
                if ("2".equals(status)) {
                    req.close();
                    completeSetupNonSms(jobject.getJSONObject("setup")); // Server
                    // is
                    // happy,
                    // proceed.
                } else if ("4".equals(status)) {// we sent unverified information.
                    throwException(3,
                            "32022: http request: invalid parameters", null);
                } else if ("5".equals(status)) {// we are blacklisted.
                    throwException(3,
                            "32023: blacklisted", null);
                } else {
                    throwException(3,
                            "bad status in response: " + status, null);
                }
            } else {
                throwException(3,
                        "Bad HTTP response code: " + req.getResponseCode(), null);
            }
        } catch (JSONException e) {
            throwException(1, null, e);
        } finally {
            if (req != null) {
                req.close();
            }
        }
    }

    /**
     * This routine throws a DownloadException.
     * 
     * @param errCode
     *            errCode to be passed into appropriate DownloadException call.
     * @param errorString
     *            The message passed into the DownloadException
     * @param ex
     *            the exception that occurered or null (will be passed into
     *            DownloadException as cause parameter
     * @throws DownloadException
     *             always.
     */
    void throwException(int errCode, String errorString, Exception ex)
            throws DownloadException {

        throw new DownloadException(errCode, errorString, ex);
    }

    /**
     * Gets the list of files currently available for download from S4. This
     * method is identical to getManifest(), except that it always talks to the
     * S4 server to get an updated manifest. Use getManifest() in most cases.
     * Exceptions can be thrown because of network problems or JSON decoding
     * problems.
     * 
     * @return the current manifest available as a ManifestObject.
     * @throws IOException
     * @throws DownloadException
     */
    public ManifestObject updateManifest() throws DownloadException,
            IOException {
        manifestObj = null;
        ManifestObject obj = getManifest();
        return obj;
    }
}
