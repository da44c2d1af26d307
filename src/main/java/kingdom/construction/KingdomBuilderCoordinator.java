/*
 * Counts a kingdom's BUILDER citizens and, if configured, walks the loaded ones toward a work
 * site. The resulting counts decide how many blocks a construction cycle may place.
 */
package kingdom.construction;

import java.util.Map;
import java.util.UUID;

import kingdom.citizen.KingdomCitizenRole;
import kingdom.config.KingdomActiveConstructionConfig;
import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class KingdomBuilderCoordinator {

    private KingdomBuilderCoordinator() {
    }

    /**
     * assigned counts every BUILDER role entry, but loaded stops at the maximum. For example, with
     * a maximum of 3 and five live builders, loaded is 3 and only three of them are sent walking.
     */
    public static BuilderSnapshot coordinate(ServerLevel level, Kingdom kingdom, BlockPos workSite) {
        if (level == null || kingdom == null || workSite == null) {
            return new BuilderSnapshot(0, 0, 0);
        }

        int assigned = 0;
        int loaded = 0;
        int maximum = KingdomActiveConstructionConfig.MAX_BUILDERS_PER_PROJECT.get();

        for (Map.Entry<UUID, KingdomCitizenRole> entry : kingdom.getCitizenRoles().entrySet()) {
            if (entry.getValue() != KingdomCitizenRole.BUILDER) {
                continue;
            }

            assigned += 1;

            if (loaded >= maximum) {
                continue;
            }

            // Only a living Villager found in this level by UUID counts. A citizen that is not
            // present in this level is skipped.
            Entity entity = level.getEntity(entry.getKey());

            if (!(entity instanceof Villager villager) || !villager.isAlive()) {
                continue;
            }

            loaded += 1;

            if (KingdomActiveConstructionConfig.MOVE_BUILDERS_TO_SITE.get()) {
                villager.getNavigation().moveTo(
                        workSite.getX() + 0.5D,
                        workSite.getY() + 1.0D,
                        workSite.getZ() + 0.5D,
                        KingdomActiveConstructionConfig.BUILDER_MOVEMENT_SPEED.get()
                );
            }
        }

        // Effective builders come from loaded or assigned, depending on REQUIRE_LOADED_BUILDER,
        // and are capped at the maximum. For example, 5 assigned, 0 loaded and a maximum of 3
        // gives 3 when loaded builders are not required.
        int effective = KingdomActiveConstructionConfig.REQUIRE_LOADED_BUILDER.get()
                ? loaded
                : assigned;

        effective = Math.min(effective, maximum);
        return new BuilderSnapshot(assigned, loaded, effective);
    }

    public record BuilderSnapshot(
            int assignedBuilders,
            int loadedBuilders,
            int effectiveBuilders
    ) {
    }
}
