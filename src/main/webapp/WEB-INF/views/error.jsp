<%@ page contentType="text/html; charset=UTF-8" %>
<% response.setStatus(500); %>
<html><head><title>Error</title></head><body><h1>Error</h1><p>The item could not be shown.</p></body></html>
