package com.jalvelio.ui.filechooser;

import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.dto.browse.FileDesc;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.rest.RestErrorInfoUtilities;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * File system view that runs the overridden file system queries on a worker thread while the
 * calling thread waits in a {@link SecondaryLoop}, so that AWT events keep being dispatched during
 * the query.
 */
@Primary
@Component
public class DelegatingFileSystemView extends ProxyFileSystemView {

	public DelegatingFileSystemView(final RestEndPoint restEndPoint, final RestTemplate rt,
			final RestErrorInfoUtilities restErrorInfoUtilities, final UiImages uiImages) {
		super(restEndPoint, rt, restErrorInfoUtilities, uiImages);
	}

	@Override
	public File createFileObject(final String path) {
		// Each override below wraps the inherited REST-backed call, so one worker thread is
		// started per call.
		return getInSecondaryLoop(() -> super.createFileObject(path));
	}

	@Override
	public File getChild(final File parent, final String fileName) {
		return getInSecondaryLoop(() -> super.getChild(parent, fileName));
	}

	@Override
	public File createFileObject(final File dir, final String filename) {
		return getInSecondaryLoop(() -> super.createFileObject(dir, filename));
	}

	@Override
	public File[] getRoots() {
		return getInSecondaryLoop(() -> super.getRoots());
	}

	@Override
	public Optional<File> getParent(final FileDesc fileDesc) {
		return getInSecondaryLoop(() -> super.getParent(fileDesc));
	}

	@Override
	public File getDefaultDirectory() {
		return getInSecondaryLoop(() -> super.getDefaultDirectory());
	}

	@Override
	public boolean isParent(final File folder, final File file) {
		return getInSecondaryLoop(() -> super.isParent(folder, file));
	}

	/**
	 * Runs the query on a new worker thread while the caller waits in a secondary loop, so when
	 * called on the event dispatch thread, AWT events are still dispatched during the REST round
	 * trip. If the query throws, the caller gets its exception.
	 */
	private <T> T getInSecondaryLoop(final Supplier<T> query) {
		final SecondaryLoop sl = Toolkit.getDefaultToolkit().getSystemEventQueue()
				.createSecondaryLoop();
		final AtomicReference<T> ret = new AtomicReference<>();
		final AtomicReference<RuntimeException> failure = new AtomicReference<>();
		// The worker sets the result or the failure before calling exit(), so it is visible to the
		// caller once enter() returns.
		final Thread t = ThreadControl.INSTANCE.newThread(() -> {
			try {
				ret.set(query.get());
			} catch (final RuntimeException e) {
				failure.set(e);
			} finally {
				sl.exit();
			}
		}, "filesystem-view");
		t.start();
		sl.enter(); // This method will block the calling thread until a
		// corresponding .exit() is called, i.e.
		// the thread 't' in the above.
		if (failure.get() != null) {
			throw failure.get();
		}
		return ret.get();
	}
}
