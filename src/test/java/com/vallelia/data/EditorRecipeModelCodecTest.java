/*
 * Encodes a Create filling model, with fluid, secondary output, script file and category set, into
 * a FriendlyByteBuf, then decodes it and compares both models' JSON.
 */
package com.vallelia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class EditorRecipeModelCodecTest {

    @Test
    void aRecipeTravelsThroughAFriendlyByteBuf() {
        EditorRecipeModel model = new EditorRecipeModel("vallelia:fill", "create:filling", false, false, "minecraft:water_bucket", 1,
                List.of("minecraft:bucket"), "", 100, 0f);
        model.setFluidId("minecraft:water");
        model.setFluidAmount(250);
        model.setSecondaryOutputs(List.of("2x minecraft:gravel@0.5"));
        model.setScriptFile("ores.kje");
        model.setScriptCategory("Metals");

        FriendlyByteBuf buf = new FriendlyByteBuf();
        EditorRecipeModel.STREAM_CODEC.encode(buf, model);
        EditorRecipeModel back = EditorRecipeModel.STREAM_CODEC.decode(buf);

        // No bytes remain, so the decoder reads exactly what the encoder wrote.
        assertFalse(buf.isReadable());
        assertEquals(model.toJson(), back.toJson());
    }
}
