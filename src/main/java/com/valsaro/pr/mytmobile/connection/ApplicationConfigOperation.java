/*
 * Downloads the application configuration XML over a non-MMS connection and turns it into an
 * ApplicationConfig. onExecute calls fetchConfig, which requests the flavor-dependent URL with a
 * device UE header and hands the body to parseConfig. parseConfig reads billboard and wildcard
 * banners (downloading each image), the device-management timings and the help URL. Out-of-range
 * or unparseable check-in values are reported to analytics under a hashed device id.
 */
package com.valsaro.pr.mytmobile.connection;

import android.os.Build;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.miscellaneous.ImageReference;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.NonMmsNetworkOperation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.ImageDownloader;
import unnamed.Analytics;
import unnamed.XmlUtil;
import unnamed.BuildFlavor;
import com.valsaro.pr.mytmobile.secureconnection.util.HashUtil;
import unnamed.NetworkResponse;

public class ApplicationConfigOperation extends NonMmsNetworkOperation {

  /**
   * Missing text returns defaultValue silently, and unparseable text returns defaultValue and is
   * reported. A parsed value below maxValue is reported and raised to maxValue, so maxValue acts
   * as a floor. Example with default 48 and 1: null gives 48, "abc" gives 48, "0.5" gives 1 and
   * "12" gives 12.
   */
  private static float parseCheckBackIn(String type, String string, float defaultValue, float maxValue) {
		float value = defaultValue;
		if (string != null) {
			try {
				value = Float.parseFloat(string);
				if (value < maxValue) {
          trackInvalidCheckBackIn(type);
        }
				value = Math.max(value, maxValue);
			} catch (Exception e) {
				DebugLog.log(e, ApplicationConfigOperation.class.getSimpleName() + ".parseCheckBackIn(): Failed.");
        trackInvalidCheckBackIn(type);
			}
		}
		return value;
	}

