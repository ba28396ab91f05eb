/*
 * Keeps device settings from an XML manifest in a string table held by a single shared instance,
 * and saves that table to a private app file. setNewData reads the stream, parses the common alert
 * defaults and then the section named after the current model into a fresh instance, and swaps
 * that instance in only if parsing completes. save writes the current table as a count followed by
 * key/value pairs, and load reads that layout back unless settings are already loaded in this
 * process. The static getters read through the shared instance. A boolean is stored only when true
 * and a string only when not blank, so a missing key reads as false or null.
 */
package com.valsaro.selfhelp;

import android.content.Context;

import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceConfig {

    /**
     * Keys into mTable; these exact strings are also written to the saved file by save, so
     * renaming one makes an older saved file lose that entry on load.
     */
    private static final String KEY_MINUTES_ALERT = "KEY_MINUTES_ALERT";
    private static final String KEY_MESSAGES_ALERT = "KEY_MESSAGES_ALERT";
    private static final String KEY_PAYMENT_ALERT = "KEY_PAYMENT_ALERT";
    private static final String KEY_DATA_ALERT = "KEY_DATA_ALERT";
    private static final String KEY_LOWBATTERY_ALERT = "KEY_LOWBATTERY_ALERT";
    private static final String KEY_HSOS_ALERT = "KEY_HSOS_ALERT";
    private static final String KEY_DATA_ONLY = "KEY_DATA_ONLY";

    private static final String KEY_WALLPAPER_INTENT = "KEY_WALLPAPER_INTENT";
    private static final String KEY_WALLPAPER_LABEL = "KEY_WALLPAPER_LABEL";

    private static final String KEY_SURVEY_URL = "KEY_SURVEY_URL";

    private static final String KEY_URL_VIDEO = "KEY_URL_VIDEO";

    private static final String KEY_URL_VIDEO_TEXT = "KEY_URL_VIDEO_TEXT";

    private static final String KEY_HELP_LAYOUT_NAME = "KEY_HELP_LAYOUT_NAME";

    /**
     * Set only after setNewData finishes a full parse or load reads the whole file; load checks it
     * to avoid replacing data already in memory.
     */
    private boolean configurationLoaded;

    private DeviceConfig() {

    }

    /**
     * Every setting is kept as text here; an absent key means false to getBoolean and null to
     * getString.
     */
    private final Hashtable<String, String> mTable = new Hashtable<String, String>();

    private static DeviceConfig sInstance;

    private static final String FILENAME = "deviceconf";

    /**
     * Creates an empty instance on first use with the loaded flag false, so getters called before
     * any load return false or null.
     */
    private static synchronized DeviceConfig getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceConfig();
        }
        return sInstance;
    }

    /**
     * Parses into a new object, so an exception partway through leaves the current instance
     * untouched. The previous instance is returned on both success and failure, and nothing is
     * saved to the file here.
     */
    public static synchronized DeviceConfig setNewData(InputStream inputStream) {

        DeviceConfig old = getInstance();

        try {

            String data = convertStreamToString(inputStream);

            XmlParser parser = new XmlParser(data);

            DeviceConfig newconfig = new DeviceConfig();

            newconfig.parseCommonDeviceData(parser);
            newconfig.parseDeviceData(parser);

            newconfig.configurationLoaded = true;

            sInstance = newconfig;
        }
        catch (Exception e) {
            // On failure only a metric is recorded; sInstance and its loaded flag keep their
            // earlier state.
            Metrics.addErrorMetric("Download Manifest", "BadConfig:" + Utils.parseExceptionName(e.toString()));
        }

        return old;
    }

    private void parseCommonDeviceData(XmlParser parser) {

        // If there is no Device/Common section, the alert keys stay absent and read as false.
        NodeList nodelist = parser.getNodesAt("Device/Common");
        if(nodelist != null){
            setAlertDefaultValues(parser, nodelist);
        }
    }

    /**
     * Each alert key is set from one child element; a missing child yields false, which removes
     * the key.
     */
    private void setAlertDefaultValues(XmlParser parser, NodeList node) {
        setBoolean(KEY_MINUTES_ALERT, getNodeValueBoolean(node, parser, "default_usage_minutes_alert_enabled"));
        setBoolean(KEY_MESSAGES_ALERT, getNodeValueBoolean(node, parser, "default_usage_messages_alert_enabled"));
        setBoolean(KEY_PAYMENT_ALERT, getNodeValueBoolean(node, parser, "default_payment_alert_enabled"));
        setBoolean(KEY_DATA_ALERT, getNodeValueBoolean(node, parser, "default_data_alert_enabled"));
        setBoolean(KEY_LOWBATTERY_ALERT, getNodeValueBoolean(node, parser, "default_low_battery_alert_enabled"));
        setBoolean(KEY_HSOS_ALERT, getNodeValueBoolean(node, parser, "default_handset_order_status_alert_enabled"));
    }

    private void parseDeviceData(XmlParser parser) {

        // The section read is "Device/" plus the model name from Utils, so a model with no
        // matching section keeps only the common defaults.
        String deviceName = Utils.getFlatModelName();
        NodeList nodelist = parser.getNodesAt("Device/" + deviceName);
        if(nodelist != null){

            setString(KEY_SURVEY_URL, getNodeValueString(nodelist, parser, "survey_url"));
            setString(KEY_URL_VIDEO, getNodeValueString(nodelist, parser, "urlVideo"));
            setString(KEY_URL_VIDEO_TEXT, getNodeValueString(nodelist, parser, "urlVideoButtonText"));
            setString(KEY_HELP_LAYOUT_NAME, getNodeValueString(nodelist, parser, "helpLayout"));

            setBoolean(KEY_DATA_ONLY, getNodeValueBoolean(nodelist, parser, "data_only"));
            // Runs after the common pass and overwrites it. Example: common enables the low
            // battery alert, but a model section that exists without that child yields false, so
            // the key is removed and the getter returns false.
            setAlertDefaultValues(parser, nodelist);

            setCustomWallpaperIntent(nodelist, parser);
        }

    }

    /**
     * The element text becomes the intent and its label attribute becomes the label. A missing
     * element sets the intent to "", which removes the key, while the label is left as it was.
     */
    private void setCustomWallpaperIntent(NodeList personalizationNode, XmlParser parser) {
        Node nodeCustomWallpaper = getNode(personalizationNode, parser, "customWallpaperIntent");
        String nodeValue = "";
        if(nodeCustomWallpaper != null){
            nodeValue = parser.getTextChild(nodeCustomWallpaper);

            NamedNodeMap attribs = nodeCustomWallpaper.getAttributes();
            if (attribs != null) {
                Node labelNode = attribs.getNamedItem("label");
                if (labelNode != null) {
                    setString(KEY_WALLPAPER_LABEL, labelNode.getNodeValue());
                }
            }
        }
        setString(KEY_WALLPAPER_INTENT, nodeValue);
    }

    public static boolean isConfigurationLoaded() {

        return getInstance().configurationLoaded;
    }

    public static boolean getLowBatteryAlertDefault() {
        return getInstance().getBoolean(KEY_LOWBATTERY_ALERT);
    }

    public static boolean getUsageMinutesAlertDefault() {
        return getInstance().getBoolean(KEY_MINUTES_ALERT);
    }

    public static boolean getUsageMessagesAlertDefault() {
        return getInstance().getBoolean(KEY_MESSAGES_ALERT);
    }

    public static boolean getPaymentAlertDefault() {
        return getInstance().getBoolean(KEY_PAYMENT_ALERT);
    }

    public static boolean getDataAlertDefault() {
        return getInstance().getBoolean(KEY_DATA_ALERT);
    }

    public static boolean getHandsetOrderStatusAlertDefault() {
        return getInstance().getBoolean(KEY_HSOS_ALERT);
    }

    public static String getCustomWallpaperIntent() {
        return getInstance().getString(KEY_WALLPAPER_INTENT);
    }

    public static String getCustomWallpaperLabel() {
        return getInstance().getString(KEY_WALLPAPER_LABEL);
    }

    public static String getHomepageHomeLayoutUrlVideo() {
        return getInstance().getString(KEY_URL_VIDEO);
    }

    public static String getHomepageUrlVideoButtonText() {
        return getInstance().getString(KEY_URL_VIDEO_TEXT);
    }

    public static String getHelpLayoutXMLName() {
        return getInstance().getString(KEY_HELP_LAYOUT_NAME);
    }

    public static String getSurveyUrl() {
        return getInstance().getString(KEY_SURVEY_URL);
    }

    public static boolean isDeviceDataOnly() {
        return getInstance().getBoolean(KEY_DATA_ONLY);
    }

    /**
     * Matching ignores case, so "TRUE" gives true, while any other text such as "yes" or "1" gives
     * false; only null falls back to defaultValue.
     */
    private static boolean getBooleanAttribute(String value, boolean defaultValue) {
        if (value != null) {
            return value.toLowerCase().equals("true");
        }
        return defaultValue;
    }

    /**
     * Returns false both when the child is missing and when its text is not "true".
     */
    private static boolean getNodeValueBoolean(NodeList nodeList, XmlParser parser, String childname) {
        boolean nodeValueBoolean = false;
        final Node node = parser.findChildNode(nodeList, childname);
        if (node != null) {
            nodeValueBoolean = getBooleanAttribute(parser.getTextChild(node), false);
        }
        return nodeValueBoolean;
    }

    /**
     * Returns "" for a missing child; setString then turns that into removal of the key.
     */
    private static String getNodeValueString(NodeList nodeList, XmlParser parser, String childname) {
        String nodeValue = "";
        final Node node = parser.findChildNode(nodeList, childname);
        if (node != null) {
            nodeValue = parser.getTextChild(node);
        }
        return nodeValue;
    }

    /**
     * Reads line by line and appends "\n" to each line, so "\r\n" endings become "\n" and the
     * result always ends with a newline unless it is empty. The platform default charset is used,
     * a read error returns the text gathered so far, and the stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }
        catch (Exception e) {
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {

            }
        }
        return sb.toString();
    }

    private static Node getNode(NodeList nodeList, XmlParser parser, String childname) {
        final Node node = parser.findChildNode(nodeList, childname);
        return node;
    }

    /**
     * Any value that Utils.isNotBlank rejects removes the key instead of storing it, so blank and
     * missing read the same.
     */
    private void setString(String key, String value) {
        if (Utils.isNotBlank(value)) {
            mTable.put(key, value);
        }
        else {
            mTable.remove(key);
        }

    }

    private String getString(String key) {
        return mTable.get(key);
    }

    /**
     * Only true is stored, as "true"; false removes the key, so a saved file never contains false
     * entries.
     */
    private void setBoolean(String key, boolean value) {
        if (value) {
            mTable.put(key, String.valueOf(value));
        }
        else {
            mTable.remove(key);
        }

    }

    /**
     * Requires an exact "true"; any other stored text, including "TRUE" from a saved file, reads
     * as false.
     */
    private boolean getBoolean(String key) {
        String value = mTable.get(key);

        return (value != null && String.valueOf(true).equals(value));
    }

    /**
     * File layout: an int count, then writeUTF key and writeUTF value for each entry in Hashtable
     * iteration order. load expects exactly this layout. Any error, such as a value over 65535
     * encoded bytes for writeUTF, is swallowed and may leave a partial file.
     */
    public static synchronized void save() {
        FileOutputStream fos = null;
        try {
            fos = MyAccountApplication.getContext().openFileOutput(
                FILENAME, Context.MODE_PRIVATE);

            DeviceConfig d = getInstance();

            Set<String> keys = d.mTable.keySet();

            DataOutputStream dos = new DataOutputStream(fos);

            dos.writeInt(keys.size());

            for (String key : keys) {
                dos.writeUTF(key);
                dos.writeUTF(d.mTable.get(key));
            }
            // DataOutputStream adds no buffer of its own, so flushing the file stream is enough.
            fos.flush();
        }
        catch (Exception e) {
            // do nothing
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception e1) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns at once if the settings are already loaded in this process, for example after
     * setNewData. loadLocal returns false, so otherwise the saved file is read.
     */
    public static synchronized void load() {

        if (isConfigurationLoaded()) {
            return;
        }

        if (loadLocal()) {
            return;
        }

        FileInputStream fis = null;

        try {
            fis = MyAccountApplication.getContext().openFileInput(FILENAME);

            DeviceConfig d = getInstance();
            // The table is cleared before reading, so a file that fails midway leaves only the
            // entries read so far, with the loaded flag still false.
            d.mTable.clear();

            DataInputStream dis = new DataInputStream(fis);
            // The count is trusted as written by save; a shorter file ends in an exception caught
            // below.
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String key = dis.readUTF();
                String value = dis.readUTF();
                d.mTable.put(key, value);
            }

            d.configurationLoaded = true;
        }
        catch (Exception e) {
            // do nothing

        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception e1) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Always returns false, so load always moves on to the saved file.
     */
    public static boolean loadLocal() {
        return false;
    }

    /**
     * With storageCard true, opens folder + filename from the file system; otherwise it opens
     * filename from the app assets and ignores folder. Any failure, including a missing context,
     * returns null.
     */
    private static InputStream loadFileFromSDCard(String folder,
                                                  String filename, boolean storageCard) {
        InputStream in = null;
        // The names are joined with no separator, so folder must end with one.
        final String path = folder + filename;
        final Context context;
        try {
            context = MyAccountApplication.getContext();
        }
        catch (Exception e) {
            return null;
        }

        if (storageCard) {
            try {
                in = new FileInputStream(path);
            }
            catch (Exception e) {
            }
        }
        else {
            try {
                in = context.getAssets().open(filename);
            }
            catch (Exception e) {
            }
        }
        return in;
    }

    public static String getString() {
        return getInstance().toString();
    }

    /**
     * One "key = value" line per entry, in Hashtable iteration order; absent keys do not appear.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : mTable.keySet()) {
            sb.append(key).append(" = ").append(mTable.get(key)).append('\n');
        }
        return sb.toString();
    }

}
