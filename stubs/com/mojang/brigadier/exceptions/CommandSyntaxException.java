// Stand-in for the host (brigadier), for the `kingdom` mod.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed or run; the message is the text shown to the player. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
