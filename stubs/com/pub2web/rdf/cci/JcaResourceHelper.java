// Stand-in for the maker's RDF store client (not to be had): closes what it is given.
package com.pub2web.rdf.cci;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.ResultSet;

public class JcaResourceHelper {
    private static final Logger LOG = Logger.getLogger(JcaResourceHelper.class.getName());

    /**
     * Each argument may be null; a failure to close one is logged and the others are still closed.
     */
    public static void close(ResultSet resultSet, Interaction interaction, Connection connection) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            LOG.log(Level.WARNING, "Unable to close result set", e);
        }
        try {
            if (interaction != null) {
                interaction.close();
            }
        } catch (ResourceException e) {
            LOG.log(Level.WARNING, "Unable to close interaction", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (ResourceException e) {
            LOG.log(Level.WARNING, "Unable to close connection", e);
        }
    }
}
