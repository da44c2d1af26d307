// Stand-in for the host (brigadier), for the `kingdom` mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        int length = 0;
        while (length < rest.length() && (Character.isDigit(rest.charAt(length)) || rest.charAt(length) == '-'
                || rest.charAt(length) == '.')) {
            length++;
        }
        String text = rest.substring(0, length);
        // Unlike brigadier, which moves the cursor back to where the number started before it
        // throws for an invalid or out-of-range integer, this stub leaves the cursor after the
        // scanned text.
        reader.setCursor(reader.getCursor() + length);
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
