// Stand-in for Brigadier's CommandSyntaxException: a parse or usage error with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
