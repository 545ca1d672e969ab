/*
 * Exchanges table rows between sites. A request with a data parameter writes one JSON row into a
 * table; one without reads the next row that a different client wrote. Rows carry incrementsRowId,
 * fromClientId and isUploadedToServer columns: writeData sets them, and queryData uses them to
 * step forward one row at a time while skipping the caller's own rows. Every reply is a
 * code/message JSON passed through StringUtils.des64 with Request's DES_KEY and DES_IV.
 */
package jvc.web.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jvc.module.JObject;
import jvc.util.AppUtils;
import jvc.util.ArrayUtils;
import jvc.util.DBUtils;
import jvc.util.JsonUtils;
import jvc.util.LogUtils;
import jvc.util.RequestUtils;
import jvc.util.StringUtils;
import jvc.util.db.Update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异地数据同步
 * 
 */
public class SynDataServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest httpRequest,
			HttpServletResponse response) throws ServletException {
		// All parameters below are read from this wrapper rather than from the raw servlet
		// request.
		Request request = new Request(httpRequest);
		if (AppUtils.AppPath == null) {
			AppUtils.AppPath = request.getSession().getServletContext()
					.getRealPath("WEB-INF").replaceAll("\\\\", "/");
			AppUtils.reset();
		}
		// An unsupported encoding name is printed and otherwise ignored.
		if (AppUtils.getProperty("RequestCharacterEncoding_"
				+ request.getMethod().toUpperCase()) != null)
			try {
				request.setCharacterEncoding(AppUtils
						.getProperty("RequestCharacterEncoding_"
								+ request.getMethod().toUpperCase()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		if (AppUtils.ResponseContentType != null)
			response.setContentType(AppUtils.ResponseContentType);
		else
			response.setContentType("TEXT/HTML;charset=utf-8");
		// The mode is chosen by whether data is blank: blank means query, otherwise write.
		String data = RequestUtils.getUTF(request, "data");
		if (StringUtils.isBlank(data)) {
			queryData(request, response);
			return;
		}
		writeData(request, response);
	}

	/**
	 * Builds an Update on tableName from the JSON object. Keys listed in tableKey become key
	 * columns and the other keys become values, while the four sync fields in the JSON are skipped
	 * and set by the server instead. A success reply carries the new incrementsRowId; every
	 * failure replies with code 0.
	 */
	private void writeData(Request request, HttpServletResponse response) {
		String tableName = RequestUtils.getUTF(request, "tableName");
		if (StringUtils.isBlank(tableName)) {
			output(response, "0", "tableName 不能为空");
			return;
		}
		int clientId = RequestUtils.getInt(request, "clientId");
		String tableKey = RequestUtils.getString(request, "tableKey");
		if (StringUtils.isBlank(tableKey)) {
			output(response, "0", "tableKey 不能为空");
			return;
		}
		String data = RequestUtils.getUTF(request, "data");
		if (StringUtils.isBlank(tableKey)) {
			output(response, "0", "data 不能为空");
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			Update update = new Update(tableName);
			for(Iterator it = json.keys();it.hasNext();)
			{
				String key = (String)it.next();
				if(key.equalsIgnoreCase("incrementsRowId")) continue;
				if(key.equalsIgnoreCase("isUploadedToServer")) continue;
				if(key.equalsIgnoreCase("fromClientId")) continue;
				if(key.equalsIgnoreCase("row")) continue;
				
				
				String value = json.get(key).toString();
				// Key columns are matched against tableKey with ArrayUtils.isInIgnoreCase.
				if(ArrayUtils.isInIgnoreCase(key, tableKey)){ //主键
					update.setKey(key, value);
				}else{
					update.setValue(key, value);
				}
			}
			// fromClientId records the sender so that queryData can skip that client's rows;
			// incrementsRowId is a fresh serial from DBUtils.getSerialNo for this table, and
			// isUploadedToServer is written as null.
			update.setValue("fromClientId", clientId);
			long incrementsRowId = DBUtils.getSerialNo(tableName);
			update.setValue("incrementsRowId", incrementsRowId);
			Timestamp isUploadedToServer = null;
			update.setValue("isUploadedToServer", isUploadedToServer);
			// A false result from update.execute is logged with the raw data and reported as code
			// 0.
			if(update.execute(true)){
				output(response, "1", incrementsRowId+"");
				return;
			}
			LogUtils.error("data 解析失败:" + data);
			output(response, "0", "data解析失败");
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			output(response, "0", "data解析失败");
			return;
		}
	}

	/**
	 * Returns at most one row: the one with the lowest incrementsRowId above lastRowId whose
	 * fromClientId differs from clientId. The caller passes back the id it received to get the
	 * next row; with lastRowId 40, it gets row 41 if that row came from another client, otherwise
	 * the next higher matching row.
	 */
	private void queryData(Request request, HttpServletResponse response) {
		long lastRowId = RequestUtils.getLong(request, "lastRowId");
		int clientId = RequestUtils.getInt(request, "clientId");
		String tableName = RequestUtils.getUTF(request, "tableName");
		if (StringUtils.isBlank(tableName)) {
			output(response, "0", "tableName 不能为空");
			return;
		}
		// 表名直接拼入SQL，只允许标识符字符
		if (!tableName.matches("[A-Za-z0-9_.]+")) {
			output(response, "0", "tableName 不合法");
			return;
		}
		JObject obj = DBUtils.getJObject("select * from " + tableName + " where incrementsRowId>" + lastRowId + " and fromClientId<>" + clientId + " order by incrementsRowId limit 1");
		// No matching row gives code 0.
		if(obj == null){
			output(response, "0", "无数据");
			return;
		}
		output(response, JsonUtils.toJson("1", obj));
	}

	/**
	 * Every reply passes through here, and write errors are only printed.
	 */
	private void output(HttpServletResponse response, String result) {
		try {
			result = StringUtils.des64(result, Request.DES_KEY, Request.DES_IV);
			response.getWriter().print(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a code and a message, such as 0 and a reason, as JSON before output.
	 */
	private void output(HttpServletResponse response, String code,
			String message) {
		output(response, JsonUtils.toJson(code, message));
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		this.doGet(request, response);
	}

	public static void main(String[] args) {
		JObject obj = DBUtils.getJObject("select * from Synchroscope limit 1");
		System.out.println(JsonUtils.toJson("1", obj));
		
		for(int i=0;i<50;i++){
			System.out.println("mv " + StringUtils.formatLen(i + "", 3, "0") + ".* " + StringUtils.formatLen(i + "", 3, "0") + ".mp4");
		}
	}
}
