/* Stand-in for the Pushwoosh SDK's result type (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.function;

public class Result<T> {

    private final T data;
    private final Exception exception;

    private Result(T data, Exception exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> fail(Exception exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
