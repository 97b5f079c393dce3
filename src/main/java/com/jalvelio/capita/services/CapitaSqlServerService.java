/*
 * Connects to a SQL Server with a username and password through the JDBC DriverManager, either
 * just to test the login or to list the server's user databases. Both paths share connect and
 * failure, so a failed connection yields the same logged Failure message whichever path ran.
 */
package com.jalvelio.capita.services;

import com.jalvelio.capita.common.ServerName;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.request.Response;
import com.jalvelio.dto.capita.CapitaBaseDatabaseModel;
import com.jalvelio.dto.capita.CapitaTask;
import com.jalvelio.dto.credentials.CredentialsModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to a SQL Server through JDBC (jdbc:sqlserver://HOST[\INSTANCE][:PORT]) with a SQL Server
 * login.
 */
public class CapitaSqlServerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CapitaSqlServerService.class);

    /**
     * The cutoff is bound as a parameter; ids at or below it belong to the system databases, which
     * are never listed.
     */
    private static final String LIST_DATABASES = "SELECT name FROM sys.databases WHERE database_id > ?";
    // master, tempdb, model and msdb
    private static final int LAST_SYSTEM_DATABASE_ID = 4;

    private final StringResource strRes;

    public CapitaSqlServerService(StringResource strRes) {
        this.strRes = strRes;
    }

    /**
     * Adds the user databases of the server to the set, each with the id of its name in the
     * references, else a new one. The connection's outcome is reported as SQL_CONNECTION.
     */
    public void listDatabases(ServerName server, CredentialsModel credentials, Map<CapitaTask, Response> tasks,
                              Set<CapitaBaseDatabaseModel> databases, Map<String, UUID> databaseNameReferences) {
        // Try-with-resources closes the statement and then the connection, also when the query
        // fails.
        try (Connection connection = connect(server, credentials);
             PreparedStatement statement = connection.prepareStatement(LIST_DATABASES)) {
            statement.setInt(1, LAST_SYSTEM_DATABASE_ID);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    String name = result.getString(1);
                    // A name found in the references keeps its earlier id, looked up by the name
                    // exactly as the server returns it, so a database seen before keeps its id
                    // across listings.
                    databases.add(new CapitaBaseDatabaseModel(
                            databaseNameReferences.getOrDefault(name, UUID.randomUUID()), name));
                }
            }
            // Success is recorded only after every row is read; on an SQLException, the rows
            // already added stay in the set and the task holds the failure instead.
            tasks.put(CapitaTask.SQL_CONNECTION, new Response.Success(strRes.format("capita.sql.connected.0", server)));
        } catch (SQLException e) {
            tasks.put(CapitaTask.SQL_CONNECTION, failure(server, e));
        }
    }

    public Response verifyConnection(ServerName server, CredentialsModel credentials) {
        // The connection is opened only to prove the login works and is closed at once.
        try (Connection ignored = connect(server, credentials)) {
            return new Response.Success(strRes.format("capita.sql.connected.0", server));
        } catch (SQLException e) {
            return failure(server, e);
        }
    }

    private Response failure(ServerName server, SQLException e) {
        String message = strRes.format("capita.sql.failed.0.1", server, e.getMessage());
        LOGGER.error(message, e);
        return new Response.Failure(message);
    }

    /**
     * A server name HOST\INSTANCE,PORT gives the URL jdbc:sqlserver://HOST\INSTANCE:PORT.
     */
    private static Connection connect(ServerName server, CredentialsModel credentials) throws SQLException {
        Properties properties = new Properties();
        properties.setProperty("user", credentials.getUsername());
        properties.setProperty("password", credentials.getPassword());
        return DriverManager.getConnection("jdbc:sqlserver://" + server.getName().replace(',', ':'), properties);
    }
}
