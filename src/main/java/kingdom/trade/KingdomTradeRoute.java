/*
 * Holds the saved state of one directed, repeating shipment of a single resource type from one
 * kingdom to a different kingdom, along with counters for successful and failed shipments. The
 * identity fields never change after construction. Amount, reserve, status, schedule and counters
 * change through the lifecycle and record methods. The constructor clamps every number into range
 * and normalizes the message, so each instance starts within those bounds. save and load move the
 * state through a CompoundTag under fixed keys; load returns null instead of throwing and finishes
 * by calling repairState. isDue combines status and schedule to decide whether a shipment attempt
 * is due now.
 */
package kingdom.trade;

import java.util.UUID;

import kingdom.resources.KingdomResourceType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * One-way recurring export from one kingdom to another.
 */
public final class KingdomTradeRoute {
    private final UUID id;
    private final UUID exporterKingdomId;
    private final UUID importerKingdomId;
    private final KingdomResourceType resourceType;
    private final long createdGameTime;

    private int amountPerShipment;
    private int minimumExporterReserve;
    private KingdomTradeRouteStatus status;
    /**
     * A value of 0 means no scheduled time. isDue treats 0 as due at once for any status that can
     * attempt a shipment, and pause and cancel set it to 0.
     */
    private long nextShipmentGameTime;
    private long lastShipmentGameTime;
    private int shipmentCount;
    /**
     * This total saturates at Long.MAX_VALUE through safeAdd instead of wrapping to a negative
     * value.
     */
    private long totalTransferred;
    private int failedShipmentCount;
    /**
     * This is never blank and is at most 240 characters long, because every assignment goes
     * through cleanMessage or is a fixed text.
     */
    private String statusMessage;

    public KingdomTradeRoute(UUID id, UUID exporterKingdomId, UUID importerKingdomId,
                             KingdomResourceType resourceType, int amountPerShipment,
                             int minimumExporterReserve, KingdomTradeRouteStatus status,
                             long createdGameTime, long nextShipmentGameTime,
                             long lastShipmentGameTime, int shipmentCount,
                             long totalTransferred, int failedShipmentCount,
                             String statusMessage) {
        // A violation throws IllegalArgumentException. load depends on this and catches it to
        // return null.
        if (id == null || exporterKingdomId == null || importerKingdomId == null) {
            throw new IllegalArgumentException("Trade route UUIDs cannot be null.");
        }
        if (exporterKingdomId.equals(importerKingdomId)) {
            throw new IllegalArgumentException("A kingdom cannot trade with itself.");
        }
        if (resourceType == null) {
            throw new IllegalArgumentException("A trade route requires a resource type.");
        }
        this.id = id;
        this.exporterKingdomId = exporterKingdomId;
        this.importerKingdomId = importerKingdomId;
        this.resourceType = resourceType;
        // Out-of-range values are clamped, not rejected. For example, amount 0 or -5 becomes 1,
        // reserve -3 becomes 0, and a null status becomes ACTIVE.
        this.amountPerShipment = Math.max(1, amountPerShipment);
        this.minimumExporterReserve = Math.max(0, minimumExporterReserve);
        this.status = status == null ? KingdomTradeRouteStatus.ACTIVE : status;
        this.createdGameTime = Math.max(0L, createdGameTime);
        this.nextShipmentGameTime = Math.max(0L, nextShipmentGameTime);
        this.lastShipmentGameTime = Math.max(0L, lastShipmentGameTime);
        this.shipmentCount = Math.max(0, shipmentCount);
        this.totalTransferred = Math.max(0L, totalTransferred);
        this.failedShipmentCount = Math.max(0, failedShipmentCount);
        this.statusMessage = cleanMessage(statusMessage);
    }

