/*
 * Defines the exception type raised across the Common code, together with the catalogue of message
 * identifiers that callers pass when creating it. Every constant below is a dot-separated key
 * string. A caller picks one, adds any arguments the message needs, and throws a new instance.
 * Both constructors hand the key, the optional cause and the arguments unchanged to
 * DalnonexException, so how a key becomes readable text is decided there and not in this class.
 * Beyond these constants and the serialization version, the class holds no state of its own.
 */
package com.dalnonex.common.exceptions;

/**
 * An exception that is thrown by the Common system.
 */
public class CommonException extends DalnonexException
{
	////////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	////////////////////////////////////////////////////////////////////////////

	public static final String c_strNotWellFormedXML =
		"CommonException.NotWellFormedXML";
	
	/**
	 * These constants are public static final Strings with literal values, so Java compiles them
	 * as constants and copies the text into every class that uses them. Changing a value therefore
	 * takes effect elsewhere only once those classes are recompiled. Renaming a constant changes
	 * only source code, but editing the string changes the identifier that each thrown exception
	 * carries.
	 */
	public static final String c_strMsgStreamCvt_InvalidXML =
		"CommonException.MsgStreamCvt.InvalidXML";
	
	/**
	 * This key is separate from the InvalidXML key above, even though one key string begins with
	 * the other. Code that compares keys must match the whole string, not a prefix.
	 */
	public static final String c_strMsgStreamCvt_InvalidXMLMessage =
		"CommonException.MsgStreamCvt.InvalidXMLMessage";
	
	/**
	 * In the MsgStreamCvt names, an underscore sits where the key has a dot. So the constant name
	 * cannot be turned into its key by simple substitution, and the key text has to be searched as
	 * written.
	 */
	public static final String c_strMsgStreamCvt_RootTag =
		"CommonException.MsgStreamCvt.RootTag";
	
	public static final String c_strMsgStreamCvt_StreamTag =
		"CommonException.MsgStreamCvt.StreamTag";
	
	/**
	 * The digit is part of the key itself, here .1 and with .2 below. The two constants are
	 * therefore two independent messages, not one message with a numbered argument.
	 */
	public static final String c_strMsgStreamCvt_TargetName1 =
		"CommonException.MsgStreamCvt.TargetName.1";
	
	public static final String c_strMsgStreamCvt_TargetName2 =
		"CommonException.MsgStreamCvt.TargetName.2";
	
	public static final String c_strMsgStreamCvt_TargetLocation =
		"CommonException.MsgStreamCvt.TargetLocation";
	
	public static final String c_strMsgStreamCvt_MessageOperation =
		"CommonException.MsgStreamCvt.MessageOperation";
	
	/**
	 * The key spells MessageplayCount with a lowercase p, exactly as the constant does. A text
	 * search for the key has to use that spelling.
	 */
	public static final String c_strMsgStreamCvt_MessageplayCount =
		"CommonException.MsgStreamCvt.MessageplayCount";
	
	public static final String c_strMsgStreamCvt_MessageDupCount =
		"CommonException.MsgStreamCvt.MessageDupCount";

	/**
	 * The three Internal keys differ only by their final digit, so each identifies a separate
	 * message under CommonException.Internal.
	 */
	public static final String c_strMsgInternal1 =
		"CommonException.Internal.1";
	public static final String c_strMsgInternal2 =
		"CommonException.Internal.2";
	public static final String c_strMsgInternal3 =
		"CommonException.Internal.3";

	/**
	 * From here the Response keys nest by protocol: first keys directly under Response, then
	 * Response.Http.Parse, Response.Http and Response.Plain.
	 */
	public static final String c_strResponseParseNoText =
		"CommonException.Response.Parse.NoText";

	public static final String c_strResponseBodyExtractType =
		"CommonException.Response.BodyExtractType";

	public static final String c_strResponseBodyExtractMultiple =
		"CommonException.Response.BodyExtractMultiple";
	
	/**
	 * The constant name has no Response part, yet its key sits under CommonException.Response,
	 * next to BodyExtractMultiple.
	 */
	public static final String c_strMessageExtractMultiple =
		"CommonException.Response.MessageExtractMultiple";
	
