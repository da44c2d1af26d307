/*
 * Holds a named, ordered, non-empty list of structure blocks; the builder walks it by index, using
 * the project's placement cursor.
 */
package kingdom.construction;

import java.util.List;

/**
 * Immutable blueprint for one kingdom structure.
 */
public final class KingdomStructureBlueprint {
    private final String id;
    private final String displayName;
    private final List<KingdomStructureBlock> blocks;

    public KingdomStructureBlueprint(String id,
                                     String displayName,
                                     List<KingdomStructureBlock> blocks) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Blueprint id cannot be blank.");
        }

        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Blueprint display name cannot be blank.");
        }

        // An empty blueprint is rejected, so getBlockCount is at least 1 for every instance.
        if (blocks == null || blocks.isEmpty()) {
            throw new IllegalArgumentException("Blueprint must contain at least one block.");
        }

        this.id = id.trim();
        this.displayName = displayName.trim();
        // List.copyOf makes an unmodifiable snapshot and throws on null elements, so later changes
        // to the caller's list have no effect.
        this.blocks = List.copyOf(blocks);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<KingdomStructureBlock> getBlocks() {
        return blocks;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing; buildNext treats null as the structure
     * being finished.
     */
    public KingdomStructureBlock getBlock(int index) {
        if (index < 0 || index >= blocks.size()) {
            return null;
        }

        return blocks.get(index);
    }
}
