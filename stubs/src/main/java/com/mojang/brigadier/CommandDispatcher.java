// Stand-in for Brigadier's CommandDispatcher: registers command trees and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Replaces any tree already registered under the same first word and returns nothing,
        // where Brigadier merges the new tree into the existing node and returns it.
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        int space = input.indexOf(' ');
        LiteralArgumentBuilder<S> root = roots.get(space < 0 ? input : input.substring(0, space));
        if (root == null) {
            throw new CommandSyntaxException("Unknown command: " + input);
        }
        Search search = new Search(input);
        search.reader.setCursor(space < 0 ? input.length() : space);
        if (!search.visit(root, new HashMap<>())) {
            throw search.failure;
        }
        return search.command.run(new CommandContext<>(source, search.arguments));
    }

    // Depth-first search over the tree; keeps the failure that got furthest into the input.
    private final class Search {
        private final String input;
        private final StringReader reader;
        private int failurePos = -1;
        private CommandSyntaxException failure;
        private Command<S> command;
        private Map<String, Object> arguments;

        private Search(String input) {
            this.input = input;
            this.reader = new StringReader(input);
        }

        private boolean visit(ArgumentBuilder<S, ?> node, Map<String, Object> args) {
            if (!reader.canRead()) {
                if (node.getCommand() != null) {
                    command = node.getCommand();
                    arguments = args;
                    return true;
                }
                fail(input.length(), "Incomplete command: " + input);
                return false;
            }
            reader.skip();
            int start = reader.getCursor();
            String rest = reader.getRemaining();
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    reader.setCursor(start + word.length());
                    return visit(child, args);
                }
            }
            CommandSyntaxException parseError = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!(child instanceof RequiredArgumentBuilder<?, ?> required)) {
                    continue;
                }
                reader.setCursor(start);
                Object value;
                try {
                    value = required.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (parseError == null) {
                        parseError = e;
                    }
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    continue;
                }
                Map<String, Object> next = new HashMap<>(args);
                next.put(required.getName(), value);
                if (visit(child, next)) {
                    return true;
                }
            }
            fail(start, parseError != null ? parseError.getMessage()
                    : "Incorrect argument for command at position " + start + ": " + input);
            return false;
        }

        private void fail(int pos, String message) {
            if (pos > failurePos) {
                failurePos = pos;
                failure = new CommandSyntaxException(message);
            }
        }
    }
}