	public static final String c_strResponseMultiMatchTypeInvalid =
		"CommonException.Response.MultiMatchTypeInvalid";

	/**
	 * The three Http.Parse keys share one extra level, CommonException.Response.Http.Parse. The
	 * Http keys that follow drop the Parse level.
	 */
	public static final String c_strResponseHttpParseNoStatus =
		"CommonException.Response.Http.Parse.NoStatus";

	public static final String c_strResponseHttpParseStatusFormat =
		"CommonException.Response.Http.Parse.StatusFormat";

	public static final String c_strResponseHttpParseHeaderFormat =
		"CommonException.Response.Http.Parse.HeaderFormat";

	public static final String c_strResponseHttpInvalidIndicator =
		"CommonException.Response.Http.InvalidIndicator";

	public static final String c_strResponseHttpInvalidRequest =
		"CommonException.Response.Http.InvalidRequest";

	public static final String c_strResponseHttpInvalidResponse =
		"CommonException.Response.Http.InvalidResponse";

	public static final String c_strResponseHttpHeaderMultiple =
		"CommonException.Response.Http.HeaderMultiple";

	/**
	 * Each Response.Plain key pairs with a part of an HTTP exchange (protocol, status code, status
	 * text, headers), so one key exists for each missing piece.
	 */
	public static final String c_strResponsePlainNoHttpProtocol =
		"CommonException.Response.Plain.NoHttpProtocol";

	public static final String c_strResponsePlainNoHttpStatusCode =
		"CommonException.Response.Plain.NoHttpStatusCode";

	public static final String c_strResponsePlainNoHttpStatusText =
		"CommonException.Response.Plain.NoHttpStatusText";

	public static final String c_strResponsePlainNoHttpHeaders =
		"CommonException.Response.Plain.NoHttpHeaders";

	public static final String c_strResponsePlainNoResourceExtraction =
		"CommonException.Response.Plain.NoResourceExtraction";

	public static final String c_strResponsePlainInvalidIndicator =
		"CommonException.Response.Plain.InvalidIndicator";

	/**
	 * These keys use the MsgHandler segment. The NoMessageType key further down uses
	 * MessageHandler instead, so the two sets do not share a key prefix.
	 */
	public static final String c_strMsgHandlerHTTPHeadersNotSupported =
		"CommonException.MsgHandler.HTTPHeadersNotSupported";

	public static final String c_strMsgHandlerInvalidStoredMessage =
		"CommonException.MsgHandler.InvalidStoredMessage";

	public static final String c_strMsgHandlerErrorRetrievingMessage =
		"CommonException.MsgHandler.ErrorRetrievingMessage";

	public static final String c_strMsgHandlerInvalidMultiPartXML =
		"CommonException.MsgHandler.InvalidMultiPartXML";

	/**
	 * This key has the same last segment as the MsgHandler InvalidMultiPartXML key above, but it
	 * sits under MsgEditor, so the two are separate identifiers.
	 */
	public static final String c_strMsgEditorInvalidMultiPartXML =
		"CommonException.MsgEditor.InvalidMultiPartXML";

	/**
	 * The key ends in RetrievalException while the constant name ends in Failure. A search by one
	 * will not find the other.
	 */
	public static final String c_strRepositoryContentRetrievalFailure =
		"CommonException.RepositoryContentRetrievalException";
	
	/**
	 * The JMSProviderList keys split into FileLoad and FileFind, then FileFormat keys, which add a
	 * further suffix for each kind of format problem.
	 */
	public static final String c_strJMSProviderListFileLoad =
		"CommonException.JMSProviderList.FileLoad";
	
	public static final String c_strJMSProviderListFileFind =
		"CommonException.JMSProviderList.FileFind";

	public static final String c_strJMSProviderListFileFormatXML =
		"CommonException.JMSProviderList.FileFormatXML";

	public static final String c_strJMSProviderListFileFormatRoot =
		"CommonException.JMSProviderList.FileFormatRoot";

	public static final String c_strJMSProviderListFileFormatName =
		"CommonException.JMSProviderList.FileFormatName";

