package com.dalnonex.common.repository.webservice;

import java.io.Serializable;
import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.xfire.aegis.type.java5.IgnoreProperty;
import org.codehaus.xfire.aegis.type.java5.XmlAttribute;
import org.codehaus.xfire.aegis.type.java5.XmlElement;
import org.codehaus.xfire.aegis.type.java5.XmlType;
import org.w3c.dom.Element;

/**
 * Service wrapper for the base Object class
 */
@XmlType(
    namespace = "http://www.dalnonex.com/services/repository",
    extensibleAttributes = false,
    extensibleElements = false)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
public class Object implements Serializable {

  /**
   * With NON_DEFAULT inclusion, JSON output leaves out every property that still has its default
   * value. That covers a zero ID, parent, tenant or owner, false embedded or draft flags, and null
   * strings or arrays, so readers must treat a missing property as that default.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Fully qualified name of the object type
   */
  private String m_strType;
  /**
   * Object ID
   */
  private long m_lID;
  /**
   * Parent object ID
   */
  private long m_lParentID;
  /**
   * Tenant this object belongs to
   */
  private long m_lTenantID;
  /**
   * Access control list specifying permissions for this object
   */
  private AccessControlList m_oACL;
  /**
   * Calculated permissions for this object
   */
  private PermissionSet m_oEffectivePermissions;
  /**
   * Fully qualified name of the parent object type
   */
  private String m_strParentType;
  /**
   * Object path below the tenant root
   */
  private String m_strPath;
  /**
   * Object name
   */
  private String m_strName;
  /**
   * Owner id
   */
  private long m_lOwnerID;
  /**
   * Date created
   */
  private Calendar m_dtCreated;
  /**
   * Timestamp when this object was last changed
   */
  private Calendar m_dtLastModified;
  /**
   * Schema version
   */
  private int m_iSchemaVersion;
  /**
   * Description XML fragment
   */
  private String m_strDescription;
  /**
   * Tip text for object display
   */
  private String m_strTipText;
  /**
   * Referenced objects
   */
  private Reference[] m_oReferences;
  /**
   * Name=value pairs for various attributes
   */
  private Attribute[] m_oAttributes;
  /**
   * Whether this object is embedded within its parent
   */
  private boolean m_bEmbedded;
  /**
   * Flag indicating whether this object is a draft copy of a real object
   */
  private boolean m_bDraft;
  /**
   * Flag indicating whether this object is read-only. May be null.
   */
  private Boolean m_bReadOnly;
  /**
   * Uid assigned to this object on the client side
   */
  private String m_strUid;
  /**
   * Optional parent uid that creates a client-side parent/child relationship
   */
  private String m_strParentUid;
  /**
   * License type of this object
   */
  private String m_strLicenseType;
  /**
   * Body XML fragment
   */
  private String m_strBody;
  /**
   * Body as DOM
   */
  private Element m_oBody;
  /**
   * Body as binary data
   */
  private byte[] m_yBinaryData;
  /**
   * Information about version control for this object
   */
  private VCSInfo m_oVCSInfo;

  @XmlAttribute
  public String getType() {
    return m_strType;
  }
  public void setType(String value) {
    m_strType = value;
  }

  @XmlAttribute
  public long getId() {
    return m_lID;
  }
  public void setId(long value) {
    m_lID = value;
  }

  @XmlAttribute
  public long getParentID() {
    return m_lParentID;
  }
  public void setParentID(long value) {
    m_lParentID = value;
  }

  @XmlAttribute
  public long getTenantID() {
    return m_lTenantID;
  }
  public void setTenantID(long value) {
    m_lTenantID = value;
  }

  @XmlAttribute
  public String getParentType() {
    return m_strParentType;
  }
  public void setParentType(String value) {
    m_strParentType = value;
  }

  @XmlAttribute
  public String getPath() {
    return m_strPath;
  }
  public void setPath(String value) {
    m_strPath = value;
  }

  @XmlAttribute
  public String getName() {
    return m_strName;
  }
  public void setName(String value) {
    m_strName = value;
  }

