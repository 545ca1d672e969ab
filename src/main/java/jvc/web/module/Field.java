/*
 * Holds one named value with a type code and binds it as a parameter of a MyDB statement. setWhere
 * picks the setter and the conversion from the type, so the same string can be bound as text,
 * number, date, time, hashed text, generated id or LIKE pattern. Type codes come from the
 * constants or from a type word mapped by getType. The optional old name, old value and op are
 * only carried along for callers.
 */
package jvc.web.module;

import jvc.util.DateUtils;
import jvc.util.DoubleUtils;
import jvc.util.FileUtils;
import jvc.util.FormatUtils;
import jvc.util.StringUtils;
import jvc.util.db.MyDB;
import jvc.util.db.sequence.UUIDGenerator;

public class Field {
	private String FieldName = "";
	private int FieldType = 0;
	private String FieldValue = "";
	private String OldName = null;
	private String OldValue = null;
	private String op = null;

	public final static int FT_STRING = 0;
	public final static int FT_INT = 1;
	public final static int FT_DOUBLE = 2;
	public final static int FT_DATE = 3;
	public final static int FT_TIME = 4;
	public final static int FT_DATETIME = 5;
	public final static int FT_FILE = 6;
	public final static int FT_MD5 = 7;
	public final static int FT_DATETIME2 = 8;
	public final static int FT_AUTOID = 9;
	public final static int FT_STRINGLIKE = 10;
	public final static int FT_INT100 = 11;
	public final static int FT_LONG = -5;
	public final static int FT_ARR = 13;
	public final static int FT_FLOAT = 14;
	public final static int FT_BOOLEAN = 15;

	public Field() {
	};

	/**
	 * Uses the name as the value too.
	 */
	public Field(String FieldName) {
		this(FieldName, FieldName);
	}

	/**
	 * A null value is stored as the empty string; the type stays FT_STRING.
	 */
	public Field(String FieldName, String FieldValue) {
		this.FieldName = FieldName;
		if (FieldValue == null) {
			FieldValue = "";
		}
		this.FieldValue = FieldValue;
	}

	public Field(int FieldType, String FieldName, String FieldValue) {
		this(FieldType, FieldName, FieldValue, null,null);
	}

	/**
	 * Same as the three-argument form, with op stored afterwards.
	 */
	public Field(int FieldType, String FieldName, String FieldValue ,String op) {
		this(FieldType, FieldName, FieldValue, null,null);
		this.op=op;
	}
	
	public Field(String strFieldType, String FieldName, String FieldValue) {
		this(strFieldType, FieldName, FieldValue, null,null);
	}

	public Field(String strFieldType, String FieldName, String FieldValue,
		String OldName,String OldValue) {
		this(getType(strFieldType), FieldName, FieldValue, OldName,OldValue);
	}

	public Field(int FieldType, String FieldName, String FieldValue,
		String OldName,String OldValue) {
		// Int values are replaced here by the text of StringUtils.toInt's result, so getFieldValue
		// returns that text rather than the raw input.
		if (FieldType == Field.FT_INT) {
			FieldValue = StringUtils.toInt(FieldValue) + "";
		}
		this.FieldName = FieldName;
		this.FieldValue = FieldValue;
		this.FieldType = FieldType;
		this.OldName = OldName;
		this.OldValue = OldValue;
	}

	/**
	 * Matching ignores case, and any unrecognised word, e.g. text, falls back to FT_STRING. A null
	 * str throws, because equalsIgnoreCase is called on it.
	 */
	public static int getType(String str) {
		if (str.equalsIgnoreCase("str")) {
			return FT_STRING;
		} else if (str.equalsIgnoreCase("like")) {
			return FT_STRINGLIKE;
		} else if (str.equalsIgnoreCase("int")) {
			return FT_INT;		 
		} else if (str.equalsIgnoreCase("boolean")) {
			return FT_BOOLEAN;		 	
		} else if (str.equalsIgnoreCase("date")) {
			return Field.FT_DATE;
		} else if (str.equalsIgnoreCase("time")) {
			return Field.FT_TIME;
		} else if (str.equalsIgnoreCase("datetime")) {
			return Field.FT_DATETIME;
		} else if (str.equalsIgnoreCase("datetime2")) {
			return Field.FT_DATETIME2;
		} else if (str.equalsIgnoreCase("double")) {
			return Field.FT_DOUBLE;
		} else if (str.equalsIgnoreCase("file")) {
			return Field.FT_FILE;
		} else if (str.equalsIgnoreCase("md5")) {
			return Field.FT_MD5;
		} else if (str.equalsIgnoreCase("autoid")) {
			return Field.FT_AUTOID;
		} else if (str.equalsIgnoreCase("int100")) {
			return Field.FT_INT100;
		} else if (str.equalsIgnoreCase("long")) {
			return Field.FT_LONG;
		} else if (str.equalsIgnoreCase("arr")) {
			return Field.FT_ARR;
		} else if (str.equalsIgnoreCase("float")) {
			return Field.FT_FLOAT;
		}
		return FT_STRING;
	}


