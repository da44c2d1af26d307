// Stand-in for the host (NeoForge), for the kingdom mod: client setup, posted on the mod bus of a client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
