/*
 * Runs one secure request for subscriber data. The constructor prepares the connection with the
 * app context. onExecute then downloads the JSON reply, reads its hasValidDataPlan flag and wraps
 * it, with the SIM number and the current time, as user-sourced SubscriberData.
 */
package unnamed;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.SubscriberData;
import com.valsaro.pr.mytmobile.secureconnection.ProtocolData;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.content.parser.JsonHelper;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureNetworkOperation;

/**
 * Asks the IssueAssist service over the secure channel whether the subscriber has a data plan
 * that fits this device (POST to "GetSubscriberData" beside the handshake URI).
 */
public class SubscriberDataRequest extends SecureNetworkOperation<SubscriberData> {

    private static final String SERVICE_METHOD = "GetSubscriberData";

    public SubscriberDataRequest() {
        ConnectionPreparer.prepare(AccessApplication.getAppContext());
    }

    @Override
    protected SubscriberData onExecute() throws NetworkException {
        try {
            String json = SecureConnection.getInstance().downloadText(IssueAssistHelper.getServiceUri(SERVICE_METHOD), null);
            SubscriberDataResponse response = JsonHelper.parseResponse(json, SubscriberDataResponse.class);
            // The timestamp marks when the reply was parsed, not when the request was sent.
            return new SubscriberData(response.hasValidDataPlan, DeviceInfo2.getSimNumber(),
                    System.currentTimeMillis(), SubscriberData.SOURCE_USER);
        } catch (NetworkException e) {
            // A NetworkException passes through unchanged, and any other failure, such as a parse
            // error, is wrapped in one, so callers handle a single exception type.
            throw e;
        } catch (Exception e) {
            throw new NetworkException("subscriber data request failed", e);
        }
    }

    @ProtocolData
    static class SubscriberDataResponse {

        boolean hasValidDataPlan;
    }
}
