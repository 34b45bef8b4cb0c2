package com.dalnonex.common.http;

import org.apache.commons.httpclient.methods.PutMethod;

/**
 * The HTTP PUT method run through commons-httpclient for NTLM and DIGEST authentication.
 */
public class TimedPutMethod extends PutMethod
{
}
