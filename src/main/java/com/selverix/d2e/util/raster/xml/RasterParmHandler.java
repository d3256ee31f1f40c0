/*
 * Holds three byte arrays of raster data, for rotations of 90, 180 and 270 degrees, on top of the
 * image parm state inherited from ImageParm, and connects them to the parm framework. The name
 * lookups (setParmByName, getParmByName, getUnresolvedValueByName, getParmInfoByName) match the
 * three names without regard to case and pass any other name to the parent. Text values arrive
 * Base64-encoded. The parse methods decode them and store them through the setters, which turn
 * null into an empty array, and toWriter encodes them back as attributes ahead of the parent's
 * primitives. An empty array counts as the default, so isDefault and writePrimatives treat length
 * zero as "unset".
 */
package com.selverix.d2e.util.raster.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.framework.util.Base64;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/**
 * RasterParmHandler handles the rotated raster data parms.
 */
public abstract class RasterParmHandler extends ImageParm implements IHasPreferredDefaults
{
	/**
	 * Each traced method has its own debug context and brackets its work with entry and exit on
	 * it; the setters also log their argument, but only when level 5 is enabled.
	 */
	private static final DebugContext m_dcInit = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.init" );
	private static final DebugContext m_dcSetParmByName = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.setParmByName" );
	private static final DebugContext m_dcWriteXml = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.writeXml" );
	private static final DebugContext m_dcToString = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.toString" );
	private static final DebugContext m_dcClone = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.clone" );

    private static final DebugContext m_dcGetDataRotated90 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.getDataRotated90" );
    private static final DebugContext m_dcSetDataRotated90 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.setDataRotated90" );
    private static final DebugContext m_dcParseDataRotated90 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.parseDataRotated90" );
    private static final DebugContext m_dcGetDataRotated180 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.getDataRotated180" );
    private static final DebugContext m_dcSetDataRotated180 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.setDataRotated180" );
    private static final DebugContext m_dcParseDataRotated180 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.parseDataRotated180" );
    private static final DebugContext m_dcGetDataRotated270 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.getDataRotated270" );
    private static final DebugContext m_dcSetDataRotated270 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.setDataRotated270" );
    private static final DebugContext m_dcParseDataRotated270 = Debug.getDC( "com.selverix.d2e.util.raster.xml.RasterParmHandler.parseDataRotated270" );

	/**
	 * Applied to the writer in toWriter before the element is started, so it affects how this
	 * element's attributes are laid out.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	public RasterParmHandler()
	{
		super();
		
		// Makes the three arrays non-null from construction onward; the getters, equals, isDefault
		// and toReportString read their length with no null check.
		privateInit( false );
	}
	
	public void init()
	{
		m_dcInit.entry();
		
		// Resets the arrays first and then lets the parent reset its own state; the parent's init
		// is not relied on to touch these fields.
		privateInit( false );
        super.init();
        
        m_dcInit.exit();
	}
	
	public void init( boolean preferredDefaults )
	{
		m_dcInit.entry();
		
        // The arrays are reset before the parent's preferred initialization. If that throws any
        // exception, the parent's plain init runs in its place, so this method never propagates
        // the failure.
        privateInit( preferredDefaults );
        
        // We do not want exceptions to be thrown for any of the following
        
        try
        {
        	super.init( preferredDefaults );
        }
        catch ( Exception ex )
        {
        	// if we encountered a problem when initializing, just do standard default initialization
        	super.init();
        
        }
        
        // privateInit ignores its flag and always installs fresh empty arrays. This second call
        // therefore empties the three arrays again after the parent's initialization when
        // preferred defaults were asked for.
        if( preferredDefaults) 
        	privateInit( preferredDefaults );

        m_dcInit.exit();     
	}

	protected void initPreferredDefaults()
	{
        // Runs only the parent's preferred initialization and discards any exception. Unlike
        // init(boolean), it neither resets the three arrays nor falls back to the plain init.
        try
        {
			super.init( true );
		}
		catch (Exception e) {}
	}

	/**
	 * The flag has no effect here. Every call replaces all three arrays with new empty arrays,
	 * which is exactly the state the isDataRotated*DefaultValue checks treat as default.
	 */
	private void privateInit( boolean preferredDefaults )
	{
        m_dataRotated90 = new byte[0];
        m_dataRotated180 = new byte[0];
        m_dataRotated270 = new byte[0];
	}
	
