/*
 * Finds the text of a named script template, first in a directory named by a system property and
 * then among the bundled class-path resources, and returns it as a UTF-8 reader. The name is given
 * without the ".mustache" suffix, which is added in both places, so "dump.rman" becomes
 * "dump.rman.mustache".
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.file.FileService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

class ScriptTemplateResolver implements TemplateProcessor.TemplateResolver {
	private final FileService fileService;
	private final Path overridePath;
	
	ScriptTemplateResolver(FileService fileService) {
		this.fileService = fileService;
		// Read once at construction; changing the property later has no effect on this instance.
		String path = System.getProperty("com.talrotro.oracle.rman.script.template.path");
		overridePath = path != null ? Paths.get(path) : null;
	}

	@Override
	public Reader getTemplate(String template) {
		// only open the bundled resource when no override is available
		return resolveScriptOverride(template).orElseGet(() -> resolveScriptResource(template));
	}
	
	private Optional<Reader> resolveScriptOverride(String template) {
		if (overridePath == null) {
			return Optional.empty();
		}
		Path templatePath = overridePath.resolve(template + ".mustache");
		try {
			return Optional.of(fileService.newBufferedReader(templatePath, StandardCharsets.UTF_8));
		} catch (IOException ex) {
			// A missing or unreadable override file is not an error: the bundled template is used
			// instead.
			return Optional.empty();
		}
	}

	private Reader resolveScriptResource(String template) {
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		String resource = "/com/jalvelio/orarman/templates/" + template + ".mustache";
		// try to take from thread class-loader but fall back to our own; a class loader takes the
		// name without the leading slash
		InputStream in = contextClassLoader.getResourceAsStream(resource.substring(1));
		if (in == null) {
			in = getClass().getResourceAsStream(resource);
			if (in == null) {
				// Returns null when neither class loader has the resource.
				return null;
			}
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}
}
