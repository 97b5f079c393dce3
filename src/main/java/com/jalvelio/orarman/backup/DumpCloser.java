/*
 * Runs an RMAN cleanup script when a dump is closed. It takes the network credentials and Oracle
 * home from the DumpSource and the string resources and file service from the DumpContext. It
 * expands the cleanup script template with those credentials and passes the resulting script to an
 * RmanInvoker. Template and RMAN failures are logged rather than rethrown, so closing a dump does
 * not fail on them.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.orarman.interop.NetAuthCredentials;
import com.jalvelio.orarman.interop.RmanInvoker;
import com.jalvelio.orarman.interop.RmanInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DumpCloser {
    private final Logger LOGGER = LoggerFactory.getLogger(DumpCloser.class);
    private final DumpSource dumpSource;
    private final DumpContext dumpContext;

    DumpCloser(DumpSource dumpSource, DumpContext dumpContext) {
        this.dumpSource = dumpSource;
        this.dumpContext = dumpContext;
    }

    public void close() {
        cleanupWithRman();
    }

    private void cleanupWithRman() {
        LOGGER.info(dumpContext.getStrRes().getString("orarman.dumpercloser.rman.cleanup"));
        RmanInvoker rmanInvoker = new RmanInvoker(dumpSource.getOracleHome().toString(), dumpContext.getStrRes(), dumpContext.getFileService(), dumpSource.getRmanDumpFileService());
        NetAuthCredentials creds = dumpSource.getNetAuthCredentials();

        RmanOutputLogger rmanOutputLogger = new RmanOutputLogger(LOGGER, dumpContext.getStrRes());

        // useNetAuth is always true here, and the sid argument is the name of the credentials' net
        // connect id rather than the database name.
        TemplateArgs args = TemplateArgs.newBuilder().add("useNetAuth", true).add("username", creds.getUsername()).add("password", creds.getPassword()).add("sid", creds.getNetConnectId().getName()).build();
        TemplateProcessor.TemplateResolver resolver = new ScriptTemplateResolver(dumpContext.getFileService());
        TemplateProcessor processor = new TemplateProcessor(args, resolver, dumpSource.getRmanDumpFileService());

        try {
            String script = processor.processTemplate(RmanScripts.CLEANUP_SCRIPT_RESOURCE);
            // Both output callbacks go to the same logOutput, so RMAN's normal and error output
            // end up in one log stream.
            rmanInvoker.invokeRmanCommands(rmanOutputLogger::logOutput, rmanOutputLogger::logOutput, script);

        } catch (RmanInvokerException |TemplateFailedException ex) {
            // Catching only these two types means other runtime exceptions from the invoker or
            // template processor still propagate out of close().
            LOGGER.error(dumpContext.getStrRes().getString("orarman.dumpercloser.rman.cleanup.error"), ex);
        }
    }
}
