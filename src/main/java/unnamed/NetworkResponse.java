package unnamed;

/** The reply to a plain HTTP request: its body, status code and status line. */
public class NetworkResponse {
    private final String body;
    private final int statusCode;
    private final String statusLine;

    public NetworkResponse(String body, int statusCode, String statusLine) {
        this.body = body;
        this.statusCode = statusCode;
        this.statusLine = statusLine;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusLine;
    }
}