  private ApplicationConfig parseConfig(String xml) throws NetworkException, IOException, ParserConfigurationException, SAXException {
    // Strips processing instructions such as the XML declaration before parsing; the pattern
    // allows no '<' inside a block, so it cannot swallow markup lying between two separate
    // instructions.
    final String xmlWithoutDeclaration = xml.replaceAll("(<\\?[^<]*\\?>)?", "");
    final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setValidating(false);
    // Validation and entity expansion are both off, so entity references stay as reference nodes
    // instead of being replaced by their text.
    documentBuilderFactory.setExpandEntityReferences(false);
    final Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xmlWithoutDeclaration.getBytes()));
    final Node root = document.getFirstChild();
    if (root == null) {
      throw new NetworkException("broken XML");
    }
    final Node billboardsTag = XmlUtil.findChild(root, "Billboards");
    // A missing section yields null, as does parseBanners when any single image fails to download.
    final Banner[] billboards = billboardsTag != null
        ? parseBanners(XmlUtil.findChildren(billboardsTag, "Billboard"))
        : null;
    final Node wildcardsTag = XmlUtil.findChild(root, "Wildcards");
    final Banner[] wildcards = wildcardsTag != null
        ? parseBanners(XmlUtil.findChildren(wildcardsTag, "Wildcard"))
        : null;
    final ApplicationConfig config = new ApplicationConfig(billboards, wildcards, System.currentTimeMillis());
    final Node deviceManagement = XmlUtil.findChild(root, "DeviceManagment");

    //check back in
    final Node checkBackIn = XmlUtil.findChild(deviceManagement, "CheckBackIn");
    // A missing element uses 48, and values under 1 are raised to 1.
    config.setCheckbackin(parseCheckBackIn("CheckBackIn", checkBackIn != null ? XmlUtil.getText(checkBackIn) : null, 48f, 1f));

    //restart timeframe
    final Node restartTimeframeNode = XmlUtil.findChild(deviceManagement, "RestartTimeframe");
    String restartTimeframeString = restartTimeframeNode != null ? XmlUtil.getText(restartTimeframeNode) : null;
    // Unlike the check-in values, this is parsed without a fallback: non-numeric text throws, and
    // fetchConfig turns that into a NetworkException. A missing element gives 160.
    config.setRestartTimeframe(restartTimeframeString != null ? Float.parseFloat(restartTimeframeString) : 160f);

    //trigger check back in
    final Node triggerCheckbackin = XmlUtil.findChild(deviceManagement, "TriggerCheckBackIn");
    config.setTriggerCheckBackIn(parseCheckBackIn("TriggerCheckBackIn", triggerCheckbackin != null ? XmlUtil.getText(triggerCheckbackin) : null, 72f, 1f));

    //offer check back in
    final Node offerCheckbackin = XmlUtil.findChild(deviceManagement, "OfferCheckBackIn");
    config.setOfferCheckBackIn(parseCheckBackIn("OfferCheckBackIn", offerCheckbackin != null ? XmlUtil.getText(offerCheckbackin) : null, 24f, 1f));

    final Node enableEmployeeFixNode = XmlUtil.findChild(deviceManagement, "EnableEmployeeFix");
    String employeeFixEnable = enableEmployeeFixNode != null ? XmlUtil.getText(enableEmployeeFixNode) : null;
    // Only an explicit element changes the flag; otherwise the value ApplicationConfig already
    // holds is kept.
    if (employeeFixEnable != null) {
      config.setEmployeeFixEnable(Boolean.parseBoolean(employeeFixEnable));
    }

    //qelp url
    String helpContent = null;
    // Help URL choice: a QelpUrl whose model attribute equals Build.MODEL wins; otherwise a
    // QelpUrl without a model replaces this default, with the last such node winning in both
    // cases. Example: nodes (model=A, url1) and (no model, url2) give url1 on device A and url2
    // elsewhere. With Qelp disabled, this hardcoded default is used.
    String defaultHelpUrl = "http://support.carrier.example/docs/DOC-4209";
    if (BuildFlavor.isQelpEnabled()) {
      String qelpUrl = null;
      final Node properties = XmlUtil.findChild(root, "Properties");
      if (properties != null) {
        final Node[] qelpUrlNodes = XmlUtil.findChildren(properties, "QelpUrl");
        if (qelpUrlNodes != null && qelpUrlNodes.length > 0) {
          for (int index = 0; index < qelpUrlNodes.length; index++) {
            String model = XmlUtil.getAttribute(qelpUrlNodes[index], "model");
            if (!TextUtils.isEmpty(model)) {
              if (model.equals(Build.MODEL)) {
                qelpUrl = XmlUtil.getText(qelpUrlNodes[index]);
              }
            } else {
              defaultHelpUrl = XmlUtil.getText(qelpUrlNodes[index]);
            }
          }
        }
      }
      helpContent = qelpUrl;
    }
    config.setHelpContentURL(TextUtils.isEmpty(helpContent) ? defaultHelpUrl : helpContent);
    return config;
  }

  /**
   * Builds one dynamic banner per node from its ImageUrl, MD5 and Target children, downloading
   * each image immediately. A failed download or any exception discards the whole array and
   * returns null. A null node array gives null, and an empty one gives a zero-length array. Text,
   * when present, becomes the description.
   */
  private static Banner[] parseBanners(Node[] bannerNodes) {
		Banner[] banners = null;
		try {
			if (bannerNodes != null) {
				banners = new Banner[bannerNodes.length];
				for (int i = 0; i < bannerNodes.length; i++) {
					final String imageUrl = XmlUtil.getChildText(bannerNodes[i], "ImageUrl");
					final String md5 = XmlUtil.getChildText(bannerNodes[i], "MD5");
					final String uri = XmlUtil.getChildText(bannerNodes[i], "Target");
					ImageReference imageReference = ImageDownloader.downloadImage(imageUrl, md5);
					if (imageReference == null) {
						DebugLog.log(ApplicationConfigOperation.class.getSimpleName() + ".parseBannerArray() Failed. Unable to download img, url = " + imageUrl);
						banners = null;
						break;
					}

					banners[i] = Banner.createDynamicImageBanner(imageReference, uri);

					final Node textNode = XmlUtil.findChild(bannerNodes[i], "Text");
					if (textNode != null) {
						banners[i].setDescription(XmlUtil.getText(textNode));
					}
				}
			}
		} catch (Exception e) {
      DebugLog.log(e, ApplicationConfigOperation.class.getSimpleName() + ".parseBannerArray(): Failed.");
      banners = null;
    }
		return banners;
  }

	private String getConfigUrl() {
	  // Staging and pre-production flavors read the same test file; every other flavor reads the
	  // live one.
	  return BuildFlavor.isStaging()
	      ? "http://test-cdn.service.example/stagingaccess/v1.0/AccessAndroid.xml"
	      : BuildFlavor.isPreProduction()
	          ? "http://test-cdn.service.example/stagingaccess/v1.0/AccessAndroid.xml"
	          : "http://cdn.service.example/liveaccess/v1.0/AccessAndroid.xml";
	}

	/**
	 * Errors are only logged, so a reporting failure never aborts config parsing.
	 */
	private static void trackInvalidCheckBackIn(final String type) {
    try {
      final Map<String, String> params = new HashMap<>();
      params.put("Device ID", getDeviceHash());
      params.put("CheckBackIn Configuration Type", type);
      Analytics.track("Invalid CheckBackIn Found", params, true, AccessApplication.getContext());
    } catch (Exception e) {
      DebugLog.log(e, ApplicationConfigOperation.class.getSimpleName() + ".trackInvalidCheckBackIn(): Failed.");
    }
	}
	
	/**
	 * Sends a single UE header of the form model/deviceHash; if Build.MODEL is null, the list
	 * stays empty.
	 */
	private List<Header> buildHeaders() {
		final List<Header> headers = new ArrayList<Header>();
    String userEquipment = Build.MODEL;
    if (userEquipment != null) {
			userEquipment += '/'
          + getDeviceHash();
			headers.add(new BasicHeader("UE", userEquipment));
		}
		return headers;
	}

  /**
   * Concatenates the ids before hashing; a null part enters the string as the text "null", so the
   * hash input stays defined when telephony data is unavailable.
   */
  private static String getDeviceHash() {
    return HashUtil.getHash(getDeviceId()
        + getSubscriberId()
        + getLine1Number2()
        + AccessApplication.getInstanceId());
  }

  private static String getDeviceId() {
    String deviceId;
    try {
      deviceId = AccessApplication.getTelephonyManager().getDeviceId();
    } catch (Exception e) {
      // Any failure falls back to a fixed run of sixteen zeros.
      deviceId = "0000000000000000";
    }
    return deviceId;
  }

  private static String getSubscriberId() {
    String subscriberId;
    try {
      subscriberId = AccessApplication.getTelephonyManager().getSubscriberId();
    } catch (Exception e) {
      subscriberId = null;
    }
    return subscriberId;
  }

  private static String getLine1Number2() {
    String line1Number;
    try {
      line1Number = AccessApplication.getTelephonyManager().getLine1Number();
    } catch (Exception e) {
      line1Number = null;
    }
    return line1Number;
  }

  /**
   * SneakyThrows lets checked exceptions escape without a throws clause. NetworkException passes
   * through unchanged, and any other failure, including XML or number parsing, is wrapped as a
   * NetworkException.
   */
  @SneakyThrows
  protected ApplicationConfig fetchConfig() {
    final NetworkRequest request = NetworkRequest$Builder.get(getConfigUrl())
        .addHeaders(buildHeaders())
        .build();
    try {
      final NetworkResponse response = request.execute();
      return parseConfig(response.getBody());
    } catch (NetworkException e) {
      throw e;
    } catch (Exception e) {
      throw new NetworkException("Couldn't parse response", e);
    }
  }

  @Override
  protected Object onExecute() {
    return fetchConfig();
  }
}
