/*
 * Carries a file's id, name, size, password and privacy flag, but not the entity's path or
 * directory.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileDTO {
    private Long id;
    private String fileName;
    private Long size;
    private String password;
    private Boolean isPrivate;
}
