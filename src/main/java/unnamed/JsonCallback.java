/*
 * Receives a single JSON-encoded string per event, such as FeedAdHelper's status reports.
 */
package unnamed;

public interface JsonCallback {
    void call(String param);
}
