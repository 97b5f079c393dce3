package com.jalvelio.capita.services;

import com.jalvelio.capita.InvalidCapitaModelConfigurationException;
import com.jalvelio.capita.handlers.CapitaUtils;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.request.Response;
import com.jalvelio.dto.capita.CapitaDirectoryId;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaTask;
import com.jalvelio.dto.capita.CapitaUserDirectoryModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Checks the folders of the user's settings: the dump folders SQL Server writes to, and the
 * selected SIMS folders.
 */
public class CapitaValidationService {

    private final FileService fileService;
    private final StringResource strRes;

    public CapitaValidationService(FileService fileService, StringResource strRes) {
        this.fileService = fileService;
        this.strRes = strRes;
    }

    /**
     * @throws InvalidCapitaModelConfigurationException when a server of the modules has no name,
     *                                                  or a folder of theirs fails its check
     */
    public void validateUserSettings(CapitaModel model, Set<CapitaModule> modules) {
        // A new map for each call. The loop throws at the first failure, so the map holds one
        // entry when it is read.
        Map<CapitaTask, Response> tasks = new EnumMap<>(CapitaTask.class);
        for (CapitaModule module : modules) {
            // A module with no user settings has no server names to check. The names themselves
            // are dropped; only the check the method's doc describes matters.
            Optional.ofNullable(model.getUser().get(module)).ifPresent(user -> user.getServers()
                    .forEach(server -> CapitaUtils.getServerName(server, module, model)));
            // The second check short-circuits: folders are checked only once the dump folders
            // pass.
            if (!validateDumpPaths(model, module, tasks) || !validateDirPaths(model, module, tasks)) {
                throw new InvalidCapitaModelConfigurationException(tasks.values().iterator().next().getMessage());
            }
        }
    }

    /**
     * The path must name an existing folder by an absolute path, and one this program may write to
     * when asked.
     */
    public Response validatePath(String path, boolean writable) {
        Path folder;
        try {
            // A string that cannot form a path, such as one with a NUL character, is reported as
            // invalid.
            folder = Paths.get(path);
        } catch (InvalidPathException e) {
            return new Response.Failure(strRes.format("capita.path.invalid.0", path));
        }
        // A relative path would resolve against this process's working folder, so it is refused.
        if (!folder.isAbsolute() || !fileService.isDirectory(folder)) {
            return new Response.Failure(strRes.format("capita.path.invalid.0", path));
        }
        // Files.isWritable tests access for the user this process runs as.
        if (writable && !Files.isWritable(folder)) {
            return new Response.Failure(strRes.format("capita.path.not.writable.0", path));
        }
        return new Response.Success(path);
    }

    /**
     * Each dump folder of the module's servers must be writable; the first that is not is
     * reported as DUMP_LOCATION_VALIDATION.
     */
    public boolean validateDumpPaths(CapitaModel model, CapitaModule module, Map<CapitaTask, Response> tasks) {
        for (CapitaUserServerModel server : userModule(model, module).getServers()) {
            // A server with no dump path set is skipped.
            Optional<Response> failure = server.getDumpPath().map(path -> validatePath(path, true))
                    .filter(Response.Failure.class::isInstance);
            if (failure.isPresent()) {
                tasks.put(CapitaTask.DUMP_LOCATION_VALIDATION, failure.get());
                return false;
            }
        }
        return true;
    }

    /**
     * Each selected folder of the module, at its path or else its default one, must exist; the
     * first that does not is reported as DIRECTORY_VALIDATION.
     */
    public boolean validateDirPaths(CapitaModel model, CapitaModule module, Map<CapitaTask, Response> tasks) {
        for (Map.Entry<CapitaDirectoryId, CapitaUserDirectoryModel> entry : userModule(model, module).getDirectories().entrySet()) {
            // Folders that are not selected are not checked. A selected folder with no path of its
            // own is checked at its default path.
            if (entry.getValue().isSelected()) {
                Response response = validatePath(entry.getValue().getPath().orElse(entry.getKey().getDefaultPath()), false);
                if (response instanceof Response.Failure) {
                    tasks.put(CapitaTask.DIRECTORY_VALIDATION, response);
                    return false;
                }
            }
        }
        return true;
    }

    private static CapitaUserModuleModel userModule(CapitaModel model, CapitaModule module) {
        // A module without settings gets a freshly built model, so the callers need no null check.
        return model.getUser().getOrDefault(module, CapitaUserModuleModel.builder().build());
    }
}
