/*
 * Front-controller servlet that handles every GET and POST through doGet. doGet derives a page
 * name from the request URI and copies request parameters and multipart fields into an input
 * ActionContent. It then runs an optional session-timeout check and a configured check action
 * before PageAction. The URL that comes back picks the reply: @xml, @json and @data write the
 * output directly, an empty string writes the message, and any other path is forwarded to after
 * output is stored as the request attribute input. AppUtils.AppPath is shared static state, set
 * from the first request.
 */
package jvc.web.servlet;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jvc.util.AppUtils;
import jvc.util.LogUtils;
import jvc.util.StringUtils;
import jvc.util.cache.ObjectPool;
import jvc.util.db.MyDB;
import jvc.util.log.Logger;
import jvc.web.action.ActionContent;
import jvc.web.action.ActionFactory;
import jvc.web.action.PageAction;
import jvc.web.module.Page;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class JVCControl extends HttpServlet {

	private static final long serialVersionUID = 1978L;
	private static Logger logger=Logger.getLogger(JVCControl.class.getName());
	
	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		long startTime=System.currentTimeMillis();
		// AppPath is set from the real path of WEB-INF on the first request, with backslashes
		// turned into slashes, and AppUtils.reset is called only at that point.
		if (AppUtils.AppPath == null) {
			AppUtils.AppPath = request.getSession().getServletContext()
					.getRealPath("WEB-INF").replaceAll("\\\\", "/");
			AppUtils.reset();
		}
		String ip = request.getRemoteAddr();
		// The request encoding comes from a per-method property, for example
		// RequestCharacterEncoding_POST for a POST, and must be set before any parameter is read.
		if(AppUtils.getProperty("RequestCharacterEncoding_"+request.getMethod().toUpperCase())!=null)
			request.setCharacterEncoding(AppUtils.getProperty("RequestCharacterEncoding_"+request.getMethod().toUpperCase()));
		if (AppUtils.ResponseContentType != null)
			response.setContentType(AppUtils.ResponseContentType);
		ServletContext servletContext = getServletConfig().getServletContext();
		response.setHeader("Location", request.getRequestURI());
		// The context path is removed first. With context /app and URI /app/admin/user.html the
		// remainder is admin/user.html; dropping the last five characters gives admin/user, so
		// oldpageName is user and pageName is admin.user.
		String pageName = request.getRequestURI()
				.replaceFirst(request.getContextPath() + "/", "");
		String oldpageName=pageName;
		// Anything shorter than five characters, such as the empty remainder for the context root,
		// maps to home.
		if (pageName.length() < 5) 
		{
			pageName = "home";
			oldpageName=pageName;
		}	
		else 
		{
			pageName = pageName.substring(0, pageName.length() - 5);
			int ipos=pageName.lastIndexOf("/");
			if(ipos>0)
			   oldpageName=pageName.substring(ipos+1);
			else
				oldpageName=pageName;
			pageName = pageName.replaceAll("/", ".");
		}
		// input carries what came in (parameters, uploaded fields, $ip), while output is what the
		// action fills and the view reads; output keeps input as its form content.
		ActionContent input = new ActionContent();
		ActionContent output = new ActionContent();		
		input.setRequest(request);
		input.setServletContext(servletContext);
		// A jvc.encoding parameter overrides the default parameter encoding; it must be set before
		// loadFromRequest, which re-decodes every value with it.
		if(request.getParameter("jvc.encoding")!=null)
		   input.setParamCharacterEncoding(request.getParameter("jvc.encoding"));
		else
		   input.setParamCharacterEncoding(AppUtils.ParamCharacterEncoding);
		output.setRequest(request);
		output.setResponse(response);
		output.setServletContext(servletContext);
		output.setFormContent(input);
		loadFromRequest(input, output, request);	
		// These are set after loadFromRequest, so they are applied after any request parameter of
		// the same name.
		input.setParam("jvcpagename", pageName, true);
		output.setParam("jvcpagename", pageName, true);
		input.setParam("jvcoldpageName", oldpageName, true);
		output.setParam("jvcoldpageName", oldpageName, true);
		String cmd=StringUtils.tripScript(input.getParam("cmd"));
		output.setParam("cmd", cmd, true);
	    input.setVariable("$ip", ip);
		String url = null;
		// With session.timeout on, the session must hold at least one attribute named in the
		// comma-separated session.timeout.name list; otherwise the page's timeout page becomes the
		// URL and PageAction is skipped.
		if (AppUtils.getPropertyBoolean("session.timeout")) 
		{
			String[] sessionNames = AppUtils.getProperty(
					"session.timeout.name").split(",");
			boolean checkedSession = false;
			for (int i = 0; i < sessionNames.length; i++) 
			{
				// Once one name matches, the remaining names are not looked up.
				if (!checkedSession)
					checkedSession = request.getSession().getAttribute(
							sessionNames[i]) != null;
			}
			if (!checkedSession) 
			{
				// Pages are cached in ObjectPool under Page:<name>; in debug mode a new Page is
				// built on every request and replaces the cached one.
				Page page = (Page) ObjectPool.get("Page:" + pageName);
				if (page == null || AppUtils.Debug) 
				{
					page = new Page(pageName);
					ObjectPool.put("Page:" + pageName, page);
				}
				url = page.getTimeOutPage();
			}
		}
		// check.action names an action run before the page on every request; a null or 0 result
		// counts as a failed check.
		if (AppUtils.getProperty("check.action") != null) 
		{
			MyDB mydb = new MyDB(false);
			String re;
			try 
			{
				re = ActionFactory.getInstance(
						AppUtils.getProperty("check.action"), false).execute(input,
						output, mydb);
			}
			catch (RuntimeException e) 
			{
				mydb.close();
				throw e;
			}
			if (re == null || re.equals("0")) 
			{
				// A failed check normally writes the message plus a script that sends the top
				// window to the login page; requests carrying jvcram_temp or jvc.encoding get a
				// JSON reply instead.
				if(!input.existParam("jvcram_temp")&&!input.existParam("jvc.encoding"))
				{
				 if (mydb != null)
				   mydb.close();
				 response.setContentType("TEXT/HTML;charset=utf-8");
				 response.getWriter().println(output.getParam("message")+"<script> window.top.location='"+request.getContextPath()+AppUtils.LoginPage+"';</script>");
				 return;
				}
				else
					url="@json";
			}
			if (mydb != null)
			  mydb.close();
		}
		// PageAction runs only when neither the timeout check nor the check action chose a URL,
		// and its connection is closed in finally.
		if (url == null) 
		{
			PageAction pageaction = new PageAction();
			MyDB mydb = new MyDB(false);
			try 
			{
				url = pageaction.execute(input, output, mydb);
			}
			finally 
			{
				if (mydb != null)
				  mydb.close();
			}
		}
		// A null URL ends the request without anything more being written here.
		if (url == null)
			return;
		// The special URLs are written straight to the response: @xml writes the output content,
		// @json writes output as JSON using the json_name and callback parameters, and @data
		// writes the data parameter as it is.
		if (url.equals("@xml")) 
		{
			response.setContentType("TEXT/HTML;charset=GBK");
			output.write(response);
			return;
		}
		if (url.equals("@json")) 
		{
			response.setContentType("TEXT/HTML;charset=GBK");
			response
					.getWriter()
					.print(
							output
									.toJson(
											input.getParam("json_name"),
											StringUtils.tripScript(input
													.getParam("callback"))));
			return;
		}
		if (url.equals("@data")) 
		{
			response.setContentType("TEXT/HTML;charset=UTF-8");
			response.getWriter().print(output.getParam("data"));
			return;
		}
		try 
		{
			// jsppath is the context path plus the directory part of the URL. For example, /app
			// with /pages/user/list.jsp gives /app/pages/user/, and an empty URL gives just /app.
			String jsppath = request.getContextPath()
					+ url.substring(0, url.lastIndexOf("/") + 1);
			output.setParam("jsppath", jsppath);
			// Output must be stored on the request before the forward, so that the view can read
			// it.
			saveToRequest(input, output, request);
			if(url.equals("")){
				response.setContentType("TEXT/HTML;charset=GBK");
				response.getWriter().print(output.getParam("message"));
				return;
			}
			RequestDispatcher rd = servletContext.getRequestDispatcher(url);
			rd.forward(request, response);
		} catch (Exception e) 
		{ 
			response.setContentType("TEXT/HTML;charset=GBK");
			response.getWriter().println("Page:[" + url + "]Error<br>");
			response.getWriter().println("Page Source:["+request.getRequestURL()+"]<br>");
			e.printStackTrace(response.getWriter());  
		}
	    // The elapsed time is logged only on the forward path; every earlier return skips it.
	    logger.debug("excutetime="+(System.currentTimeMillis()-startTime)); 
	}

	/**
	 * Copies parameters in two passes, first the names without a leading @ and then those with
	 * one, so @-prefixed names are applied last. Each value is re-decoded with input's parameter
	 * encoding. Names beginning jvctransparam. go to output with that prefix removed, for example
	 * jvctransparam.tab becomes output parameter tab; all other names go to input. For multipart
	 * requests the form fields and file names are added after that.
	 */
	@SuppressWarnings("unchecked")
	private void loadFromRequest(ActionContent input, ActionContent output,
			HttpServletRequest request) {
		String strContentType = request.getContentType();
		String paramName = "";
		for (int pass = 0; pass < 2; pass++) 
		{
			Enumeration params = request.getParameterNames();
			while (params.hasMoreElements()) 
			{
				paramName = (String) params.nextElement();
				if (pass == 0 && paramName.startsWith("@")
						|| pass == 1 && !paramName.startsWith("@"))
					continue;
				String[] paramValues = request.getParameterValues(paramName);
				for (int i = 0; i < paramValues.length; i++)
					paramValues[i] = StringUtils.getEncoding(paramValues[i],input.getParamCharacterEncoding());
				if (paramName.startsWith("jvctransparam."))
					output.setParamArray(paramName.replaceFirst(
							"jvctransparam.", ""), paramValues, true);
				else
					input.setParamArray(paramName, paramValues, true);
			}
		}
		if (strContentType == null)
			return;
		if (!strContentType.startsWith("multipart/form-data"))
			return;
		List items = null;
		try {
			if (items == null) {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// Upload items up to 1 MB are kept in memory, and larger ones are written to
				// uploadtemp under WEB-INF, which is created if absent.
				factory.setSizeThreshold(1024 * 1024);
				String uploadDir = AppUtils.AppPath + "/uploadtemp/";
				File fUploadDir = new File(uploadDir);
				if (!fUploadDir.exists())
					fUploadDir.mkdir();
				factory.setRepository(fUploadDir);
				ServletFileUpload upload = new ServletFileUpload(factory);
				// UploadTotalMaxFileSize caps the whole request; 0 or unset leaves it unlimited.
				long sizemax = AppUtils.getPropertyLong(
						"UploadTotalMaxFileSize", 0);
				if (sizemax > 0)
					upload.setSizeMax(sizemax);
				items = upload.parseRequest(request);
			}
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (item.isFormField()) 
				{
					String name = item.getFieldName();
					// Form fields are converted with StringUtils.toGBK from the parameter
					// encoding, while file fields set the parameter to the client-supplied file
					// name.
					String value = StringUtils.toGBK(item.getString(), input.getParamCharacterEncoding());
					input.setParam(name, value, true);
				} 
				else {
					String fieldName = item.getFieldName();
					String fileName = item.getName();
					input.setParam(fieldName, fileName, true);
				}
			}
			// The raw FileItem list is kept under apacheupload so that actions can reach the file
			// contents.
			input.setParam("apacheupload", items, true);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * The view therefore receives output, carrying input's session and application maps, under the
	 * attribute name input.
	 */
	public void saveToRequest(ActionContent input, ActionContent output,
			HttpServletRequest request) {
		output.setSessionMap(input.getSessionMap());
		output.setApplicationMap(input.getApplicationMap());
		request.setAttribute("input", output);
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		this.doGet(request, response);
	}
	
	public static void main(String[] arg) throws JDOMException, IOException
	{
String xml="<?xml version=\"1.0\" encoding=\"utf-8\"?><SubmitResult xmlns=\"http://106.ihuyi.cn/\"><code>2</code><msg>提交成功</msg><smsid>39309670</smsid></SubmitResult>";
		StringReader xmlReader = new StringReader(xml);
		InputSource xmlSource = new InputSource(xmlReader);
		SAXBuilder builder=new SAXBuilder();
		Document doc;
		doc = builder.build(xmlSource);
		Element elt = doc.getRootElement();
		Element e=(Element) elt.getChildren().get(0);
		System.out.println(e.getText());
		
	}
}
