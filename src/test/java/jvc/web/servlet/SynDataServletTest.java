/*
 * Tests the /syndata endpoint, whose reply body is Base64 text of DES/CBC ciphertext made with
 * Request.DES_KEY and DES_IV. syn sends a GET query or a POST form and decrypts the reply into
 * JSON carrying code and message. write stores the row syn-1 as client 7 and checks the stored
 * name, fromclientid and incrementsrowid. Later queries use lastRowId to ask for rows newer than a
 * given increment.
 */
package jvc.web.servlet;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jvc.WebTest;
import jvc.module.JObject;
import jvc.util.DBUtils;

import org.json.JSONObject;
import org.junit.Test;

public class SynDataServletTest extends WebTest {
	// 请求 /syndata (query 为 null 时 POST form), 解密应答
	static JSONObject syn(String query, String form) throws Exception {
		String r = form == null ? get("/syndata?" + query) : http("/syndata", "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
		assertTrue(r, r.startsWith("200 "));
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Request.DES_KEY.getBytes(), "DES"), new IvParameterSpec(Request.DES_IV.getBytes()));
		return new JSONObject(new String(c.doFinal(Base64.getDecoder().decode(r.substring(4).trim())), StandardCharsets.UTF_8));
	}

	static long write(String name) throws Exception {
		// The message of a successful write is the row's new incrementsrowid, compared with the
		// stored column below.
		JSONObject r = syn(null, "tableName=Synchroscope&tableKey=id&clientId=7&data=" + URLEncoder.encode("{\"id\":\"syn-1\",\"name\":\"" + name + "\"}", "UTF-8"));
		assertEquals(r.toString(), "1", r.getString("code"));
		JObject row = DBUtils.getJObject("select * from Synchroscope where id='syn-1'");
		assertEquals(name, row.getString("name"));
		assertEquals("7", row.getString("fromclientid"));
		assertEquals(r.getLong("message"), row.getLong("incrementsrowid"));
		return row.getLong("incrementsrowid");
	}

	@Test
	public void writeThenQuery() throws Exception {
		long first = write("甲");
		// Writing syn-1 again updates the same row and must give it a larger incrementsrowid than
		// the first write.
		long id = write("乙");
		assertTrue(id > first);
		JSONObject r = syn("tableName=Synchroscope&clientId=8&lastRowId=" + (id - 1), null);
		assertEquals("1", r.getString("code"));
		assertEquals("syn-1", r.getJSONObject("data").getString("id"));
		assertEquals("乙", r.getJSONObject("data").getString("name"));
		// 本客户端写的行不回传
		assertEquals("无数据", syn("tableName=Synchroscope&clientId=7&lastRowId=" + (id - 1), null).getString("message"));
		// A numeric id 5 is accepted and found by the string '5' in the query below.
		r = syn(null, "tableName=Synchroscope&tableKey=id&clientId=7&data=" + URLEncoder.encode("{\"id\":5,\"name\":\"梨\"}", "UTF-8"));
		assertEquals(r.toString(), "1", r.getString("code"));
		assertEquals(r.getString("message"), DBUtils.getString("select incrementsRowId from Synchroscope where id='5' and name='梨'", ""));
	}

	@Test
	public void refusals() throws Exception {
		// Each case is {query, form, expected message}: a null query posts the form, and a null
		// form sends a GET.
		String[][] cases = { { null, "tableKey=id&data=%7B%7D", "tableName 不能为空" },
				{ null, "tableName=Synchroscope&data=%7B%7D", "tableKey 不能为空" },
				{ "clientId=8", null, "tableName 不能为空" },
				{ "tableName=Synchroscope%20where%201=1--", null, "tableName 不合法" } };
		for (String[] c : cases) {
			JSONObject r = syn(c[0], c[1]);
			assertEquals("0", r.getString("code"));
			assertEquals(c[2], r.getString("message"));
		}
	}
}
