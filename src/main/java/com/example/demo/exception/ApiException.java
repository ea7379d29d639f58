package com.example.demo.exception;

// производные сущности от стандартного исключения
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException() {
        super();
    }
}