	public void setParmByName( String parmName,  String parmValue ) throws ParmException
    {
    	m_dcSetParmByName.entry();
    	
    	// The level check keeps the string concatenation from running when logging at level 5 is
    	// off.
    	if ( m_dcSetParmByName.isEnabled( 5 ) )
    		m_dcSetParmByName.log(  5, "name=" + parmName + " : value=" + parmValue );
    	
    	// Names are compared without regard to case, so the lower-case attribute names written by
    	// writePrimatives are matched when read back. The value must be Base64 text. Any unmatched
    	// name goes to the parent, which may throw ParmException. A null parmName throws
    	// NullPointerException here.
    	if( parmName.equalsIgnoreCase(  "DataRotated90" ) )
    		parseDataRotated90( parmValue );
    	else if( parmName.equalsIgnoreCase(  "DataRotated180" ) )
    		parseDataRotated180( parmValue );
    	else if( parmName.equalsIgnoreCase(  "DataRotated270" ) )
    		parseDataRotated270( parmValue );
    	else
    		super.setParmByName( parmName, parmValue );
    	
    	m_dcSetParmByName.exit();
    }
    
    public void toWriter( IParmObjectWriter writer, boolean writingHandlerClass, String node )
    	throws IOException
    {
    	
    	String xmlNode;
    	
    	// A null or empty node falls back to getParmDefaultNode, which gives "Raster" unless a
    	// subclass overrides it.
    	if ( node == null || node.length() == 0 )
    		xmlNode = getParmDefaultNode();
    	else
    		xmlNode = node;

        writer.setWritingTips( WRITING_TIPS );

    	// getClass() gives the runtime class, so a subclass instance writes its own class name,
    	// not this one.
    	if( writingHandlerClass )
    		writer.startElement( xmlNode, this.getClass().getName() );
    	else
    		writer.startElement( xmlNode );

        // Primitives are written before objects because attributes belong to the start element.
        // The same xmlNode closes the element.
        writePrimatives( writer );
        writeObjects( writer );
		
        writer.endElement( xmlNode );
    }
    
    protected void writePrimatives( IParmObjectWriter writer ) throws IOException
    {
    	// When the writer wants defaults, every array is written even if it is empty. Otherwise,
    	// an empty array is left out: with an empty 180 array and wantsDefaults false, no
    	// dataRotated180 attribute appears.
    	boolean writeDefaults = writer.wantsDefaults();
    	
    	if( writeDefaults || !isDataRotated90DefaultValue() )
    		writer.writePrimativeAsAttribute( "dataRotated90", Base64.encode( getDataRotated90() ) );
    	if( writeDefaults || !isDataRotated180DefaultValue() )
    		writer.writePrimativeAsAttribute( "dataRotated180", Base64.encode( getDataRotated180() ) );
    	if( writeDefaults || !isDataRotated270DefaultValue() )
    		writer.writePrimativeAsAttribute( "dataRotated270", Base64.encode( getDataRotated270() ) );
    	
        // Write this class's primatives first, then the parent's.

        super.writePrimatives( writer );
    }

    protected void writeObjects( IParmObjectWriter writer ) throws IOException
    {
    	writer.wantsDefaultObjects();

        // This class has no objects of its own; the parent writes its objects.

        super.writeObjects( writer );    	
    }
    
    public boolean isDefault()
    {
    	// Stops at the first non-empty array; the parent is asked only when all three arrays are
    	// empty.
    	if( !isDataRotated90DefaultValue() )
    		return false;
    	if( !isDataRotated180DefaultValue() )
    		return false;
    	if( !isDataRotated270DefaultValue() )
    		return false;
    	
    	return super.isDefault();
    }