	public static final String c_strJMSProviderListFileFormatDescription =
		"CommonException.JMSProviderList.FileFormatDescription";

	/**
	 * DupName and DupPropName are distinct keys, one for a repeated provider name and one for a
	 * repeated property name, following the constant names.
	 */
	public static final String c_strJMSProviderListFileFormatDupName =
		"CommonException.JMSProviderList.FileFormatDupName";

	public static final String c_strJMSProviderListFileFormatPropName =
		"CommonException.JMSProviderList.FileFormatPropName";

	public static final String c_strJMSProviderListFileFormatDupPropName =
		"CommonException.JMSProviderList.FileFormatDupPropName";

	/**
	 * The BrActReq and BrActResp keys form request and response groups. The response group has an
	 * extra InvalidXML.NoOutputName key, nested one level under its InvalidXML key.
	 */
	public static final String c_strBrActReqInvalidXML =
		"CommonException.BrActReq.InvalidXML";
	
	public static final String c_strBrActReqNoRequest =
		"CommonException.BrActReq.NoRequest";
	
	public static final String c_strBrActReqNoOperation =
		"CommonException.BrActReq.NoOperation";
	
	public static final String c_strBrActReqTooManyParams =
		"CommonException.BrActReq.TooManyParams";
	
	public static final String c_strBrActRespInvalidXML =
		"CommonException.BrActResp.InvalidXML";
	
	public static final String c_strBrActRespNoAction =
		"CommonException.BrActResp.NoAction";
	
	public static final String c_strBrActRespInvalidXMLNoOutputName =
		"CommonException.BrActResp.InvalidXML.NoOutputName";

	/**
	 * This block mirrors the BrAct block above key for key, with AppAct in place of BrAct. A
	 * change to one set of key strings is not carried over to the other.
	 */
	public static final String c_strAppActReqInvalidXML =
		"CommonException.AppActReq.InvalidXML";
	
	public static final String c_strAppActReqNoRequest =
		"CommonException.AppActReq.NoRequest";
	
	public static final String c_strAppActReqNoOperation =
		"CommonException.AppActReq.NoOperation";
	
	public static final String c_strAppActReqTooManyParams =
		"CommonException.AppActReq.TooManyParams";
	
	public static final String c_strAppActRespInvalidXML =
		"CommonException.AppActResp.InvalidXML";
	
	public static final String c_strAppActRespNoAction =
		"CommonException.AppActResp.NoAction";
	
	public static final String c_strAppActRespInvalidXMLNoOutputName =
		"CommonException.AppActResp.InvalidXML.NoOutputName";

	/**
	 * The following messages are for the maestro script service 
	 */
	
	public static final String c_strMaestroScriptLanguage =
		"CommonException.Maestro.Script.Language";
	
	/**
	 * The following messages are for the maestro util library 
	 */
	
	public static final String c_strMaestroUtilInvalidServerType =
		"CommonException.Maestro.Util.InvalidServerType";
	
	/**
	 * The following messages are for the maestro web service service 
	 */
	
	public static final String c_strMaestroWebServiceItemPropertyName =
		"CommonException.Maestro.WebService.ItemProperty.Name";
	
	/**
	 * The Maestro WebService ItemProperty keys nest by the field at issue (ContentType, Type,
	 * ValueType, Value, StructField), with Missing or Invalid as the last segment.
	 */
	public static final String c_strMaestroWebServiceItemPropertyContentTypeInvalid =
		"CommonException.Maestro.WebService.ItemProperty.ContentType.Invalid";
	
	public static final String c_strMaestroWebServiceItemPropertyTypeMissing =
		"CommonException.Maestro.WebService.ItemProperty.Type.Missing";
	
	public static final String c_strMaestroWebServiceItemPropertyTypeInvalid =
		"CommonException.Maestro.WebService.ItemProperty.Type.Invalid";
	
	public static final String c_strMaestroWebServiceItemPropertyValueTypeMissing =
		"CommonException.Maestro.WebService.ItemProperty.ValueType.Missing";
	
	public static final String c_strMaestroWebServiceItemPropertyValueTypeInvalid =
		"CommonException.Maestro.WebService.ItemProperty.ValueType.Invalid";
	
