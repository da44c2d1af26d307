// Stand-in for the host (Minecraft), for the kingdom mod: a named key binding that counts presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean matches(int keyCode) {
        return this.keyCode == keyCode;
    }

    /** One press of the bound key. */
    public void click() {
        clickCount++;
    }

    /** Takes one press not yet handled; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
