/*
 * Maps option values to display names in insertion order, and turns a comma-separated selection
 * into matching names. Entries come from a semicolon list or, in the ActionContent constructor,
 * from the id and name columns of a JVCResult parameter.
 */
package jvc.web.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jvc.util.StringUtils;
import jvc.web.action.ActionContent;
import jvc.web.module.JVCResult;

/**
 * 选项列表，如"1,女;2,男"（值,名称）
 */
public class Options {
	private Map<String, String> options = new LinkedHashMap<String, String>();
	private String selected;

	public Options(String list, String selected) {
		load(list);
		this.selected = selected;
	}

	// list也可为参数名，参数值为带id、name列的JVCResult
	public Options(ActionContent input, String list, String selected) {
		Object obj = input.getParamObj(list);
		if (obj instanceof JVCResult) {
			for (Map m : ((JVCResult) obj).getResult()) {
				options.put(StringUtils.nulltoBlank(m.get("id")), StringUtils.nulltoBlank(m.get("name")));
			}
		} else {
			load(list);
		}
		this.selected = selected;
	}

	private void load(String list) {
		for (String s : list.split(";")) {
			// Limit 2 keeps later commas in the name: "a;1,x,y" gives a→a and 1→"x,y".
			String[] p = s.split(",", 2);
			options.put(p[0], p.length > 1 ? p[1] : p[0]);
		}
	}

	public String getSelectName() {
		return getSelectName(selected.split(","));
	}

	public String getSelectName(String[] values) {
		List<String> names = new ArrayList<String>();
		for (String v : values) {
			// Unknown values are skipped: "2,9" against "1,x;2,y" gives "y".
			if (options.containsKey(v)) {
				names.add(options.get(v));
			}
		}
		return String.join(",", names);
	}
}
