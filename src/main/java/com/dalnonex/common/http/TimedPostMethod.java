package com.dalnonex.common.http;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The HTTP POST method run through commons-httpclient for NTLM and DIGEST authentication.
 */
public class TimedPostMethod extends PostMethod
{
}
