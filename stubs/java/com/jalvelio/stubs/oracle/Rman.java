// Stand-in for Oracle Recovery Manager (rman), run by stubs/oracle/bin/rman: reads a script on
// standard input and runs the RMAN commands the backup client sends, against a database of
// Database in $ORACLE_HOME/oradata:
//   connect target USER/PASSWORD@NAME
//   run { ... }, and in it: set command id to 'ID';
//   backup [as copy] tablespace TS[,TS...] | current controlfile | spfile format 'F' [tag 'T'];
//   delete noprompt backup|copy tag 'T';
//   show all;   report schema;   list backup summary;
// Formats take %d (database), %N (tablespace), %u (unique) and %%. A copy is a copy of its file;
// a backup set is a zip of its files (the controlfile is the dictionary as SQL). A session that
// backs up is recorded as a job, with its files, in the dictionary views that Oracle keeps them
// in. Exits 1 on a bad login, an unknown database or a command outside these.
package com.jalvelio.stubs.oracle;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Rman {

    private static final Pattern TOKEN = Pattern.compile("'([^']*)'|[^\\s,']+");

    private final Path oradata;
    private final PrintStream out;

    private Connection connection;
    private String dbName;
    private String commandId;
    private Integer sessionKey;
    private Instant sessionStart;

    Rman(Path oradata, PrintStream out) {
        this.oradata = oradata;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        String script = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        System.exit(new Rman(Database.oradata(System.getenv("ORACLE_HOME")), System.out).run(script));
    }

    int run(String script) {
        boolean failed = true;
        try {
            execute(script, false);
            failed = false;
            return 0;
        } catch (RmanException | SQLException | IOException e) {
            out.println("RMAN-00569: =============== ERROR MESSAGE STACK FOLLOWS ===============");
            out.println(e.getMessage());
            return 1;
        } finally {
            close(failed);
        }
    }

    private void close(boolean failed) {
        if (connection == null) {
            return;
        }
        try {
            if (sessionKey != null) {
                Instant end = Instant.now();
                update("update SYS.V_$RMAN_BACKUP_JOB_DETAILS set END_TIME = ?, STATUS = ?, ELAPSED_SECONDS = ?"
                                + " where SESSION_KEY = ?", Timestamp.from(end), failed ? "FAILED" : "COMPLETED",
                        Duration.between(sessionStart, end).toMillis() / 1000.0, sessionKey);
            }
            connection.close();
        } catch (SQLException e) {
            out.println("RMAN-00569: " + e.getMessage());
        }
    }

    /**
     * Runs the statements of the text: connect lines, run blocks (outside run blocks) and commands
     * ending with ';'.
     */
    private void execute(String text, boolean inRun) throws RmanException, SQLException, IOException {
        int i = 0;
        while (true) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i == text.length()) {
                return;
            }
            String rest = text.substring(i).toLowerCase(Locale.ROOT);
            int end;
            if (rest.matches("(?s)connect\\s.*")) {
                end = text.indexOf('\n', i) < 0 ? text.length() : text.indexOf('\n', i);
                connect(tokens(text.substring(i, end).replaceFirst(";\\s*$", "")));
            } else if (!inRun && rest.matches("(?s)run\\s*\\{.*")) {
                int open = text.indexOf('{', i);
                end = text.indexOf('}', open);
                if (end < 0) {
                    throw new RmanException("RMAN-01009: syntax error: found \"end-of-file\": expecting \"}\"");
                }
                execute(text.substring(open + 1, end), true);
            } else {
                end = text.indexOf(';', i);
                if (end < 0) {
                    throw new RmanException("RMAN-01009: syntax error: found \"end-of-file\": expecting \";\"");
                }
                command(tokens(text.substring(i, end)), inRun);
            }
            i = Math.min(end + 1, text.length());
        }
    }

    /**
     * The words of a command; a quoted string keeps its quote in front.
     */
    private static List<String> tokens(String command) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(command);
        while (matcher.find()) {
            tokens.add(matcher.group(1) != null ? "'" + matcher.group(1) : matcher.group());
        }
        return tokens;
    }

    private void connect(List<String> tokens) throws RmanException, SQLException {
        String login = tokens.size() == 3 && tokens.get(1).equalsIgnoreCase("target") ? tokens.get(2) : "";
        int slash = login.indexOf('/');
        int at = login.lastIndexOf('@');
        if (slash < 0 || at < slash) {
            throw syntaxError(tokens);
        }
        String name = login.substring(at + 1);
        if (!Database.exists(oradata, name)) {
            throw new RmanException("RMAN-04005: error from target database:\n"
                    + "ORA-12154: TNS:could not resolve the connect identifier specified");
        }
        try {
            connection = Database.open(oradata, name, login.substring(0, slash), login.substring(slash + 1, at));
        } catch (SQLException e) {
            if (e.getErrorCode() == 1017) {
                throw new RmanException("RMAN-04005: error from target database:\n" + e.getMessage());
            }
            throw e;
        }
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("select NAME from SYS.V$DATABASE")) {
            result.next();
            dbName = result.getString(1);
        }
        out.println("connected to target database: " + dbName);
    }

    private void command(List<String> tokens, boolean inRun) throws RmanException, SQLException, IOException {
        String words = String.join(" ", tokens).toLowerCase(Locale.ROOT);
        if (inRun && tokens.size() == 5 && words.startsWith("set command id to '")) {
            commandId = tokens.get(4).substring(1);
            return;
        }
        if (connection == null) {
            throw new RmanException("RMAN-06171: not connected to target database");
        }
        if (words.equals("show all")) {
            out.println("RMAN configuration parameters for database with db_unique_name " + dbName + " are:");
        } else if (words.equals("report schema")) {
            out.println("Report of database schema for database with db_unique_name " + dbName);
            query("select FILE_ID, TABLESPACE_NAME, FILE_NAME from SYS.DBA_DATA_FILES order by FILE_ID");
        } else if (words.equals("list backup summary")) {
            out.println("List of Backups");
            query("select PKEY, BACKUP_TYPE, FILE_TYPE, TAG, FNAME from SYS.V_$BACKUP_FILES order by PKEY");
        } else if (tokens.size() == 5 && words.matches("delete noprompt (backup|copy) tag '.*")) {
            delete(tokens.get(2).equalsIgnoreCase("copy") ? "COPY" : "BACKUP SET", tokens.get(4).substring(1));
        } else if (tokens.get(0).equalsIgnoreCase("backup")) {
            backup(tokens);
        } else {
            throw syntaxError(tokens);
        }
    }

    private void query(String sql) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            int columns = result.getMetaData().getColumnCount();
            while (result.next()) {
                StringBuilder line = new StringBuilder();
                for (int column = 1; column <= columns; column++) {
                    line.append(column > 1 ? "  " : "").append(result.getString(column));
                }
                out.println(line);
            }
        }
    }

    /**
     * backup [as copy] (tablespace TS... | current controlfile | spfile) format 'F' [tag 'T']
     */
    private void backup(List<String> tokens) throws RmanException, SQLException, IOException {
        int i = 1;
        boolean copy = tokens.size() > 3 && tokens.get(1).equalsIgnoreCase("as") && tokens.get(2).equalsIgnoreCase("copy");
        if (copy) {
            i = 3;
        }
        List<String> object = new ArrayList<>();
        while (i < tokens.size() && !tokens.get(i).equalsIgnoreCase("format") && !tokens.get(i).equalsIgnoreCase("tag")) {
            object.add(tokens.get(i++));
        }
        String format = null;
        String tag = null;
        for (; i + 1 < tokens.size() && tokens.get(i + 1).startsWith("'"); i += 2) {
            if (tokens.get(i).equalsIgnoreCase("format")) {
                format = tokens.get(i + 1).substring(1);
            } else if (tokens.get(i).equalsIgnoreCase("tag")) {
                tag = tokens.get(i + 1).substring(1).toUpperCase(Locale.ROOT);
            } else {
                throw syntaxError(tokens);
            }
        }
        if (i != tokens.size() || format == null || object.isEmpty()) {
            throw syntaxError(tokens);
        }
        startJob();
        String kind = String.join(" ", object).toLowerCase(Locale.ROOT);
        if (object.get(0).equalsIgnoreCase("tablespace") && object.size() > 1) {
            for (String tablespace : object.subList(1, object.size())) {
                backupTablespace(tablespace.toUpperCase(Locale.ROOT), copy, format, tag);
            }
        } else if (kind.equals("current controlfile")) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("controlfile.sql", controlfile());
            write(copy, "CONTROLFILE", null, files, format, tag, "V$BACKUP_CONTROLFILE_DETAILS");
        } else if (kind.equals("spfile") && !copy) {
            Path spfile = Database.folder(oradata, dbName).resolve("spfile" + dbName + ".ora");
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(spfile.getFileName().toString(), Files.readAllBytes(spfile));
            write(false, "SPFILE", null, files, format, tag, "V$BACKUP_SPFILE_DETAILS");
        } else {
            throw syntaxError(tokens);
        }
    }

    private void backupTablespace(String tablespace, boolean copy, String format, String tag)
            throws RmanException, SQLException, IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (PreparedStatement statement = connection.prepareStatement(
                "select FILE_NAME from SYS.DBA_DATA_FILES where TABLESPACE_NAME = ? order by FILE_ID")) {
            statement.setString(1, tablespace);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Path datafile = Paths.get(result.getString(1));
                    files.put(datafile.getFileName().toString(), Files.readAllBytes(datafile));
                }
            }
        }
        if (files.isEmpty()) {
            throw new RmanException("RMAN-20202: Tablespace not found in the recovery catalog\n"
                    + "RMAN-06019: could not translate tablespace name \"" + tablespace + "\"");
        }
        if (copy) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                write(true, "DATAFILE", tablespace, Map.of(file.getKey(), file.getValue()), format, tag,
                        "V$BACKUP_DATAFILE_DETAILS");
            }
        } else {
            write(false, "DATAFILE", tablespace, files, format, tag, "V$BACKUP_DATAFILE_DETAILS");
        }
    }

    /**
     * Writes a copy of the one file, or a backup set piece of the files, named by the format, and
     * records it.
     */
    private void write(boolean copy, String fileType, String tablespace, Map<String, byte[]> files, String format,
                       String tag, String detailsView) throws SQLException, IOException {
        int key = nextKey();
        Path target = Paths.get(format
                .replace("%%", "\u0000")
                .replace("%d", dbName)
                .replace("%N", tablespace == null ? "" : tablespace)
                .replace("%u", String.format("%04x%04x", key & 0xffff, Instant.now().getEpochSecond() & 0xffff))
                .replace("\u0000", "%"));
        if (copy) {
            Files.write(target, files.values().iterator().next());
        } else {
            try (OutputStream file = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(file)) {
                for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(entry.getKey()));
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
        }
        update("insert into SYS.V_$BACKUP_FILES values (?, ?, ?, ?, ?, ?, 'AVAILABLE')", key,
                copy ? "COPY" : "BACKUP SET", copy ? fileType : "PIECE", target.toString(), tag, tablespace);
        update("insert into SYS." + detailsView + " values (?, ?)", sessionKey, key);
        out.println((copy ? "output file name=" : "piece handle=") + target + " tag=" + tag);
    }

    /**
     * The controlfile's content: the dictionary as SQL.
     */
    private byte[] controlfile() throws SQLException {
        StringBuilder script = new StringBuilder();
        try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery("script")) {
            while (result.next()) {
                script.append(result.getString(1)).append('\n');
            }
        }
        return script.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void delete(String backupType, String tag) throws SQLException, IOException {
        List<Integer> keys = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(
                "select PKEY, FNAME from SYS.V_$BACKUP_FILES where BACKUP_TYPE = ? and TAG = ?")) {
            statement.setString(1, backupType);
            statement.setString(2, tag.toUpperCase(Locale.ROOT));
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    keys.add(result.getInt(1));
                    Files.deleteIfExists(Paths.get(result.getString(2)));
                    out.println("deleted " + backupType.toLowerCase(Locale.ROOT) + " " + result.getString(2));
                }
            }
        }
        for (Integer key : keys) {
            update("delete from SYS.V_$BACKUP_FILES where PKEY = ?", key);
            for (String view : new String[]{"V$BACKUP_DATAFILE_DETAILS", "V$BACKUP_CONTROLFILE_DETAILS",
                    "V$BACKUP_ARCHIVELOG_DETAILS"}) {
                update("delete from SYS." + view + " where BTYPE_KEY = ?", key);
            }
            update("delete from SYS.V$BACKUP_SPFILE_DETAILS where BS_KEY = ?", key);
        }
        out.println("Deleted " + keys.size() + " objects");
    }

    /**
     * Records the session as a running job at its first backup.
     */
    private void startJob() throws SQLException {
        if (sessionKey != null) {
            return;
        }
        sessionStart = Instant.now();
        int key = nextKey();
        update("insert into SYS.V_$RMAN_BACKUP_JOB_DETAILS values (?, ?, ?, ?, ?, null, 'RUNNING', null)",
                key, key, sessionStart.getEpochSecond(), commandId, Timestamp.from(sessionStart));
        sessionKey = key;
    }

    private int nextKey() throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("select next value for SYS.RMAN_KEYS")) {
            result.next();
            return result.getInt(1);
        }
    }

    private void update(String sql, Object... values) throws SQLException {
        Database.update(connection, sql, values);
    }

    private static RmanException syntaxError(List<String> tokens) {
        return new RmanException("RMAN-00558: error encountered while parsing input commands\n"
                + "RMAN-01009: syntax error: found \"" + String.join(" ", tokens) + "\"");
    }

    private static class RmanException extends Exception {
        RmanException(String message) {
            super(message);
        }
    }
}
