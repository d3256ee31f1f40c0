/*
 * Abstract parameter handler that adds three CCITT compression settings, an integer K, a nested
 * decompress-options object and a compress-options enum, on top of the bitmap compression
 * parameters handled by its superclass. Initialisation, name-based get and set, XML writing, the
 * default check, equality, reporting and cloning each deal with these three items first and then
 * delegate to the superclass. The nested decompress options start non-null but can be replaced by
 * null through setDecompressOptions, so most methods check for null. The job-variable resolver is
 * passed to the nested options both when the options are replaced and when the resolver changes.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemInt;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class CcittCompressionParmHandler extends BitmapCompressionParm
    implements IHasPreferredDefaults
{
  private static final DebugContext m_dcInit = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.init" );
  private static final DebugContext m_dcSetParmByName = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.setParmByName" );
  private static final DebugContext m_dcWriteXml = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.writeXml" );
  private static final DebugContext m_dcToString = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.toString" );
  private static final DebugContext m_dcClone = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.clone" );

  /**
   * privateInit runs after super() because the instance field initializers that create m_k and
   * m_compressOptions only run once super() has returned.
   */
  public CcittCompressionParmHandler()
  {
    super();
    privateInit( false );
  }

  public void init()
  {
    m_dcInit.entry();
    privateInit( false );
    super.init();
    m_dcInit.exit();
  }

  public void init( boolean bPreferredDefault )
  {
    m_dcInit.entry();
    privateInit( bPreferredDefault );
    // If the superclass's preferred-defaults init throws any exception, the plain init is used
    // instead, so this method never fails on that call.
    try
    {
      super.init( bPreferredDefault );
    }
    catch( Exception e )
    {
      super.init();
    }
    if( bPreferredDefault )
    {
      // re-initialize own items after super.init( bPreferredDefault )
      privateInit( bPreferredDefault );
    }
    m_dcInit.exit();
  }

  /**
   * Only items that support preferred defaults are touched; unlike privateInit, items without that
   * support keep their current values, and any superclass failure is ignored.
   */
  protected void initPreferredDefaults()
  {
	if(m_k.handlesPreferredDefaults())
	  m_k.init(true);
    if(m_decompressOptions != null && getDecompressOptions().handlesPreferredDefaults())
      getDecompressOptions().init(true);
    if(m_compressOptions.handlesPreferredDefaults())
      m_compressOptions.init(true);
    try{super.init(true);}catch(Exception e){;}
  }
  
  /**
   * An item that handles preferred defaults is initialised with the flag, and any other item gets
   * its plain init; null decompress options are skipped.
   */
  private void privateInit( boolean bPreferredDefault )
  {
    if(m_k.handlesPreferredDefaults() )
      m_k.init(bPreferredDefault);
    else
      m_k.init();
    if(m_decompressOptions != null )
    {
      if(m_decompressOptions.handlesPreferredDefaults())
        m_decompressOptions.init(bPreferredDefault);
      else
    	m_decompressOptions.init();
    }
    if(m_compressOptions.handlesPreferredDefaults())
      m_compressOptions.init(bPreferredDefault);
    else
      m_compressOptions.init();
  }

  public void setParmByName( String sName, String sValue ) throws ParmException
  {
    m_dcSetParmByName.entry();

    if( m_dcSetParmByName.isEnabled( 5 ) )
      m_dcSetParmByName.log( 5, "name=" + sName + " : value=" + sValue );

    // Names are matched case-insensitively, and any other name, including the nested decompress
    // options, is passed to the superclass; the nested object is set through applyParmObjectByName
    // instead.
    if( sName.equalsIgnoreCase( "K" ) )
      parseK( sValue );
    else if( sName.equalsIgnoreCase( "CompressOptions" ) )
      parseCompressOptions( sValue );
    else
      super.setParmByName( sName, sValue );

    m_dcSetParmByName.exit();
  }

  public void toWriter( IParmObjectWriter iWriter, boolean bWithClassName, String sElementName )
      throws IOException
  {
    // A null or empty element name falls back to "CcittCompression" from getParmDefaultNode.
    if(sElementName == null || sElementName.length() == 0)
      sElementName = getParmDefaultNode();

    iWriter.setWritingTips( WRITING_TIPS );
    if( bWithClassName )
      iWriter.startElement( sElementName, getClass().getName() );
    else
      iWriter.startElement( sElementName );

    // Primitives are written before objects so that this element's attributes come before its
    // child elements.
    writePrimatives( iWriter );
    writeObjects( iWriter );

    iWriter.endElement( sElementName );
  }

  protected void writePrimatives( IParmObjectWriter iWriter ) throws IOException
  {
    boolean bWriteAll = iWriter.wantsDefaults();
    // K is written when the writer wants defaults, when the item holds a resolvable value, or when
    // it differs from its default; the unresolved form is written, not the resolved value.
    if( bWriteAll || m_k.isResolvable() || !isKDefaultValue() )
      iWriter.writePrimativeAsAttribute( "k", m_k.getUnresolvedValue() );
    if( bWriteAll || m_compressOptions.isResolvable() || !isCompressOptionsDefaultValue() )
        iWriter.writePrimativeAsAttribute( "compressOptions", m_compressOptions.getUnresolvedValue() );
    super.writePrimatives( iWriter );
  }

  protected void writeObjects( IParmObjectWriter iWriter ) throws IOException
  {
    final String PARMOBJECT_DECOMPRESS_OPTIONS_CLASS_NAME = "com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParm";
    String sClassName;

    boolean bWriteAll = iWriter.wantsDefaultObjects();

    if(m_decompressOptions != null)
    {
      // A non-null subtype name forces the object to be written and makes writeObject record its
      // class name.
      sClassName = resolveSubTypes(PARMOBJECT_DECOMPRESS_OPTIONS_CLASS_NAME);

      if( (sClassName != null) || bWriteAll || !getDecompressOptions().isDefault())
      {
        writeObject( iWriter, getDecompressOptions(), (sClassName != null), "decompressOptions" );
        // Restores this handler's writing tips after the nested object has been written, before
        // the superclass writes its objects.
        iWriter.setWritingTips( WRITING_TIPS );
      }
    }
    super.writeObjects( iWriter );
  }
  
  /**
   * tells if this is in default state
   * 
   * @return boolean, true if default state else false
   */
  public boolean isDefault()
  {
    // Own items are checked first; null decompress options count as default, and only then is the
    // superclass asked.
    if (!isKDefaultValue())
    {
      return false;
    }

    if (!isCompressOptionsDefaultValue())
    {
      return false;
    }

    if( m_decompressOptions != null)
    {
      if (!getDecompressOptions().isDefault())
      {
        return false;
      }
    }
    return super.isDefault();
  }

  /**
   * Compares K, then the decompress options with Objects.equals, so two nulls match, then compress
   * options, and finally the superclass state.
   */
  public boolean equals( Object obj )
  {
    if( null == obj )
      return false;
    if( !(obj instanceof CcittCompressionParmHandler) )
      return false;
    CcittCompressionParmHandler p = (CcittCompressionParmHandler) obj;
    if( !m_k.equals( p.m_k ) )
      return false;
    if( !java.util.Objects.equals( m_decompressOptions, p.m_decompressOptions ) )
      return false;
    if( !m_compressOptions.equals( p.m_compressOptions ) )
      return false;
    return super.equals( obj );
  }

  public String toReportString( int indent )
  {
    return toReportString( indent, new StringBuffer() ).toString();
  }

  /**
   * Appends to the caller's buffer and returns that same buffer; nested options are indented 4
   * more than this level, and null options print "DecompressOptions = null".
   */
  public StringBuffer toReportString( int indent, StringBuffer sb )
  {
    m_dcToString.entry();

    m_k.fillReportBuffer( sb, indent );
    sb.append( LINE_SEPARATOR );
    fillWithIndentation( sb, indent );
    if( m_decompressOptions != null )
    {
      sb.append( "DecompressOptions..." );
      sb.append( LINE_SEPARATOR );
      getDecompressOptions().toReportString( indent + 4, sb );
    }
    else
      sb.append( "DecompressOptions = null" );
    sb.append( LINE_SEPARATOR );
    m_compressOptions.fillReportBuffer( sb, indent );
    sb.append( LINE_SEPARATOR );
    super.toReportString( indent, sb );

    m_dcToString.exit();
    return sb;
  }

  public Object clone() throws CloneNotSupportedException
  {
    m_dcClone.entry();
    // super.clone copies references, so each item is cloned again with newParm as its owner; null
    // decompress options stay null in the copy from that reference copy.
    CcittCompressionParmHandler newParm = (CcittCompressionParmHandler) super.clone();
    newParm.m_k = (PropertyItemInt)m_k.clone( newParm );
    if( m_decompressOptions != null )
    newParm.m_decompressOptions = (CcittDecompressOptionsParm)m_decompressOptions.clone();
    newParm.m_compressOptions = (PropertyItemEnum_CompressOptions)m_compressOptions.clone( newParm );
    m_dcClone.exit();
    return newParm;
  }

  /**
   * Property description for K, also listed by CcittCompressionParmInfo and returned by
   * getParmInfoByName.
   */
  static final PropertyInfoInt PROPERTY_INFO_K =
      new PropertyInfoInt( "K",
                           0,
                           "-1",
                           "",
                           -1,
                           -1,
                           1,

                           "-1",
                           -1);
 /**
  * The item is owned by this handler; clone rebinds it to the new copy.
  */
 protected PropertyItemInt m_k = new PropertyItemInt( this, PROPERTY_INFO_K );

 public int getK(){return m_k.getValue();}
 public void setK( int nValue) throws ParmException {m_k.setValue(nValue);}
 protected void parseK( String k )throws ParmException{ m_k.parse(k);}
 /**
  * tells if K property is default value
  * 
  * @return boolean, true if K default value
  */
 public boolean isKDefaultValue(){ return m_k.isDefaultValue();}


    /**
     * Built in the static initializer, so resolveSubTypes runs once when the class loads.
     */
    final static PropertyInfo PROPERTY_INFO_DecompressOptions =
        PropertyInfo.newObject( "DecompressOptions", 0,
            "com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParm",
            resolveSubTypes("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParm"),
           "options for decompress the data");
    
    /**
     * Created eagerly, so this stays non-null unless setDecompressOptions or applyParmObjectByName
     * is given null.
     */
    protected CcittDecompressOptionsParm m_decompressOptions = new CcittDecompressOptionsParm();

    /**
     * get the options for decompress the data
     * 
     * @return CcittDecompressOptionsParm, the options for decompress
     */
    public CcittDecompressOptionsParm getDecompressOptions()
    {
      m_dcGetDecompressOptions.entry();
      CcittDecompressOptionsParm obj = m_decompressOptions;
      m_dcGetDecompressOptions.exit(obj);
      return obj;
    }
    
    /**
     * set the options for decompress the data
     * 
     * @param obj CcittDecompressOptionsParm, the options for decompress
     */
    public void setDecompressOptions(CcittDecompressOptionsParm obj)
    {
      m_dcSetDecompressOptions.entry();
      // The reference is stored as given, and a non-null object is handed this handler's current
      // resolver so it resolves variables the same way.
      m_decompressOptions = obj;
      if( m_decompressOptions != null )
        m_decompressOptions.setPoJobVarResolver( getPoJobVarResolver() );
      m_dcSetDecompressOptions.exit(obj);
    }
    private static final DebugContext m_dcGetDecompressOptions = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.getDecompressOptions" );
          private static final DebugContext m_dcSetDecompressOptions = Debug.getDC( "com.selverix.d2e.util.compress.parm.CcittCompressionParmHandler.setDecompressOptions" );

   /**
    * Enum property allowing the names CCITT_STANDARD and TIFF_TYPE2, with CCITT_STANDARD as the
    * default.
    */
   final static PropertyInfo PROPERTY_INFO_CompressOptions =
       PropertyInfo.newEnum( "CompressOptions",
                            0,
                            new String[] {"CCITT_STANDARD", "TIFF_TYPE2"},
                            "com.selverix.d2e.util.compress.parm.CompressOptionsEnum",
                            "CCITT_STANDARD",
                            "options for compress the data", "CCITT_STANDARD" );
 protected PropertyItemEnum_CompressOptions m_compressOptions = new PropertyItemEnum_CompressOptions( this, PROPERTY_INFO_CompressOptions );

 public CompressOptionsEnum getCompressOptions() {return m_compressOptions.getValue();}
 public void setCompressOptions( CompressOptionsEnum nValue) throws ParmException {m_compressOptions.setValue(nValue);}
 protected void parseCompressOptions( String sValue )throws ParmException{ m_compressOptions.parse(sValue);}
 /**
  * tells whether the compress options is the default value
  * 
  * @return boolean, true if it is default else false
  */
 public boolean isCompressOptionsDefaultValue(){ return m_compressOptions.isDefault();}