	public static final String c_strMaestroWebServiceItemPropertyValueInvalid =
		"CommonException.Maestro.WebService.ItemProperty.Value.Invalid";
	
	public static final String c_strMaestroWebServiceItemPropertyStructFieldName =
		"CommonException.Maestro.WebService.ItemProperty.StructField.Name";
	
	/**
	 * This key lives under Maestro.WebService. The constant
	 * c_strWebServiceRoutingInfoServerListLoop below has the same tail without the Maestro level,
	 * so the two name different messages.
	 */
	public static final String c_strMaestroWebServiceRoutingInfoServerListLoop =
		"CommonException.Maestro.WebService.RoutingInfo.ServerListLoop";

	public static final String c_strMaestroWebServiceItemInformationTypeInvalid =
		"CommonException.Maestro.WebService.ItemInformation.Type.Invalid";

	public static final String c_strMaestroDebugModeInvalidNotificationXML =
		"CommonException.Maestro.DebugMode.Invalid.NotificationXML";
		
	/**
	 * This is the key without the Maestro level. Its value must stay different from the Maestro
	 * ServerListLoop key for the two to remain separate identifiers.
	 */
	public static final String c_strWebServiceRoutingInfoServerListLoop =
		"CommonException.WebService.RoutingInfo.ServerListLoop";
	
	public static final String c_strServerListConflictAfterReload =
		"CommonException.ServerListConflictAfterReload";
		
	public static final String c_strRemoteRepoAccessorClosed =
		"CommonException.RemoteRepoAccessor.Closed";

	public static final String c_strZipUtilsDirCreate =
		"CommonException.ZipUtils.DirCreate";

	/**
	 * From here through the ClientAdapter keys, the values start with Common. rather than
	 * CommonException., so code that groups keys by that first segment would see two families.
	 */
	public static final String c_strXmlHttpRequestNTLMRealmMissing =
		"Common.XmlHttpRequest.NTLMRealmMissing";

	/**
	 * The key's last segment is ReturnCode_401, not BasicAuthFailure. It matches the constant only
	 * through this assignment.
	 */
	public static final String c_strXmlHttpRequestBasicAuthFailure =
		"Common.XmlHttpRequest.ReturnCode_401";

	public static final String c_strXmlHttpRequestSSLHandshakeFailure =
		"Common.XmlHttpRequest.SSLHandshakeFailure";
	
	public static final String c_strXmlHttpRequestSSLSNIError =
		"Common.XmlHttpRequest.SSLSNIError";

	public static final String c_strXmlHttpRequestAddPartMethodNotImplemented =
		"Common.XmlHttpRequest.AddPartMethodNotImplemented";
	
	/**
	 * Both OAuth constants here use key values under Common.XmlHttpRequest, while
	 * c_strOAuthSigningMethodNotSupported below is under CommonException.ClientAdapter.
	 */
	public static final String c_strOAuthInvalidOrMissingAuthToken =
		"Common.XmlHttpRequest.InvalidOrMissingAuthToken";
	
	public static final String c_strOAuthInvalidOrMissingAuthSecret =
		"Common.XmlHttpRequest.InvalidOrMissingAuthSecret";
	
	public static final String c_strXmlHttpRequestInvalidURI =
		"Common.XmlHttpRequest.InvalidURI";
	
	public static final String c_strClientAdapterSendAborted =
		"Common.ClientAdapter.SendAborted";

	public static final String c_strClientAdapterUnableToEncode =
		"Common.ClientAdapter.UnableToEncode";
	
	public static final String c_strOAuthSigningMethodNotSupported =
		"CommonException.ClientAdapter.OAuthSigningMethodNotSupported";
	
	public static final String c_strDecompressionFailed =
		"CommonException.DecompressionFailed";

	public static final String c_strConfMaestroCallFailed =
		"CommonException.ConfMaestro.CallFailed";

	/**
	 * The two ExtractViaMarkers keys cover a combination of end and length, and a length on its
	 * own, as separate messages.
	 */
	public static final String c_strExtractViaMarkersEndAndLength =
		"CommonException.ExtractViaMarkers.EndAndLength";
	
