<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Serial</title></head><body>
<p>Serial page</p>
<%@ include file="item.jspf" %>
</body></html>