//Parmlet item implementation
   private class PropertyItemEnum_CompressOptions
       extends PropertyItemPrimitive
   {
     PropertyItemEnum_CompressOptions( ParmHandler parm, PropertyInfo config )
     {
       super( parm, config );
     }

     /**
      * Holds the parsed value; it applies only while m_resolvable is null, otherwise getValue
      * resolves first.
      */
     private CompressOptionsEnum m_value = CompressOptionsEnum.CCITT_STANDARD;

     public void init()
     {
       // Clearing m_resolvable drops any pending unresolved value so the reset value is the one
       // used.
       super.m_resolvable = null;
   	   m_value = CompressOptionsEnum.CCITT_STANDARD;
     }

     /**
      * Both branches set CCITT_STANDARD, so the preferred default and the plain default are the
      * same value.
      */
     public void init( boolean bPreferredDefault )
     {
       super.m_resolvable = null;
       if(bPreferredDefault)
         m_value = CompressOptionsEnum.CCITT_STANDARD;
       else
    	 m_value = CompressOptionsEnum.CCITT_STANDARD;
     }

     public boolean isDefault()
     {
       // Uses getValue, so a resolvable that resolves to CCITT_STANDARD also counts as default.
       return getValue() == CompressOptionsEnum.CCITT_STANDARD;
     }

     protected void parseResolvedString( String sValue )throws ParmException
     {
       // Converts an already resolved string with CompressOptionsEnum.parseString.
       m_value = CompressOptionsEnum.parseString(sValue);
     }

     public CompressOptionsEnum getValue()
     {
       // Resolves and parses any pending resolvable before returning, so the result reflects
       // current job variables.
       resolveAndParse();
       return m_value;
     }

     public String getValueAsString()
     {
       String sValue;
       // A pending resolvable is returned as text without being resolved; otherwise the enum's own
       // text is returned.
       if(super.m_resolvable!=null)
           sValue = m_resolvable.toString();
       else
           sValue = m_value.toString();

       return sValue;
     }

     public void setValue( CompressOptionsEnum value )
     {
       // Clearing m_resolvable makes the directly set value win over any earlier unresolved one.
       super.m_resolvable = null;
   	   m_value = value;
     }

   // ----------------------------------------------------------
   // Implementation of java.lang.Object methods
   // ----------------------------------------------------------
   public boolean equals( Object obj )
   {
     boolean bMatch = false;
     // Objects of other types never match; a match needs both resolved values to be the same enum
     // constant.
     if( obj instanceof PropertyItemEnum_CompressOptions )
     {
       PropertyItemEnum_CompressOptions pie = (PropertyItemEnum_CompressOptions)obj;
       bMatch = (pie.getValue() == this.getValue()) || 
         (m_value.equals( pie.m_value.toString() ) );
     }
     return bMatch;
   }
 }

