/*
 * Lifecycle of a heart-rate sensor link: connect, close and status check.
 */
package app.hrm;

public interface HrmConnection {
	public String connect2();
	public void close();
	public boolean isConnected();
}
