/*
 * Contract for an optional capability that is checked in stages: supported on this platform,
 * enabled by settings, then ready. By default a feature counts as empty and ready.
 */
package com.jalvelio.common.feature;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.settings.SettingStore;

public interface Feature {
    boolean isSupported();
    boolean isEnabled(SettingStore settingStore);
    default boolean isEmpty(SettingStore settingStore){
        return true;
    }
    default boolean isReady(StringResource strRes, SettingStore settingStore, IssueHandler issueHandler){
        return true;
    }
}