//ParmHandler access by name implementation

 public Object getParmByName( String name )
 {
   Object oValue = null;

   // k and compressOptions are returned as strings and decompressOptions as the object itself; a
   // null result, from an unknown name or null options, falls through to the superclass.
   if( name.equalsIgnoreCase( "k" ) )
   oValue = m_k.getValueAsString();
  else if( name.equalsIgnoreCase( "decompressOptions" ) )
   oValue = m_decompressOptions;
   else if( name.equalsIgnoreCase( "compressOptions" ) )
   oValue = m_compressOptions.getValueAsString();
   if( oValue == null )
   oValue = super.getParmByName( name );

   return oValue;
 }

 public Object getUnresolvedValueByName( String name )
 {
   Object oValue = null;

   // Like getParmByName, but the unresolved forms of k and compressOptions are returned.
   if( name.equalsIgnoreCase( "k" ) )
   oValue = m_k.getUnresolvedValue();
  else if( name.equalsIgnoreCase( "decompressOptions" ) )
   oValue = m_decompressOptions;
   else if( name.equalsIgnoreCase( "compressOptions" ) )
   oValue = m_compressOptions.getUnresolvedValue();
   if( oValue == null )
   oValue = super.getUnresolvedValueByName( name );

   return oValue;
 }

  /**
   * Shared static description that lists this handler's properties after the bitmap ones.
   */
  public static final CcittCompressionParmInfo PARM_INFO = new CcittCompressionParmInfo();
  public IParmInfo getParmInfo() { return PARM_INFO; }

  public PropertyInfo getParmInfoByName( String name )
  {
   PropertyInfo t_item = null;
   // A name not matched here, compared case-insensitively, is looked up in the superclass.
   if( name.equalsIgnoreCase( "k" ) )
   t_item = PROPERTY_INFO_K;
  else if( name.equalsIgnoreCase( "decompressOptions" ) )
   t_item = PROPERTY_INFO_DecompressOptions;
   else if( name.equalsIgnoreCase( "compressOptions" ) )
   t_item = PROPERTY_INFO_CompressOptions;
   if( t_item == null )
   t_item = super.getParmInfoByName( name );

   return t_item;
  }

  public boolean isStandardStyle()
  {
    return true;
  }

  public ParmHandler getParmObjectByName( String sParmObjectName )
  {
    ParmHandler parm = null;

    // Null decompress options also fall through to the superclass lookup.
    if( sParmObjectName.equalsIgnoreCase( "decompressOptions" ) )
      parm = m_decompressOptions;
    if( parm == null )
      parm = super.getParmObjectByName( sParmObjectName );

    return parm;
  }

  public void applyParmObjectByName( String sParmObjectName, ParmHandler pp )
      throws ParmException
  {
    // The handler is cast to CcittDecompressOptionsParm, so any other type throws
    // ClassCastException; null clears the options.
    if( sParmObjectName.equalsIgnoreCase( "decompressOptions" ) )
    setDecompressOptions( (CcittDecompressOptionsParm)pp );
    else
      super.applyParmObjectByName( sParmObjectName, pp );
  }
  public String getParmDefaultNode()
  {
    return "CcittCompression";
  }
  
  private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

  @Override
  public void setPoJobVarResolver( JobVarResolver poJobVarResolver )
  {
    // The resolver reaches the nested options as well, so variables inside them resolve the same
    // way.
    super.setPoJobVarResolver( poJobVarResolver );
    if( m_decompressOptions != null )
      m_decompressOptions.setPoJobVarResolver( poJobVarResolver );
  }
}
