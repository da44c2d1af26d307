// Stand-in for the host (Minecraft), for the kingdom mod: data fixer kinds (none is used).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
