// Stand-in for Microsoft's JDBC driver for SQL Server and the SQL Server instances it reaches:
// answers jdbc:sqlserver://HOST[\INSTANCE][:PORT] URLs with a connection to the instance's master
// database, an H2 database in <data>/<HOST>/<INSTANCE> (MSSQLSERVER when the URL names none),
// whatever the port; <data> is the system property com.jalvelio.stubs.sqlserver.data. The login
// is H2's user, which checks the password. createInstance makes an instance, in place of the
// SQL Server setup.
package com.jalvelio.stubs.sqlserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new SqlServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String PREFIX = "jdbc:sqlserver://";
    private static final String DEFAULT_INSTANCE = "MSSQLSERVER";
    private static final List<String> SYSTEM_DATABASES = Arrays.asList("master", "tempdb", "model", "msdb");

    /**
     * Creates the instance SERVER (HOST or HOST\INSTANCE) with a login and its user databases.
     */
    public static void createInstance(Path data, String server, String login, String password, List<String> databases)
            throws IOException, SQLException {
        Path folder = folder(data, server);
        Files.createDirectories(folder);
        List<String> all = new ArrayList<>(SYSTEM_DATABASES);
        all.addAll(databases);
        try (Connection connection = DriverManager.getConnection(master(folder), login, password)) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("create schema SYS");
                statement.execute("create table SYS.DATABASES(NAME varchar, DATABASE_ID int)");
            }
            try (PreparedStatement insert = connection.prepareStatement("insert into SYS.DATABASES values (?, ?)")) {
                for (int i = 0; i < all.size(); i++) {
                    insert.setString(1, all.get(i));
                    insert.setInt(2, i + 1);
                    insert.executeUpdate();
                }
            }
        }
    }

    private static Path folder(Path data, String server) {
        String[] hostInstance = server.toUpperCase(Locale.ROOT).split("\\\\", 2);
        return data.resolve(hostInstance[0]).resolve(hostInstance.length > 1 ? hostInstance[1] : DEFAULT_INSTANCE)
                .toAbsolutePath();
    }

    private static String master(Path folder) {
        return "jdbc:h2:file:" + folder.resolve("master");
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // The port and every property after ';', databaseName among them, are dropped here, so
        // this stub always opens the instance's master database; Microsoft's driver connects on
        // the given port and honours databaseName.
        String server = url.substring(PREFIX.length()).split(";", 2)[0].split(":", 2)[0];
        String data = System.getProperty("com.jalvelio.stubs.sqlserver.data");
        Path folder = data == null ? null : folder(Paths.get(data), server);
        if (folder == null || !Files.exists(folder.resolve("master.mv.db"))) {
            throw new SQLException("The TCP/IP connection to the host " + server + " has failed.", "08S01");
        }
        String user = info.getProperty("user", "");
        try {
            return DriverManager.getConnection(master(folder) + ";IFEXISTS=TRUE", user, info.getProperty("password", ""));
        } catch (SQLException e) {
            if ("28000".equals(e.getSQLState())) {
                throw new SQLException("Login failed for user '" + user + "'.", "S0001", 18456, e);
            }
            throw e;
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // This stub lists no connection properties, whereas Microsoft's driver describes the
        // properties it supports.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This stub throws, whereas Microsoft's driver returns its parent logger.
        throw new SQLFeatureNotSupportedException();
    }
}