	/**
	 * compares RasterParmHandler object for equivalence to another RasterParmHandler
	 * 
	 * @param other an object to compare against
	 * @return true if object passed in represents the same image parm data
	 */

	public boolean equals(Object other)
	{
    	if ( other == null )
        	return false;
        
    	// Any subclass instance passes this test, so the comparison covers the three arrays and
    	// then whatever the parent compares.
    	if ( ! (other instanceof RasterParmHandler ) )
            return false;
        
    	RasterParmHandler otherRasterParm = (RasterParmHandler) other;

    	// Lengths are checked before each loop so the index never goes past the end of the other
    	// array. Arrays are compared byte by byte, in the order 90, 180, 270.
    	if( m_dataRotated90.length != otherRasterParm.m_dataRotated90.length )
    		return false;

    	for( int x = 0; x < m_dataRotated90.length; x++ )
    		if( m_dataRotated90[x] != otherRasterParm.m_dataRotated90[x] )
    			return false;

    	if( m_dataRotated180.length != otherRasterParm.m_dataRotated180.length )
    		return false;

    	for( int x = 0; x < m_dataRotated180.length; x++ )
    		if( m_dataRotated180[x] != otherRasterParm.m_dataRotated180[x] )
    			return false;

    	if( m_dataRotated270.length != otherRasterParm.m_dataRotated270.length )
    		return false;

    	for( int x = 0; x < m_dataRotated270.length; x++ )
    		if( m_dataRotated270[x] != otherRasterParm.m_dataRotated270[x] )
    			return false;

		return super.equals(other);
	}
	
	public String toReportString( int numCharsIndent )
	{
		// Builds into a new buffer, so each call yields only this object's report.
		return toReportString( numCharsIndent, new StringBuffer() ).toString();
	}

	public StringBuffer toReportString( int numCharsIndent, StringBuffer toStringBuffer )
	{
		m_dcToString.entry();

		// Only lengths are reported, never contents; a default object gives "DataRotated90 =
		// length of 0". Each line starts with the indentation and ends with LINE_SEPARATOR, and
		// the parent's lines follow after these three.
		fillWithIndentation( toStringBuffer, numCharsIndent );
		toStringBuffer.append( "DataRotated90 = length of " );
		toStringBuffer.append( getDataRotated90().length );

		toStringBuffer.append( ParmHandler.LINE_SEPARATOR );
		fillWithIndentation( toStringBuffer, numCharsIndent );
		toStringBuffer.append( "DataRotated180 = length of " );
		toStringBuffer.append( getDataRotated180().length );

		toStringBuffer.append( ParmHandler.LINE_SEPARATOR );
		fillWithIndentation( toStringBuffer, numCharsIndent );
		toStringBuffer.append( "DataRotated270 = length of " );
		toStringBuffer.append( getDataRotated270().length );
		toStringBuffer.append( ParmHandler.LINE_SEPARATOR );

		super.toReportString(numCharsIndent, toStringBuffer);

		m_dcToString.exit();
		return toStringBuffer;
	}
	
	/**
	 * creates our shallow clone
	 * 
	 * @return object that is shallow clone
	 */

	public Object clone() throws CloneNotSupportedException
	{
		m_dcClone.entry();
		
		// The copy comes entirely from the parent's clone; nothing here copies the three arrays.
		RasterParmHandler clonedObject = (RasterParmHandler) super.clone();

		m_dcClone.exit();
		
		return clonedObject;
	}
	
    /**
     * Describes the property as bytes with an empty default. RasterParmInfo also reads it into its
     * property list.
     */
    static final PropertyInfo PROPERTY_INFO_DataRotated90 = PropertyInfo.newBytes( "DataRotated90", "" );
    protected byte[] m_dataRotated90;
    
