/*
 * Writes a JSONObject, given directly or built from a string map, as a WriterTarget body with the
 * application/json content type.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.servlet.WriterTarget;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;

import org.json.JSONObject;

public class JSONResponseWriter implements WriterTarget.Writer {

    private JSONObject json;

    public JSONResponseWriter(JSONObject json) {
        this.json = json;
    }

    public JSONResponseWriter(Map<String, String> map) {
        json = new JSONObject(map);
    }

    public String getContentType() {
        return "application/json";
    }
    
    public void write(PrintWriter out) throws ServletException {
        // The whole object is rendered at once by toString; out is not closed here.
        out.write(json.toString());
    }
    
}
