<%@ page contentType="text/html; charset=UTF-8" %>
<% response.setStatus(404); %>
<html><head><title>Not found</title></head><body><h1>Not found</h1><p>There is no such item.</p></body></html>