    public byte[] getDataRotated90()
    {
    	m_dcGetDataRotated90.entry();
    	
    	// Returns the stored array itself, so a caller that changes its bytes changes this
    	// object's state.
    	byte[] value = m_dataRotated90;
    	m_dcGetDataRotated90.exit( value );
    	
        return value;
    }

    public void setDataRotated90( byte[] value ) throws ParmException
    {
    	m_dcSetDataRotated90.entry();
    	
    	if ( m_dcSetDataRotated90.isEnabled( 5 ) )
    		m_dcSetDataRotated90.log( 5, "value = " + value );
    	
        // Normalizing null to an empty array keeps the field non-null. Code that reads the length
        // relies on that.
        if( value == null )
        {
            value = new byte[0];
        }

        // Stores the caller's array reference without copying it.
        m_dataRotated90 = value;
        
        m_dcSetDataRotated90.exit();
    }

    protected void parseDataRotated90( String toParse ) throws ParmException
    {
    	m_dcParseDataRotated90.entry();
    	
        // Decoding happens before the setter, so the field holds raw bytes and writePrimatives
        // must encode them again.
        byte[] value = Base64.decode( toParse );

        setDataRotated90( value );
        
        m_dcParseDataRotated90.exit();
    }

    public boolean isDataRotated90DefaultValue()
    {
        // Safe to read the length because the constructor, init and the setter never leave the
        // field null.
        if( m_dataRotated90.length != 0 )
            return false;
        else
            return true;
    }

    /**
     * Same pattern as the 90 degree property; RasterParmInfo lists it second of the three.
     */
    static final PropertyInfo PROPERTY_INFO_DataRotated180 = PropertyInfo.newBytes( "DataRotated180", "" );
    protected byte[] m_dataRotated180;
    
    public byte[] getDataRotated180()
    {
    	m_dcGetDataRotated180.entry();
    	
    	byte[] value = m_dataRotated180;
    	m_dcGetDataRotated180.exit( value );
    	
        return value;
    }

    public void setDataRotated180( byte[] value ) throws ParmException
    {
    	m_dcSetDataRotated180.entry();
    	
    	if ( m_dcSetDataRotated180.isEnabled( 5 ) )
    		m_dcSetDataRotated180.log( 5, "value = " + value );
    	
        // Null becomes an empty array, which isDataRotated180DefaultValue treats as default.
        if( value == null )
        {
            value = new byte[0];
        }

        m_dataRotated180 = value;
        
        m_dcSetDataRotated180.exit();
    }

    protected void parseDataRotated180( String toParse ) throws ParmException
    {
    	m_dcParseDataRotated180.entry();
    	
        byte[] value = Base64.decode( toParse );

        setDataRotated180( value );
        
        m_dcParseDataRotated180.exit();
    }

    public boolean isDataRotated180DefaultValue()
    {
        if( m_dataRotated180.length != 0 )
            return false;
        else
            return true;
    }

    /**
     * Same pattern again; RasterParmInfo lists it last of the three.
     */
    static final PropertyInfo PROPERTY_INFO_DataRotated270 = PropertyInfo.newBytes( "DataRotated270", "" );
    protected byte[] m_dataRotated270;
    
    public byte[] getDataRotated270()
    {
    	m_dcGetDataRotated270.entry();
    	
    	byte[] value = m_dataRotated270;
    	m_dcGetDataRotated270.exit( value );
    	
        return value;
    }

    public void setDataRotated270( byte[] value ) throws ParmException
    {
    	m_dcSetDataRotated270.entry();
    	
    	if ( m_dcSetDataRotated270.isEnabled( 5 ) )
    		m_dcSetDataRotated270.log( 5, "value = " + value );
    	
        if( value == null )
        {
            // Null becomes an empty array, which isDataRotated270DefaultValue treats as default.
            value = new byte[0];
        }

        m_dataRotated270 = value;
        
        m_dcSetDataRotated270.exit();
    }

    protected void parseDataRotated270( String toParse ) throws ParmException
    {
    	m_dcParseDataRotated270.entry();
    	
        byte[] value = Base64.decode( toParse );

        setDataRotated270( value );
        
        m_dcParseDataRotated270.exit();
    }

