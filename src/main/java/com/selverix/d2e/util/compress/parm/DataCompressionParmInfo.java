package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Manages information about properties (aka fields or attributes) for DataCompression.
 */
public class DataCompressionParmInfo implements IParmInfo {

private static final String m_name = "com.selverix.d2e.util.compress.parm.DataCompression";
private static final String m_description = "Options controlling the data encoding schemes.";
/**
 * Empty because this class defines no properties. getProperties returns this same array to every
 * caller; being empty, it has nothing to alter.
 */
private static final PropertyInfo m_properties[] = {};

  /**
   * @return a description of this class.
   */
  public String getDescription() {return m_description;}
  
  /**
   * @return the name of this class.
   */
  public String getName() {return m_name;}

  /**
   * Return meta data for properties.
   *
   * @return array of PropertyInfo meta data
   */
  public PropertyInfo[] getProperties() {return m_properties;} 

}//DataCompressionParmInfo
