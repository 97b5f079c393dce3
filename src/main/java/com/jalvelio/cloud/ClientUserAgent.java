package com.jalvelio.cloud;

import com.jalvelio.shared.app.ApplicationInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The User-Agent this client sends to the storage platform: its long client version.
 */
@Component
public class ClientUserAgent {

	private final String agent;

	@Autowired
	public ClientUserAgent(ApplicationInfo applicationInfo) {
		// Read once at construction, so later changes to the application info are not seen.
		this.agent = applicationInfo.getLongClientVersion();
	}

	public String getAgent() {
		return agent;
	}
}
