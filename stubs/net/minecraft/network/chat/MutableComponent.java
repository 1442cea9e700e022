// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a Component with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Supplier<String> contents;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(Supplier<String> contents) {
        this.contents = contents;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // The formats are dropped and this is returned unchanged, where the game's withStyle
        // applies them to the style.
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(contents.get());
        for (Component sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    /**
     * Gives the plain text, unlike the game's toString, which shows the contents, siblings and
     * style.
     */
    @Override
    public String toString() { return getString(); }
}
