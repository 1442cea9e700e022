// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command line that does not parse or run, and where.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return rawMessage; }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        // Shows all input before the cursor, where Brigadier shows only its last ten characters,
        // after "...".
        return input == null || cursor < 0 ? rawMessage : rawMessage + " at position " + cursor + ": " + input.substring(0, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}