    public boolean isDataRotated270DefaultValue()
    {
        if( m_dataRotated270.length != 0 )
            return false;
        else
            return true;
    }

    /* (non-Javadoc)
     * @see com.selverix.d2e.parm.ParmHandler#getParmByName(java.lang.String)
     */
    public Object getParmByName( String name )
    {
        Object value = null;
        // Returns the raw stored array. Because these fields are never null, a matched name never
        // reaches the parent below; only unmatched names leave value null and fall through.
        if( name.equalsIgnoreCase( "dataRotated90" )) value = m_dataRotated90;
        else if( name.equalsIgnoreCase( "dataRotated180" )) value = m_dataRotated180;
        else if( name.equalsIgnoreCase( "dataRotated270" )) value = m_dataRotated270;
        else value = null;

        if( value == null )
        {
            value = super.getParmByName( name );
        }

        return value;
    }

    /* (non-Javadoc)
     * @see com.selverix.d2e.parm.ParmHandler#getUnresolvedValueByName(java.lang.String)
     */
    public Object getUnresolvedValueByName(String name)
    {
        Object value = null;
        // For these three names, this returns the same stored arrays as getParmByName. Only other
        // names reach the parent's unresolved lookup.
        if( name.equalsIgnoreCase( "dataRotated90" )) value = m_dataRotated90;
        else if( name.equalsIgnoreCase( "dataRotated180" )) value = m_dataRotated180;
        else if( name.equalsIgnoreCase( "dataRotated270" )) value = m_dataRotated270;
        else value = null;

        if( value == null )
        {
            value = super.getUnresolvedValueByName( name );
        }

        return value;
    }

    /**
     * Declared after the three PROPERTY_INFO fields. The static block of RasterParmInfo reads
     * them, so they must already be set when this object is created during class initialization.
     */
    public static final RasterParmInfo PARM_INFO = new RasterParmInfo();

    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    public PropertyInfo getParmInfoByName( String name )
    {
        PropertyInfo value = null;
        // The lookup names here are lower-case, but matching ignores case, so "DataRotated90"
        // finds the same entry.
        if( name.equalsIgnoreCase( "dataRotated90" )) value = PROPERTY_INFO_DataRotated90;
        else if( name.equalsIgnoreCase( "dataRotated180" )) value = PROPERTY_INFO_DataRotated180;
        else if( name.equalsIgnoreCase( "dataRotated270" )) value = PROPERTY_INFO_DataRotated270;
        else value = null;
    
        if( value == null )
        {
            value = super.getParmInfoByName( name );
        }

        return value;

    }

    /**
     * Always reports the standard style, whatever the state.
     */
    public boolean isStandardStyle()
    {
        return true;
    }

    public ParmHandler getParmObjectByName( String name )
    {
        // value is always null at the check below, so every name is answered by the parent; this
        // class adds no parm objects of its own.
        ParmHandler value = null;
        
        if( value == null )
        {
            value = super.getParmObjectByName( name );
        }

        return value;	
    }

    public void applyParmObjectByName( String name, ParmHandler toApply )
    	throws ParmException
    {
        // Delegates unchanged; no name is handled at this level.
        super.applyParmObjectByName( name, toApply );
    }
    
	/* (non-Javadoc)
	 * @see com.selverix.d2e.parm.ParmHandler#getParmDefaultNode()
	 */
	public String getParmDefaultNode()
	{
		// Used as the element name by toWriter whenever no node is given.
		return "Raster";
	}
	
	/* (non-Javadoc)
	 * @see com.selverix.d2e.parm.ParmHandler#setPoJobVarResolver(com.selverix.framework.util.JobVarResolver)
	 */
	public void setPoJobVarResolver( JobVarResolver resolver )
	{
		// Passes the resolver to the parent unchanged; none of the three arrays uses it.
		super.setPoJobVarResolver( resolver );
	}

}
