// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

import java.util.Arrays;

public class Options {
    /**
     * Every mapping here is put in the movement category, unlike Minecraft, where the inventory,
     * use, attack and perspective keys belong to other categories.
     */
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(net.minecraft.resources.Identifier.withDefaultNamespace("movement"));
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, MOVEMENT);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, MOVEMENT);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, MOVEMENT);
    /**
     * The array holds only these eleven mappings, while Minecraft's holds every key binding,
     * including chat, drop and the hotbar keys.
     */
    public KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory, keyUse, keyAttack, keyTogglePerspective};
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public float getSoundSourceVolume(net.minecraft.sounds.SoundSource source) {
        // The stub always returns 1.0 and ignores the source, while Minecraft returns the volume
        // the player set for that source.
        return 1.0F;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }

    /** Registration of a mod's key mapping (the host's key-mapping event). */
    public void addKeyMapping(KeyMapping mapping) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
    }

    public KeyMapping findKeyMapping(String name) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }
}
