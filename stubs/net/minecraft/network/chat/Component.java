// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text, literal or translated from the language files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            String pattern = Language.getInstance().getOrDefault(key);
            try {
                // String.format also accepts conversions such as %d, which the game's
                // translations, supporting only %s and %1$s forms, treat as format errors.
                return String.format(pattern, shown);
            } catch (java.util.IllegalFormatException e) {
                return pattern;
            }
        });
    }
}
