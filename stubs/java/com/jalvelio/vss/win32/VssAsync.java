package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.sun.jna.platform.win32.W32Errors;

import java.util.function.Function;
import java.util.function.IntSupplier;

/**
 * Stand-in for the COM object IVssAsync: the step runs when it is waited for; a wait that is
 * already cancelled cancels the step, which then does not run.
 */
public class VssAsync implements AutoCloseable {

    private final StringResource strRes;
    private final IntSupplier step;

    VssAsync(StringResource strRes, IntSupplier step) {
        this.strRes = strRes;
        this.step = step;
    }

    /**
     * Runs the step; a failed HRESULT is thrown as a VssException with the message for it.
     */
    public void waitAndCheck(CancellationToken cancellationToken, Function<Integer, String> errorMessage) {
        if (cancellationToken.isCancelled()) {
            return;
        }
        int hr = step.getAsInt();
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, errorMessage.apply(hr), hr);
        }
    }

    @Override
    public void close() {
    }
}