	public static final String c_strExtractViaMarkersInvalidLength =
		"CommonException.ExtractViaMarkers.InvalidLength";
	
	public static final String c_strRandomStringGenType =
		"CommonException.RandomStringGen.Type";
	
	public static final String c_strRandomStringGenCharList =
		"CommonException.RandomStringGen.CharList";
	
	public static final String c_strRandomStringGenLength =
		"CommonException.RandomStringGen.Length";
	
	/**
	 * All BinaryToXmlConvert keys share one group, including the XmlToBinary direction and the
	 * Hessian protocol key, which nests one level deeper.
	 */
	public static final String c_strBinaryToXmlNotSupported =
		"CommonException.BinaryToXmlConvert.BinaryToXmlNotSupported";
	
	public static final String c_strXmlToBinaryNotSupported =
		"CommonException.BinaryToXmlConvert.XmlToBinaryNotSupported";
	
	public static final String c_strInvalidConverterType =
		"CommonException.BinaryToXmlConvert.InvalidConverterType";
	
	public static final String c_strThirdPartyBinaryToXmlParsingError =
		"CommonException.BinaryToXmlConvert.ThirdPartyBinaryToXmlParsingError";
	
	public static final String c_strThirdPartyBinaryToXmlProcessingError =
		"CommonException.BinaryToXmlConvert.ThirdPartyBinaryToXmlProcessingError";
	
	public static final String c_strInvalidFormatForBinaryConvert =
		"CommonException.BinaryToXmlConvert.InvalidFormatForBinaryConvert";

	public static final String c_strHessianInvalidProtocolVersion =
		"CommonException.BinaryToXmlConvert.Hessian.InvalidProtocolVersion";
	
	/**
	 * The converter keys split by stage: class loading, instantiation, then custom request and
	 * response conversion, one key for each.
	 */
	public static final String c_strBinaryConverterClassLoaderFailure =
		"CommonException.BinaryToXmlConvert.BinaryConverterClassLoaderFailure";

	public static final String c_strBinaryConverterClassInstantiationFailure =
		"CommonException.BinaryToXmlConvert.BinaryConverterClassInstantiationFailure";
	
	public static final String c_strBinaryConverterCustomRequestConversionFailure =
		"CommonException.BinaryToXmlConvert.BinaryConverterCustomRequestConversionFailure";

	public static final String c_strBinaryConverterCustomResponseConversionFailure =
		"CommonException.BinaryToXmlConvert.BinaryConverterCustomResponseConversionFailure";
	
	public static final String c_strMsgHandlerNoMessageType =
		"CommonException.MessageHandler.NoMessageType";
	
	public static final String c_strPortTypeElementNotFound =
		"CommonException.MessageGenerator.PortTypeElementNotFound";
	
	public static final String c_strRestMessageContentsInternalError1 =
		"CommonException.RestMessageContents.InternalError.1";
	
	/**
	 * The WsdlManager keys stand apart from the MessageGenerator key above, though both deal with
	 * WSDL content by name.
	 */
	public static final String c_strUnableToLocateImportOrInclude =
		"CommonException.WsdlManager.UnableToLocateImportOrInclude";

	public static final String c_strUnableToImport =
		"CommonException.WsdlManager.UnableToImport";
	
	public static final String c_strInvalidWsdl =
		"CommonException.WsdlManager.InvalidWsdl";
	
	public static final String c_strNoSoapTargetForBinaryMessage =
		"CommonException.ConvertToClip.NoSoapTargetForBinaryMessage";
	
	public static final String c_strInvalidPageCreationState =
		"CommonException.ConvertToClip.InvalidPageCreationState";

	public static final String c_strNoRecordedRequestExists =
		"CommonException.RecordedMessage.NoRecordedRequestExists";
	
	public static final String c_strNoSuchRecording =
		"CommonException.NoSuchRecording";
	
	public static final String c_strUnableToResolveURI =
		"CommonException.UnableToResolveURI";

	/**
	 * The three DNS keys sit directly under CommonException, with no resolver group level between.
	 */
	public static final String c_strDNSSocketTimeout =
		"CommonException.DNSSocketTimeout";
	
