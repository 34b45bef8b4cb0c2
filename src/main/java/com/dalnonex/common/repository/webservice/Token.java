package com.dalnonex.common.repository.webservice;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.xfire.aegis.type.java5.IgnoreProperty;
import org.codehaus.xfire.aegis.type.java5.XmlElement;
import org.codehaus.xfire.aegis.type.java5.XmlType;

/**
 * Token representing a logged-in repository session.
 */
@XmlType(
  namespace = "http://www.dalnonex.com/services/repository",
  extensibleAttributes = false,
  extensibleElements = false)
public class Token implements Serializable, Cloneable {

  /**
   * Implements Serializable 
   */
  private static final long serialVersionUID = 1L;

  /**
   * Token type
   */
  private TokenType m_oType;

  /**
   * Token ID
   */
  private String m_strID;

  /**
   * Current user ID
   */
  private long m_lUserID;

  /**
   * Current user name
   */
  private String m_strUserName;

  /**
   * Current tenant ID
   */
  private long m_lTenantID;

  /**
   * Current tenant name
   */
  private String m_strTenantName;

  /**
   * Time token was created
   */
  private Date m_dtCreated;

  /**
   * Time token was last accessed
   */
  private Date m_dtLastAccessed;

  /**
   * Super user flag
   */
  private boolean m_bSuperUser;

  /**
   * Server resource administrator
   */
  private boolean m_bServerResourceAdministrator;

  /**
   * Environment administrator flag
   */
  private boolean m_bEnvironmentAdministrator;

  /**
   * User administrator flag
   */
  private boolean m_bUserAdministrator;

  /**
   * Environment user flag
   */
  private boolean m_bEnvironmentUser;

  /**
   * License administrator flag
   */
  private boolean m_bLicenseAdministrator;

  /**
   * Site configuration administrator flag
   */
  private boolean m_bSiteConfigurationAdministrator;
  
  /**
   * Tenant administrator flag
   */
  private boolean m_bTenantAdministrator;

  /**
   * Build administrator flag
   */
  private boolean m_bBuildAdministrator;

  /**
   * Device administrator flag
   */
  private boolean m_bDeviceAdministrator;
  
  /**
   * Domain administrator flag
   */
  private boolean m_bDomainAdministrator; 
  
  /**
   * Monitor administrator flag
   */
  private boolean m_bMonitorAdministrator;

  /**
   * Downgraded token flag
   */
  private boolean m_bDowngraded;

  /**
   * Required permissions for this token
   */
  private PermissionSet m_oRequiredPermissions;

  /**
   * Preferred locale for this repository session 
   */
  private String m_strLocaleKey;

  /**
   * Locale administrator flag
   */
  private boolean m_bLocaleAdministrator;

  /**
   * UI Administrator flag
   */
  private boolean m_bUIAdministrator;

  /**
   * Session state map. This field is transient and never serialized.
   */
  private transient Map<String, Serializable> m_oSessionState;
  
  /**
   * Service name currently being executed. Not included in XML or JSON output.
   */
  private String m_strServiceName;

  /**
   * Session object ID
   */
  private long m_lObjectID;

  /**
   * Empty constructor for anyone who needs that
   */
  public Token() {
  }

