package com.jalvelio.vss.win32;

/**
 * Stand-in for the loader of vssapi.dll: its entry points act on the stand-in Windows host of
 * Win32Services.INSTANCE.
 */
public class Win32VssApiService {

    public VssApi newApi() {
        return new VssApi(Win32Services.INSTANCE);
    }
}
