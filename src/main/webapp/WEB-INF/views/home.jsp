<%@ page contentType="text/html;charset=UTF-8" import="jvc.web.action.ActionContent,jvc.util.StringUtils" %>
<% ActionContent input = (ActionContent) request.getAttribute("input"); %>
<html>
<body>
<h1><%= input.getParam("jvcpagename") %></h1>
<p>name: <%= StringUtils.tripScript(input.getForm("name")) %></p>
</body>
</html>
