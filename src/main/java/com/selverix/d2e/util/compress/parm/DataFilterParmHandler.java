/*
 * Holds five filter settings (samples per row, a predictor choice, a predictor-present flag, color
 * components per sample and bits per component) as property items, and plugs them into the
 * ParmHandler framework. Each setting follows the same paths: privateInit resets it, setParmByName
 * parses text into it by case-insensitive name, getters read it back, and writePrimatives emits it
 * as an attribute inside toWriter. Names not matched here fall through to the superclass in
 * setParmByName, getParmByName and getParmInfoByName, so inherited settings stay reachable. clone
 * replaces each item field in the copy with the item's clone(cloned), made with the copy as owner.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoBoolean;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemBoolean;
import com.selverix.d2e.parm.PropertyItemInt;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

abstract public class DataFilterParmHandler extends ParmHandler implements IHasPreferredDefaults
{
	/**
	 * One debug context per traced method; both init overloads share m_dcInit, and both
	 * toReportString overloads go through m_dcToString.
	 */
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.compress.parm.DataFilterParmHandler.init");
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.compress.parm.DataFilterParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.compress.parm.DataFilterParmHandler.writeXml");
	private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.compress.parm.DataFilterParmHandler.toString");
	private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.compress.parm.DataFilterParmHandler.clone");

	/**
	 * Applied to the writer at the start of every toWriter call, so this element is written with
	 * these tips whatever the writer held before.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	public DataFilterParmHandler()
	{
		// Field initializers run before this body, so the five items already exist when
		// privateInit resets them to standard defaults.
		privateInit(false);
	}

	/**
		Call privateInit().
	*/
	public void init()
	{
		DebugContext dc = m_dcInit;
		// This class's items are reset before super.init(), so they are initialized even if the
		// superclass init throws.
		dc.entry();
		// Call private initialization.
		privateInit(false);
		// Call the superclass (ParmHandler).
		super.init();
		dc.exit();
	}

	/**
		Call privateInit().
	*/
	public void init(boolean isPreferredDefaults)
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		// Call private initialization.
		privateInit(isPreferredDefaults);
		// Call the superclass (ParmHandler).
		//     If this fails, we want everything in this class to be initialized.
		//     If a preferred default init fails, simply call the normal init.
		try
		{
			// If the superclass cannot apply preferred defaults, it falls back to its standard
			// init instead of letting the exception escape.
			super.init(isPreferredDefaults);
		}
		catch (Exception ex)
		{
			super.init();
		}
		// Call private inialization again.
		//     If this succeeded, we want this class to init preferred defaults.
		if (isPreferredDefaults)
		{
			// Runs again after the superclass, so the preferred values of these five items are the
			// last ones written. This happens even when super.init(true) failed and super.init()
			// ran instead.
			privateInit(isPreferredDefaults);
		}
		dc.exit();
	}

	/**
	 * Unlike privateInit, items that do not handle preferred defaults are left as they are rather
	 * than reset. A failing super.init(true) is ignored, so this method never passes on that
	 * exception.
	 */
	protected void initPreferredDefaults()
	{
		// My elements.
		if (m_columns.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_columns.init(true);
		}
		if (m_predictor.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_predictor.init(true);
		}
		if (m_predictorPresent.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_predictorPresent.init(true);
		}
		if (m_colors.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_colors.init(true);
		}
		if (m_bitsPerComponent.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_bitsPerComponent.init(true);
		}
		// Super.
		try
		{
			super.init(true);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	* Initialize private members.
	*/

	private void privateInit(boolean isPreferredDefaults)
	{
		// My members.
		if (m_columns.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_columns.init(isPreferredDefaults);
		}
		else
		{
			// Items without preferred-default support get their plain init regardless of the flag.
			m_columns.init();
		}
		if (m_predictor.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_predictor.init(isPreferredDefaults);
		}
		else
		{
			m_predictor.init();
		}
		if (m_predictorPresent.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_predictorPresent.init(isPreferredDefaults);
		}
		else
		{
			m_predictorPresent.init();
		}
		if (m_colors.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_colors.init(isPreferredDefaults);
		}
		else
		{
			m_colors.init();
		}
		if (m_bitsPerComponent.handlesPreferredDefaults())
		{
			// Delegate implements IHasPreferredDefaults.
			m_bitsPerComponent.init(isPreferredDefaults);
		}
		else
		{
			m_bitsPerComponent.init();
		}
	}

	/**
	 * Matching ignores case, so "bitspercomponent" with "4" goes to parseBitsPerComponent. Any
	 * other name goes to the superclass, which may throw ParmException. A null name throws
	 * NullPointerException, because equalsIgnoreCase is called on it.
	 */
	public void setParmByName(String name, String value) throws ParmException
	{
		DebugContext dc = m_dcSetParmByName;
		dc.entry();
		// The guard keeps the log string from being built unless level 5 is enabled.
		if (dc.isEnabled(5))
		{
			dc.log(5, "name=" + name + " : " + "value=" + value);
		}
		if (name.equalsIgnoreCase("Columns"))
		{
			parseColumns(value);
		}
		else
		if (name.equalsIgnoreCase("Predictor"))
		{
			parsePredictor(value);
		}
		else
		if (name.equalsIgnoreCase("PredictorPresent"))
		{
			parsePredictorPresent(value);
		}
		else
		if (name.equalsIgnoreCase("Colors"))
		{
			parseColors(value);
		}
		else
		if (name.equalsIgnoreCase("BitsPerComponent"))
		{
			parseBitsPerComponent(value);
		}
		else
		{
			super.setParmByName(name, value);
		}
		dc.exit();
	}

	/**
	 * A null or empty nodeName falls back to getParmDefaultNode(), "DataFilter" here. A
	 * stand-alone element also carries the runtime class name, so a subclass instance records its
	 * own class. Attributes are written before child objects, and the element is closed last.
	 */
	public void toWriter(IParmObjectWriter writer, boolean standAlone, String nodeName) throws IOException
	{
		String node;
		if (nodeName != null && nodeName.length() != 0)
		{
			node = nodeName;
		}
		else
		{
			node = getParmDefaultNode();
		}
		writer.setWritingTips(WRITING_TIPS);
		if(standAlone)
		{
			writer.startElement(node, getClass().getName());
		}
		else
		{
			writer.startElement(node);
		}
		writePrimatives(writer);
		writeObjects(writer);
		writer.endElement(node);
	}

	/**
	 * An attribute is written when the writer wants defaults, the item reports isResolvable(), or
	 * the value differs from its default. For example, with defaults not wanted, colors=3 gives a
	 * "colors" attribute, while colors=1 is omitted. The text written is getUnresolvedValue().
	 * Attribute names start lower-case, but setParmByName ignores case, so they read back.
	 */
	protected void writePrimatives(IParmObjectWriter writer) throws IOException
	{
		String text;
		boolean wantsDefaults = writer.wantsDefaults();

		// Write the values.
		if (wantsDefaults
		|| m_columns.isResolvable()
		|| !isColumnsDefaultValue())
		{
			text = m_columns.getUnresolvedValue();
			writer.writePrimativeAsAttribute("columns", text);
		}
		if (wantsDefaults
		|| m_predictor.isResolvable()
		|| !isPredictorDefaultValue())
		{
			text = m_predictor.getUnresolvedValue();
			writer.writePrimativeAsAttribute("predictor", text);
		}
		if (wantsDefaults
		|| m_predictorPresent.isResolvable()
		|| !isPredictorPresentDefaultValue())
		{
			text = m_predictorPresent.getUnresolvedValue();
			writer.writePrimativeAsAttribute("predictorPresent", text);
		}
		if (wantsDefaults
		|| m_colors.isResolvable()
		|| !isColorsDefaultValue())
		{
			text = m_colors.getUnresolvedValue();
			writer.writePrimativeAsAttribute("colors", text);
		}
		if (wantsDefaults
		|| m_bitsPerComponent.isResolvable()
		|| !isBitsPerComponentDefaultValue())
		{
			text = m_bitsPerComponent.getUnresolvedValue();
			writer.writePrimativeAsAttribute("bitsPerComponent", text);
		}
		// The superclass attributes follow this class's five attributes within the same element.
		super.writePrimatives(writer);
	}

	protected void writeObjects(IParmObjectWriter writer) throws IOException
	{
		writer.wantsDefaultObjects();

		super.writeObjects(writer);
	}

	/**
	 * Stops at the first of the five settings that is not at its default, then requires the
	 * superclass to be default too.
	 */
	public boolean isDefault()
	{
		if (!isColumnsDefaultValue())
		{
			return false;
		}
		if (!isPredictorDefaultValue())
		{
			return false;
		}
		if (!isPredictorPresentDefaultValue())
		{
			return false;
		}
		if (!isColorsDefaultValue())
		{
			return false;
		}
		if (!isBitsPerComponentDefaultValue())
		{
			return false;
		}
		return super.isDefault();
	}

	/**
	 * A null or non-DataFilterParmHandler argument gives false. Otherwise the five items are
	 * compared in order, and only if all match does the superclass decide.
	 */
	public boolean equals(Object other)
	{
		boolean result = false;

		if (other == null)
		{
			// Not equal.
			result = false;
		}
		else
		if (other instanceof DataFilterParmHandler)
		{
			DataFilterParmHandler o = (DataFilterParmHandler)other;
			if (!m_columns.equals(o.m_columns))
			{
				return false;
			}
			if (!m_predictor.equals(o.m_predictor))
			{
				return false;
			}
			if (!m_predictorPresent.equals(o.m_predictorPresent))
			{
				return false;
			}
			if (!m_colors.equals(o.m_colors))
			{
				return false;
			}
			if (!m_bitsPerComponent.equals(o.m_bitsPerComponent))
			{
				return false;
			}
			result = super.equals(other);
		}
		return result;
	}

	public String toReportString(int indent)
	{
		// Starts a new buffer and converts the filled result to a String.
		return toReportString(indent, new StringBuffer()).toString();
	}

	/**
	 * Appends to the caller's buffer and returns that same buffer. Line separators go between the
	 * five items, with none after the last one before the superclass text.
	 */
	public StringBuffer toReportString(int indent, StringBuffer sb)
	{
		DebugContext dc = m_dcToString;
		dc.entry();

		m_columns.fillReportBuffer(sb, indent);
		sb.append(ParmHandler.LINE_SEPARATOR);
		m_predictor.fillReportBuffer(sb, indent);
		sb.append(ParmHandler.LINE_SEPARATOR);
		m_predictorPresent.fillReportBuffer(sb, indent);
		sb.append(ParmHandler.LINE_SEPARATOR);
		m_colors.fillReportBuffer(sb, indent);
		sb.append(ParmHandler.LINE_SEPARATOR);
		m_bitsPerComponent.fillReportBuffer(sb, indent);

		super.toReportString(indent, sb);

		dc.exit();
		return sb;
	}

	public Object clone() throws CloneNotSupportedException
	{
		DebugContext dc = m_dcClone;
		dc.entry();
		// super.clone() yields a copy whose item fields still point at this object's items; each
		// one is replaced below. The casts throw ClassCastException if an item's clone returns
		// another type.
		DataFilterParmHandler cloned = (DataFilterParmHandler)super.clone();

		// Primative members.
		cloned.m_columns = (PropertyItemInt)m_columns.clone(cloned);
		cloned.m_predictor = (PropertyItemEnum_Predictor)m_predictor.clone(cloned);
		cloned.m_predictorPresent = (PropertyItemBoolean)m_predictorPresent.clone(cloned);
		cloned.m_colors = (PropertyItemInt)m_colors.clone(cloned);
		cloned.m_bitsPerComponent = (PropertyItemInt)m_bitsPerComponent.clone(cloned);

		dc.exit();
		return cloned;
	}

	/**
	 * Accepts any int, with standard and preferred defaults both 0.
	 */
	static final PropertyInfoInt PROPERTY_INFO_Columns = new PropertyInfoInt
		(
			// Name of the property.
			//     name
			"Columns",
			// GUI group name for the property.
			//     group
			0,
			"",
			// Title to be displayed in GUIs for this value.
			//     title
			"Number of samples per row",
			0,
			// minimum value
			//     minimum
			Integer.MIN_VALUE,
			// maximum value
			//     maximum
			Integer.MAX_VALUE,
			// Default value.
			//     stdDefaultValueAsString
			"0",
			// Preferred default value.
			//     preferredDefaultValue
			0
		);
	/**
	 * Each handler instance gets its own item, created with this handler as owner.
	 */
	protected PropertyItemInt m_columns = new PropertyItemInt(this, PROPERTY_INFO_Columns);
	public int getColumns()
	{
		return m_columns.getValue();
	}
	public void setColumns(int columns) throws ParmException
	{
		m_columns.setValue(columns);
	}
	protected void parseColumns(String valueAsString) throws ParmException
	{
		m_columns.parse(valueAsString);
	}
	public boolean isColumnsDefaultValue()
	{
		return m_columns.isDefaultValue();
	}

	/**
	 * Ten predictor names are listed, with NONE as the default name and as the standard default
	 * value.
	 */
	static final PropertyInfo PROPERTY_INFO_Predictor = PropertyInfo.newEnum
		(
			// Name of the property.
			//     name
			"Predictor",
			// GUI group name for the property.
			//     group
			0,
			// Values list.
			//     enumItems
			new String[]
			{
				"NONE",
				"TIFFNONE",
				"TIFFHORIZ",
				"PNGNONE",
				"PNGSUB",
				"PNGUP",
				"PNGAVG",
				"PNGPAETH",
				"PNGOPT",
				"ADAPTIVE"
			},
			// Name of the enum class.
			//     enumClass
			"com.selverix.d2e.util.compress.parm.PredictorEnum",
			// Default name.
			//     defaultName
			"NONE",
			// Product name that knows this property, blank or null=standard.
			//     product
			"",
			// Default value name.
			//     stdDefaultValueAsString
			"NONE"
		);
	/**
	 * Holds a PredictorEnum in place of a primitive. getValue() calls the superclass's
	 * resolveAndParse() before reading m_value, and parseResolvedString is where text becomes a
	 * PredictorEnum through PredictorEnum.parseString. Clearing m_resolvable in init and setValue
	 * discards any pending text.
	 */
	private class PropertyItemEnum_Predictor extends PropertyItemPrimitive
	{
		PropertyItemEnum_Predictor(ParmHandler owner, PropertyInfo propertyInfo)
		{
			super(owner, propertyInfo);
			// m_value is set from construction, so getValueAsString has a value to format before
			// any init.
			m_value = PredictorEnum.NONE;
		}
		public void init()
		{
			super.m_resolvable = null;
			m_value = PredictorEnum.NONE;
		}
		public void init(boolean isPreferredDefaults)
		{
			super.m_resolvable = null;
			if (isPreferredDefaults)
			{
				// TODO: set the preferred default here.
				m_value = PredictorEnum.NONE;
			}
			else
			{
				// Standard default.
				m_value = PredictorEnum.NONE;
			}
		}
		/**
		 * The comparison uses getValue(), so pending text is resolved before it is compared with
		 * NONE.
		 */
		public boolean isDefault()
		{
			return getValue() == PredictorEnum.NONE;
		}
		protected void parseResolvedString(String valueAsString) throws ParmException
		{
			m_value = PredictorEnum.parseString(valueAsString);
		}

		public PredictorEnum getValue()
		{
			resolveAndParse();
			return m_value;
		}
		/**
		 * Returns the pending resolvable's text when one is held; otherwise returns the enum's
		 * toString().
		 */
		public String getValueAsString()
		{
			String result;

			if (super.m_resolvable != null)
			{
				result = super.m_resolvable.toString();
			}
			else
			{
				result = m_value.toString();
			}
			return result;
		}
		/**
		 * Clearing m_resolvable makes the given enum, not earlier text, what getValueAsString
		 * reports.
		 */
		public void setValue(PredictorEnum value)
		{
			super.m_resolvable = null;
			m_value = value;
		}
		public boolean equals(Object other)
		{
			boolean result = false;
			if (other instanceof PropertyItemEnum_Predictor)
			{
				PropertyItemEnum_Predictor o = (PropertyItemEnum_Predictor)other;
				result = (o.getValue() == getValue())
					|| m_value.equals(o.m_value.toString());
			}
			return result;
		}

		private PredictorEnum m_value;
	}
	protected PropertyItemEnum_Predictor m_predictor = new PropertyItemEnum_Predictor(this, PROPERTY_INFO_Predictor);
	public PredictorEnum getPredictor()
	{
		return m_predictor.getValue();
	}
	public void setPredictor(PredictorEnum value) throws ParmException
	{
		m_predictor.setValue(value);
	}
	protected void parsePredictor(String valueAsString) throws ParmException
	{
		m_predictor.parse(valueAsString);
	}
	public boolean isPredictorDefaultValue()
	{
		return m_predictor.isDefault();
	}

	/**
	 * The standard default and the preferred default are both false.
	 */
	static final PropertyInfoBoolean PROPERTY_INFO_PredictorPresent = new PropertyInfoBoolean
		(
			// Name of the property.
			//     name
			"PredictorPresent",
			// GUI group name for the property.
			//     group
			0,
			"false",
			// Title to be displayed in GUIs for this value.
			//     title
			"",
			// Standard default, this is always used for reporting non-standard values.
			//     standardDefault
			false,
			// Default value.
			//     stdDefaultValueAsString
			"false",
			// Preferred default.
			//     preferredDefault
			false
		);
	protected PropertyItemBoolean m_predictorPresent
		= new PropertyItemBoolean(this, PROPERTY_INFO_PredictorPresent);

	public boolean getPredictorPresent()
	{
		return m_predictorPresent.getValue();
	}
	public void setPredictorPresent(boolean value) throws ParmException
	{
		m_predictorPresent.setValue(value);
	}
	protected void parsePredictorPresent(String valueAsString) throws ParmException
	{
		m_predictorPresent.parse(valueAsString);
	}
	public boolean isPredictorPresentDefaultValue()
	{
		return m_predictorPresent.isDefaultValue();
	}

	/**
	 * Range 1 to 4, with standard and preferred defaults both 1.
	 */
	static final PropertyInfoInt PROPERTY_INFO_Colors = new PropertyInfoInt
		(
			// Name of the property.
			//     name
			"Colors",
			// GUI group name for the property.
			//     group
			0,
			"1",
			// Title to be displayed in GUIs for this value.
			//     title
			"Number of color components per sample",
			1,
			// minimum value
			//     minimum
			1,
			// maximum value
			//     maximum
			4,
			// Default value.
			//     stdDefaultValueAsString
			"1",
			// Preferred default value.
			//     preferredDefaultValue
			1
		);
	protected PropertyItemInt m_colors = new PropertyItemInt(this, PROPERTY_INFO_Colors);
	public int getColors()
	{
		return m_colors.getValue();
	}
	public void setColors(int colors) throws ParmException
	{
		m_colors.setValue(colors);
	}
	protected void parseColors(String valueAsString) throws ParmException
	{
		m_colors.parse(valueAsString);
	}
	public boolean isColorsDefaultValue()
	{
		return m_colors.isDefaultValue();
	}

	/**
	 * Range 1 to 8, with standard and preferred defaults both 8.
	 */
	static final PropertyInfoInt PROPERTY_INFO_BitsPerComponent = new PropertyInfoInt
		(
			// Name of the property.
			//     name
			"BitsPerComponent",
			// GUI group name for the property.
			//     group
			0,
			"8",
			// Title to be displayed in GUIs for this value.
			//     title
			"Bits per color component",
			8,
			// minimum value
			//     minimum
			1,
			// maximum value
			//     maximum
			8,
			// Default value.
			//     stdDefaultValueAsString
			"8",
			// Preferred default value.
			//     preferredDefaultValue
			8
		);
	protected PropertyItemInt m_bitsPerComponent = new PropertyItemInt(this, PROPERTY_INFO_BitsPerComponent);
	public int getBitsPerComponent()
	{
		return m_bitsPerComponent.getValue();
	}
	public void setBitsPerComponent(int bitsPerComponent) throws ParmException
	{
		m_bitsPerComponent.setValue(bitsPerComponent);
	}
	protected void parseBitsPerComponent(String valueAsString) throws ParmException
	{
		m_bitsPerComponent.parse(valueAsString);
	}
	public boolean isBitsPerComponentDefaultValue()
	{
		return m_bitsPerComponent.isDefaultValue();
	}

	/**
	 * Returns the setting's string form, not a typed value. The superclass is asked when the name
	 * is unknown, and also when a matched item returns null.
	 */
	public Object getParmByName(String name)
	{
		Object result = null;
		if (name.equalsIgnoreCase("columns"))
		{
			result = m_columns.getValueAsString();
		}
		else
		if (name.equalsIgnoreCase("predictor"))
		{
			result = m_predictor.getValueAsString();
		}
		else
		if (name.equalsIgnoreCase("predictorPresent"))
		{
			result = m_predictorPresent.getValueAsString();
		}
		else
		if (name.equalsIgnoreCase("colors"))
		{
			result = m_colors.getValueAsString();
		}
		else
		if (name.equalsIgnoreCase("bitsPerComponent"))
		{
			result = m_bitsPerComponent.getValueAsString();
		}
		// Fall back to the superclass when no member matched.
		if (result == null)
		{
			result = super.getParmByName(name);
		}
		return result;
	}

	/**
	 * Only the five settings here are looked up, with no superclass fallback, so any other name
	 * returns null.
	 */
	public Object getUnresolvedValueByName(String name)
	{
		String result = null;
		if (name.equalsIgnoreCase("columns"))
		{
			result = m_columns.getUnresolvedValue();
		}
		else
		if (name.equalsIgnoreCase("predictor"))
		{
			result = m_predictor.getUnresolvedValue();
		}
		else
		if (name.equalsIgnoreCase("predictorPresent"))
		{
			result = m_predictorPresent.getUnresolvedValue();
		}
		else
		if (name.equalsIgnoreCase("colors"))
		{
			result = m_colors.getUnresolvedValue();
		}
		else
		if (name.equalsIgnoreCase("bitsPerComponent"))
		{
			result = m_bitsPerComponent.getUnresolvedValue();
		}
		return result;
	}

	/**
	 * Shared by all instances. DataFilterParmInfo's static array reads the five PROPERTY_INFO
	 * fields, so this declaration must stay below them; otherwise, initializing this class would
	 * build that array from fields not yet assigned.
	 */
	public static final DataFilterParmInfo PARM_INFO = new DataFilterParmInfo();
	public IParmInfo getParmInfo()
	{
		return PARM_INFO;
	}

	/**
	 * Returns static metadata rather than instance values, and falls back to the superclass for
	 * unknown names.
	 */
	public PropertyInfo getParmInfoByName(String name)
	{
		PropertyInfo result = null;
		if (name.equalsIgnoreCase("columns"))
		{
			result = PROPERTY_INFO_Columns;
		}
		else
		if (name.equalsIgnoreCase("predictor"))
		{
			result = PROPERTY_INFO_Predictor;
		}
		else
		if (name.equalsIgnoreCase("predictorPresent"))
		{
			result = PROPERTY_INFO_PredictorPresent;
		}
		else
		if (name.equalsIgnoreCase("colors"))
		{
			result = PROPERTY_INFO_Colors;
		}
		else
		if (name.equalsIgnoreCase("bitsPerComponent"))
		{
			result = PROPERTY_INFO_BitsPerComponent;
		}
		// Fall back to the superclass when no member matched.
		if (result == null)
		{
			result = super.getParmInfoByName(name);
		}
		return result;
	}

	public boolean isStandardStyle()
	{
		return true;
	}

	/**
	 * No child handler is held here, so every lookup is answered by the superclass.
	 */
	public ParmHandler getParmObjectByName(String name)
	{
		ParmHandler foundObject = null;
		if (foundObject == null)
		{
			 foundObject = super.getParmObjectByName(name);
		}
		return foundObject;
	}

	public void applyParmObjectByName(String name, ParmHandler parmObject) throws ParmException
	{
		super.applyParmObjectByName(name, parmObject);
	}

	/**
	 * toWriter uses this as the element name when no node name is supplied.
	 */
	public String getParmDefaultNode()
	{
		return "DataFilter";
	}

	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		super.setPoJobVarResolver(jobVarResolver);
	}
}
