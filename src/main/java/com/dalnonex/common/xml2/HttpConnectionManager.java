/*
 * Exposes an HTTP connection pool's limits and timeout, and a way to shut it down.
 */
package com.dalnonex.common.xml2;

public interface HttpConnectionManager {
	public int getMaxTotalConnections();
	public int getConnectionTimeout();
	public int getMaxConnectionsPerHost();
	public void shutdown() throws Exception;
}
