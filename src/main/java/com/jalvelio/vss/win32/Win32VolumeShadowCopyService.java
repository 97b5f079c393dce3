/*
 * Creates win32 VSS clients and snapshot-management services, each on fresh VSS API instances. The
 * three client factories differ in issue handler, persistence strategy and volume provider. The
 * issue-ignoring client uses a NonPersistentService and the DISABLED provider, the plain client
 * also does not persist, and the persisting client registers snapshot sets under an identifier.
 * Building a volume provider opens a temporary issue-ignoring client to discover the provider
 * model.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.vss.SnapshotServicesFacade;
import com.jalvelio.vss.VolumeShadowCopyService;
import com.jalvelio.vss.VssBackupSpec;
import com.jalvelio.vss.VssClient;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssVolumeProviderSupplier;
import com.jalvelio.vss.model.VssTreeModelFactory;
import com.jalvelio.vss.snapshot.VssSnapshotRegistry;
import com.google.common.base.Preconditions;

public class Win32VolumeShadowCopyService
    implements VolumeShadowCopyService,
               SnapshotServicesFacade.Factory
{

  private final VssVolumeProviderSupplier vssVolumeProviderSupplier;
  private final VssTreeModelFactory vssTreeModelFactory;
  private final ThreadControl       threadControl;
  private final VssSnapshotRegistry vssSnapshotRegistry;
  private final StringResource      strRes;

  public Win32VolumeShadowCopyService(
      VssVolumeProviderSupplier vssVolumeProviderSupplier,
      VssTreeModelFactory       vssTreeModelFactory,
      VssSnapshotRegistry       vssSnapshotRegistry,
      ThreadControl             threadControl,
      StringResource            strRes
  ) {

    this.vssVolumeProviderSupplier = vssVolumeProviderSupplier;
    this.strRes               =               Preconditions.checkNotNull(strRes, "strRes");
    this.vssTreeModelFactory  =  Preconditions.checkNotNull(vssTreeModelFactory, "vssTreeModelFactory");
    this.threadControl        = threadControl;
    this.vssSnapshotRegistry  = vssSnapshotRegistry;
  }//Win32VolumeShadowCopyService

  public String getName() {
    return "win32";
  }

  public boolean isSupported() {
    return true;
  }

  @Override
  public Win32VssClient createIssueIgnoringClient() {
    // The DISABLED provider lets this client be built without calling createVssVolumeProvider,
    // which itself calls this method.
    return createClient(IssueHandler.empty(), new NonPersistentService(), VssVolumeProvider.DISABLED);
  }

  @Override
  public Win32VssClient createClient(final IssueHandler issueHandler) {
    // Each call builds a volume provider, which initializes and closes a separate client before
    // this one is created.
    return createClient(issueHandler, new NonPersistentService(), createVssVolumeProvider());
  }

  public VssClient createPersistingVssClient(IssueHandler issueHandler, String identifier) {
    return createClient(issueHandler, new PersistentService(strRes, vssSnapshotRegistry, identifier),
        createVssVolumeProvider());
  }

  private VssVolumeProvider createVssVolumeProvider() {
    // The temporary client is initialized for a backup over all discovered volumes, with
    // cancellation disabled, only to read its provider model; try-with-resources closes it once
    // the provider exists.
    try (Win32VssClient client = createIssueIgnoringClient()) {
      client.initializeForBackup(CancellationToken.DISABLED, VssBackupSpec.discoverAll());

      return vssVolumeProviderSupplier.create(client.getProviderModel());
    }
  }

  private Win32VssClient createClient(
        IssueHandler issueHandler,
        VssPersistentService vssPersistentService,
        VssVolumeProvider vssVolumeProvider
                                     ) {
    // The utility functions and the client each get their own VssApi from newApi while sharing the
    // same persistence strategy.
    Win32VssApiService service = new Win32VssApiService();
    VssApi vssApi = service.newApi();

    final Win32VssUtilityFunctions utilityFunctions = new Win32VssUtilityFunctions(strRes, Win32Services.INSTANCE,
        vssApi,
        threadControl, vssPersistentService);

    final Win32VssClient win32VssClient = new Win32VssClient(
        strRes, Win32Services.INSTANCE, service.newApi(), vssTreeModelFactory,
    threadControl, issueHandler, vssPersistentService, utilityFunctions, vssVolumeProvider);

    // The client is initialized here, before any caller receives it.
    win32VssClient.initialize();

    return win32VssClient;
  }

  /**
   * Removing and checking snapshot sets uses a NonPersistentService as its strategy; the issue
   * handler goes only to Win32SnapshotServices.
   */
  public SnapshotServicesFacade createSnapshotServices(IssueHandler issueHandler) {
    Win32VssApiService service = new Win32VssApiService();
    Win32VssUtilityFunctions win32VssUtilityFunctions = new Win32VssUtilityFunctions(strRes,
        Win32Services.INSTANCE, service.newApi(), threadControl,
        new NonPersistentService());

    return new Win32SnapshotServices(strRes, issueHandler, win32VssUtilityFunctions);
  }
}