  /**
   * Copy constructor
   *
   * @param src Existing Token instance
   */
  public Token(Token src) {
    // Copies every field. Strings and the two Dates are shared with src. Only the required
    // permissions and the session state map get their own copies, which gives the same result as
    // clone().
    m_oType = src.m_oType;
    m_strID = src.m_strID;
    m_lUserID = src.m_lUserID;
    m_strUserName = src.m_strUserName;
    m_lTenantID = src.m_lTenantID;
    m_strTenantName = src.m_strTenantName;
    m_dtCreated = src.m_dtCreated;
    m_dtLastAccessed = src.m_dtLastAccessed;
    m_bSuperUser = src.m_bSuperUser;
    m_bServerResourceAdministrator = src.m_bServerResourceAdministrator;
    m_bEnvironmentAdministrator = src.m_bEnvironmentAdministrator;
    m_bUserAdministrator = src.m_bUserAdministrator;
    m_bEnvironmentUser = src.m_bEnvironmentUser;
    m_bLicenseAdministrator = src.m_bLicenseAdministrator;
    m_bSiteConfigurationAdministrator = src.m_bSiteConfigurationAdministrator;
    m_bTenantAdministrator = src.m_bTenantAdministrator;
    m_bBuildAdministrator = src.m_bBuildAdministrator;
    m_bDeviceAdministrator = src.m_bDeviceAdministrator;
    m_bDomainAdministrator = src.m_bDomainAdministrator;
    m_bMonitorAdministrator = src.m_bMonitorAdministrator;
    m_bDowngraded = src.m_bDowngraded;
    // Create a clone so that changes to this PermissionSet won't affect anyone else
    m_oRequiredPermissions = src.m_oRequiredPermissions == null ? null
                                                                : src.m_oRequiredPermissions.clone();
    m_strServiceName = src.m_strServiceName;
    m_lObjectID = src.m_lObjectID;

    // Only the map itself is copied, so puts and removes on one token do not reach the other. The
    // Serializable values inside it remain shared.
    m_oSessionState = src.m_oSessionState == null ? null
                                                  : new HashMap<String,Serializable>(src.m_oSessionState);

    m_strLocaleKey = src.m_strLocaleKey;
    m_bLocaleAdministrator = src.m_bLocaleAdministrator;
    m_bUIAdministrator = src.m_bUIAdministrator;
  }

  /**
   * Convenience constructor
   *
   * @param oTokenType An enum describing the type of session this is
   * @param strID The unique session ID shared with the client
   * @param lUserID Database ID of the authenticated user
   * @param strUserName Login name of the authenticated user
   * @param lTenantID Database ID of the selected tenant
   * @param strTenantName Login name of the selected tenant
   * @param bSuperUser Flag indicating a super user
   * @param bServerResourceAdministrator Flag indicating wether the user is a server resource administrator
   * @param bEnvironmentAdministrator Flag indicating wether the user is an environment administrator
   * @param bUserAdministrator Flag indicating wether the user is a user administrator
   * @param bEnvironmentUser Flag indicating wether the user is an environment user
   * @param bLicenseAdministrator Flag indicating wether the user is a license administrator
   * @param bSiteConfigurationAdministrator Flag indicating wether the user is a site configuration administrator
   * @param bTenantAdministrator Flag indicating wether the user is an tenant administrator
   * @param bBuildAdministrator Flag indicating wether the user is a build administrator
   * @param bDeviceAdministrator Flag indicating wether the user is a device administrator
   * @param bDomainAdministrator Flag indicating wether the user is a domain administrator
   * @param bMonitorAdministrator Flag indicating wether the user is a monitor administrator
   * @param bDowngraded Flag indicating wether the token is downgraded
   * @param requiredPermissions Permissions required for this token
   * @param strLocaleKey Current locale key
   * @param bLocaleAdministrator Flag indicating wether the user is an locale administrator
   * @param bUIAdministrator Flag indicating wether the user is an user Interface administrator
   */
  public Token(TokenType oTokenType,
               String strID,
               long lUserID,
               String strUserName,
               long lTenantID,
               String strTenantName,
               boolean bSuperUser,
        boolean bServerResourceAdministrator,
               boolean bEnvironmentAdministrator,
               boolean bUserAdministrator,
               boolean bEnvironmentUser,
               boolean bLicenseAdministrator,
               boolean bSiteConfigurationAdministrator,
               boolean bTenantAdministrator,
               boolean bBuildAdministrator,
               boolean bDeviceAdministrator,
               boolean bDomainAdministrator,               
               boolean bMonitorAdministrator,
               boolean bDowngraded,
               PermissionSet requiredPermissions,
               String strLocaleKey,
               boolean bLocaleAdministrator,
               boolean bUIAdministrator) {
    // Fields that are not parameters start empty. Last accessed is null until resetLastAccessed or
    // setLastAccessed is called, session state and service name are null, and the object ID is 0.
    m_oType = oTokenType;
    m_strID = strID;
    m_lUserID = lUserID;
    m_strUserName = strUserName;
    m_lTenantID = lTenantID;
    m_strTenantName = strTenantName;
    // The creation time is the moment of construction, not a parameter; setCreated can restore a
    // stored value afterwards.
    m_dtCreated = new Date();
    m_bSuperUser = bSuperUser;
    m_bServerResourceAdministrator = bServerResourceAdministrator;
    m_bEnvironmentAdministrator = bEnvironmentAdministrator;
    m_bUserAdministrator = bUserAdministrator;
    m_bEnvironmentUser = bEnvironmentUser;
    m_bLicenseAdministrator = bLicenseAdministrator;
    m_bSiteConfigurationAdministrator = bSiteConfigurationAdministrator;
    m_bTenantAdministrator = bTenantAdministrator;
    m_bBuildAdministrator = bBuildAdministrator;
    m_bDeviceAdministrator = bDeviceAdministrator;
    m_bDomainAdministrator = bDomainAdministrator;
    m_bMonitorAdministrator = bMonitorAdministrator;
    m_bDowngraded = bDowngraded;
    // Stored by reference, unlike in the copy constructor, so later changes the caller makes to
    // this PermissionSet show through this token.
    m_oRequiredPermissions = requiredPermissions;
    m_strLocaleKey = strLocaleKey;
    m_bLocaleAdministrator = bLocaleAdministrator;
    m_bUIAdministrator = bUIAdministrator;
  }

