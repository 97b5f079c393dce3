package com.jalvelio.orarman.interop;

import java.io.IOException;

import org.codehaus.plexus.util.cli.StreamConsumer;

/**
 * An implementation of {@link StreamConsumer} which passes all output lines to two other {@link StreamConsumer}
 */
class TeeStreamConsumer implements StreamConsumer {
	private final StreamConsumer consumer1;
	private final StreamConsumer consumer2;

	TeeStreamConsumer(StreamConsumer consumer1, StreamConsumer consumer2) {
		this.consumer1 = consumer1;
		this.consumer2 = consumer2;
	}

	@Override
	public void consumeLine(String line) throws IOException {
		// consumer1 gets each line first. If it throws, consumer2 does not receive that line.
		consumer1.consumeLine(line);
		consumer2.consumeLine(line);
	}
}
