package com.example.demo.exception;

import java.time.LocalDateTime;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

// хэндлер, его задача перехватывать ошибки соответствующих сущностей, это граница как раз для ошибок с контроллера
@RestControllerAdvice // инферфейс, описывающий обработкик искл. в контроллерах RestController
public class ApiExceptionHandler {
    @ExceptionHandler(value = ApiException.class) // какой тип искл. будем перехватывать в этом месте
    public ResponseEntity<ApiExceptionResponse> handleApiRequestException(ApiException e) {
        return ResponseEntity
                .badRequest() // вернем, что запрос был плохой
                .body(new ApiExceptionResponse(e.getMessage(), HttpStatus.BAD_REQUEST, LocalDateTime.now()));
    }
}