  /**
   * The XML attribute is named "owner", not after the getter, so renaming the getter does not
   * change the wire name.
   */
  @XmlAttribute(name="owner")
  public long getOwnerID() {
    return m_lOwnerID;
  }
  public void setOwnerID(long value) {
    m_lOwnerID = value;
  }

  @XmlElement(name = "ACL")
  public AccessControlList getACL() {
    return m_oACL;
  }
  public void setACL(AccessControlList value) {
    m_oACL = value;
  }

  @XmlElement(name = "EffectivePermissions")
  public PermissionSet getEffectivePermissions() {
    return m_oEffectivePermissions;
  }
  public void setEffectivePermissions(PermissionSet value) {
    m_oEffectivePermissions = value;
  }

  /**
   * The Calendar is kept by reference, so changing the instance passed in or returned also changes
   * this object's created time.
   */
  @XmlAttribute
  public Calendar getCreated() {
    return m_dtCreated;
  }
  public void setCreated(Calendar value) {
    m_dtCreated = value;
  }

  @XmlAttribute
  public Calendar getLastModified() {
    return m_dtLastModified;
  }
  public void setLastModified(Calendar value) {
    m_dtLastModified = value;
  }

  @XmlAttribute
  public int getSchemaVersion() {
    return m_iSchemaVersion;
  }
  public void setSchemaVersion(int value) {
    m_iSchemaVersion = value;
  }

  @XmlElement(name = "Description")
  public String getDescription() {
    return m_strDescription;
  }
  public void setDescription(String value) {
    m_strDescription = value;
  }

  @XmlElement(name = "TipText")
  public String getTipText() {
    return m_strTipText;
  }
  public void setTipText(String value) {
    m_strTipText = value;
  }

  @JsonProperty("body")
  @IgnoreProperty
  public String getBodyString() {
    return m_strBody;
  }
  @JsonProperty("body")
  public void setBodyString(String value) {
    m_strBody = value;
  }

  /**
   * JSON ignores the DOM form both ways, so a body set only as an Element is lost when the object
   * goes through JSON.
   */
  @XmlElement(name = "Body")
  @JsonIgnore
  public Element getBodyDOM() { return m_oBody; }
  @JsonIgnore
  public void setBodyDOM(Element value) { m_oBody = value; }

  @XmlElement(name = "BinaryData")
  public byte[] getBinaryData() {
    return m_yBinaryData;
  }
  public void setBinaryData(byte[] value) {
    m_yBinaryData = value;
  }

  @XmlElement(name = "References")
  public Reference[] getReferences() {
    return m_oReferences;
  }
  /**
   * The array is stored as passed, not copied, so later changes to it show through this object.
   * Calling with no arguments stores an empty array, and passing a null array stores null.
   */
  public void setReferences(Reference... value) {
    m_oReferences = value;
  }

  @XmlElement(name = "Attributes")
  public Attribute[] getAttributes() {
    return m_oAttributes;
  }
  public void setAttributes(Attribute... value) {
    m_oAttributes = value;
  }

  @XmlAttribute
  public boolean isEmbedded() {
    return m_bEmbedded;
  }
  public void setEmbedded(boolean value) {
    m_bEmbedded = value;
  }

  @XmlAttribute
  public boolean isDraft() {
    return m_bDraft;
  }
  public void setDraft(boolean value) {
    m_bDraft = value;
  }

  /**
   * Unlike the embedded and draft flags this is a boxed Boolean, so null stays distinct from
   * false. Check for null before unboxing.
   */
  @XmlAttribute
  public Boolean getReadOnly() {
    return m_bReadOnly;
  }
  public void setReadOnly(Boolean value) {
    m_bReadOnly = value;
  }

  @XmlAttribute
  public String getUid() { return m_strUid; }
  public void setUid(String value) { m_strUid = value; }

  @XmlAttribute
  public String getParentUid() { return m_strParentUid; }
  public void setParentUid(String value) { m_strParentUid = value; }

  @XmlAttribute
  public String getLicenseType() { return m_strLicenseType; }
  public void setLicenseType(String value) { m_strLicenseType = value; }

  @XmlElement(name="VCSInfo")
  public VCSInfo getVCSInfo() { return m_oVCSInfo; }
  public void setVCSInfo(VCSInfo info) { m_oVCSInfo = info; }
}
