/*
 * Fetches the subscriber's data usage over an MMS connection and converts the XML reply into a
 * UsageData. onExecute calls fetchUsage, which sends a GET with headers from buildRequestHeaders
 * to the URL fixed at construction. parseResponse then builds a DOM, and parseDocument maps its
 * elements to fields. Server-reported errors become ServerSideException, and unreadable replies
 * become InvalidServerResponseException.
 */
package com.valsaro.pr.mytmobile.connection;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.connection.exception.InvalidServerResponseException;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.MmsNetworkOperation;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.DateUtil;
import unnamed.PasswordUtils;
import unnamed.DeviceInfo2;
import unnamed.XmlUtil;
import unnamed.QelpUtils;
import unnamed.IssueAssistStore;
import unnamed.BuildFlavor;
import unnamed.NetworkResponse;

public class MobileDataUsageOperation extends MmsNetworkOperation {

	private final String url;

  /**
   * Computes the flavor URL twice: once for the superclass Uri and once for the field that
   * fetchUsage uses.
   */
  public MobileDataUsageOperation() {
    super(Uri.parse(getDefaultUrl()));
    url = getDefaultUrl();
  }

  public MobileDataUsageOperation(String url) {
    super(Uri.parse(url));
    this.url = url;
  }

  private static String getDefaultUrl() {
    // Staging reads a static XML file, while pre-production and live call the usage service.
    return BuildFlavor.isStaging()
        ? "https://files.example/data_widget_local.xml"
        : BuildFlavor.isPreProduction()
            ? "http://pre.selfhelp.example/myaccountservice/getdususage"
            : "http://selfhelp.carrier.example/myaccountservice/getdususage";
  }

  /**
   * Any parser failure is wrapped as InvalidServerResponseException; the body is converted to
   * bytes with the platform default charset.
   */
  protected UsageData parseResponse(NetworkResponse response) throws MobileDataUsageOperation$ServerSideException, InvalidServerResponseException {
    final String responseBody = response.getBody();
    final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setExpandEntityReferences(false);
    final Document document;
    try {
      document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(responseBody.getBytes()));
    } catch (Exception e) {
      throw new InvalidServerResponseException("can't parse xml", e);
    }

