/*
 * Implements a Swing file system view over a remote file system reached through REST. Every File
 * it hands out is a ProxyFile wrapping a FileDesc. Each query first resolves its File to a
 * descriptor through mapGet: a ProxyFile's own descriptor, or one fetched by absolute path. It
 * then reads a field of the descriptor or issues a further request. Remote calls go through
 * getForObject, which turns REST failures into empty results, so most methods fall back to false,
 * an empty string, an empty array or a placeholder descriptor. Parent lookups share one cache,
 * which uses a separate fetch that lets failures propagate.
 */
package com.jalvelio.ui.filechooser;

import com.jalvelio.dto.browse.FileDesc;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.rest.RestErrorInfoUtilities;
import com.jalvelio.validation.response.ErrorInfo;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * File system view that browses a remote file system through the REST "browse" end points.
 */
@Component
public class ProxyFileSystemView extends FileSystemView implements ProxyFile.ParentSupplier {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProxyFileSystemView.class);

	private final RestTemplate rt;

	private final RestEndPoint restEndPoint;

	private final RestErrorInfoUtilities restErrorInfoUtilities;

	private final UiImages uiImages;

	/**
	 * Keyed by the parent path string stored in a descriptor and read only by getParent; assigned
	 * only in the constructor.
	 */
	private LoadingCache<String, ProxyFile> parentCache;

	/**
	 * Parent lookups are cached by parent path and expire 5 minutes after last access. The loader
	 * uses the throwing fetch, so a failed load is not cached and surfaces as
	 * UncheckedExecutionException; an empty reply is not cached either.
	 */
	private LoadingCache<String, ProxyFile> createParentCache() {
		return CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.MINUTES)
				.build(new CacheLoader<String, ProxyFile>() {

					@Override
					public ProxyFile load(final String key) {
						// The cast holds because newFile returns a ProxyFile for any non-null
						// descriptor. A null reply gives null, which the cache refuses to store by
						// throwing InvalidCacheLoadException.
						return (ProxyFile) newFile(getFileDescThrowable(key));
					}
				});
	}

	@Autowired
	public ProxyFileSystemView(final RestEndPoint restEndPoint, final RestTemplate restTemplate,
			final RestErrorInfoUtilities restErrorInfoUtilities, final UiImages uiImages) {
		this.restEndPoint = restEndPoint;
		this.rt = restTemplate;
		this.uiImages = uiImages;
		this.restErrorInfoUtilities = restErrorInfoUtilities;
		this.parentCache = createParentCache();
	}

	/**
	 * The params are read as alternating key/value pairs, and the index advances twice per pass.
	 * For example, ("child", "parent", "a", "fileName", "x.txt") builds
	 * base/browse/child?parent=a&fileName=x.txt. A pair whose value is null is left out, and an
	 * odd-length array fails with ArrayIndexOutOfBoundsException on its last key.
	 */
	private URI query(final String method, final Object... params) {
		final UriComponentsBuilder builder = UriComponentsBuilder
				.fromHttpUrl(this.restEndPoint.getBaseUri() + "/browse/" + method);
		for (int i = 0; i < params.length; ++i) {
			final Object keyParam = params[i++];
			final Object valueParam = params[i];
			final String key = String.valueOf(keyParam);
			final String value = String.valueOf(valueParam);
			if (valueParam != null) {
				builder.queryParam(key, value);
			}
		}
		return builder.build().encode().toUri();
	}

	/**
	 * A missing descriptor stays null instead of becoming a wrapper.
	 */
	private File newFile(final FileDesc f) {
		return f == null ? null : new ProxyFile(this, f);
	}

	@Override
	public Icon getSystemIcon(final File f) {
		// A ProxyFile's descriptor is already at hand, so no request is made. The floppy check
		// comes first, so a descriptor flagged both floppy and drive gets no icon.
		if (f instanceof ProxyFile) {
			final FileDesc desc = ((ProxyFile) f).getFileDesc();
			if (desc.isFloppyDrive()) {
				return null;
			}
			if (desc.isDrive()) {
				return this.uiImages.getIcon(UiImage.DISK);
			}
			if (desc.isComputerNode()) {
				return this.uiImages.getIcon(UiImage.COMPUTER);
			}
			return desc.isDirectory() ? this.uiImages.getIcon(UiImage.NODE)
					: this.uiImages.getIcon(UiImage.FILE);
		}
		// For any other File, each of these checks goes through mapGet, so one icon lookup can
		// issue up to three "file" requests for the same path before falling back to local File
		// checks.
		if (isFloppyDrive(f)) {
			return null;
		}
		if (isDrive(f)) {
			return this.uiImages.getIcon(UiImage.DISK);
		}
		if (isComputerNode(f)) {
			return this.uiImages.getIcon(UiImage.COMPUTER);
		}
		if (f.isDirectory()) {
			return this.uiImages.getIcon(UiImage.NODE);
		}
		if (f.isFile()) {
			return this.uiImages.getIcon(UiImage.FILE);
		}
		return super.getSystemIcon(f);
	}

	@Override
	public boolean isRoot(final File f) {
		// When the descriptor cannot be resolved, this and the property getters below answer false
		// or an empty string.
		return mapGet(f).map(FileDesc::isRoot).orElse(false);
	}

	@Override
	public Boolean isTraversable(final File f) {
		return mapGet(f).map(FileDesc::isTraversable).orElse(false);
	}

	@Override
	public String getSystemDisplayName(final File f) {
		return mapGet(f).map(FileDesc::getSystemDisplayName).orElse("");
	}

	@Override
	public String getSystemTypeDescription(final File f) {
		return mapGet(f).map(FileDesc::getSystemTypeDescription).orElse("");
	}

	@Override
	public boolean isFileSystem(final File f) {
		return mapGet(f).map(FileDesc::isFileSystem).orElse(false);
	}

	@Override
	public boolean isHiddenFile(final File f) {
		return mapGet(f).map(FileDesc::isHiddenFile).orElse(false);
	}

	@Override
	public boolean isFileSystemRoot(final File dir) {
		return mapGet(dir).map(FileDesc::isFileSystemRoot).orElse(false);
	}

	@Override
	public boolean isDrive(final File dir) {
		return mapGet(dir).map(FileDesc::isDrive).orElse(false);
	}

	@Override
	public boolean isFloppyDrive(final File dir) {
		return mapGet(dir).map(FileDesc::isFloppyDrive).orElse(false);
	}

	@Override
	public boolean isComputerNode(final File dir) {
		return mapGet(dir).map(FileDesc::isComputerNode).orElse(false);
	}

	@Override
	public boolean isParent(final File folder, final File file) {
		// Both files must resolve and the server must give a non-empty "parent" answer; any
		// missing step yields false.
		return mapGet(folder).map(mappedFolder -> mapGet(file).map(mappedFile -> getForObject(
				query("parent", "folder", mappedFolder.getId(), "file", mappedFile.getId()),
				Boolean.class).orElse(false)).orElse(false)).orElse(false);
	}

	@Override
	public File getChild(final File parent, final String fileName) {
		// The placeholder keeps getChild from ever returning null. It is used when the parent
		// cannot be resolved or the "child" request gives nothing.
		final Supplier<FileDesc> defaultDesc = () -> invalidFileDesc(
				parent.getAbsolutePath() + "/" + fileName);
		return newFile(mapGet(parent).map(fileDesc -> getForObject(
				query("child", "parent", fileDesc.getId(), "fileName", fileName), FileDesc.class)
						.orElse(defaultDesc.get()))
				.orElse(defaultDesc.get()));
	}

	@Override
	public File[] getRoots() {
		// A failed or empty reply gives no roots rather than an exception.
		return Arrays
				.stream(getForObject(query("roots"), FileDesc[].class).orElse(new FileDesc[0]))
				.map(this::newFile).toArray(File[]::new);
	}

	@Override
	public File[] getFiles(final File dir, final boolean useFileHiding) {
		// The listing is requested by the directory's id; a failure at either step yields an empty
		// listing.
		return Arrays
				.stream(mapGet(dir).map(fileDesc -> getForObject(query("files", "id", fileDesc.getId()), FileDesc[].class).orElse(new FileDesc[0])).orElse(new FileDesc[0]))
				.map(this::newFile).toArray(File[]::new);
	}

	@Override
	public File getHomeDirectory() {
		// Returns null when the server has no home directory or the request fails.
		return newFile(getForObject(query("homeDirectory"), FileDesc.class).orElse(null));
	}

	@Override
	public File getDefaultDirectory() {
		return newFile(getForObject(query("defaultDirectory"), FileDesc.class).orElse(null));
	}

	@Override
	public File getParentDirectory(final File dir) {
		// Goes through getParent and so through the parent cache; null when there is no parent.
		return mapGet(dir).map(fileDesc -> getParent(fileDesc).orElse(null)).orElse(null);
	}

	@Override
	public File createFileObject(final File dir, final String filename) {
		// The placeholder path joins dir's path and the filename, e.g. "/data" and "a.txt" give
		// "/data/a.txt".
		final Supplier<FileDesc> defaultFileDescWithName = () -> invalidFileDesc(
				dir != null ? dir + "/" + filename : filename);

		// The fallback records the parent's path, so a later getParent on the placeholder can
		// still find its parent through the cache.
		final Function<FileDesc, FileDesc> defaultFileDescWithNameAndParent = parent -> {
			final FileDesc desc = defaultFileDescWithName.get();
			desc.setParentFile(parent.getPath());
			return desc;
		};

		// Without a directory, no request is made and the placeholder carries just the filename.
		if (null == dir) {
			return newFile(defaultFileDescWithName.get());
		}
		// The lookup id is the parent's id plus "/" plus the filename, e.g. id "c1" and "a.txt"
		// query "c1/a.txt".
		return newFile(
				mapGet(dir)
						.map(fileDesc -> getFileDesc(fileDesc.getId() + "/" + filename)
								.orElse(defaultFileDescWithNameAndParent.apply(fileDesc)))
						.orElse(defaultFileDescWithName.get()));
	}

	@Override
	public File createFileObject(final String path) {
		// If the lookup fails, the placeholder uses the path as both its path and its id.
		return newFile(getFileDesc(path).orElse(invalidFileDesc(path)));
	}

	@Override
	protected File createFileSystemRoot(final File f) {
		// Returns the given file as is, without wrapping it.
		return f;
	}

	@Override
	public File createNewFolder(final File containingDir) throws IOException {
		// Folder creation is not supported
		return null;
	}

	/**
	 * f must not be null. A non-proxy file costs a "file" request keyed by its absolute path.
	 */
	private Optional<FileDesc> mapGet(final File f) {
		if (f instanceof ProxyFile) {
			return Optional.of(((ProxyFile) f).getFileDesc());
		}
		return getFileDesc(f.getAbsolutePath());
	}

	private Optional<FileDesc> getFileDesc(final String id) {
		return getForObject(query("file", "id", id), FileDesc.class);
	}

	/**
	 * Any RestClientException is logged and becomes empty, as does an empty reply, so callers fall
	 * back to defaults instead of failing.
	 */
	private <T> Optional<T> getForObject(final URI query, final Class<T> klass) {
		try {
			// A null body becomes an empty Optional.
			return Optional.ofNullable(rt.getForObject(query, klass));
		} catch (final RestClientException e) {
			logRestClientException("Could not getForObject at URI " + query, e);
			return Optional.empty();
		}
	}

	/**
	 * An empty or null parent path means there is no parent, as does an empty reply. Only REST
	 * failures are logged and turned into empty; any other loader failure is rethrown.
	 */
	@Override
	public Optional<File> getParent(final FileDesc fileDesc) {
		// The parent path stored in the descriptor is the cache key.
		if (!Strings.isNullOrEmpty(fileDesc.getParentFile())) {
			try {
				return Optional.of(this.parentCache.getUnchecked(fileDesc.getParentFile()));
			} catch (final UncheckedExecutionException e) {
				// The cache wraps exceptions thrown by the loader
				if (!(e.getCause() instanceof RestClientException)) {
					throw e;
				}
				logRestClientException("Could not get parent of file " + fileDesc.getPath(),
						(RestClientException) e.getCause());
			} catch (final CacheLoader.InvalidCacheLoadException e) {
				// An empty reply: the loader had no descriptor to cache.
			}
		}
		return Optional.empty();
	}

	private void logRestClientException(final String context, final RestClientException exception) {
		// When a response body parses as an ErrorInfo, only its translated title and message are
		// logged, without a stack trace. Otherwise the whole exception is logged.
		if (exception instanceof RestClientResponseException) {
			final RestClientResponseException responseException = (RestClientResponseException) exception;
			final Optional<ErrorInfo> errorInfo = this.restErrorInfoUtilities.parser()
					.parse(responseException);
			if (errorInfo.isPresent()) {
				LOGGER.warn(context + ": {}",
						this.restErrorInfoUtilities.translator()
								.asLoggableWithTitleAndMessage(errorInfo.get()));
				return;
			}
		}
		LOGGER.warn(context, exception);
	}

	private FileDesc getFileDescThrowable(final String id) {
		return getForObjectThrowable(query("file", "id", id), FileDesc.class);
	}

	/**
	 * Nothing is caught here, so a RestClientException reaches the cache loader and comes back
	 * wrapped in UncheckedExecutionException.
	 */
	private <T> T getForObjectThrowable(final URI query, final Class<T> klass) {
		return rt.getForObject(query, klass);
	}

	/**
	 * Only path and id are set, both to the same string, so a later lookup by id queries by that
	 * path.
	 */
	private FileDesc invalidFileDesc(final String path) {
		final FileDesc fileDesc = new FileDesc();
		fileDesc.setPath(path);
		fileDesc.setId(path);
		return fileDesc;
	}
}
