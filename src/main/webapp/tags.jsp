<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%@ taglib prefix="facet" uri="http://lanbevio.com/facet/tags" %>
<%@ include file="/WEB-INF/views/show.jspf" %>
<html><head><title>Tags</title></head><body>
<h2>An item</h2>
<facet:item item="/journal" lens="http://example.org/lens/item" varItem="journal">
  <p>${journal.label}</p>
</facet:item>
<p>Issues: <%= show(journal.getProperties().get("ex_issues")) %></p>
<h2>An item under the tag's own base URI</h2>
<facet:item item="/content/issue-1" baseURI="http://example.org" lens="http://example.org/lens/summary" varItem="firstIssue">
  <p>${firstIssue.label}</p>
</facet:item>
<h2>A list of items</h2>
<facet:itemList item="http://example.org/content/issue-1,http://example.org/content/issue-2"
    lens="http://example.org/lens/summary" varItem="issues"/>
<%= show(issues.values()) %>
<h2>From the RDF store</h2>
<facet:item item="/journal" lens="http://example.org/lens/toc-issues" varItem="stored"
    beanConfig="facet.rdfStoreDelegate"/>
<p><%= show(stored) %>: <%= show(stored.getProperties().get("dc_hasPart")) %></p>
<facet:itemList item="http://example.org/content/issue-2,http://example.org/content/nothing"
    lens="http://example.org/lens/toc-issues" varItem="storedIssues" beanConfig="facet.rdfStoreDelegate"/>
<% for (Object issue : storedIssues.values()) { %>
  <p><%= show(issue) %>: <%= show(((ContentItem) issue).getProperties().get("dc_hasPart")) %></p>
<% } %>
</body></html>
