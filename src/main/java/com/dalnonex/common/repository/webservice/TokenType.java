package com.dalnonex.common.repository.webservice;

/**
 * The type of repository session a Token represents.
 */
public enum TokenType
{
}
