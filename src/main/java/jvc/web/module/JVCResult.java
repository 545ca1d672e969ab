/*
 * Holds a tabular result as a list of column fields plus a list of rows, each row a map from
 * lowercase column name to value. Rows can be added directly, built from id and name pairs, or
 * parsed from a pipe-separated string. Lookup, existence checks and removal scan the rows by one
 * column. The table can be copied or turned into a JList or a Json.
 */
package jvc.web.module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.util.StringUtils;

public class JVCResult {
	protected List<Map<String, Object>> listResult = null;
	protected List<Field> listColumn = null;

	/**
	 * With create true, the columns row, name and id are declared, matching the rows that newvalue
	 * builds.
	 */
	public JVCResult(boolean create) {
		listResult = new ArrayList();
		listColumn = new ArrayList();
		if (create) {
			AddColumn(new Field("row", "row"));
			AddColumn(new Field("name", "name"));
			AddColumn(new Field("id", "id"));
		}
	}

	public JVCResult() {
		listResult = new ArrayList();
		listColumn = new ArrayList();
	}


	/**
	 * Splits items on pipes and each item on commas, e.g. 1,Red|2 gives the rows {row 1, name Red,
	 * id 1} and {row 2, name 2, id 2}; any text after a second comma is dropped.
	 */
	public JVCResult(String str) {
		listResult = new ArrayList();
		listColumn = new ArrayList();
		AddColumn(new Field("row", "row"));
		AddColumn(new Field("name", "name"));
		AddColumn(new Field("id", "id"));
		String[] values = str.split("[|]");
		for (int i = 0; i < values.length; i++) {
			String[] ss = values[i].split(",");
			if (ss.length > 1) {
				AddResult(newvalue(ss[0], ss[1]));
			} else {
				AddResult(newvalue(ss[0], ss[0]));
			}
		}
	}

	/**
	 * Stores the id under both row and id; the map is a ConcurrentHashMap, which rejects null keys
	 * and values.
	 */
	private Map newvalue(String id, String name) {
		Map map =new ConcurrentHashMap();
		map.put("row", id);
		map.put("name", name);
		map.put("id", id);
		return map;
	}	

	public JVCResult(List listColumn) {
		listResult = new ArrayList();
		this.listColumn = listColumn;
	}

	public void AddResult(String id, String name) {
		listResult.add(newvalue(id,name));
	}

	public void AddResult(Map values) {
		listResult.add(values);
	}

	public void AddColumn(String fieldName) {
		AddColumn(new Field(fieldName, fieldName));
	}

	public void AddColumn(Field field) {
		listColumn.add(field);	
	}

	public List<Map<String, Object>> getResult() {
		return listResult;
	}

	public List<Field> getColumn() {
		return listColumn;
	}

	public void setColumn(List listColumn) {
		this.listColumn = listColumn;
	}

	/**
	 * Scans every row and keeps overwriting, so the value from the last matching row is returned,
	 * or null if none matches. The column name is lowercased but fieldValue is compared exactly,
	 * and each row must hold a value for that column.
	 */
	public String getValue(String fieldName, String fieldValue, String outFieldName) {
		String re = null;
		fieldName = fieldName.toLowerCase();
		Iterator it = listResult.iterator();
		while (it.hasNext()) {
			Map row = (Map) it.next();
			if (row.get(fieldName).equals(fieldValue)) {
				re = String.valueOf(row.get(outFieldName.toLowerCase()));
			}
		}
		return re;
	}

	/**
	 * Unlike the row methods, this compares the column name with case intact.
	 */
	public boolean ExsitsColumn(String columnName) {
		for (Field field : listColumn) {
			if (field != null && field.getFieldName() != null && field.getFieldName().equals(columnName)) {
				return true;
			}
		}
		return false;
	}

	public boolean Exsits(String fieldName, String fieldValue) {
		fieldName = fieldName.toLowerCase();
		Iterator it = listResult.iterator();
		while (it.hasNext()) {
			Map row = (Map) it.next();
			if (row.get(fieldName).equals(fieldValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every matching row through the iterator, which avoids a
	 * ConcurrentModificationException.
	 */
	public void remove(String fieldName, String fieldValue) {
		fieldName = fieldName.toLowerCase();
		Iterator it = listResult.iterator();
		while (it.hasNext()) {
			Map row = (Map) it.next();
			if (row.get(fieldName).equals(fieldValue)) {
				it.remove();
			}
		}
	}
	
	/**
	 * Row maps are copied one level deep, so adding or removing keys in the copy leaves this table
	 * alone. The column list and the values themselves are shared. Rows holding null keys or
	 * values cannot be copied, since ConcurrentHashMap rejects them.
	 */
	public JVCResult copy(){
		JVCResult result=new  JVCResult();
		result.listColumn=this.listColumn;
		Iterator it = listResult.iterator();
		while (it.hasNext()) {
			Map row = (Map) it.next();
			Map rowCopy=new ConcurrentHashMap();
			Iterator entryIt=row.entrySet().iterator();
			while(entryIt.hasNext()){
				Map.Entry e=(Map.Entry)entryIt.next();
				rowCopy.put(e.getKey(),e.getValue());	
			}
			result.listResult.add(rowCopy);
		}		
		return 	result;
	}
	


	public JList toJList() {
		JList rs = new JList();
		Iterator iter = getResult().iterator();
		while (iter.hasNext()) {
			Map fs = (Map) iter.next();
			JObject obj = new JObject();
			obj.load(fs);
			rs.addJObject(obj);
		}
		return rs;
	}
	
	public Json toJson() {
		Json json = new Json();
		Iterator iter = getResult().iterator();
		while (iter.hasNext()) {
			Json rowJson = new Json();
			Map fs = (Map) iter.next();
			Iterator it=fs.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry f = (Map.Entry) it.next();
				// Keys are lowercased and values passed through nulltoBlank; each row is added
				// under the name data.
				rowJson.add(f.getKey().toString().toLowerCase(), StringUtils.nulltoBlank(f.getValue()));	
			}			
			json.add("data", rowJson);
		}
		return json;
	}
}
