<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Journal</title></head><body>
<p>Journal page</p>
<%@ include file="item.jspf" %>
</body></html>
