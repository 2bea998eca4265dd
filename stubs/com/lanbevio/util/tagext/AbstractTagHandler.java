// Stand-in for the maker's utility library (not to be had): the base of the project's JSP tags.
package com.lanbevio.util.tagext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.ValidationMessage;

public abstract class AbstractTagHandler extends TagSupport {
    private static final long serialVersionUID = 1L;
    private final Logger logger = Logger.getLogger(getClass().getName());
    private String scope;

    /**
     * Checks a tag's attributes when the page is translated; subclasses name the attributes.
     */
    public abstract static class Info extends TagExtraInfo {
        protected abstract void validate(TagData data, Collection errors);

        @Override
        public ValidationMessage[] validate(TagData data) {
            Collection<String> errors = new ArrayList<String>();
            validate(data, errors);
            ValidationMessage[] messages = new ValidationMessage[errors.size()];
            int i = 0;
            for (String error : errors) {
                messages[i++] = new ValidationMessage(data.getId(), error);
            }
            return messages.length == 0 ? null : messages;
        }

        protected void validateAttribute(TagData data, Collection errors, String name) {
            if (data.getAttribute(name) == null) {
                errors.add("Attribute " + name + " is required");
            }
        }

        protected void validateOptionalAttribute(TagData data, Collection errors, String name) {
            Object value = data.getAttribute(name);
            if (value != null && value != TagData.REQUEST_TIME_VALUE && "".equals(value)) {
                errors.add("Attribute " + name + " may not be empty");
            }
        }

        protected void validateOptionalIdentifier(TagData data, Collection errors, String name, boolean literal) {
            Object value = data.getAttribute(name);
            if (value == TagData.REQUEST_TIME_VALUE) {
                if (literal) {
                    errors.add("Attribute " + name + " must be a literal");
                }
            } else if (value != null && !isIdentifier((String) value)) {
                errors.add("Attribute " + name + " is not a Java identifier: " + value);
            }
        }

        private static boolean isIdentifier(String value) {
            if (value.isEmpty() || !Character.isJavaIdentifierStart(value.charAt(0))) {
                return false;
            }
            return value.chars().allMatch(Character::isJavaIdentifierPart);
        }
    }

    public AbstractTagHandler() {
    }

    public AbstractTagHandler(Class tagClass, String defaultId, Scope scope) {
        setId(defaultId);
        this.scope = scope == null ? null : scope.name();
    }

    protected abstract String getTagName();

    protected PageContext getTagContext() {
        return pageContext;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    protected void setAttribute(Scope scope, String name, Object value) {
        if (value == null) {
            pageContext.removeAttribute(name, scope.getPageContextScope());
        } else {
            pageContext.setAttribute(name, value, scope.getPageContextScope());
        }
    }

    /**
     * TagSupport's own doStartTag gives SKIP_BODY, but this stub passes the call to doTag, whose
     * default gives EVAL_BODY_INCLUDE, so a subclass that overrides neither method has its body
     * shown.
     */
    @Override
    public int doStartTag() throws javax.servlet.jsp.JspException {
        return doTag();
    }

    /**
     * The tag's body is shown with the attributes it set.
     */
    protected int doTag() {
        return EVAL_BODY_INCLUDE;
    }

    protected Logger getLogger() {
        return logger;
    }
}
