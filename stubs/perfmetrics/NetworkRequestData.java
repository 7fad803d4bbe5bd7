/*
 * Stand-in for the performance library's metric message for a network request's metric: the request's URL.
 */
package perfmetrics;

public final class NetworkRequestData {
    public final String url;

    public NetworkRequestData(String url) {
        this.url = url;
    }
}
