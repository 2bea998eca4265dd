<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Moved</title></head><body><h1>Moved</h1>
<p>${requestScope['moved-exception'].message}</p>
<p><a href="${pageContext.request.contextPath}${requestScope['moved-exception'].newLocation}">New location</a></p>
</body></html>
