/*
 * Stand-in for the presence of advapi32.dll (built as libAdvapi32.so): jna-platform's Advapi32
 * interface loads the library when it is first used, also when a stand-in implements it. JNA
 * cannot call the stdcall functions of Windows on Linux, so the library holds no functions: the
 * event log functions that WindowsEventLogWriterService calls through its Advapi32 argument are
 * served by com.jalvelio.event.win32.Win32EventLog in stubs/java.
 */
