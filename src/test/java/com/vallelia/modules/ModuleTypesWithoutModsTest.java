package com.vallelia.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallelia.EditorDriver;
import com.vallelia.client.screen.KubeJSEditorScreen;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In its own JVM: the modules are registered once, with the mods the game started with. */
class ModuleTypesWithoutModsTest {

    @Test
    void withoutTheirModsTheModuleTypesAreNotOffered(@TempDir Path dir) {
        // No mods are listed, so none of the module types are registered in this JVM.
        EditorDriver d = new EditorDriver(dir);
        KubeJSEditorScreen s = d.openEditor();
        d.click(d.widget("Recipe"));
        for (String type : List.of("mekanism:enriching", "farmersdelight:cooking", "create:mechanical_crafting", "create_enchantment_industry:printing")) {
            d.chooseType(type);
            // Picking a type that isn't offered leaves the new recipe as crafting.
            assertEquals("crafting", s.getRecipeType());
            // 256 is the GLFW Escape key.
            d.key(256); // closes the type menu, which lists nothing
        }
        d.chooseType("smelting");
        // A type the game has is still chosen after the menus are closed.
        assertEquals("smelting", s.getRecipeType());
    }
}
