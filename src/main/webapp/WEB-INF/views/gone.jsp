<%@ page contentType="text/html; charset=UTF-8" %>
<% response.setStatus(410); %>
<html><head><title>Gone</title></head><body><h1>Gone</h1><p>${message}</p></body></html>
