package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssRetryException;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.util.Set;

/**
 * Turns failed VSS and COM calls into exceptions whose message names the call, the reason and the
 * HRESULT.
 */
final class VssErrors {

    /**
     * VSS_E_FLUSH_WRITES_TIMEOUT, VSS_E_HOLD_WRITES_TIMEOUT, VSS_E_SNAPSHOT_SET_IN_PROGRESS and
     * VSS_E_WRITERERROR_RETRYABLE: VSS was busy, so the call may succeed when tried again.
     */
    private static final Set<Integer> RETRYABLE = ImmutableSet.of(0x80042313, 0x80042314, 0x80042316, 0x800423F3);

    private VssErrors() {
    }

    static VssException resolveVSS(StringResource strRes, String message, int hresult) {
        String text = format(strRes, message, reason(strRes, hresult), hresult);
        // Retryable codes become VssRetryException so a caller can tell them apart and try again;
        // every other code gives a plain VssException.
        return RETRYABLE.contains(hresult) ? new VssRetryException(text) : new VssException(text);
    }

    static RuntimeException resolveCOM(StringResource strRes, String message, int hresult) {
        return new COMException(format(strRes, message, reason(strRes, hresult), hresult), new WinNT.HRESULT(hresult));
    }

    /**
     * The text of the HRESULT, from the message key "hresult." and its eight hex digits.
     */
    static String reason(StringResource strRes, int hresult) {
        // The string table is taken to return the key itself when it has no entry, so equality
        // with the key means no text exists.
        String key = "hresult." + hex(hresult);
        String text = strRes.getString(key);
        return text.equals(key) ? strRes.getString("hresult.unknown") : text;
    }

    static String format(StringResource strRes, String message, String reason, int hresult) {
        return strRes.format("vss.error.0.reason.1.hresult.2", message, reason, hex(hresult));
    }

    private static String hex(int hresult) {
        // Negative HRESULTs print as their unsigned bits: 0x80042313 gives "80042313", and 5 gives
        // "00000005".
        return String.format("%08x", hresult);
    }
}
