package com.dalnonex.common.conductor.proxy;

/**
 * How outgoing HTTP connections use a proxy.
 */
public enum ProxyType
{
	/**
	 * Connect directly, without a proxy.
	 */
	DO_NOT_USE_PROXY,
	/**
	 * Connect through a given HTTP proxy.
	 */
	USE_SPECIFIC_HTTP_PROXY
}