	/**
	 * Binds FieldValue at the given parameter index, converted according to FieldType; exceptions
	 * from the conversions and from the MyDB setters propagate to the caller.
	 */
	public void setWhere(MyDB mydb, int index) throws Exception {
		switch (FieldType) {
		case FT_LONG:
			mydb.setLong(index, StringUtils.toLong(FieldValue));
			break;
		case FT_STRING:
			mydb.setString(index, FieldValue);
			break;
		case FT_INT:
			mydb.setInt(index, StringUtils.toInt(FieldValue));
			break;
		case FT_DOUBLE:
			mydb.setDouble(index, DoubleUtils.strToDouble(FieldValue));
			break;
		case FT_DATE:
			mydb.setDate(index, StringUtils.toDate(FieldValue));
			break;
		case FT_TIME:
			mydb.setTime(index, DateUtils.toTime(FieldValue));
			break;
		case FT_DATETIME:
			mydb.setTimestamp(index, StringUtils.toTimestamp(FieldValue));
			break;
		case FT_FILE:
			mydb.setString(index, FileUtils.getFileName(FieldValue));
			break;
		case FT_MD5:
			mydb.setString(index, StringUtils.md5(FieldValue));
			break;
		case FT_DATETIME2:
			mydb.setTimestamp(index, StringUtils.toTimestamp2(FieldValue));
			break;
		// Ignores FieldValue and binds a newly generated UUID on each call, so two calls bind
		// different ids.
		case FT_AUTOID:
			mydb.setString(index, String.valueOf(new UUIDGenerator().generate()));
			break;
		case FT_STRINGLIKE:
			// Wraps the value for a contains match, e.g. abc binds %abc%.
			mydb.setString(index, "%" + FieldValue + "%");
			break;
		case FT_INT100:
			mydb.setInt(index, StringUtils.toInt100(FieldValue));
			break;
		// Each item with a positive number becomes a digit string that starts with 1, is parsed in
		// base 2 and is added to the total. Items whose number is not positive add nothing, and
		// the total is bound as text.
		case FT_ARR: // | 分隔值
			String[] items = FieldValue.split("[|]");
			int intValue = 0;
			for (int i = 0; i < items.length; i++) {
				if (StringUtils.toInt(items[i]) > 0) {
					intValue = intValue
							+ Integer.valueOf("1" + FormatUtils.formatLen(0,StringUtils.toInt(items[i]) - 1), 2)
									.intValue();
				}
			}
			mydb.setString(index, String.valueOf(intValue));
			break;
		case FT_FLOAT:
			mydb.setFloat(index, (float) DoubleUtils.strToDouble(FieldValue));
			break;
		case FT_BOOLEAN:
			// Only the exact text 1 binds true; true, yes or an empty value all bind false.
			mydb.setBoolean(index,FieldValue.equals("1"));
			break;
		default:
			mydb.setString(index, FieldValue);
			break;
		}

	}

	public static void main(String args[]) {

	}

	public String getFieldName() {
		return FieldName;
	}

	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	public int getFieldType() {
		return FieldType;
	}

	public void setFieldType(int fieldType) {
		FieldType = fieldType;
	}

	public String getFieldValue() {
		return FieldValue;
	}
	
	/**
	 * Uses 0 as the fallback passed to toInt.
	 */
	public int getInt() {
		return StringUtils.toInt(FieldValue, 0);
	}
	
	/**
	 * Uses 0.0 as the fallback passed to strToDouble.
	 */
	public double getDouble(){
		return DoubleUtils.strToDouble(FieldValue,0.0);
	}

	public void setFieldValue(String fieldValue) {
		FieldValue = fieldValue;
	}

	public String getOldName() {
		return OldName;
	}

	public String getOldValue() {
		return OldValue;
	}

	@Override
	public String toString() {
		return FieldValue;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

}