    /**
     * Builds a new ACTIVE route with a random id, zeroed counters, no last shipment and gameTime
     * as its creation time.
     */
    public static KingdomTradeRoute create(UUID exporterKingdomId, UUID importerKingdomId,
                                           KingdomResourceType resourceType, int amountPerShipment,
                                           int minimumExporterReserve, long gameTime,
                                           long nextShipmentGameTime) {
        return new KingdomTradeRoute(
                UUID.randomUUID(), exporterKingdomId, importerKingdomId, resourceType,
                amountPerShipment, minimumExporterReserve, KingdomTradeRouteStatus.ACTIVE,
                gameTime, nextShipmentGameTime, 0L, 0, 0L, 0,
                "Route created and awaiting its first shipment.");
    }

    public UUID getId() {
        return id;
    }

    public UUID getExporterKingdomId() {
        return exporterKingdomId;
    }

    public UUID getImporterKingdomId() {
        return importerKingdomId;
    }

    public KingdomResourceType getResourceType() {
        return resourceType;
    }

    public int getAmountPerShipment() {
        return amountPerShipment;
    }

    public int getMinimumExporterReserve() {
        return minimumExporterReserve;
    }

    public KingdomTradeRouteStatus getStatus() {
        return status;
    }

    public long getCreatedGameTime() {
        return createdGameTime;
    }

    public long getNextShipmentGameTime() {
        return nextShipmentGameTime;
    }

    public long getLastShipmentGameTime() {
        return lastShipmentGameTime;
    }

    public int getShipmentCount() {
        return shipmentCount;
    }

    public long getTotalTransferred() {
        return totalTransferred;
    }

