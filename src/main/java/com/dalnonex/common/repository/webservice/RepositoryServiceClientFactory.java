package com.dalnonex.common.repository.webservice;

import com.caucho.hessian.client.HessianProxyFactory;
import com.dalnonex.common.hessian.ElementSerializerFactory;
import com.dalnonex.common.hessian.HttpClientHessianProxy;

import java.io.IOException;

/**
 * Makes clients of the repository web service, which is reached over Hessian.
 */
public class RepositoryServiceClientFactory
{
	/**
	 * Get a client of the repository web service.
	 *
	 * @param strUrl The URL of the service, e.g. "http://host/concerto/services/hessian/RepositoryService".
	 * @param strHttpUserName The user name for HTTP basic authentication, or null for none.
	 * @param strHttpPassword The password for HTTP basic authentication, or null for none.
	 * @return The client.
	 * @throws IOException If the URL is malformed.
	 */
	public static RepositoryService getRepositoryServiceClient(String strUrl, String strHttpUserName, String strHttpPassword)
		throws IOException
	{
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setUser(strHttpUserName);
		factory.setPassword(strHttpPassword);
		// Object bodies are DOM elements.
		factory.getSerializerFactory().addFactory(new ElementSerializerFactory());

		return (RepositoryService)HttpClientHessianProxy.create(RepositoryService.class, strUrl, factory);
	}
}
