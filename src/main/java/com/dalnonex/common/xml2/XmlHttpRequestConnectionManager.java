/*
 * Implements the package's connection-manager interface over a commons-httpclient
 * MultiThreadedHttpConnectionManager. The pool limits and connect timeout are set once at
 * construction, the getters read them back from the pool's parameters, and getMgr exposes the
 * underlying pool to callers.
 */
package com.dalnonex.common.xml2;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class XmlHttpRequestConnectionManager implements HttpConnectionManager {

	private MultiThreadedHttpConnectionManager m_mgr;
	
	public XmlHttpRequestConnectionManager(int maxTotalConnections, int maxConnectionsPerHost, int connectionTimeout) throws Exception {
		
		 m_mgr = new MultiThreadedHttpConnectionManager();
		 
		 HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		
		 // The per-host limit is set for ANY_HOST_CONFIGURATION, the default for any host without
		 // its own entry. That is why getMaxConnectionsPerHost reads
		 // getDefaultMaxConnectionsPerHost.
		 params.setMaxConnectionsPerHost (HostConfiguration.ANY_HOST_CONFIGURATION , maxConnectionsPerHost);
		
		 params.setMaxTotalConnections(maxTotalConnections);
		
		 params.setConnectionTimeout(connectionTimeout);
		
		 // The limits take effect only once this params object is installed on the manager.
		 m_mgr.setParams(params);

	}
	
	@Override
	public int getConnectionTimeout() {
		return m_mgr.getParams().getConnectionTimeout();
	}

	@Override
	public void shutdown() {
		m_mgr.shutdown();
	}

	public MultiThreadedHttpConnectionManager getMgr() {
		return m_mgr;
	}

	@Override
	public int getMaxTotalConnections() {
		return m_mgr.getParams().getMaxTotalConnections();
	}

	@Override
	public int getMaxConnectionsPerHost() {
		return m_mgr.getParams().getDefaultMaxConnectionsPerHost();
	}

}
