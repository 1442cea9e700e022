// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.SourceLine: where in a script something was declared.
package dev.latvian.mods.kubejs.script;

public record SourceLine(String source, int line) {
    public static final SourceLine UNKNOWN = new SourceLine("", 0);
}
