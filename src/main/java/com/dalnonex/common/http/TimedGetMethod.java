package com.dalnonex.common.http;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * The HTTP GET method run through commons-httpclient for NTLM and DIGEST authentication.
 */
public class TimedGetMethod extends GetMethod
{
}
