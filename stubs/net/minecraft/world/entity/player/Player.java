// Stand-in for the host (Minecraft), for the kingdom mod: a player; messages shown to it are printed.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import standin.Console;

public abstract class Player extends LivingEntity {
    private final String playerName;
    private boolean creative;
    private boolean spectator;

    protected Player(Level level, String playerName) {
        super("player", level, 20.0F);
        this.playerName = playerName;
    }

    @Override
    public Component getName() {
        return Component.literal(playerName);
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Console.print((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** A player is not removed on death: it respawns with full health where it stands. */
    @Override
    protected void die() {
        setHealth(getMaxHealth());
    }
}
