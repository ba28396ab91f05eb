/*
 * Measures mobile data throughput for the two measurement actions and stores the results and
 * failure reports through the DAO. Roaming ends handle with an exception, while no network or a
 * failed measurement is only logged. Active runs do a download and then an upload, each over a
 * fresh socket with a hand-written HTTP request. Passive runs compare the system's mobile byte
 * counters across a one-second sleep.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.issueassist.base.exception.ReportGenerationException;
import com.valsaro.pr.mytmobile.issueassist.base.exception.RoamingReportGenerationException;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistServiceAction;
import com.valsaro.pr.mytmobile.issueassist.base.telephony.NetworkState;
import com.valsaro.pr.mytmobile.issueassist.throughput.exception.ThroughputMeasurementException;
import com.valsaro.pr.mytmobile.issueassist.throughput.model.MeasurementType;
import com.valsaro.pr.mytmobile.issueassist.throughput.util.http.SimpleHttpRequestBuilder;
import com.valsaro.pr.mytmobile.issueassist.throughput.util.http.SimpleHttpRequestBuilder$HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the mobile network's throughput while Issue Assist is on. Active: a download and an upload
 * against the measurement host over a plain socket; a transfer that cannot start is reported as a data
 * session setup failure, one that breaks off as a dropped data session. Passive: the mobile traffic
 * that flows during a short window. Not done while roaming.
 */
public class ThroughputIssueAssistHandler extends IssueAssistHandler {
    /**
     * Neither address gives a port, so getPort() returns -1 and the connection falls back to port
     * 80.
     */
    static final Uri DOWNLOAD_URI = Uri.parse("http://throughput.service.example/throughput/download");
    static final Uri UPLOAD_URI = Uri.parse("http://throughput.service.example/throughput/upload");
    /**
     * The upload sends 65,536 zero bytes and declares the same count in Content-Length.
     */
    private static final int UPLOAD_BYTES = 64 * 1024;
    private static final int TIMEOUT_MILLIS = 10000;
    private static final long PASSIVE_WINDOW_MILLIS = 1000;

    public ThroughputIssueAssistHandler(Context context, CrashComplexDao dao) {
        super(context, dao);
    }

    @Override
    public boolean canHandle(IssueAssistServiceAction action) {
        return action == IssueAssistServiceAction.ACTIVE_MEASUREMENT || action == IssueAssistServiceAction.PASSIVE_MEASURMENT;
    }

    @Override
    public void handle(IssueAssistServiceAction action, Intent intent) throws ReportGenerationException {
        checkEnabled();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkState state = NetworkState.fromNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        // Roaming is thrown out of handle, unlike the measurement failures, which are caught and
        // logged below.
        if (state == NetworkState.ROAMING) {
            throw new RoamingReportGenerationException("no throughput measurement while roaming");
        }
        try {
            // No mobile network saves no report; the exception only reaches the log.
            if (state == NetworkState.NONE) {
                throw new ThroughputMeasurementException("no mobile network");
            }
            if (action == IssueAssistServiceAction.ACTIVE_MEASUREMENT) {
                // If the download throws, the upload never runs.
                measureActive(MeasurementType.ACTIVE_DOWNLOAD, DOWNLOAD_URI);
                measureActive(MeasurementType.ACTIVE_UPLOAD, UPLOAD_URI);
            } else {
                measurePassive();
            }
        } catch (ThroughputMeasurementException e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".handle(): " + action + " on " + state.getCode() + " failed.");
        }
    }

    private void measureActive(MeasurementType type, Uri uri) throws ThroughputMeasurementException {
        boolean upload = type == MeasurementType.ACTIVE_UPLOAD;
        // Connection: close makes the server end the stream after its response, which is what ends
        // the body-reading loop below.
        SimpleHttpRequestBuilder request = new SimpleHttpRequestBuilder(
                upload ? SimpleHttpRequestBuilder$HttpMethod.PUT : SimpleHttpRequestBuilder$HttpMethod.GET, uri)
                .addHeader("Connection", "close");
        if (upload) {
            request.addHeader("Content-Length", String.valueOf(UPLOAD_BYTES));
        }
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), TIMEOUT_MILLIS);
                // A read that stalls longer than the timeout throws an IOException and is reported
                // as a dropped session.
                socket.setSoTimeout(TIMEOUT_MILLIS);
            } catch (IOException e) {
                dao.saveReport(EventCode.DATA_SESSION_SETUP_FAILURE);
                throw new ThroughputMeasurementException("cannot connect to " + uri.getHost(), e);
            }
            // Timing starts after the connection is set up, so connect time is not counted.
            long start = System.currentTimeMillis();
            long bytes;
            try {
                OutputStream out = socket.getOutputStream();
                // The builder ends the head with an extra blank line, which is dropped: it would be part of the body.
                String head = request.build();
                out.write(head.substring(0, head.length() - 2).getBytes("US-ASCII"));
                if (upload) {
                    out.write(new byte[UPLOAD_BYTES]);
                }
                out.flush();
                InputStream in = socket.getInputStream();
                String status = readLine(in);
                // Accepts only a 2xx status on HTTP/1.0 or 1.1, e.g. "HTTP/1.1 200 OK". A refusal
                // is not an IOException, so no report is saved, though the finally still closes
                // the socket.
                if (!status.matches("HTTP/1\\.[01] 2\\d\\d.*")) {
                    throw new ThroughputMeasurementException("refused: " + status);
                }
                // Skips the headers up to the blank line; readLine drops the carriage return, so a
                // bare CR LF reads as an empty line.
                while (readLine(in).length() > 0) {
                    // headers
                }
                long body = 0;
                byte[] buffer = new byte[8192];
                int read;
                // Counts body bytes until the server closes the stream; header bytes are not
                // counted.
                while ((read = in.read(buffer)) != -1) {
                    body += read;
                }
                // An upload counts the bytes it sent and ignores any response body.
                bytes = upload ? UPLOAD_BYTES : body;
            } catch (IOException e) {
                dao.saveReport(EventCode.DROPPED_DATA_SESSION);
                throw new ThroughputMeasurementException("transfer broke off", e);
            }
            // The duration is kept at least 1 ms, so it is never zero; it covers sending the
            // request and reading the whole response.
            dao.saveMeasurement(type, bytes, Math.max(1, System.currentTimeMillis() - start));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void measurePassive() throws ThroughputMeasurementException {
        // These counters are totals since boot; only their change across the window is stored.
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            throw new ThroughputMeasurementException("traffic statistics unavailable");
        }
        long start = System.currentTimeMillis();
        try {
            // An interruption ends the measurement with nothing saved.
            Thread.sleep(PASSIVE_WINDOW_MILLIS);
        } catch (InterruptedException e) {
            throw new ThroughputMeasurementException(e);
        }
        long millis = Math.max(1, System.currentTimeMillis() - start);
        // All mobile traffic on the device during the window is counted, e.g. 5,000,000 then
        // 5,200,000 received bytes store 200,000.
        dao.saveMeasurement(MeasurementType.PASSIVE_DOWNLOAD, TrafficStats.getMobileRxBytes() - rx, millis);
        dao.saveMeasurement(MeasurementType.PASSIVE_UPLOAD, TrafficStats.getMobileTxBytes() - tx, millis);
    }

    /**
     * Reads one byte at a time up to a line feed, dropping carriage returns; a stream that ends
     * mid-line returns the partial line, and one that ends before any byte throws.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        if (c == -1 && line.length() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString();
    }

    /**
     * Nothing is held between calls: each socket is closed within measureActive.
     */
    @Override
    public void release() {
    }
}
