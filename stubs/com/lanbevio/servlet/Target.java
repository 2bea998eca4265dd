// Stand-in for the maker's servlet library (not to be had): what a handler asks the servlet to do next.
package com.lanbevio.servlet;

import java.io.IOException;
import javax.servlet.ServletException;

public interface Target {
    void execute(HandlerRequest request, HandlerResponse response) throws ServletException, IOException;
}
