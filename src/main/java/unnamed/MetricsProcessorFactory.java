/*
 * Builds the processor that the metrics service hands each intent to, matched by action name with
 * the package prefix. Initialization downloads the Wi-Fi calling configuration from the
 * IssueAssist service's GetWfcConfiguration method, applies it and schedules the next sync. Stored
 * metrics are turned from intent extras into JSON and kept by WfcManager; a sync fetches the
 * configuration again, posts all kept metrics to SendWfcMetrics and drops them once posted. A new
 * SIM drops the kept metrics and fetches the configuration again.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.pr.mytmobile.base.service.UnknownActionException;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureNetworkOperation;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureSendDataOperation;
import com.valsaro.pr.mytmobile.wfc.intent.InvalidMetricDataException;
import com.valsaro.pr.mytmobile.wfc.intent.MetricServiceAction;
import com.valsaro.pr.mytmobile.wfc.model.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the metrics service's processor: it gets the configuration from the metrics server (the
 * IssueAssist service, over the secure channel), keeps each metric, sends the kept metrics at each
 * sync and starts over when another SIM is in the phone.
 */
public class MetricsProcessorFactory {
    private static final String CONFIGURATION_METHOD = "GetWfcConfiguration";
    private static final String METRICS_METHOD = "SendWfcMetrics";

    private final Context context;

    public MetricsProcessorFactory(Context context) {
        this.context = context;
    }

    public ServiceProcessor createProcessor() {
        return new MetricsProcessor();
    }

    private class MetricsProcessor implements ServiceProcessor {
        /**
         * The WfcManager instance for the context, holding configuration, metrics, SIM id and sync
         * status.
         */
        private final WfcManager manager = WfcManager.getInstance(context);

        @Override
        public void process(Intent intent) throws UnknownActionException {
            String action = intent.getAction();
            // Each action is compared with its package-prefixed name, the form MetricIntentBuilder
            // puts on the intents it builds.
            if (MetricServiceAction.INITIALIZE.withPackage(context).equals(action)) {
                initialize();
            } else if (MetricServiceAction.STORE_METRIC.withPackage(context).equals(action)) {
                storeMetric(intent.getExtras());
            } else if (MetricServiceAction.SYNC_DATA.withPackage(context).equals(action)) {
                sync();
            } else if (MetricServiceAction.CHECK_SIM_CHANGED.withPackage(context).equals(action)) {
                checkSimChanged();
            } else {
                // An action not named above is passed back to the service as an error.
                throw new UnknownActionException(action);
            }
        }

        /** Gets the configuration and sets the sync alarm. */
        private void initialize() {
            try {
                // Done before the service URI is built, since that URI comes from the secure
                // connection's configuration.
                ConnectionPreparer.prepare(context);
                String json = NetworkOperationQueue.getInstance().execute(new SecureNetworkOperation<String>() {
                    @Override
                    protected String onExecute() throws NetworkException {
                        try {
                            return SecureConnection.getInstance().downloadText(IssueAssistHelper.getServiceUri(CONFIGURATION_METHOD), null);
                        } catch (NetworkException e) {
                            // Network errors pass through unchanged; any other failure is wrapped
                            // so the operation only throws NetworkException.
                            throw e;
                        } catch (Exception e) {
                            throw new NetworkException("WFC configuration request failed", e);
                        }
                    }
                });
                manager.applyConfiguration(Configuration.parse(json));
                // Reached only after the configuration parsed and applied; any failure is logged
                // and no new sync is scheduled here.
                manager.scheduleSync();
            } catch (Exception e) {
                DebugLog.logException(e, MetricsProcessorFactory.class.getSimpleName() + ".initialize(): Failed.");
            }
        }

        private void storeMetric(Bundle extras) {
            try {
                // The first metric before any configuration triggers a configuration download.
                if (!manager.isConfigured()) {
                    initialize();
                }
                if (manager.getStatus().isSleeping()) {
                    // While the status is sleeping, metrics are dropped, not kept for later.
                    return;
                }
                manager.addMetric(toMetric(extras));
            } catch (Exception e) {
                DebugLog.logException(e, MetricsProcessorFactory.class.getSimpleName() + ".storeMetric(): Failed.");
            }
        }

        /** Gets the configuration again and sends the kept metrics; they are dropped once the server took them. */
        private void sync() {
            // Refreshing the configuration first lets a changed configuration take effect before
            // the send.
            initialize();
            JSONArray metrics = manager.getMetrics();
            try {
                if (metrics.length() > 0) {
                    JSONObject payload = new JSONObject();
                    payload.put("metrics", metrics);
                    NetworkOperationQueue.getInstance().execute(new SecureSendDataOperation(
                            IssueAssistHelper.getServiceUri(METRICS_METHOD), payload.toString(), false));
                    // Removes as many metrics as were sent; when the send throws, this and
                    // setSynced are skipped and the metrics wait for the next sync.
                    manager.removeMetrics(metrics.length());
                }
                manager.setSynced();
            } catch (Exception e) {
                DebugLog.logException(e, MetricsProcessorFactory.class.getSimpleName() + ".sync(): Failed.");
            }
            // Runs whether or not the send worked, so syncs keep coming.
            manager.scheduleSync();
        }

        /** Another SIM: the kept metrics belong to the old one and are dropped, and the configuration is got again. */
        private void checkSimChanged() {
            String simId = DeviceInfo2.getSimNumber();
            // An unreadable SIM number changes nothing; only a different non-null id resets the
            // metrics.
            if (simId != null && !simId.equals(manager.getSimId())) {
                manager.removeMetrics(manager.getMetrics().length());
                manager.setSimId(simId);
                initialize();
            }
        }

        private JSONObject toMetric(Bundle extras) throws Exception {
            // Extras without a metric type are refused with InvalidMetricDataException, which
            // storeMetric logs.
            String type = extras == null ? null : extras.getString(MetricIntentValidator.EXTRA_METRIC_TYPE);
            if (type == null || type.length() == 0) {
                throw new InvalidMetricDataException("metric without a type");
            }
            JSONObject metric = new JSONObject();
            metric.put("type", type);
            // Falls back to the current time when no long timestamp extra is given.
            metric.put("timestamp", extras.getLong(MetricIntentValidator.EXTRA_TIMESTAMP, System.currentTimeMillis()));
            JSONObject values = new JSONObject();
            for (String key : extras.keySet()) {
                if (!MetricIntentValidator.EXTRA_METRIC_TYPE.equals(key) && !MetricIntentValidator.EXTRA_TIMESTAMP.equals(key)) {
                    // Every other extra goes into "values" as text, e.g. metric_type "drop",
                    // timestamp 1000 and rssi -70 give type "drop", timestamp 1000 and values
                    // {"rssi":"-70"}; a null extra becomes "null".
                    values.put(key, String.valueOf(extras.get(key)));
                }
            }
            metric.put("values", values);
            return metric;
        }
    }
}
