<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Item</title></head><body>
<%@ include file="item.jspf" %>
<% if (request.getAttribute("country") != null) { %><p>Country: ${country}</p><% } %>
<% if (request.getParameter("edition") != null) { %><p>Edition: ${param.edition}</p><% } %>
</body></html>
