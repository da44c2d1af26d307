// Stand-in for the host (brigadier), for the `kingdom` mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.QUOTABLE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == Kind.GREEDY) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getCursor() + rest.length());
            return rest;
        }
        // Only double quotes open a quoted string here; brigadier also accepts single quotes.
        if (kind == Kind.QUOTABLE && reader.canRead() && reader.peek() == '"') {
            reader.skip();
            StringBuilder result = new StringBuilder();
            while (reader.canRead()) {
                char c = reader.peek();
                reader.skip();
                if (c == '"') {
                    return result.toString();
                }
                if (c == '\\') {
                    if (!reader.canRead() || reader.peek() != '"' && reader.peek() != '\\') {
                        throw new CommandSyntaxException("Invalid escape sequence in quoted string");
                    }
                    c = reader.peek();
                    reader.skip();
                }
                result.append(c);
            }
            throw new CommandSyntaxException("Unclosed quoted string");
        }
        String word = reader.readUnquotedString();
        // An empty word throws in this stub, whereas brigadier's word and string parsing return an
        // empty string.
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        return word;
    }
}
