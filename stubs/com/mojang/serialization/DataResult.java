// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult: a parse result or an error message.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R result;
    private final Error<R> error;

    private DataResult(R result, Error<R> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    /**
     * Takes the message itself, not a Supplier<String> as in DataFixerUpper, and keeps no partial
     * result.
     */
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, new Error<>(message)); }

    public Optional<R> result() { return Optional.ofNullable(result); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public record Error<R>(String message) {
    }
}
