/*
 * Immutable error body holding a message, an HTTP status and a time, filled only through the
 * all-arguments constructor and read by getters.
 */
package com.example.demo.exception;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.http.HttpStatus;

// тело ответа, которое оба хэндлера отдают клиенту
@Getter
@AllArgsConstructor
public class ApiExceptionResponse {
    private final String message;
    private final HttpStatus status;
    private final LocalDateTime time;
}
