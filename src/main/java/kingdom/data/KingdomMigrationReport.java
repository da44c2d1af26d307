/*
 * Carries one load pass's starting and ending data versions, a change count and messages, which
 * the constructor copies into an unmodifiable list.
 */
package kingdom.data;

import java.util.List;

/**
 * Summary of one SavedData load/migration pass.
 */
public record KingdomMigrationReport(int originalVersion,
                                     int resultingVersion,
                                     int changes,
                                     List<String> messages) {
    public KingdomMigrationReport {
        messages = List.copyOf(messages);
    }

    public static KingdomMigrationReport current(int version) {
        return new KingdomMigrationReport(version, version, 0, List.of());
    }

    public boolean wasMigrated() {
        // Equal versions, as built by current(), count as not migrated.
        return resultingVersion > originalVersion;
    }
}
