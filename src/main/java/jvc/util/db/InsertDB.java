/*
 * Builds and runs a single-row parameterised INSERT from name-to-Field pairs, like Insert but
 * without the debug logging, error message or queueing. ExcuteInsert opens a default MyDB, runs
 * Excute and closes the connection.
 */
package jvc.util.db;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jvc.web.module.Field;

public class InsertDB {
	private String TableName;
	/**
	 * Keyed by column name, so a repeated name replaces the earlier Field.
	 */
	private Map map = new HashMap();

	public InsertDB(String TableName) {
		this.TableName = TableName;
	}

	/**
	 * Stores the caller's map reference, so later setters add to that map.
	 */
	public void setParamMap(Map map) {
		this.map = map;
	}

	public void setValue(String Name, int Value) {
		map.put(Name, new Field(Field.FT_INT, Name,
				String.valueOf(Value)));
	}

	public void setValue(String Name, double Value) {
		map.put(Name, new Field(Field.FT_DOUBLE, Name, String
				.valueOf(Value)));
	}

	public void setValue(String Name, float Value) {
		map.put(Name, new Field(Field.FT_FLOAT, Name, String
				.valueOf(Value)));
	}

	public void setValue(String Name, String Value) {
		map.put(Name, new Field(Field.FT_STRING,
		Name, Value));
	}

	public void setValue(String Name, long Value) {
		map.put(Name, new Field(Field.FT_LONG,
				Name, String.valueOf(Value)));
	}
	public void setValue(String Name, Timestamp Value) {
		map.put(Name, new Field(Field.FT_DATETIME,
				Name, String.valueOf(Value)));
	}
	public void setValue(String Name, Date Value) {
		map.put(Name, new Field(Field.FT_DATE, Name,
				String.valueOf(Value)));
	}
	public void setString(String Name, String Value) {
		map.put(Name, new Field(Field.FT_STRING,
				Name, Value));
	}
	public  void setDouble(String Name,double Value)
	{
		map.put(Name,new Field(Field.FT_DOUBLE,Name,String.valueOf(Value)));
	}
	public  void setFloat(String Name,float Value)
	{
		map.put(Name,new Field(Field.FT_FLOAT,Name,String.valueOf(Value)));
	}
	public  void setInt(String Name,int Value)
	{
		map.put(Name,new Field(Field.FT_INT,Name,String.valueOf(Value)));
	}
	public  void setLong(String Name,long Value)
	{
		map.put(Name,new Field(Field.FT_LONG,Name,String.valueOf(Value)));
	}
	public  void setTimestamp(String Name,Timestamp Value)
	{
		map.put(Name,new Field(Field.FT_DATETIME,Name,String.valueOf(Value)));
	}
	public  void setTimestamp2(String Name,Timestamp Value)
	{
		// Same as setTimestamp, but typed FT_DATETIME2.
		map.put(Name,new Field(Field.FT_DATETIME2,Name,String.valueOf(Value)));
	}
	public  void setDate(String Name,Date Value)
	{
		map.put(Name,new Field(Field.FT_DATE,Name,String.valueOf(Value)));
	}
	public  void setDate(String Name,String Value)
	{
		// The string is passed on unchanged and typed as FT_DATE.
		map.put(Name,new Field(Field.FT_DATE,Name,Value));
	}
	public void AddField(Field f) {
		map.put(f.getFieldName(), f);
	}
	public void AddField(String Name,int Value) {
		map.put(Name,new Field(Field.FT_INT,Name,String.valueOf(Value)));
	}
	public void AddField(String Name,String Value) {
		map.put(Name,new Field(Field.FT_STRING,Name,Value));
	}
	/**
	 * Lets the caller pick the Field type by string or by int code for any value text.
	 */
	public void AddField(String strFieldType,String Name,String Value) {
		map.put(Name,new Field(strFieldType,Name,Value));
	}
	public void AddField(int iFieldType,String Name,String Value) {
		map.put(Name,new Field(iFieldType,Name,Value));
	}
	//return true:success false:fault
	public boolean ExcuteInsert() {
		// Uses MyDB's no-argument constructor, so the target database is decided by MyDB.
		MyDB mydb = new MyDB();
		boolean re=ExcuteInsert(mydb);
		mydb.close();
		return re;
	}

	public boolean ExcuteInsert(MyDB mydb) {
		try{
			Excute(mydb);
			return true;
		}catch (Exception e) {
			// Any failure is only printed as a stack trace. The caller sees just false.
			e.printStackTrace();
			return false;
		}
	}
	public void Excute(MyDB mydb) throws Exception {
		// For fields x and y this yields "insert into T(x,y)values(?,?)".
		StringBuffer sb = new StringBuffer("insert into " + TableName
				+ "(");
		StringBuffer sv = new StringBuffer(")values(");
		Iterator it = map.values().iterator();
		while (it.hasNext()) {
			Field f = (Field) it.next();

			sb.append(f.getFieldName() + (it.hasNext() ? "," : ""));
			sv.append("?" + (it.hasNext() ? "," : ""));
		}
		sb.append(sv);
		sb.append(")");

		mydb.prepareStatement(sb.toString());

		int i = 1;

		// A second pass over the same map, so parameter index i, starting at 1, matches the column
		// order in the SQL.
		Iterator it1 = map.values().iterator();
		while (it1.hasNext()) {
			Field f = (Field) it1.next();
			f.setWhere(mydb, i++);
		}
		mydb.executeUpdate();
	}

	public static void main(String[] arg) {
		InsertDB insert = new InsertDB("表名");
		insert.setString("字段名1", "字段值1");
		insert.setString("字段名2", "字段值2");
		insert.ExcuteInsert();
	}

	public String getTableName() {
		return TableName;
	}
	
	/**
	 * 去掉当前设置的所有值,表名不需要修改
	 */
	public void clear(){
		map.clear();
	}

	public void setTableName(String tableName) {
		TableName = tableName;
		// Changing the table also clears every value set so far.
		map.clear();
	}
}
