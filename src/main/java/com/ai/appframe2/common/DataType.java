/*
 * Converts between data type names, Java classes and values. getJavaClass resolves a name in three
 * steps: through two static tables filled once at class load, then the same table ignoring case,
 * then by loading the class. transfer turns a value into a target class, with primitives mapped to
 * wrappers, numbers parsed through BigDecimal and dates through a few fixed patterns, and
 * transferToString formats values back to text. setPrepareStatementParameter combines the two to
 * bind a JDBC parameter. The tables are only read after the static block.
 */
package com.ai.appframe2.common;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据类型的名称、Java类和值之间的转换。
 * 类型名可以是短名（String、Long、int、DateTime、Date、Time...）或带包名的类名，数组以[]结尾。
 */
public class DataType {

	/**
	 * Maps primitive names such as "int", wrapper simple names such as "Integer" and the extra
	 * short names below to their classes.
	 */
	private static final Map SHORT_NAMES = new HashMap();
	/**
	 * Maps each primitive class to its wrapper; other classes are absent, which lets
	 * getPrimitiveClass pass them through unchanged.
	 */
	private static final Map WRAPPERS = new HashMap();

	static {
		Class[] prims = { int.class, long.class, double.class, float.class, short.class, byte.class, boolean.class, char.class, void.class };
		Class[] wraps = { Integer.class, Long.class, Double.class, Float.class, Short.class, Byte.class, Boolean.class, Character.class, Void.class };
		for (int i = 0; i < prims.length; i++) {
			SHORT_NAMES.put(prims[i].getName(), prims[i]);
			SHORT_NAMES.put(wraps[i].getSimpleName(), wraps[i]);
			WRAPPERS.put(prims[i], wraps[i]);
		}
		SHORT_NAMES.put("Integer", Integer.class);
		SHORT_NAMES.put("String", String.class);
		SHORT_NAMES.put("Object", Object.class);
		SHORT_NAMES.put("BigDecimal", BigDecimal.class);
		// DateTime and Timestamp both name Timestamp, while Date names java.sql.Date, not
		// java.util.Date.
		SHORT_NAMES.put("DateTime", Timestamp.class);
		SHORT_NAMES.put("Timestamp", Timestamp.class);
		SHORT_NAMES.put("Date", java.sql.Date.class);
		SHORT_NAMES.put("Time", Time.class);
	}

