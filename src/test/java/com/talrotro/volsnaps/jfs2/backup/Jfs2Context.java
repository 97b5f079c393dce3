package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.shell.ShellProcessor;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.settings.DataDirectorySetting;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.aix.StandInAixHost;
import com.talrotro.mount.aix.AixMountServiceImpl;
import com.talrotro.volsnaps.jfs2.backup.jfs2.impl.Jfs2Impl;
import com.talrotro.volsnaps.jfs2.backup.jfs2.impl.Jfs2SnapshotRegistry;

import java.nio.file.Path;

import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The JFS2 provider's beans as the AIX service context builds them (the AIX conditions aside), on
 * the stand-in AIX host.
 */
public final class Jfs2Context {

    private Jfs2Context() {
    }

    /**
     * The context, its data (the JFS2 snapshot registry) in the config folder.
     */
    public static GenericApplicationContext start(StandInAixHost host, Path configDir) {
        GenericApplicationContext context = new GenericApplicationContext();
        // Registers the processors that handle annotations such as @Autowired and @PostConstruct;
        // without them the beans registered by class would not get annotated injection or
        // lifecycle callbacks.
        AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
        // The supplier builds the processor bean, which records each command into host.commands
        // and runs the stub in stubs/bin.
        context.registerBean(ShellProcessor.class, host::shellProcessor);
        context.registerBean(StringResource.class, StringResource::new);
        context.registerBean(ObjectMapper.class, () -> new ObjectMapperFactory().createMapper());
        context.registerBean(TreePathFactory.class, () -> new TreePathFactory(true));
        context.registerBean(FileService.class, () -> FileService.INSTANCE);
        // ConfigPath is given as a lambda returning the folder, so the registry file lands in
        // configDir.
        context.registerBean(ConfigPath.class, () -> () -> configDir);
        context.registerBean(SettingStore.class);
        context.registerBean(DataDirectorySetting.class);
        context.registerBean(AixMountServiceImpl.class);
        context.registerBean(Jfs2SnapshotRegistry.class);
        context.registerBean(Jfs2Impl.class);
        context.registerBean(Jfs2SnapshotCleanupService.class);
        context.registerBean(Jfs2VolumeSnapshotProvider.class);
        // refresh creates the singletons, so any startup work, such as removing snapshots left by
        // an earlier context, has already run when this method returns.
        context.refresh();
        return context;
    }
}
