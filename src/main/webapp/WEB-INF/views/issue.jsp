<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Issue</title></head><body>
<p>Issue page</p>
<%@ include file="item.jspf" %>
</body></html>