		if (document == null) {
			DebugLog.debug(getClass().getSimpleName() + ".handleServerXML(): argument is null.");
			throw new InvalidServerResponseException("empty doc");
		}
    return parseDocument(document);
	}

  public UsageData parseDocument(Document document) throws MobileDataUsageOperation$ServerSideException, InvalidServerResponseException {
    final Node root = document.getFirstChild();
    if (root == null) {
      throw new InvalidServerResponseException("empty response");
    }
    final String errorCode = XmlUtil.getChildText(root, "returnCode");
    final String errorMessage = XmlUtil.getChildText(root, "errorMsg");

    // A returnCode that is present means failure, whatever its value. The trimmed errorMsg, or a
    // fixed text when that is absent, becomes the exception message.
    if (errorCode != null) {
      DebugLog.debug(getClass().getSimpleName()
          + ".handleServerResponse(): Gets error code " + errorCode + " with message: " + errorMessage);
      throw new MobileDataUsageOperation$ServerSideException((errorMessage != null) ? errorMessage.trim() : "Error message equals null");
    }

    final String accountType = XmlUtil.getChildText(root, "userType");
    final String asOfDate = XmlUtil.getChildText(root, "AsOfDate");
    final String checkbackin = XmlUtil.getChildText(root, "checkbackin");

    String internetAllowed = XmlUtil.getChildText(root, "monthlyPlanDataLimit");
    final String internetUsed = XmlUtil.getChildText(root, "totalUsageToDate");
    // A usage total with no plan limit is treated as unlimited: totalUsageToDate 2.5 with an empty
    // monthlyPlanDataLimit stores internetAllowed as "UNL".
    if (TextUtils.isEmpty(internetAllowed) && internetUsed != null) {
      internetAllowed = "UNL";
    }

    final String throttleLimit = XmlUtil.getChildText(root, "dataThrottleLimit");

    final boolean hasInternetData = internetAllowed != null && internetUsed != null;

    final UsageData usage = new UsageData(DeviceInfo2.getId());
    usage.setTimestamp(System.currentTimeMillis());
    usage.setAccountType(accountType);
    usage.setAsOfDate(asOfDate);
    usage.setDataThrottleLimit(throttleLimit);
    // The throttle limit fills both the data throttle limit and the monthly high-speed value.
    usage.setMonthlyHighSpeed(throttleLimit);
    usage.setNewCycle(parseNewCycle(XmlUtil.getChildText(root, "billCycleEndDate")));

    // These fields are only filled for replies with neither showUpsellMessage nor UsageBucket. The
    // check-back-in is kept only in (0, 99999]: a missing or unparseable value gives -1 and is
    // skipped, "0" is skipped, and "24" is stored as 24.
    if (XmlUtil.getChildText(root, "showUpsellMessage") == null && XmlUtil.findChildren(root, "UsageBucket") == null) {
      final Float parsedCheckbackIn = parseUnitFloat(checkbackin, -1f);
      if (parsedCheckbackIn != null && 0f < parsedCheckbackIn && parsedCheckbackIn <= 99999f) {
        usage.setMobileDataCheckBackIn(parsedCheckbackIn);
      }
      if (internetAllowed != null || internetUsed != null || throttleLimit != null) {
        usage.setMobileDataAsOfDate(asOfDate);
      }
    }

    if (hasInternetData) {
      usage.setHasInternetData(true);
      usage.setInternetUsed(internetUsed);
      usage.setInternetAllowed(internetAllowed);
    } else {
      usage.setHasInternetData(false);
    }

    // The mobile-data throttle limit is skipped only when both showUpsellMessage and
    // billCycleEndDate are present.
    if (throttleLimit != null &&
        (XmlUtil.getChildText(root, "showUpsellMessage") == null
          || XmlUtil.getChildText(root, "billCycleEndDate") == null)) {
      usage.setMobileDataThrottleLimit(throttleLimit);
    }
    return usage;
  }

  /**
   * Returns defaultValue for null or non-numeric text, logging the parse error.
   */
  protected Float parseUnitFloat(final String string, final Float defaultValue) {
    Float resulted = defaultValue;
    if (string != null) {
      try {
        resulted = Float.parseFloat(string);
      } catch (Exception e) {
        DebugLog.log(e, getClass().getSimpleName() + ".parseUnitFloat(): Failed.");
      }
    }
    return resulted;
  }

	/**
	 * Expects "MM/dd", appends the current year, parses strictly and returns the following day as
	 * "MM/dd"; other lengths or invalid dates give null. Example: "12/31" gives "01/01", "03/14"
	 * gives "03/15", and "02/29" outside a leap year fails strict parsing and gives null.
	 */
	protected String parseNewCycle(final String newCycle) {
		String resultingDate = null;
		try {
			if (newCycle != null && newCycle.length() == 5) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				final String resultingDateString = newCycle + "/" + String.valueOf(calendar.get(Calendar.YEAR));
				final SimpleDateFormat resultingDateFormat = new SimpleDateFormat("MM/dd/yyyy");
				resultingDateFormat.setLenient(false);
				calendar.setTime(resultingDateFormat.parse(resultingDateString));
				calendar.add(Calendar.DATE, 1);
				resultingDateFormat.applyPattern("MM/dd");
				resultingDate = resultingDateFormat.format(calendar.getTime());
			}
		} catch (final Exception e) {
			DebugLog.log(e, getClass().getSimpleName() + ".parseNewCycle: Failed.");
		}
		return resultingDate;
	}

	/**
	 * The UE header combines the build fingerprint with the fix flag and the Qelp version, as in
	 * fingerprint/FIX-ON/Qelp-version. Any exception makes the method return null instead of a
	 * partial list.
	 */
	protected List<Header> buildRequestHeaders() {
		try {
			final List<Header> headers = new ArrayList<Header>();
			// user name
			headers.add(new BasicHeader("username", "USERNAME_PLACEHOLDER"));
			// request time, also used to derive the password
			final String utc = DateUtil.formatUtc(new Date());
			headers.add(new BasicHeader("UTC", utc));
			if (Build.FINGERPRINT != null) {
				String fix = "/FIX-";
				if (IssueAssistStore.isFixEnabled(AccessApplication.getContext())) {
					fix += "ON";
				} else {
					fix += "OFF";
				}
				final String qelp = "/Qelp-" + QelpUtils.getQelpVersion(AccessApplication.getContext());
				String value = Build.FINGERPRINT + fix + qelp;
				headers.add(new BasicHeader("UE", value));
			} else {
				DebugLog.debug(getClass().getSimpleName() + ".getRequestHeaders(): ro.build.fingerprint property is null.");
			}

			// The password is built from the first eight characters of the same utc value sent in
			// the UTC header, plus a fixed suffix, so it follows that prefix; a null encoding is
			// sent as an empty value.
			String password = PasswordUtils.encode(utc.substring(0, 8) + "PASSWORD_SECRET_PLACEHOLDER");
			if (password == null) {
				password = "";
			}

			headers.add(new BasicHeader("password", password));
			return headers;
		} catch (Exception e) {
			DebugLog.log(e, getClass().getSimpleName() + ".getRequestHeaders(): Failed.");
			return null;
		}
	}

  protected UsageData fetchUsage() throws NetworkException {
    final NetworkRequest request = NetworkRequest$Builder.get(url)
        .addHeaders(buildRequestHeaders())
        .build();
    final NetworkResponse response = request.executeChecked(2);
    return parseResponse(response);
  }

  /**
   * Accepts "Yes" or "Y" in any letter case; null and anything else give false.
   */
  protected boolean isYes(String s) {
		return "Yes".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
	}

  @Override
  protected Object onExecute() throws NetworkException {
    return fetchUsage();
  }
}
