// Stand-in for Oracle's JDBC thin driver: answers jdbc:oracle:thin:@host:port:SID and
// jdbc:oracle:thin:@//host:port/SERVICE URLs with a connection to the dictionary of the database
// of that name on this machine (see Database), whatever the host and port. The databases are in
// <home>/oradata, home being the system property com.jalvelio.stubs.oracle.home, else the
// environment variable ORACLE_HOME. A user name of the form "sys as sysdba" logs in as sys.
package com.jalvelio.stubs.oracle;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThinDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new ThinDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String PREFIX = "jdbc:oracle:thin:";
    /**
     * Only these two URL forms with a name of word characters are parsed. Oracle's driver also
     * takes TNS descriptors and dotted service names, which fail here with ORA-17067.
     */
    private static final Pattern SID_URL = Pattern.compile("@([^:/]+):(\\d+):(\\w+)");
    private static final Pattern SERVICE_URL = Pattern.compile("@//([^:/]+):(\\d+)/(\\w+)");
    private static final String SYSDBA = " as sysdba";

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String descriptor = url.substring(PREFIX.length());
        Matcher matcher = SID_URL.matcher(descriptor);
        if (!matcher.matches()) {
            matcher = SERVICE_URL.matcher(descriptor);
            if (!matcher.matches()) {
                throw new SQLException("ORA-17067: Invalid Oracle URL specified: " + url, "99999", 17067);
            }
        }
        String name = matcher.group(3);
        String home = System.getProperty("com.jalvelio.stubs.oracle.home", System.getenv("ORACLE_HOME"));
        Path oradata = home == null ? null : Database.oradata(home);
        if (oradata == null || !Database.exists(oradata, name)) {
            throw new SQLException("ORA-12505: TNS:listener does not currently know of SID given in connect descriptor: "
                    + name, "66000", 12505);
        }
        String user = info.getProperty("user", "");
        if (user.toLowerCase(Locale.ROOT).endsWith(SYSDBA)) {
            user = user.substring(0, user.length() - SYSDBA.length());
        }
        return Database.open(oradata, name, user, info.getProperty("password", ""));
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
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
        throw new SQLFeatureNotSupportedException();
    }
}