  /**
   * Get token type
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public TokenType getType() {
    return m_oType;
  }
  /**
   * Set token type
   *
   * @param value Value
   */
  public void setType(TokenType value) {
    m_oType = value;
  }

  /**
   * Get the unique session ID shared with the client
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public String getID() {
    return m_strID;
  }
  /**
   * Set the unique session ID shared with the client
   *
   * @param value Value
   */
  public void setID(String value) {
    m_strID = value;
  }

  /**
   * Set flag indicating wether the user is a user interface administrator
   *
   * @param bUIAdministrator Value
   */
  public void setUIAdministrator(boolean bUIAdministrator) {
    this.m_bUIAdministrator = bUIAdministrator;
  }

  /**
   * Get database ID of authenticated user
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public long getUserID() {
    return m_lUserID;
  }
  /**
   * Set database ID of authenticated user
   *
   * @param value Value
   */
  public void setUserID(long value) {
    m_lUserID = value;
  }

  /**
   * Get login name of the authenticated user
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public String getUserName() {
    return m_strUserName;
  }
  /**
   * Set login name of the authenticated user
   *
   * @param value Value
   */
  public void setUserName(String value) {
    m_strUserName = value;
  }

  /**
   * Get database ID of the selected tenant
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public long getTenantID() {
    return m_lTenantID;
  }
  /**
   * Set database ID of the selected tenant
   *
   * @param value Value
   */
  public void setTenantID(long value) {
    m_lTenantID = value;
  }

  /**
   * Get login name of the selected tenant
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public String getTenantName() {
    return m_strTenantName;
  }
  /**
   * Set login name of the selected tenant
   *
   * @param value Value
   */
  public void setTenantName(String value) {
    m_strTenantName = value;
  }

  /**
   * Get time token was created
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public Date getCreated() {
    return m_dtCreated;
  }
  /**
   * Set time token was created
   *
   * @param value Value
   */
  public void setCreated(Date value) {
    m_dtCreated = value;
  }

  /**
   * Get time token was last accessed
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public Date getLastAccessed() {
    return m_dtLastAccessed;
  }
  /**
   * Set time token was last accessed
   *
   * @param value Value
   */
  public void setLastAccessed(Date value) {
    // The Date is stored by reference, so changing it later changes this token's last accessed
    // time.
    m_dtLastAccessed = value;
  }
  /**
   * Set the last accessed time to now
   */
  public void resetLastAccessed() {
    // Assigns a new Date instead of changing the old one, so a copy or clone that shares the
    // previous Date keeps its own last accessed time.
    m_dtLastAccessed = new Date();
  }

