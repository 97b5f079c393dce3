/*
 * Renders Mustache templates with one fixed set of arguments, either into a UTF-8 file or into a
 * returned string. Template text is looked up by name through a TemplateResolver, which the
 * mustache factory calls when compiling. Both variants compile the named template, then execute it
 * with templateArgs.toMap(). Failures are wrapped in TemplateFailedException with the template
 * name in the message.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.orarman.RmanDumpFileService;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheException;
import com.github.mustachejava.MustacheFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static com.google.common.base.Preconditions.checkNotNull;

class TemplateProcessor {

	private final TemplateArgs templateArgs;
	private final MustacheFactory mustacheFactory;
	private final RmanDumpFileService rmanDumpFileService;

	TemplateProcessor(TemplateArgs templateArgs, TemplateResolver templateResolver, RmanDumpFileService rmanDumpFileService) {
		this.templateArgs = checkNotNull(templateArgs);
		// The resolver's getTemplate becomes the factory's way of turning a template name into a
		// Reader, so compile(name) reads its text through it.
		this.mustacheFactory = new DefaultMustacheFactory(checkNotNull(templateResolver)::getTemplate);
		this.rmanDumpFileService = checkNotNull(rmanDumpFileService);
	}

	void processTemplate(String template, Path outputFile) throws TemplateFailedException {
		// Try-with-resources closes the writer after rendering. IOException from opening or
		// closing and MustacheException from compiling or executing both become
		// TemplateFailedException.
		try(BufferedWriter bw = rmanDumpFileService.newBufferedWriter(outputFile, StandardCharsets.UTF_8)) {
			Mustache mustache = mustacheFactory.compile(template);
			mustache.execute(bw, templateArgs.toMap());
		} catch(IOException | MustacheException ex) {
			throw new TemplateFailedException("Error processing template " + template + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Only MustacheException is caught here because a StringWriter does no real I/O; the rendered
	 * text is returned.
	 */
	String processTemplate(String template) throws TemplateFailedException {
		Writer w = new StringWriter();
		try {
			Mustache mustache = mustacheFactory.compile(template);
			mustache.execute(w, templateArgs.toMap());
		} catch(MustacheException ex) {
			throw new TemplateFailedException("Error processing template " + template + ": " + ex.getMessage(), ex);
		}

		return w.toString();
	}

	interface TemplateResolver {
		Reader getTemplate(String templateName);
	}

}