	public static final String c_strDNSNetworkError =
		"CommonException.DNSNetworkError";
	
	public static final String c_strDNSResolverShuttingDown =
		"CommonException.DNSResolverShuttingDown";
	
	public static final String c_strRepositoryTokenNull =
		"CommonException.RepositoryTokenNull";
	
	public static final String c_strRepositoryBindingNull =
		"CommonException.RepositoryBindingNull";
	
	public static final String c_strMultipartMalformedException =
		"CommonException.MultipartMalformedException";

	public static final String c_strIOException =
		"CommonException.IOException";
	
	public static final String c_strHashingAlgorithmNotFound =
		"CommonException.HashingAlgorithmNotFound";
	
	/**
	 * The ImageComparator and ImageComparatorCrop keys have no Common or CommonException prefix at
	 * all, unlike most keys in this class.
	 */
	public static final String c_strImageComparatorEmpty =
		"ImageComparator.Empty";
	
	public static final String c_strImageComparatorInvalid =
		"ImageComparator.Invalid";
	
	public static final String c_strImageComparatorNotExecuted =
		"ImageComparator.NotExecuted";
	
	public static final String c_strImageComparatorUnspecifiedError =
		"ImageComparator.UnspecifiedError";
	
	public static final String c_strImageComparatorMismatchDimensions =
		"ImageComparator.MismatchDimensions";
	
	/**
	 * The Crop keys name one edge each (Top, Left, Bottom, Right), plus a general InvalidInput, so
	 * the edge at fault can be told from the key alone.
	 */
	public static final String c_strImageComparatorCropInvalidInput =
		"ImageComparatorCrop.InvalidInput";
	
	public static final String c_strImageComparatorCropInvalidTop =
		"ImageComparatorCrop.InvalidTop";
	
	public static final String c_strImageComparatorCropInvalidLeft =
		"ImageComparatorCrop.InvalidLeft";
	
	public static final String c_strImageComparatorCropInvalidBottom =
		"ImageComparatorCrop.InvalidBottom";
	
	public static final String c_strImageComparatorCropInvalidRight =
		"ImageComparatorCrop.InvalidRight";

	public static final String c_strUnableToFindInfoFile =
		"CommonException.UnableToFindInfoFile";
	
	// custom module loader errors
	
	public static final String c_strCustomModuleLoaderNoData =
		"CommonException.CustomModuleLoader.NoData";
	
	/**
	 * These keys share CommonException.CustomModuleLoader with the NoData key above and the
	 * ProhibitedPackage key below.
	 */
	public static final String c_strCustomModuleLoaderInvalidRegex =
		"CommonException.CustomModuleLoader.InvalidRegex";
	
	public static final String c_strCustomModuleLoaderWrongType =
		"CommonException.CustomModuleLoader.WrongType";
	
	/**
	 * The two SecurityManager keys sit under Install and split into Policy and Manager.
	 */
	public static final String c_strCustomModuleSecurityManagerInstallPolicy =
		"CommonException.CustomModuleSecurityManager.Install.Policy";
	
	public static final String c_strCustomModuleSecurityManagerInstallManager =
		"CommonException.CustomModuleSecurityManager.Install.Manager";
	
	public static final String c_strCustomModuleLoaderProhibitedPackage =
		"CommonException.CustomModuleLoader.ProhibitedPackage";
	
	////////////////////////////////////////////////////////////////////////////
	//
	// Variables and Fields
	//
	////////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////////
	//
	// Constructors and Finalizers
	//
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates an exception
	 */
	public CommonException(
		final String strMessageID,
		final Object ... oArguments)
	{
		// Called with no arguments after the key, oArguments is an empty array, not null. The key
		// and the array pass through unchanged.
		super(strMessageID, oArguments);
	}

	/**
	 * Creates an exception
	 */
	public CommonException(
		final String strMessageID,
		final Throwable oCause,
		final Object ... oArguments)
	{
		// When a caller passes a Throwable as the second argument, Java picks this constructor
		// because it is the more specific overload, so the Throwable becomes the cause. Casting it
		// to Object selects the other constructor and passes it as a message argument instead.
		super(strMessageID, oCause, oArguments);
	}
}
