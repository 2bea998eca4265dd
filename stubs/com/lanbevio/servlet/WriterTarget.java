// Stand-in for the maker's servlet library (not to be had): writes a body of its own, falling
// back to the error target when the Writer fails.
package com.lanbevio.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import javax.servlet.ServletException;

public class WriterTarget implements Target {
    public interface Writer {
        String getContentType();

        void write(PrintWriter out) throws ServletException;
    }

    private final Writer writer;
    private final Target onError;
    private final int status;

    public WriterTarget(Writer writer) {
        this(writer, null, 0);
    }

    public WriterTarget(Writer writer, Target onError) {
        this(writer, onError, 0);
    }

    public WriterTarget(Writer writer, int status) {
        this(writer, null, status);
    }

    private WriterTarget(Writer writer, Target onError, int status) {
        this.writer = writer;
        this.onError = onError;
        this.status = status;
    }

    public void execute(HandlerRequest request, HandlerResponse response) throws ServletException, IOException {
        StringWriter body = new StringWriter();
        try {
            writer.write(new PrintWriter(body));
        } catch (ServletException e) {
            if (onError == null) {
                throw e;
            }
            request.setAttribute("exception", e);
            onError.execute(request, response);
            return;
        }
        if (status != 0) {
            response.setStatus(status);
        }
        response.setContentType(writer.getContentType());
        response.getWriter().write(body.toString());
    }
}
