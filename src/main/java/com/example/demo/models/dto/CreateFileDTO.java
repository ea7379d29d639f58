/*
 * Request fields for creating a file: its name, sharing flag, password and target directory id.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreateFileDTO {
    private String name;
    private Boolean shared;
    private String password;
    private Long directoryId;
}
