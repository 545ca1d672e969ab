/*
 * A list of JObject rows that also keeps ordered, de-duplicated column names and a cursor. Names
 * come from the JVCResult columns (lowercased), from the keys of each added row, and from set.
 * get, getString, getField, set and toJson(false) all act on the row under the cursor, so next()
 * must return true before they are used.
 */
package jvc.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jvc.web.module.Field;
import jvc.web.module.JVCResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JObject记录集，带游标和有序列名
 */
public class JList extends ArrayList<JObject> {
	private List<String> names = new ArrayList<String>();
	/**
	 * -1 means before the first row, so the first next() moves to index 0.
	 */
	private int cur = -1;

	public JList() {
	}

	// 由JVCResult生成，列名小写，第0列为row
	public JList(Object result) {
		JVCResult rs = (JVCResult) result;
		for (Field f : rs.getColumn()) {
			addName(f.getFieldName().toLowerCase());
		}
		for (Map m : rs.getResult()) {
			JObject obj = new JObject();
			obj.load(m);
			addJObject(obj);
		}
	}

	private void addName(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
	}

	public boolean hasNext() {
		return cur + 1 < size();
	}

	public boolean next() {
		if (!hasNext()) {
			return false;
		}
		cur++;
		return true;
	}

	public void reset() {
		cur = -1;
	}

	public JObject getJObject() {
		// At -1 (before next or after reset) get throws IndexOutOfBoundsException.
		return get(cur);
	}

	public Object get(String name) {
		return getJObject().get(name);
	}

	public String getString(String name) {
		return getJObject().getString(name);
	}

	// 取当前行第index列
	public String getField(int index) {
		return getString(names.get(index));
	}

	public void set(String name, Object value) {
		getJObject().put(name, value);
		addName(name);
	}

	public void addJObject(JObject obj) {
		add(obj);
		for (String name : obj.keySet()) {
			addName(name);
		}
	}

	public Map<String, Integer> getNameMap() {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < names.size(); i++) {
			// Index follows first-seen order, e.g. names [id, name] give {id=0, name=1}.
			map.put(names.get(i), i);
		}
		return map;
	}

	// all为true时输出全部记录的数组，否则输出当前记录
	public String toJson(boolean all) {
		return all ? new JSONArray(this).toString() : new JSONObject(getJObject()).toString();
	}
}
