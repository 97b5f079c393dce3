/*
 * Stand-in for the presence of kernel32.dll (built as libkernel32.so): jna-platform's Kernel32
 * interface loads the library when it is first used, also when a stand-in implements it. JNA
 * cannot call the stdcall functions of Windows on Linux, so the library holds no functions:
 * GetLastError, which WindowsEventLogWriterService calls through its Kernel32 argument, is served
 * by com.jalvelio.event.win32.Win32EventLog in stubs/java.
 */
