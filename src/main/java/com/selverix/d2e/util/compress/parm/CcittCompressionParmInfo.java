/*
 * Static description of the CCITT compression parameters: a fixed name, an empty description, and
 * a property array built once at class load from the bitmap compression properties followed by the
 * three CCITT properties.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class CcittCompressionParmInfo
    implements IParmInfo
{
  private static final String m_name = "com.selverix.d2e.util.compress.parm.CcittCompression";
  private static final String m_description = "";
  private static final PropertyInfo[] m_properties;
  static
  {
    PropertyInfo[] ccittProps =
        new PropertyInfo[]
        { CcittCompressionParmHandler.PROPERTY_INFO_K, CcittCompressionParmHandler.PROPERTY_INFO_DecompressOptions,
            CcittCompressionParmHandler.PROPERTY_INFO_CompressOptions};
    // Bitmap properties fill the first slots and CCITT ones follow; with 5 bitmap properties the
    // array has 8 entries and K sits at index 5.
    PropertyInfo[] bitmapProps = BitmapCompressionParmHandler.PARM_INFO.getProperties();
    {
      PropertyInfo[] allProps = new PropertyInfo[ccittProps.length + bitmapProps.length];
      int i;

      for( i = 0; i < bitmapProps.length; i++ )
      {
        allProps[i] = bitmapProps[i];
      }

      for( i = 0; i < ccittProps.length; i++ )
      {
        allProps[i + bitmapProps.length] = ccittProps[i];
      }

      m_properties = allProps;
    }
  }

  public String getDescription()
  {
    return m_description;
  }

  public String getName()
  {
    return m_name;
  }

  public PropertyInfo[] getProperties()
  {
    // Returns the shared array itself.
    return m_properties;
  }
}
