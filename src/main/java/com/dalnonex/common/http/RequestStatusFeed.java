package com.dalnonex.common.http;

/**
 * Receives the progress of a request as it is sent and its response read.
 */
public interface RequestStatusFeed
{
}
