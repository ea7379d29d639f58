/*
 * A directory as sent to clients, its parent given by id.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DirectoryDTO {
    private Long id;
    private String name;
    private Long parentId;
}