	/**
	 * 类型名转为Java类，如 "int" -> int.class、"DateTime" -> Timestamp.class、"String[]" -> String[].class
	 */
	public static Class getJavaClass(String typeName) {
		String name = typeName.trim();
		// Each trailing "[]" is stripped and resolved recursively, and a zero-length array yields
		// the array class, so "int[][]" becomes int[][].class.
		if (name.endsWith("[]"))
			return Array.newInstance(getJavaClass(name.substring(0, name.length() - 2)), 0).getClass();
		// The exact lookup comes first, so "int" gives the primitive int.class while "Integer"
		// gives the wrapper.
		Class c = (Class) SHORT_NAMES.get(name);
		if (c != null)
			return c;
		// type names in other case, such as "DATETIME", are read as the object type of that name
		for (Iterator it = SHORT_NAMES.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Primitive entries are skipped, so "LONG" gives Long.class; the non-primitive keys
			// differ even ignoring case, so the map's iteration order cannot change the result.
			if (((String) e.getKey()).equalsIgnoreCase(name) && !((Class) e.getValue()).isPrimitive())
				return (Class) e.getValue();
		}
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// The thread's context class loader is preferred, with this class's loader when none
			// is set, and the class is initialized on load.
			return Class.forName(name, true, loader != null ? loader : DataType.class.getClassLoader());
		}
		catch (ClassNotFoundException ex) {
			throw new RuntimeException("Unknown data type:" + typeName, ex);
		}
	}

	/**
	 * Java源码中的类名，如 String[] -> "java.lang.String[]"，内部类用"."分隔
	 */
	public static String getClassName(Class c) {
		String name = c.getCanonicalName();
		// getCanonicalName is null for anonymous and local classes, which then get their binary
		// name, such as Outer$1.
		return name != null ? name : c.getName();
	}

	/**
	 * 方法修饰符的源码形式，去掉abstract/native等不能用在生成的实现方法上的修饰
	 */
	public static String getModifyName(int modifiers) {
		// Only the six listed flags survive the mask, so public abstract becomes "public".
		return Modifier.toString(modifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL | Modifier.SYNCHRONIZED));
	}

	/**
	 * 基本类型名对应的包装类名，如 "int" -> "java.lang.Integer"；非基本类型原样返回
	 */
	public static String getJavaObjectType(String typeName) {
		// Exact, case-sensitive lookup: "long" gives "java.lang.Long", while "Long" or "LONG" come
		// back unchanged.
		Class c = (Class) SHORT_NAMES.get(typeName);
		if (c != null && c.isPrimitive())
			return ((Class) WRAPPERS.get(c)).getName();
		return typeName;
	}

	/**
	 * 基本类型对应的包装类，如 int.class -> Integer.class；非基本类型原样返回
	 */
	public static Class getPrimitiveClass(Class c) {
		Class w = (Class) WRAPPERS.get(c);
		return w != null ? w : c;
	}

	/**
	 * 包装类取回基本类型值的方法名，如 int -> "intValue"；非基本类型返回空串
	 */
	public static String getToSimpleDataTypeFunction(Class c) {
		// void is excluded, so "voidValue" is never produced; char gives "charValue".
		return c.isPrimitive() && c != void.class ? c.getName() + "Value" : "";
	}

	public static String getToSimpleDataTypeFunction(String typeName) {
		Class c = (Class) SHORT_NAMES.get(typeName);
		return c == null ? "" : getToSimpleDataTypeFunction(c);
	}

	/**
	 * 基本类型的缺省值在源码中的写法
	 */
	public static String getNullValueString(Class c) {
		return c == boolean.class ? "false" : "0";
	}

	public static Object transfer(Object value, String typeName) {
		return transfer(value, getJavaClass(typeName));
	}

	/**
	 * 把值转换为指定类型，如 ("12", long.class) -> Long(12)、("2024-01-02 03:04:05", Timestamp.class)；
	 * null及转换为非字符串类型的空串得到null
	 */
	public static Object transfer(Object value, Class type) {
		if (value == null)
			return null;
		// Primitive targets become wrappers so boxed values pass isInstance: an Integer asked for
		// as int.class is returned as the same object.
		Class t = getPrimitiveClass(type);
		if (t.isInstance(value))
			return value;
		if (t == String.class)
			return value instanceof java.util.Date ? transferToString(value, "DateTime") : value.toString();
		// Only a blank String becomes null here, for every non-String target; "  " asked for as
		// Long gives null.
		if (value instanceof String && ((String) value).trim().length() == 0)
			return null;
		String s = value.toString().trim();
		if (t == Character.class)
			return Character.valueOf(s.charAt(0));
		if (t == Boolean.class)
			return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1"));
		if (Number.class.isAssignableFrom(t)) {
			// Numbers go through a BigDecimal of their text, so "12.9" to Long gives 12 with the
			// fraction dropped, and out-of-range values keep only the low-order bits, as
			// BigDecimal's narrowing does.
			BigDecimal d = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(s);
			if (t == Integer.class) return Integer.valueOf(d.intValue());
			if (t == Long.class) return Long.valueOf(d.longValue());
			if (t == Double.class) return Double.valueOf(d.doubleValue());
			if (t == Float.class) return Float.valueOf(d.floatValue());
			if (t == Short.class) return Short.valueOf(d.shortValue());
			if (t == Byte.class) return Byte.valueOf(d.byteValue());
			if (t == BigDecimal.class) return d;
		}
		// Date targets are rebuilt from milliseconds; a target other than the three java.sql types
		// gets a plain java.util.Date.
		if (java.util.Date.class.isAssignableFrom(t)) {
			long ms = toMillis(value);
			if (t == java.sql.Date.class) return new java.sql.Date(ms);
			if (t == Time.class) return new Time(ms);
			if (t == Timestamp.class) return new Timestamp(ms);
			return new java.util.Date(ms);
		}
		throw new RuntimeException("Can not transfer " + value.getClass().getName() + " value '" + value + "' to " + type.getName());
	}

	private static long toMillis(Object value) {
		if (value instanceof java.util.Date)
			return ((java.util.Date) value).getTime();
		if (value instanceof Number)
			return ((Number) value).longValue();
		String s = value.toString().trim();
		String pattern;
		// The pattern is chosen by the text's shape. No colon means a date alone, a colon without
		// a dash means a time of day, and both mean a date-time, where a length above 16 signals
		// seconds ("yyyy-MM-dd HH:mm" is exactly 16 characters). A time such as "03:04" meets
		// HH:mm:ss and fails.
		if (s.indexOf(':') < 0)
			pattern = "yyyy-MM-dd";
		else if (s.indexOf('-') < 0)
			pattern = "HH:mm:ss";
		else
			pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
		try {
			// A new SimpleDateFormat is built per call because the class is not thread-safe. It
			// parses leniently in the default time zone and ignores any text after the matched
			// part.
			return new SimpleDateFormat(pattern).parse(s).getTime();
		}
		catch (Exception ex) {
			throw new RuntimeException("Can not transfer '" + s + "' to a date", ex);
		}
	}

	/**
	 * 值转换为显示串，日期按类型名格式化：DateTime -> yyyy-MM-dd HH:mm:ss、Date -> yyyy-MM-dd、Time -> HH:mm:ss；null得到空串
	 */
	public static String transferToString(Object value, String typeName) {
		if (value == null)
			return "";
		if (value instanceof java.util.Date) {
			String pattern = "yyyy-MM-dd HH:mm:ss";
			// Only these exact names select a shorter pattern; null, "DateTime" or any other name,
			// including lower-case "date", gets the full date-time.
			if ("Date".equals(typeName) || "java.sql.Date".equals(typeName))
				pattern = "yyyy-MM-dd";
			else if ("Time".equals(typeName) || "java.sql.Time".equals(typeName))
				pattern = "HH:mm:ss";
			return new SimpleDateFormat(pattern).format((java.util.Date) value);
		}
		// Floating and decimal values are written without an exponent: Double 1.0E10 gives
		// "10000000000".
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
			return new BigDecimal(value.toString()).toPlainString();
		return value.toString();
	}

	/**
	 * 同transferToString(value, typeName)，decimal不小于0时数值按四舍五入保留decimal位小数，如 (1.005, "Double", 2) -> "1.01"
	 */
	public static String transferToString(Object value, String typeName, int decimal) {
		// The BigDecimal is built from the value's text rather than its binary double, so 1.005
		// rounds half up to "1.01", and Long 5 with decimal 2 gives "5.00". A negative decimal or
		// a non-number falls back to the plain form.
		if (decimal >= 0 && value instanceof Number)
			return new BigDecimal(value.toString()).setScale(decimal, BigDecimal.ROUND_HALF_UP).toPlainString();
		return transferToString(value, typeName);
	}

	public static String getAsString(Object value) {
		if (value == null)
			return null;
		// Unlike transferToString, null stays null, and dates get the full date-time pattern
		// because no type name is passed.
		return value instanceof String ? (String) value : transferToString(value, null);
	}

	/**
	 * null或空串得到0
	 */
	public static long getAsLong(Object value) {
		// Goes through transfer, so a blank string gives 0, "12.9" gives 12, and non-numeric text
		// throws NumberFormatException.
		Object v = transfer(value, Long.class);
		return v == null ? 0 : ((Long) v).longValue();
	}

	public static Timestamp getAsDateTime(Object value) {
		return (Timestamp) transfer(value, Timestamp.class);
	}

	/**
	 * 按类型名给PreparedStatement的第index个参数赋值，null值按该类型的SQL类型置空
	 */
	public static void setPrepareStatementParameter(PreparedStatement ps, int index, String typeName, Object value) throws SQLException {
		// The value is converted to the named type first, so "12" bound as "long" is set as a
		// Long.
		Object v = transfer(value, typeName);
		if (v != null) {
			ps.setObject(index, v);
			return;
		}
		// With no value, the SQL type comes from the named class: number wrappers give NUMERIC,
		// the three java.sql date types give their own types, and everything else, Boolean and
		// String included, gives VARCHAR.
		Class c = getPrimitiveClass(getJavaClass(typeName));
		int sqlType = Types.VARCHAR;
		if (Number.class.isAssignableFrom(c))
			sqlType = Types.NUMERIC;
		else if (c == Timestamp.class)
			sqlType = Types.TIMESTAMP;
		else if (c == java.sql.Date.class)
			sqlType = Types.DATE;
		else if (c == Time.class)
			sqlType = Types.TIME;
		ps.setNull(index, sqlType);
	}
}
