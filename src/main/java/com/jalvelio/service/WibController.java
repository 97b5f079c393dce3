/*
 * Reports whether Windows Image Backup is available and, where it is, returns its transfer model.
 * Both endpoints look the service up through an ObjectProvider, which tolerates the bean being
 * absent.
 */
package com.jalvelio.service;

import com.jalvelio.dto.wib.WibTransferModel;

import java.util.Optional;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Windows Image Backup on the service's machine; supported where the service has it, on Windows.
 */
@RestController
public class WibController {

    private final ObjectProvider<WindowsImageBackupService> wibService;

    @Autowired
    public WibController(ObjectProvider<WindowsImageBackupService> wibService) {
        this.wibService = wibService;
    }

    @GetMapping("wib/supported")
    public Boolean isSupported() {
        // getIfAvailable returns null when WibConfig registered no bean, which gives false.
        return wibService.getIfAvailable() != null;
    }

    /**
     * 404 where it is not supported.
     */
    @GetMapping("wib")
    public ResponseEntity<WibTransferModel> getTransferModel() {
        // Without a bean the Optional is empty, and ResponseEntity.of answers that with the 404.
        return ResponseEntity.of(Optional.ofNullable(wibService.getIfAvailable())
                .map(WindowsImageBackupService::getTransferModel));
    }
}
