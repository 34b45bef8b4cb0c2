package com.dalnonex.common.http;

import org.apache.commons.httpclient.methods.DeleteMethod;

/**
 * The HTTP DELETE method run through commons-httpclient for NTLM and DIGEST authentication.
 */
public class TimedDeleteMethod extends DeleteMethod
{
}
