/*
 * Request body carrying the caller's new password in plain text.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UpdateAccountDTO {
    private String password;
}
