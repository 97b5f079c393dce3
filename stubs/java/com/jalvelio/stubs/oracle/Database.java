// Stand-in for an Oracle database instance: its data dictionary is an H2 database, its datafiles
// and spfile plain files, all in <ORACLE_HOME>/oradata/<NAME>. Both the JDBC driver stand-in
// (ThinDriver) and the rman stand-in (Rman) open it here; its main creates one, in place of
// Oracle's database creation tools.
package com.jalvelio.stubs.oracle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Database {

    static {
        // The driver's and rman's processes share a database through the H2 server of the first
        // one that opens it; it listens on the loopback address only.
        System.setProperty("h2.bindAddress", "127.0.0.1");
    }

    private static final String DICTIONARY = "dictionary";

    private Database() {
    }

    /**
     * Creates a database from the command line, in $ORACLE_HOME/oradata:
     * NAME USER PASSWORD ARCHIVELOG|NOARCHIVELOG TABLESPACE...
     */
    public static void main(String[] args) throws IOException, SQLException {
        if (args.length < 5) {
            System.err.println("usage: NAME USER PASSWORD ARCHIVELOG|NOARCHIVELOG TABLESPACE...");
            System.exit(2);
        }
        Path oradata = oradata(System.getenv("ORACLE_HOME"));
        create(oradata, args[0], args[1], args[2],
                "ARCHIVELOG".equalsIgnoreCase(args[3]), Arrays.asList(args).subList(4, args.length));
        System.out.println("Created database " + args[0] + " in " + folder(oradata, args[0]));
    }

    static Path oradata(String oracleHome) {
        return Paths.get(oracleHome, "oradata");
    }

    static Path folder(Path oradata, String name) {
        return oradata.resolve(name.toUpperCase(Locale.ROOT)).toAbsolutePath();
    }

    static boolean exists(Path oradata, String name) {
        return Files.exists(folder(oradata, name).resolve(DICTIONARY + ".mv.db"));
    }

    /**
     * Opens the dictionary of an existing database as the user; H2 checks the password, and a
     * refused login is Oracle's ORA-01017.
     */
    static Connection open(Path oradata, String name, String user, String password) throws SQLException {
        try {
            return DriverManager.getConnection(url(oradata, name) + ";IFEXISTS=TRUE;AUTO_SERVER=TRUE;SCHEMA=SYS", user, password);
        } catch (SQLException e) {
            if ("28000".equals(e.getSQLState())) {
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
            }
            throw e;
        }
    }

    private static String url(Path oradata, String name) {
        return "jdbc:h2:file:" + folder(oradata, name).resolve(DICTIONARY);
    }

    /**
     * Creates the database NAME, owned by the user: one datafile for each tablespace but those
     * named TEMP... (temporary; UNDO... are undo tablespaces), an spfile, and the dictionary views
     * that the backup client and rman read.
     */
    public static void create(Path oradata, String name, String user, String password, boolean archiveLog,
                              List<String> tablespaces) throws IOException, SQLException {
        String dbName = name.toUpperCase(Locale.ROOT);
        Path folder = folder(oradata, dbName);
        if (exists(oradata, dbName)) {
            throw new IOException("database exists: " + folder);
        }
        Files.createDirectories(folder);
        // This spfile is plain text. Oracle's spfile is a binary file; the text form of the
        // parameters is a pfile.
        Files.write(folder.resolve("spfile" + dbName + ".ora"),
                ("*.db_name='" + dbName + "'\n*.log_archive_start=" + archiveLog + "\n").getBytes(StandardCharsets.UTF_8));
        try (Connection connection = DriverManager.getConnection(url(oradata, dbName), user, password);
             Statement statement = connection.createStatement()) {
            statement.execute("create schema SYS");
            statement.execute("create table SYS.V_$VERSION(BANNER varchar)");
            statement.execute("create table SYS.V$INSTANCE(INSTANCE_NAME varchar, ARCHIVER varchar)");
            statement.execute("create table SYS.V$DATABASE(NAME varchar, LOG_MODE varchar)");
            statement.execute("create table SYS.DBA_TABLESPACES(TABLESPACE_NAME varchar, STATUS varchar, CONTENTS varchar,"
                    + " ALLOCATION_TYPE varchar, LOGGING varchar)");
            statement.execute("create table SYS.DBA_DATA_FILES(FILE_ID int, FILE_NAME varchar, TABLESPACE_NAME varchar)");
            statement.execute("create table SYS.V_$RMAN_BACKUP_JOB_DETAILS(SESSION_KEY int, SESSION_RECID int,"
                    + " SESSION_STAMP bigint, COMMAND_ID varchar, START_TIME timestamp, END_TIME timestamp,"
                    + " STATUS varchar, ELAPSED_SECONDS double precision)");
            statement.execute("create table SYS.V_$BACKUP_FILES(PKEY int, BACKUP_TYPE varchar, FILE_TYPE varchar,"
                    + " FNAME varchar, TAG varchar, DF_TABLESPACE varchar, STATUS varchar)");
            statement.execute("create table SYS.V$BACKUP_DATAFILE_DETAILS(SESSION_KEY int, BTYPE_KEY int)");
            statement.execute("create table SYS.V$BACKUP_CONTROLFILE_DETAILS(SESSION_KEY int, BTYPE_KEY int)");
            statement.execute("create table SYS.V$BACKUP_SPFILE_DETAILS(SESSION_KEY int, BS_KEY int)");
            statement.execute("create table SYS.V$BACKUP_ARCHIVELOG_DETAILS(SESSION_KEY int, BTYPE_KEY int)");
            statement.execute("create sequence SYS.RMAN_KEYS");
            statement.execute("create alias SYS.SYS_CONTEXT for '" + Database.class.getName() + ".sysContext'");

            update(connection, "insert into SYS.V_$VERSION values (?)",
                    "Oracle Database stand-in on H2 " + connection.getMetaData().getDatabaseProductVersion());
            update(connection, "insert into SYS.V$INSTANCE values (?, ?)", dbName, archiveLog ? "STARTED" : "STOPPED");
            update(connection, "insert into SYS.V$DATABASE values (?, ?)", dbName, archiveLog ? "ARCHIVELOG" : "NOARCHIVELOG");
            int fileId = 0;
            for (String tablespace : tablespaces) {
                String tsName = tablespace.toUpperCase(Locale.ROOT);
                // Here the contents follow the prefix of the name. In Oracle they follow how the
                // tablespace was created (CREATE TEMPORARY or UNDO TABLESPACE), whatever its name.
                String contents = tsName.startsWith("TEMP") ? "TEMPORARY" : tsName.startsWith("UNDO") ? "UNDO" : "PERMANENT";
                update(connection, "insert into SYS.DBA_TABLESPACES values (?, 'ONLINE', ?, ?, ?)", tsName, contents,
                        contents.equals("TEMPORARY") ? "UNIFORM" : "SYSTEM", contents.equals("TEMPORARY") ? "NOLOGGING" : "LOGGING");
                if (!contents.equals("TEMPORARY")) {
                    Path datafile = folder.resolve(tsName.toLowerCase(Locale.ROOT) + "01.dbf");
                    // A datafile of 64 blocks of 1 KiB, its header naming the tablespace.
                    byte[] blocks = new byte[64 * 1024];
                    byte[] header = (dbName + " " + tsName + " datafile " + (fileId + 1)).getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(header, 0, blocks, 0, header.length);
                    Files.write(datafile, blocks);
                    update(connection, "insert into SYS.DBA_DATA_FILES values (?, ?, ?)", ++fileId, datafile.toString(), tsName);
                }
            }
        }
    }

    /**
     * Runs the insert, update or delete statement with the values as its parameters.
     */
    static void update(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * SYS_CONTEXT of the dictionary: the USERENV parameter INSTANCE_NAME; null for others.
     */
    public static String sysContext(Connection connection, String namespace, String parameter) throws SQLException {
        // Only the USERENV parameter INSTANCE_NAME is answered. Other USERENV parameters such as
        // SESSION_USER or DB_NAME give null in this stub, while Oracle returns their values.
        if (!"USERENV".equalsIgnoreCase(namespace) || !"INSTANCE_NAME".equalsIgnoreCase(parameter)) {
            return null;
        }
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("select INSTANCE_NAME from SYS.V$INSTANCE")) {
            return result.next() ? result.getString(1) : null;
        }
    }
}
