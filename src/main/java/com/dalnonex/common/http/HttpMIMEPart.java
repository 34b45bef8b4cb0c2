package com.dalnonex.common.http;

/**
 * One part of a multi-part MIME request.
 */
public class HttpMIMEPart
{
}
