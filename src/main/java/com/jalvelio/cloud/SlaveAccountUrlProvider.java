/*
 * Reads the slave account server setting as a comma-separated list of URLs.
 */
package com.jalvelio.cloud;

import com.jalvelio.settings.SettingStore;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SlaveAccountUrlProvider {

	public List<String> get(SettingStore settingStore) {

		String urlList = StoragePlatform.SLAVE_ACCOUNT_SERVER_ADDRESS.getValue(settingStore);
		// A null or empty setting gives an empty list.
		if (Strings.isNullOrEmpty(urlList)) {
			return Collections.emptyList();
		}
		
		// Pieces are not trimmed, so "a, b" yields "a" and " b".
		return Lists.newArrayList(urlList.split(","));
	}
}
