/*
 * Callback pair that reports an integer status change or an integer error code.
 */
package unnamed;

public interface StatusListener {

    void onStatusChanged(int status);

    void onStatusError(int err);
}
