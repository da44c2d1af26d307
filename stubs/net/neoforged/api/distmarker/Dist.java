// Stand-in for the host (NeoForge), for the kingdom mod: physical sides.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