    public int getFailedShipmentCount() {
        return failedShipmentCount;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * A null id gives false.
     */
    public boolean involves(UUID kingdomId) {
        return kingdomId != null
                && (exporterKingdomId.equals(kingdomId) || importerKingdomId.equals(kingdomId));
    }

    /**
     * Returns the other party on the route, or null when kingdomId is neither side, which includes
     * null.
     */
    public UUID opponentFor(UUID kingdomId) {
        if (exporterKingdomId.equals(kingdomId)) {
            return importerKingdomId;
        }
        if (importerKingdomId.equals(kingdomId)) {
            return exporterKingdomId;
        }
        return null;
    }

    /**
     * For example, an ACTIVE route with next 1200 is not due at 1199 but is due at 1200. With next
     * 0 it is due at any time. PAUSED and CANCELLED routes are never due.
     */
    public boolean isDue(long gameTime) {
        return status.canAttemptShipment()
                && (nextShipmentGameTime <= 0L || gameTime >= nextShipmentGameTime);
    }

    public boolean isExporter(UUID kingdomId) {
        return exporterKingdomId.equals(kingdomId);
    }

    public void setAmountPerShipment(int amount) {
        this.amountPerShipment = Math.max(1, amount);
    }

    public void setMinimumExporterReserve(int reserve) {
        this.minimumExporterReserve = Math.max(0, reserve);
    }

    /**
     * Changes only the time, not the status. A negative time becomes 0, which makes an active or
     * suspended route due at once.
     */
    public void schedule(long gameTime) {
        this.nextShipmentGameTime = Math.max(0L, gameTime);
    }

    /**
     * Clears the schedule, so resume has to be given a new time.
     */
    public void pause(long gameTime) {
        this.status = KingdomTradeRouteStatus.PAUSED;
        this.nextShipmentGameTime = 0L;
        this.statusMessage = "Route paused at game time " + Math.max(0L, gameTime) + ".";
    }

    public void resume(long nextGameTime) {
        this.status = KingdomTradeRouteStatus.ACTIVE;
        this.nextShipmentGameTime = Math.max(0L, nextGameTime);
        this.statusMessage = "Route resumed.";
    }

    /**
     * A suspended route can still attempt shipments, so it becomes due again at nextGameTime. A
     * null or blank reason is replaced by the default message.
     */
    public void suspend(long nextGameTime, String reason) {
        this.status = KingdomTradeRouteStatus.SUSPENDED;
        this.nextShipmentGameTime = Math.max(0L, nextGameTime);
        this.statusMessage = cleanMessage(reason);
    }

    public void cancel(long gameTime) {
        this.status = KingdomTradeRouteStatus.CANCELLED;
        this.nextShipmentGameTime = 0L;
        this.statusMessage = "Route cancelled at game time " + Math.max(0L, gameTime) + ".";
    }

    /**
     * Sets the status back to ACTIVE, so a successful shipment takes a suspended route out of
     * suspension. An amount of 0 or less still updates both times and the message, but leaves
     * shipmentCount and totalTransferred unchanged.
     */
    public void recordShipment(int amount, long gameTime, long nextGameTime, String message) {
        int transferred = Math.max(0, amount);
        this.status = KingdomTradeRouteStatus.ACTIVE;
        this.lastShipmentGameTime = Math.max(0L, gameTime);
        this.nextShipmentGameTime = Math.max(0L, nextGameTime);
        if (transferred > 0) {
            this.shipmentCount++;
            this.totalTransferred = safeAdd(this.totalTransferred, transferred);
        }
        this.statusMessage = cleanMessage(message);
    }

    /**
     * Leaves the status unchanged. Only the failure counter, the next time and the message move.
     */
    public void recordFailure(long nextGameTime, String message) {
        this.failedShipmentCount++;
        this.nextShipmentGameTime = Math.max(0L, nextGameTime);
        this.statusMessage = cleanMessage(message);
    }

    /**
     * Goes through the constructor, so the clamps run again. Because the fields already meet them,
     * the copy holds the same values under the same id.
     */
    public KingdomTradeRoute copy() {
        return new KingdomTradeRoute(
                id, exporterKingdomId, importerKingdomId, resourceType, amountPerShipment,
                minimumExporterReserve, status, createdGameTime, nextShipmentGameTime,
                lastShipmentGameTime, shipmentCount, totalTransferred,
                failedShipmentCount, statusMessage);
    }

    /**
     * Returns how many fields it changed. After load, for example, a tag with Status PAUSED and
     * NextShipmentGameTime 500 builds a route holding 500, and the final check here resets that to
     * 0 and counts 1.
     */
    public int repairState() {
        int repairs = 0;
        if (amountPerShipment < 1) {
            amountPerShipment = 1;
            repairs++;
        }
        if (minimumExporterReserve < 0) {
            minimumExporterReserve = 0;
            repairs++;
        }
        if (status == null) {
            status = KingdomTradeRouteStatus.ACTIVE;
            repairs++;
        }
        if (nextShipmentGameTime < 0L) {
            nextShipmentGameTime = 0L;
            repairs++;
        }
        if (lastShipmentGameTime < 0L) {
            lastShipmentGameTime = 0L;
            repairs++;
        }
        if (shipmentCount < 0) {
            shipmentCount = 0;
            repairs++;
        }
        if (totalTransferred < 0L) {
            totalTransferred = 0L;
            repairs++;
        }
        if (failedShipmentCount < 0) {
            failedShipmentCount = 0;
            repairs++;
        }
        // cleanMessage is run again and compared, so that any changed message counts as a repair.
        String cleaned = cleanMessage(statusMessage);
        if (!cleaned.equals(statusMessage)) {
            statusMessage = cleaned;
            repairs++;
        }
        // Cancelled/paused routes should never be visibly scheduled.
        if ((status == KingdomTradeRouteStatus.PAUSED || status == KingdomTradeRouteStatus.CANCELLED)
                && nextShipmentGameTime != 0L) {
            nextShipmentGameTime = 0L;
            repairs++;
        }
        return repairs;
    }

    /**
     * Enums are stored by name() and read back through fromName, so renaming a constant changes
     * how saved routes load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Exporter", exporterKingdomId);
        tag.putUUID("Importer", importerKingdomId);
        tag.putString("Resource", resourceType.name());
        tag.putInt("AmountPerShipment", amountPerShipment);
        tag.putInt("MinimumExporterReserve", minimumExporterReserve);
        tag.putString("Status", status.name());
        tag.putLong("CreatedGameTime", createdGameTime);
        tag.putLong("NextShipmentGameTime", nextShipmentGameTime);
        tag.putLong("LastShipmentGameTime", lastShipmentGameTime);
        tag.putInt("ShipmentCount", shipmentCount);
        tag.putLong("TotalTransferred", totalTransferred);
        tag.putInt("FailedShipmentCount", failedShipmentCount);
        tag.putString("StatusMessage", statusMessage);
        return tag;
    }

    /**
     * Returns null for a null tag, a missing UUID, an unresolved resource, or an exporter equal to
     * the importer. A missing or wrongly typed time reads as 0.
     */
    public static KingdomTradeRoute load(CompoundTag tag) {
        // All three UUIDs are required. A missing one rejects the whole route.
        if (tag == null || !tag.hasUUID("Id") || !tag.hasUUID("Exporter") || !tag.hasUUID("Importer")) {
            return null;
        }
        // An unresolvable resource name makes the route unusable, so it is dropped rather than
        // given a default.
        KingdomResourceType resource = KingdomResourceType.fromName(tag.getString("Resource"));
        if (resource == null) {
            return null;
        }
        try {
            // Missing int keys read as 0 from getInt and are then clamped, so a missing amount
            // becomes 1. An unknown status becomes ACTIVE, and an empty message becomes the
            // default text.
            KingdomTradeRoute route = new KingdomTradeRoute(
                    tag.getUUID("Id"),
                    tag.getUUID("Exporter"),
                    tag.getUUID("Importer"),
                    resource,
                    Math.max(1, tag.getInt("AmountPerShipment")),
                    Math.max(0, tag.getInt("MinimumExporterReserve")),
                    KingdomTradeRouteStatus.fromName(tag.getString("Status")),
                    tag.contains("CreatedGameTime", Tag.TAG_LONG) ? tag.getLong("CreatedGameTime") : 0L,
                    tag.contains("NextShipmentGameTime", Tag.TAG_LONG) ? tag.getLong("NextShipmentGameTime") : 0L,
                    tag.contains("LastShipmentGameTime", Tag.TAG_LONG) ? tag.getLong("LastShipmentGameTime") : 0L,
                    Math.max(0, tag.getInt("ShipmentCount")),
                    tag.contains("TotalTransferred", Tag.TAG_LONG) ? Math.max(0L, tag.getLong("TotalTransferred")) : 0L,
                    Math.max(0, tag.getInt("FailedShipmentCount")),
                    tag.getString("StatusMessage"));
            // The constructor keeps whatever schedule was saved even for paused or cancelled
            // routes; this call clears it.
            route.repairState();
            return route;
        } catch (IllegalArgumentException ignored) {
            // The exporter-equals-importer check in the constructor lands here, so such a tag
            // loads as null.
            return null;
        }
    }

    /**
     * For example, "  hello  " becomes "hello", a 300-character message keeps its first 240
     * characters, and null or whitespace gives the default text.
     */
    private static String cleanMessage(String value) {
        if (value == null || value.isBlank()) {
            return "No trade-route message recorded.";
        }
        String cleaned = value.trim();
        return cleaned.length() <= 240 ? cleaned : cleaned.substring(0, 240);
    }

    /**
     * A negative first value is treated as 0, and a second value of 0 or less adds nothing.
     */
    private static long safeAdd(long first, long second) {
        if (second <= 0L) {
            return Math.max(0L, first);
        }
        // Written as a subtraction so the test itself cannot overflow. For example, first =
        // Long.MAX_VALUE - 5 and second = 10 gives Long.MAX_VALUE.
        if (Long.MAX_VALUE - Math.max(0L, first) < second) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, first) + second;
    }
}
