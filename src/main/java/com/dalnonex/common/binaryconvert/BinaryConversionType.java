package com.dalnonex.common.binaryconvert;

/**
 * The binary format a request body was converted to. NONE: the body was left as text.
 */
public enum BinaryConversionType
{
	NONE;
}