  /**
   * Get flag indicating a super user
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isSuperUser() {
    return m_bSuperUser;
  }
  /**
   * Set flag indicating a super user
   *
   * @param value Value
   */
  public void setSuperUser(boolean value) {
    m_bSuperUser = value;
  }

  /**
   * Get flag indicating wether the user is a server resource administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isServerResourceAdministrator() { return m_bServerResourceAdministrator; }
  /**
   * Set flag indicating wether the user is a server resource administrator
   *
   * @param value Value
   */
  public void setServerResourceAdministrator(boolean value) { m_bServerResourceAdministrator = value; }

  /**
   * Get flag indicating wether the user is a environment administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isEnvironmentAdministrator() { return m_bEnvironmentAdministrator; }
  /**
   * Set flag indicating wether the user is a environment administrator
   *
   * @param value Value
   */
  public void setEnvironmentAdministrator(boolean value) { m_bEnvironmentAdministrator= value; }

  /**
   * Get flag indicating wether the user is a user administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isUserAdministrator() { return m_bUserAdministrator; }
  /**
   * Set flag indicating wether the user is a user administrator
   *
   * @param value Value
   */
  public void setUserAdministrator(boolean value) { m_bUserAdministrator = value; }

  /**
   * Get flag indicating wether the user is a environment user 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isEnvironmentUser() { return m_bEnvironmentUser; }
  /**
   * Set flag indicating wether the user is a environment user
   *
   * @param value Value
   */
  public void setEnvironmentUser(boolean value) { m_bEnvironmentUser = value; }

  /**
   * Get flag indicating wether the user is a license administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isLicenseAdministrator() { return m_bLicenseAdministrator; }
  /**
   * Set flag indicating wether the user is a license administrator
   *
   * @param value Value
   */
  public void setLicenseAdministrator(boolean value) { m_bLicenseAdministrator = value; }

  /**
   * Get flag indicating wether the user is a site configuration administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isSiteConfigurationAdministrator() { return m_bSiteConfigurationAdministrator; }
  /**
   * Set flag indicating wether the user is a site configuration administrator
   *
   * @param value Value
   */
  public void setSiteConfigurationAdministrator(boolean value) { m_bSiteConfigurationAdministrator = value; }

  /**
   * Get flag indicating wether the user is a tenant administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isTenantAdministrator() { return m_bTenantAdministrator; }
  /**
   * Set flag indicating wether the user is a tenant administrator
   *
   * @param value Value
   */
  public void setTenantAdministrator(boolean value) { m_bTenantAdministrator= value; }

  /**
   * Get flag indicating wether the user is a build administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isBuildAdministrator() { return m_bBuildAdministrator; }
  /**
   * Set flag indicating wether the user is a build administrator
   *
   * @param value Value
   */
  public void setBuildAdministrator(boolean value) { m_bBuildAdministrator = value; }

	/**
   * Get flag indicating wether the user is a device administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isDeviceAdministrator() { return m_bDeviceAdministrator; }
  /**
   * Set flag indicating wether the user is a device administrator
   *
   * @param value Value
   */
  public void setDeviceAdministrator(boolean value) { m_bDeviceAdministrator = value; }

  /**
   * Get flag indicating wether the user is a domain administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isDomainAdministrator() { return m_bDomainAdministrator; }
  /**
   * Set flag indicating wether the user is a domain administrator
   *
   * @param value Value
   */
  public void setDomainAdministrator(boolean value) { m_bDomainAdministrator = value; }  
  
  /**
   * Get flag indicating wether the user is a monitor administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isMonitorAdministrator() { return m_bMonitorAdministrator; }
  /**
   * Set flag indicating wether the user is a monitor administrator
   *
   * @param value Value
   */
  public void setMonitorAdministrator(boolean value) { m_bMonitorAdministrator = value; }

  /**
   * Get flag indicating whether this token has been downgraded
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isDowngraded() { return m_bDowngraded; }
  /**
   * Set flag indicating whether this token has been downgraded
   *
   * @param value Value
   */
  public void setDowngraded(boolean value) { m_bDowngraded = value; }
  
