/*
 * Single-field response body whose freeSpaceMsg holds the free-space text built by the storage
 * info endpoint.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StorageInfoResponseDTO {
    private String freeSpaceMsg;

    public StorageInfoResponseDTO(String freeSpaceMsg) {
        this.freeSpaceMsg = freeSpaceMsg;
    }
}
