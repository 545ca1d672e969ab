/*
 * Holds one action's parameters and makes them readable from Java, from a JavaScript engine and as
 * XML or JSON text. Parameters are kept in a map keyed by lower-cased name, where each value is an
 * Object array, plus a list of names in their first-seen spelling and order. setParamArray is the
 * single write path: it fills the map and the name list, and copies string values into the engine
 * so that "@" expressions can read them. Params set with isset also go into a request snapshot
 * that resetParams restores. The user, privilege and application data come from the session and
 * servlet context once setRequest and setServletContext have been called.
 */
package jvc.web.action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jvc.module.JList;
import jvc.util.AppUtils;
import jvc.util.CheckUtils;
import jvc.util.DateUtils;
import jvc.util.DoubleUtils;
import jvc.util.LogUtils;
import jvc.util.StringUtils;
import jvc.util.db.Query;
import jvc.util.db.page.DBPage;
import jvc.util.security.MD5;
import jvc.web.component.Options;
import jvc.web.module.ConcurrentHashMap;
import jvc.web.module.JVCResult;
import jvc.web.module.Json;
import jvc.web.module.Page;
import jvc.web.module.User;

import org.apache.commons.fileupload.FileItem;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionContent {

	/**
	 * Keys are lower-cased names and values are Object arrays; getParam casts each value to
	 * Object[], so setParamMap callers must supply entries of that shape.
	 */
	private Map paramMap = new ConcurrentHashMap();

    public void setParamMap(Map paramMap) {
        this.paramMap.putAll(paramMap);
    }

    /**
     * Snapshot of the params set with isset=true, which resetParams copies back into paramMap.
     */
    private Map paramMapFromrequest = new ConcurrentHashMap();

	public long startTime = System.currentTimeMillis();// 开始计算时间

    /**
     * When AllowAll is true, hasPrivilege grants everything; UserSession is only read here,
     * through isUserSession.
     */
    private boolean AllowAll, UserSession; // UserSession 判断当前Session是否存在

    /**
     * Decides whether getUser reads the session or the user field, whether setPrivilegeMap stores
     * anything and whether getApplicationMap returns null.
     */
    private boolean SaveSession = true;// 默认使用session

    private Page curPage = null; //正在执行Action的page对象

	/**
	 * Names in their first spelling and insertion order; toString, toJson and write take element
	 * names and output order from this list, not from the map.
	 */
	private List ParamNames = new ArrayList();

	private List ParamNamesFromRequest = new ArrayList();

	private List ActionInput = null; //action的输入参数

    List ActionList = null;

    private SessionMap sessionmap = new SessionMap();

	private ApplicationMap applicationmap;

	private Object request, response, servletcontext;

	private String ParamCharacterEncoding = ""; //表单接收参数编码

    private User user = null;// 保持当前用户

    public ScriptEngine engine;

    /**
     * Shared across instances: 0 means not yet probed, 1 means org.json was found and 2 means the
     * probe failed, so later checks return false at once.
     */
    private static int hasJsonLib = 0;

    private ActionContent FormContent = null;

    /**
     * The engine is set up with the session map and this object; any exception is printed and
     * swallowed, so construction succeeds even when no engine is registered under "JavaScript" and
     * engine stays null.
     */
    public ActionContent() {
        try {
            ScriptEngineManager factory = new ScriptEngineManager();
            this.engine = factory.getEngineByName("JavaScript");
            ActionUtils.InitJEP(engine, this.sessionmap, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFormContent(ActionContent input) {
        FormContent = input;
    }

	/**
	 * Reads from the linked form content, giving "" instead of failing when setFormContent was
	 * never called.
	 */
	public String getForm(String paramName) {
        if (FormContent == null) {
            return "";
        }
        return FormContent.getParam(paramName);
    }

	public int getFormInt(String paramName) {
        return jvc.util.StringUtils.toInt(
                getForm(paramName));
    }

	public String getForm(String paramName, String format) {
        if (FormContent == null) {
            return "";
        }
        return FormContent.getParam(paramName, format);
    }

    public Map getContentMap() {
        return this.paramMap;
    }

	/**
	 * Counts distinct lower-cased keys, which can differ from getParamNames().length, for example
	 * after setParamMap adds keys without adding names.
	 */
	public int size() {
		return this.paramMap.size();
	}

	public Object[] getParamNames() {
		return this.ParamNames.toArray();
	}

	/**
	 * Drops every param that was set without isset. Example: setParam("a","1",true) then
	 * setParam("b","2"); after the reset only "a" remains in both the map and the name list.
	 */
	public void resetParams() {
		this.paramMap.clear();
		this.paramMap.putAll(this.paramMapFromrequest);
		this.ParamNames.clear();
		this.ParamNames.addAll(this.ParamNamesFromRequest);
	}

	public String getParam(String ParamName, String format) {
		return StringUtils.format(getParam(ParamName), format);
	}

    public String Format(String str, String format) {
        return StringUtils.format(str, format);
    }

    public boolean existParam(String Name) {
        String ParamName = Name;
        if (ParamName.startsWith("@")) {
            ParamName = ParamName.substring(1, ParamName.length());
        }
        if (this.paramMap.get(ParamName.toLowerCase()) != null)
            return true;
        else
            return false;
    }

    public String getParamModule(String ParamName) {
        return getParamModule(ParamName, "");
    }

    /**
	 * 解析module.开头的路径
	 * @param ParamName String
     * @param format String
     * @return String
     */
    public String getParamModule(String ParamName, String format) {
        // The plain name takes priority and "module."+name is the fallback. Example: with only
        // "module.title" set, getParamModule("title") returns its value; with neither set, "" is
        // still passed through format.
        String DefaultValue = "";
        if (existParam(ParamName)) {
            DefaultValue = getParam(ParamName);
        } else {
            if (existParam("module." + ParamName)) {
                DefaultValue = getParam("module." + ParamName);
            }
        }
        return StringUtils.format(DefaultValue, format);
    }

    /**
	 * 从request接收参数时，如果没有接收到，DefaultValue以这里的值为默认值返回
	 * @param ParamName String
     * @param DefaultValue String
     * @param format String
     * @return String
     */
    public String getParam2(String ParamName, String DefaultValue,
			String format) {
        // Only absence of the name selects DefaultValue; a param present with value "" is returned
        // formatted, not defaulted.
        if (existParam(ParamName)) {
            return getParam(ParamName, format);
        }
        return DefaultValue;
    }

    /**
	 * 从request接收参数时，如果没有接收到，DefaultValue以这里的值为默认值返回
	 * @param ParamName String
     * @param DefaultValue String
     * @return String
     */
    public String getParam2(String ParamName, String DefaultValue) {
        if (existParam(ParamName)) {
            return getParam(ParamName);
        }
        return DefaultValue;
    }

    /**
     * 接收int 值参数
     */
    public int getInt2(String ParamName, int DefalutValue) {
        // An absent name returns the default without parsing; a present value is parsed with the
        // same default passed to toInt.
        if (!existParam(ParamName)) {
            return DefalutValue;
        }
        return StringUtils.toInt(getParam(ParamName), DefalutValue);
    }

    public long getLong(String ParamName) {
        return StringUtils.toLong(getParam(ParamName), 0L);
    }

    public int getInt(String ParamName) { //接收int 值参数
		return StringUtils.toInt(getParam(ParamName), 0);
    }

    public int getInt(String ParamName, int Defaulvalue) {
        return StringUtils.toInt(getParam(ParamName), Defaulvalue);
    }

    public double getDouble(String ParamName) { //接收 double 值参数
		return DoubleUtils.strToDouble(getParam(ParamName));
    }

    public boolean getBoolean(String ParamName) {
        // Only "true", in any case, gives true; "1" or an absent param ("") gives false, which
        // differs from checkCondition, where "1" also counts as true.
        return this.getParam(ParamName).equalsIgnoreCase("true");
    }

    /**
     * 如果接收的参数值等于Value,返回Output
     * @param ParamName String
     * @param Value String
     * @param Output String
     * @return String
     */
    public String getEquals(String ParamName, String Value, String Output) {
        // Case-sensitive comparison of the first value; an absent param reads as "", so
        // getEquals(name, "", out) returns out when the name is missing.
        if (getParam(ParamName).equals(Value)) {
            return Output;
        }
        return "";
    }

    public String getFormEquals(String ParamName, String Value, String Output) {
        if (getForm(ParamName).equals(Value)) {
            return Output;
        }
        return "";
    }

	/* 读取参数 */
    public String getString(String paramName) {
        return getParam(paramName);
    }

    public String getParam(String paramName) { //读 参数值 读取第一个
		return getParam(paramName, 0);
    }

    public String getParamSafe(String paramName) {

        // The value is kept only when CheckUtils.isUserId accepts it; anything else becomes "".
        String re = getParam(paramName);

        if (!CheckUtils.isUserId(re)) {
            re = "";
        }

        return re;
    }

    //返回前两个为名称的参数，忽略后面的名称
    public String getParamEx(String paramName) { //读参数

        // Splits on literal dots and keeps at most the first two segments. Example:
        // "order.item.price" is read as "order.item", and "title" stays "title".
        String[] params = paramName.split("[.]");
        String sName = "";
        for (int i = 0; i < 2 && i < params.length; i++) {
			sName += (i > 0 ? "." : "") + params[i];
        }

        return getParam(sName, 0);

    }

    /* 解析参数 */

    public String getParse(String strExpression, String format) {
        return StringUtils.format(getParse(strExpression), format);
    }

    private String getUserId() {
        if (getUser() != null) {
            return getUser().getUserID();
        } else {
            return "";
        }
    }

    private String getGroupId() {
        if (getUser() != null) {
            return getUser().getGroupID();
        } else {
            return "";
        }
    }

    public void setParse(String name, String value) {
        this.engine.put(name, value);
    }

    public String getParse(String strExpression) {

        //解析指定的参数
        try {
            if (strExpression == null) {
                return "";
            }
            if (strExpression.equals("")) {
                return "";
            }
            // Evaluates in the shared engine, so variables and objects created by setParamArray
            // and by earlier expressions are visible here.
            Object obj = engine.eval(strExpression);
            if (obj == null) {
                return "";
            }
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("Expression=" + strExpression);
            if (request != null) {
                LogUtils.error("RequestURL=" +
                               ((HttpServletRequest) request).getRequestURL());
            }
        }
        return "";
    }

    /**
     * Returns the raw engine result; null or empty input and errors give "", while a script that
     * itself evaluates to null returns null.
     */
    public Object eval(String strExpression) {

        //解析指定的参数
        try {
            if (strExpression == null) {
                return "";
            }
            if (strExpression.equals("")) {
                return "";
            }
            return engine.eval(strExpression);
        } catch (Exception e) {
            LogUtils.error("strExpression=" + strExpression);
        }
        return "";
    }

    public String getParamListS(String list, String ParamName) {
        String selected = this.getParam(ParamName);
        return new Options(list, selected).getSelectName();
    }

    /**
     * Differs from getParamListS only in passing this to Options.
     */
    public String getParamList(String list, String ParamName) {
        String selected = getParam(ParamName);
        return new Options(this, list, selected).getSelectName();
    }

    public String getParamList(String list, String[] ParamName) { //String="1,女;2,男"

        // Collects the first value of each named param, in the same order as ParamName, and passes
        // them all as the selected set.
        String[] selected = new String[ParamName.length];

        for (int i = 0; i < ParamName.length; i++) {
			selected[i] = getParam(ParamName[i]);
        }

        return new Options(this, list, "").getSelectName(selected);
    }


	//获取参数值 index 表示 从零开始的第index个值
	public String getParam(String Name, int index) {

		String re = "";

		String ParamName = Name;

        // "@" makes the rest of the name an expression to evaluate, and index is then ignored.
        if (ParamName.startsWith("@")) {
            return getParse(ParamName.substring(1, ParamName.length()));
        }

        //这里的参数Name大小写不限，但实际为小写

        Object obj = this.paramMap.get(ParamName.toLowerCase()); //获取 list[] 对象

		if (obj == null) {
			return "";
		}

		Object[] res = (Object[]) obj;

		// When index equals the array length this check passes, but the read below throws; the
		// catch at the assignment turns that into "". A non-String element is caught the same way.
		if (res.length == 0 || res.length < index) {
			return "";
		}

		// A present, non-empty "smartupload" param, matched in any case, always reads as the
		// literal word, whatever it holds.
		if (Name.equalsIgnoreCase("smartupload")) {
			return "smartupload";
		}

		try {
			re = (String) res[index];
		} catch (Exception e) {
		}

		return re;

    }


    /*
     获取对象
     */
    public Object getParamObj(String ParamName) {

        // Returns the first element of any type, with no "@" handling; an absent or empty array
        // gives null.
        Object obj = this.paramMap.get(ParamName.toLowerCase());

        if (obj == null) {
            return null;
        }

        Object[] objs = (Object[]) obj;

        if (objs.length == 0) {
            return null;
        }

        return objs[0];

    }

    /*
    设置上传参数编码方式
     */

    public void setParamCharacterEncoding(String str) {
        this.ParamCharacterEncoding = str;
    }

    /*
    获取上传参数编码方式
     */

    public String getParamCharacterEncoding() {
        return this.ParamCharacterEncoding;
    }

	//设置对象，objs必须为String，或List
	public void setParamArray(String Name, Object[] objs, boolean isset) {

        Object[] paramObjs = objs;

        String paramName = Name;

        // For "@" names, each String element is replaced by its evaluated text and other elements
        // are kept; the name is then stored without the "@".
        if (Name.startsWith("@")) {
            paramObjs = new Object[objs.length];
            for (int i = 0; i < paramObjs.length; i++) {
                if (objs[i] instanceof String) {
                    paramObjs[i] = this.getParse(objs[i].toString());
                } else {
                    paramObjs[i] = objs[i];
                }
            }
            paramName = Name.substring(1, Name.length());
        }

        // Only params whose first element is a String are mirrored into the engine; objects such
        // as lists or JSON live only in the map.
        if (objs[0] instanceof String) {
            // Dotted names without "-" or "|" become a property of a script object. Example:
            // "key.resourceId" with "112" runs "var key=new Object();" once and then
            // key.resourceId='112'. With "a.b.c", only a.b is set.
            if (paramName.indexOf(".") > 0 && paramName.indexOf("-") == -1 &&
                paramName.indexOf("|") == -1) {
                try {
                    String[] p = paramName.split("[.]");
                    // Segments that are not plain identifiers are logged instead of being put into
                    // a script, so such values stay readable only through getParam.
                    if (p.length > 1 && isScriptName(p[0]) && isScriptName(p[1])) {
                        if (this.engine.get(p[0]) == null) {
                            this.engine.eval("var " + p[0] + "=new Object();");
                        }
                        this.engine.eval(p[0] + "." + p[1] + "='" +
                                         escapeScript(paramObjs[0]) +
                                         "';");
                    } else {
                        LogUtils.error(paramName + "=" + paramObjs[0]);
                    }

                } catch (ScriptException e) {
                    e.printStackTrace();
                    LogUtils.error(paramName + "=" + paramObjs[0]);
                }

            } else {
                // Names with no dot, or with "-" or "|", are bound directly as engine variables
                // holding the first value.
                this.engine.put(paramName, paramObjs[0]);
            }

        }

        // The check runs before the put, so each name enters ParamNames once and keeps its first
        // spelling. Example: "Name" and then "name" leaves "Name" in the list.
        if (!existParam(paramName.toLowerCase())) {
            this.ParamNames.add(paramName);
        }

        // ParamNamesFromRequest gets no duplicate check, so repeated isset calls for one name add
        // it again there.
        if (isset) {
            this.paramMapFromrequest.put(paramName.toLowerCase(), paramObjs);
            this.ParamNamesFromRequest.add(paramName);
        }

        // A later set replaces the whole array for that key.
        this.paramMap.put(paramName.toLowerCase(), paramObjs);

    }

    // 仅允许普通标识符作为脚本变量名
    private static boolean isScriptName(String name) {
        // Accepts identifiers such as "key" or "_x1" and rejects "2x" or "a b", so only those
        // names are pasted into script text.
        return name.matches("[A-Za-z_$][A-Za-z0-9_$]*");
    }

    // 转义为js单引号字符串内容
    private static String escapeScript(Object value) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. Example: O'Neil becomes O\'Neil inside the quoted literal.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
    }


    public void setParam(String Name, Object Obj, boolean isset) {

        setParamArray(Name, new Object[] {Obj}, isset);

    }

    public void setParam(String name, Object obj) {
        this.setParam(name, obj, false);
    }

    public void setParam(String name, int i) {
        // The int is stored as its decimal string, so it is also mirrored into the engine.
        this.setParam(name, String.valueOf(i), false);
    }

    /*
     Get methods
     */

    public Object[] getParamArray(String paramName) {
        // An absent name gives an empty array, never null.
        if (this.existParam(paramName)) {
            return (Object[]) this.paramMap.get(paramName.toLowerCase());
        } else {
            return new Object[0];
        }
	}

	public User getUser() {

        // With SaveSession, the user is the session's "User" entry; the user field is used only
        // when SaveSession is false or there is no session map.
        if (SaveSession && this.getSessionMap() != null) {
            return (User) this.getSessionMap().get("User");
        } else {
            return this.user;
        }

    }

    public Object getRequest() {
        return this.request;
    }

    public void setRequest(Object request) {
        this.request = request;
        // The session map needs the request to reach the session; a map set later through
        // setSessionMap does not get this request.
        this.sessionmap.setRequest(request);
    }

    public Object getResponse() {
        return this.response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public Object getServletContext() {
        return this.servletcontext;
    }

    public void setServletContext(Object servletcontext) {
        this.servletcontext = servletcontext;
    }

    public boolean isLogin() {
        if (this.getUser() == null) {
            return false;
        }

        // A user whose ID is exactly "guest" (case-sensitive) counts as not logged in.
        if (this.getUser().getUserID().equals("guest")) {
            return false;
        }

        return true;

    }

    public void setPrivilegeMap(Map map) {
        if (SaveSession) {
            this.getSessionMap().put("Privilege", map);
        }
    }

    /**
     * Reads the session even when SaveSession is false, while setPrivilegeMap then stores nothing.
     */
    public Map getPrivilegeMap() {
        return (Map) this.getSessionMap().
                get("Privilege");
    }

    public void setAllowAll(boolean b) {
        this.AllowAll = b;
    }

    public void setSaveSession(boolean b) {
        this.SaveSession = b;
    }

    public boolean isSaveSession() {
        return this.SaveSession;
    }

	public boolean hasPrivilege(String str) {

		// Checks run in order: AllowAll, no user (denied), "administrator" in any case (granted),
		// then the privilege map.
		if (AllowAll) {
			return true;
		}

		if (getUser() == null) {
			return false;
		}

		if (getUser().getUserID().equalsIgnoreCase("administrator")) {
			return true;
		}

		// 检查Page配置文件有访问权限

		Map privilegeMap = getPrivilegeMap();

		if (privilegeMap == null) {
			return false;
		}

		// The key is lower-cased before lookup, so privilege maps must store lower-case keys.
		return privilegeMap.containsKey(str.toLowerCase());
    }

    public void setCurPage(Page page) {
        this.curPage = page;
    }

    public Page getCurPage() {
        return this.curPage;
    }

    /**
   * 获取jvc.web.action.SessionMap对象
   */
    public SessionMap getSessionMap() {
        return this.sessionmap;
    }

    public void setSessionMap(SessionMap sessionmap) {
        this.sessionmap = sessionmap;
    }

    /**
     * 获取jvc.web.action.ApplicationMap对象
     * @return ApplicationMap
     */
    public ApplicationMap getApplicationMap() {
        if (!this.SaveSession) {
            return null;
        }
        // Built lazily from servletcontext on first call, so setServletContext must come before
        // it; later context changes do not rebuild it.
        if (this.applicationmap == null) {
            this.applicationmap = new ApplicationMap(this.servletcontext);
        }
        return this.applicationmap;
    }

    public void setApplicationMap(ApplicationMap applicationmap) {
        this.applicationmap = applicationmap;
    }

    public Map<String, String> getParamMapFromrequest() {
        return paramMapFromrequest;
    }

    /**
     * 判断是否满足condition条件
     * @return boolean
     */
    public boolean checkCondition() {

        return checkCondition(this.getParam("condition"));

    }

    public boolean checkCondition(String sCondition) {

        // An empty condition always passes; otherwise only "true" (any case) or "1" passes, and
        // script errors evaluate to "", which fails.
        if (sCondition.equals("")) {
            return true;
        }

        String re = this.getParse(sCondition);

        if (re == null) {
            return false;
        }

        if (re.equalsIgnoreCase("true") || re.equalsIgnoreCase("1")) {
            return true;
        }

        return false;

    }

    public void setActionInput(List list) {
        this.ActionInput = list;
    }

    public List getActionInput() {
        return this.ActionInput;
    }

    /**
     * 从url位置的xml文件导入参数
     * @param url String

     * @return boolean

     */
    public boolean LoadXML(String url) {
        try {

            SAXBuilder builder = new SAXBuilder();
            // External general and parameter entities and external DTD loading are switched off,
            // and entities are not expanded, so the parser reads only the given file.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setExpandEntities(false);

            Document doc = builder.build(url);

            Element root = doc.getRootElement();

            Iterator it = root.getChildren().iterator();

            while (it.hasNext()) {

                Element e = (Element) it.next();

                // A child with type="list" becomes a JVCResult, with one row per <v> child and one
                // column per attribute; any other child is stored as its text. Element names are
                // lower-cased as param names.
                if (e.getAttribute("type") != null &&
                    e.getAttribute("type").getValue().equals("list")) { //读取 list 类型值

                    int i = 0;
                    JVCResult jresult = new JVCResult();

                    Iterator itValue = e.getChildren("v").iterator();
                    while (itValue.hasNext()) {
                        Element evalue = (Element) itValue.next();

                        Map map = new ConcurrentHashMap();
                        Iterator itAttr = evalue.getAttributes().iterator();

                        while (itAttr.hasNext()) {
                            Attribute attr = (Attribute) itAttr.next();
                            // Columns come only from the first <v>; attributes that appear only on
                            // later rows still go into those rows' maps but add no column.
                            if (i == 0) {
                                jresult.AddColumn(attr.getName());
                            }

                            map.put(attr.getName().toLowerCase(),
                                    attr.getValue());

                        }
                        jresult.AddResult(map);
                        i++;
                    }

                    setParam(e.getName().toLowerCase(), jresult);

                } else {
                    setParam(e.getName().toLowerCase(), e.getText());
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("url=" + url);
        }
        return false;
    }

    /**
     * 打印 xml格式字符串
     * @return String
     */
    @Override
    public String toString() {

        // Writes one element per param name, using its first value; the format matches what
        // LoadXML reads back for list and string types, while page attributes are not read back. A
        // name that is not a legal XML name makes JDOM's Element constructor throw.
        Element eElement = new Element("root");
        Document doc = new Document(eElement);

        ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();

        Object[] paramNames = this.getParamNames();

        for (int i = 0; i < paramNames.length; i++) {

            if (paramNames[i].toString().equals("")) {
                continue;
            }

            Element e = new Element(paramNames[i].toString());

            eElement.addContent(e);

            Object obj = this.getParamObj(paramNames[i].toString());

            if (obj instanceof JVCResult) {

                e.setAttribute("type", "list");

                Iterator iter = ((JVCResult) obj).getResult().iterator();

                while (iter.hasNext()) {

                    Element eList = new Element("v");

                    e.addContent(eList);

                    Map fs = (Map) iter.next();

                    Iterator it = fs.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry f = (Map.Entry) it.next();
                        eList.setAttribute(f.getKey().toString().toLowerCase(),
                                           StringUtils.nulltoBlank(f.getValue()));
                    }
                }

            } else if (obj instanceof DBPage) {

                e.setAttribute("type", "page");

                DBPage page = (DBPage) obj;

                e.setAttribute("RecordsCount",
                               String.valueOf(page.getRecordsCount()));
                e.setAttribute("hasNextPage",
                               String.valueOf(page.hasNextPage()));
                e.setAttribute("hasPreviousPage",
                               String.valueOf(page.hasPreviousPage()));
                e.setAttribute("CurPage", String.valueOf(page.getCurPage()));
                e.setAttribute("RecordsPerPage",
                               String.valueOf(page.getRecordsPerPage()));
                e.setAttribute("TotalPageCount",
                               String.valueOf(page.getTotalPageCount()));

            } else {
                e.setAttribute("type", "string");
                e.setText(obj.toString());
            }

        }

        String re = "";

        try {

            // The encoding comes from jvc.report.xmlencode, with "GBK" as the default; the same
            // charset is used for the XML declaration, the writer and the decoding, so they agree.
            String xmlencode = AppUtils.getProperty("jvc.report.xmlencode");

            if (xmlencode == null) xmlencode = "GBK";

            Format format = Format.getPrettyFormat();

            format.setEncoding(xmlencode);
            format.setIndent("\t");

            XMLOutputter outputter = new XMLOutputter(format);

            OutputStreamWriter w = new OutputStreamWriter(strmBytes, xmlencode);

            outputter.output(doc, w);

            re = strmBytes.toString(xmlencode);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return re;
    }

    /**
     * 以无name的json对象打印参数
     * @return String
     */
    public String toJson() {
        return this.toJson("jvc_json", "none");
    }

    /**
     * json对象打印参数
     * @return String
     */
    public String toJson(String jname, String callback) {

        // The callback is first passed through tripScript. "none" gives bare JSON, any other
        // non-empty value except "null" wraps the JSON as callback(...), and otherwise the result
        // is "var name=..." with "jvc_json" as the default name. The no-argument toJson therefore
        // returns bare JSON.
        callback = jvc.util.StringUtils.tripScript(callback);

        Json json = new Json();

        Object[] paramNames = this.getParamNames();

        for (int i = 0; i < paramNames.length; i++) {

            if (paramNames[i].toString().equals("")) {
                continue;
            }

            Object obj = this.getParamObj(paramNames[i].toString());

            if (obj instanceof JVCResult) {
                // JVCResult params are wrapped in JList so they are written as a list.
                obj = new JList(this.getParamObj(paramNames[i].toString()));
            }

            if (obj instanceof DBPage) {
                DBPage page = (DBPage) obj;
                addDBPage(json, paramNames[i].toString().toLowerCase(), page);
            } else if (obj instanceof Query) {
                Query query = (Query) obj;
                // A Query adds its rows under the name and its paging data under name+".page".
                json.add(paramNames[i].toString().toLowerCase(),
                         query.getResult());
                addDBPage(json,
                          paramNames[i].toString().toLowerCase() + ".page",
                          query.getDbPage());

            } else if (obj instanceof JList) {
                json.add(paramNames[i].toString().toLowerCase(), (JList) obj);
            } else if (obj instanceof List) {
                json.add(paramNames[i].toString().toLowerCase(), (List) obj);
            } else if (obj instanceof Json) {
                json.add(paramNames[i].toString().toLowerCase(), (Json) obj);
            }

            else if (this.isJSONArray(obj)) {
                json.add(paramNames[i].toString().toLowerCase(),
                         (JSONArray) obj);
            } else if (this.isJSONObject(obj)) {
                json.add(paramNames[i].toString().toLowerCase(),
                         (JSONObject) obj);
            } else {

                // Only this fallback keeps the original spelling as its key; every other branch
                // lower-cases it. Example: "userName" holding a string is keyed "userName", but
                // holding a List it is keyed "username".
                json.add(paramNames[i].toString(),
                         jvc.util.StringUtils.nulltoBlank(obj));
            }

        }

        String re = jname;

        if (callback != null && callback.length() > 0 &&
            !callback.equals("null")) {

            if (callback.equals("none")) {
                return json.toString();
            } else {
                return callback + "(" + json.toString() + ")";

            }

        }

        if (re == null || re.length() == 0) {
            re = "jvc_json";
        }

        return "var " + re + "=" + json.toString();

    }

    /**
     * Counts are boxed as Long and flags as booleans under fixed key names, giving the same shape
     * as the XML "page" attributes.
     */
    public static void addDBPage(Json json, String name, DBPage page) {
        Json jsonp = new Json();
        jsonp.add("RecordsCount", Long.valueOf(page.getRecordsCount()));
        jsonp.add("hasNextPage", page.hasNextPage());
        jsonp.add("hasPreviousPage", page.hasPreviousPage());
        jsonp.add("CurPage", Long.valueOf(page.getCurPage()));
        jsonp.add("RecordsPerPage", Long.valueOf(page.getRecordsPerPage()));
        jsonp.add("TotalPageCount", Long.valueOf(page.getTotalPageCount()));
        json.add(name, jsonp);
    }

    private boolean isJSONObject(Object obj) {

        if (hasJsonLib == 2) { //false
            return false;
        }

        try {

            // One successful probe sets 1 for both JSON checks, so isJSONArray does not probe
            // again after isJSONObject has succeeded.
            if (hasJsonLib == 0) {
                Class.forName("org.json.JSONObject");
                hasJsonLib = 1;
            }

            if (!(obj instanceof JSONObject)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            hasJsonLib = 2;
            return false;
        }

    }

    private boolean isJSONArray(Object obj) {

        if (hasJsonLib == 2) { //false
            return false;
        }

        try {

            if (hasJsonLib == 0) {
                Class.forName("org.json.JSONArray");
                hasJsonLib = 1;
            }

            if (!(obj instanceof JSONArray)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            hasJsonLib = 2;
            return false;
        }

    }

    /**
     * Builds the same XML as toString but streams it to the response. The declaration names the
     * configured encoding, while the bytes come from the response writer in the response's own
     * character encoding.
     */
    public void write(HttpServletResponse response) {

        Element eElement = new Element("root");
        Document doc = new Document(eElement);

        Object[] paramNames = this.getParamNames();

        for (int i = 0; i < paramNames.length; i++) {

            if (paramNames[i].toString().equals("")) {
                continue;
            }

            Element e = new Element(paramNames[i].toString());

            eElement.addContent(e);

            Object obj = this.getParamObj(paramNames[i].toString());

            if (obj instanceof JVCResult) {

                e.setAttribute("type", "list");

                Iterator iter = ((JVCResult) obj).getResult().iterator();

                while (iter.hasNext()) {

                    Element eList = new Element("v");

                    e.addContent(eList);

                    Map fs = (Map) iter.next();

                    Iterator it = fs.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry f = (Map.Entry) it.next();
                        eList.setAttribute(f.getKey().toString().toLowerCase(),
                                           StringUtils.nulltoBlank(f.getValue()));
                    }
                }

            } else if (obj instanceof DBPage) {

                e.setAttribute("type", "page");

                DBPage page = (DBPage) obj;

                e.setAttribute("RecordsCount",
                               String.valueOf(page.getRecordsCount()));
                e.setAttribute("hasNextPage",
                               String.valueOf(page.hasNextPage()));
                e.setAttribute("hasPreviousPage",
                               String.valueOf(page.hasPreviousPage()));
                e.setAttribute("CurPage", String.valueOf(page.getCurPage()));
                e.setAttribute("RecordsPerPage",
                               String.valueOf(page.getRecordsPerPage()));
                e.setAttribute("TotalPageCount",
                               String.valueOf(page.getTotalPageCount()));

            } else {
                e.setAttribute("type", "string");
                e.setText(obj.toString());
            }

        }

        try {

            String xmlencode = AppUtils.getProperty("jvc.report.xmlencode");

            if (xmlencode == null) xmlencode = "GBK";

            Format format = Format.getPrettyFormat();

            format.setEncoding(xmlencode);
            format.setIndent("\t");

            XMLOutputter out = new XMLOutputter(format);

            out.output(doc, response.getWriter());

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * setVariable to js engine
     */
    public void setVariable(String key, String value) {
        // Same effect as setParse: the value is visible to expressions but is not a param.
        this.engine.put(key, value);
    }

    public static void main(String[] args) throws JSONException {

        ActionContent input = new ActionContent();

        // The dotted name exercises the script-object path, and the JSONObject below takes the
        // isJSONObject branch of toJson.
        input.setParam("key.resourceId", 112);

        //利用json对象存取
        JSONObject json = new JSONObject();

        json.put("test", "1");

        input.setParam("resourceFile", json);

        System.out.println(input.toJson());

    }

    public boolean isUserSession() {
        return this.UserSession;
    }

    public List<String> getParamNamesFromRequest() {
        return ParamNamesFromRequest;
    }

    /**
     * Replaces the name list that resetParams restores from, without touching the request snapshot
     * map.
     */
    public void setParamNamesFromRequest(List paramNamesFromRequest) {
        this.ParamNamesFromRequest = paramNamesFromRequest;
    }

    /**
     * 加密形式返回SessionID
     * @return String
     */
    public String getJVCSessionID() {
        if (getUser() == null) {
            return null;
        }
        // src is the date and user ID; the hash of src plus the hashed session key comes first,
        // and src follows in clear text, so a checker holding the session key can recompute the
        // hash and compare.
        String src = DateUtils.date() + "|" + getUser().getUserID();
        String value = new MD5().
                getMD5ofStr(src + new MD5().getMD5ofStr(getUser().getSessionKey()));
        return value + "|" + src;

    }

    /**
     * 获取InputStream
     * @return InputStream
     */
    public InputStream getInputStream() {
        // Expects "apacheupload" to hold a List of FileItem; it returns the stream of the first
        // item that is not a form field, skipping items whose stream fails to open, and returns
        // null when there is none.
        List items = (List) this.getParamObj("apacheupload");
        if (items == null) {
            return null;
        }
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            FileItem item = (FileItem) iter.next();
            if (!item.isFormField()) { //文件
                try {
                    return item.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


}
