/*
 * A single-method callback that a DataKit can carry and return through getDataIndicator().
 */
package dataFlow;

public interface DataIncomingIndicator {
void onReceive();

}