  /**
   * Get the service name, if one is currently being invoked. Not included in XML or JSON output.
   *
   * @return Value
   */
  @IgnoreProperty
  @JsonIgnore
  public String getServiceName() {
    // Per-call state, left out of both XML and JSON. It is still written by Java serialization
    // because the field is not transient.
    return m_strServiceName;
  }
  /**
   * Set the service name, if one is currently being invoked.
   *
   * @param value Value
   */
  public void setServiceName(String value) {
    m_strServiceName = value;
  }

  /**
   * Get the set of permissions required for this token
   *
   * @return Value
   */
  public PermissionSet getRequiredPermissions() {
    // Returns the live instance, so changes made through it alter this token's required
    // permissions. Tokens made earlier with the copy constructor or clone() hold their own copy
    // and are unaffected.
    return m_oRequiredPermissions;
  }
  /**
   * Set the set of permissions required for this token
   *
   * @param value Value
   */
  public void setRequiredPermissions(PermissionSet value) {
    m_oRequiredPermissions = value;
  }

  /**
   * Set the locale key for this repository session
   *
   * @param strLocaleKey Value
   */
  public void setLocaleKey(String strLocaleKey) {
    m_strLocaleKey = strLocaleKey;
  }

  /**
   * Get the preferred locale key
   *
   * @return Value
   */
  @XmlElement(nillable=true, minOccurs="1")
  public String getLocaleKey() {
    // Unlike the other elements this one is nillable, so a token without a preferred locale still
    // maps to the required element.
    return m_strLocaleKey;
  }

  /**
   * Get flag indicating wether the user is a locale administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isLocaleAdministrator() { return m_bLocaleAdministrator; }

  /**
   * Get flag indicating wether the user is a user interface administrator 
   *
   * @return Value
   */
  @XmlElement(nillable=false, minOccurs="1")
  public boolean isUIAdministrator() { return m_bUIAdministrator; }
  
  /**
   * Set flag indicating wether the user is a locale administrator
   *
   * @param bLocaleAdministrator Value
   */
  public void setLocaleAdministrator(boolean bLocaleAdministrator) {
    m_bLocaleAdministrator = bLocaleAdministrator;
  }

  /**
   * Get the session state map. May be null. Not serialized.
   *
   * @return Value
   */
  @IgnoreProperty
  @JsonIgnore
  public Map<String,Serializable> getSessionState() {
    // The field is transient, so after Java deserialization this returns null even if a map was
    // set before.
    return m_oSessionState;
  }
  /**
   * Set the session state map. May be null. Not serialized.
   *
   * @param value Value
   */
  public void setSessionState(Map<String,Serializable> value) {
    // The map is stored as passed, not copied, so the caller and this token see each other's
    // changes.
    m_oSessionState = value;
  }

  /**
   * Get the session object ID
   *
   * @return Value
   */
  @IgnoreProperty
  @JsonIgnore
  public long getObjectID() {
    // Hidden from XML and JSON, but kept by Java serialization because the field is not transient.
    return m_lObjectID;
  }
  /**
   * Set the session object ID
   *
   * @param value Value
   */
  public void setObjectID(long value) {
    m_lObjectID = value;
  }

  @Override
  public Token clone() {
    try {
      // super.clone() copies every field shallowly; the steps below replace the shared mutable
      // parts.
      Token oClone = (Token)super.clone();
      // Copy the mutable fields so the clone does not share them with this instance
      if (m_oSessionState != null)
        oClone.m_oSessionState = new HashMap<String,Serializable>(m_oSessionState);
      // A null permission set stays null in the clone.
      if (m_oRequiredPermissions != null)
        oClone.m_oRequiredPermissions = m_oRequiredPermissions.clone();
      // Strings and Dates stay shared and the flags and IDs are copied by value, the same result
      // the copy constructor gives.
      return oClone;
    }
    catch (CloneNotSupportedException e) {
      // Can't happen since Token implements Cloneable
      throw new RuntimeException(e);
    }
  }
}
