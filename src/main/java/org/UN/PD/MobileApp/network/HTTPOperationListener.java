/*
 * Callback pair through which HTTPOperation.run() reports each request's outcome.
 */
package org.UN.PD.MobileApp.network;

public interface HTTPOperationListener {
	public void downloadFinished(byte[] data, HTTPOperation operation);
	public void downloadFailed(HTTPOperation operation);
}
