/*
 * Request body for creating an account with an email, password, disk size and admin flag.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreateAccountAdminDTO {
    private String email;
    private String password;
    private Long diskSize;
    private Boolean admin;
}
