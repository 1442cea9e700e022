// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: where geometry would be buffered; nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public BufferSource() {
        }
    }
}
