/*
 * Holds one planned road: fixed endpoints, a bounded list of surface points, a build cursor that
 * walks the path one point at a time, a status and a short reason text. The constructor repairs
 * every input, so create and load end with the same invariants: a non-empty path of at most 1024
 * points with no adjacent repeats, a cursor within 0..path size, and COMPLETED status whenever the
 * cursor is at the end. setStatus, advance and resetBlocked are the only mutators. save and load
 * round-trip this state through NBT using the same key names.
 */
package kingdom.road;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class KingdomRoadRoute
{
    /**
     * Caps the stored points both when the constructor copies a path and when load reads one.
     */
    public static final int MAX_SAVED_POINTS = 1024;

    private final UUID id;
    private final BlockPos start;
    private final BlockPos end;
    private final List<BlockPos> path;
    private final long createdGameTime;

    private KingdomRoadStatus status;
    /**
     * Index of the next path point to build; it also equals the number of built points, and
     * reaching the path size means the route is done.
     */
    private int nextSegmentIndex;
    private long lastUpdatedGameTime;
    private String reason;

    /**
     * Throws for a null id, null endpoints, or a path that is null, empty or only nulls; other
     * values are repaired rather than rejected.
     */
    public KingdomRoadRoute(UUID id, BlockPos start, BlockPos end, List<BlockPos> path, KingdomRoadStatus status,
                            int nextSegmentIndex, long createdGameTime, long lastUpdatedGameTime, String reason)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("Road route UUID cannot be null.");
        }
        if (start == null || end == null)
        {
            throw new IllegalArgumentException("Road route endpoints cannot be null.");
        }
        if (path == null || path.isEmpty())
        {
            throw new IllegalArgumentException("Road route path cannot be empty.");
        }

        this.id = id;
        this.start = start.immutable();
        this.end = end.immutable();
        this.path = copyPath(path);
        this.status = status == null ? KingdomRoadStatus.PLANNED : status;
        // The cursor is clamped to the copied path, which may be shorter than the given one after
        // deduplication and the point cap, e.g. a saved index of 50 on a 40-point path becomes 40.
        this.nextSegmentIndex = clamp(nextSegmentIndex, 0, this.path.size());
        this.createdGameTime = Math.max(0L, createdGameTime);
        this.lastUpdatedGameTime = Math.max(0L, lastUpdatedGameTime);
        this.reason = sanitizeReason(reason);

        // Completion follows from the cursor and overrides any stored status, so a route at the
        // end of its path reads COMPLETED after construction.
        if (this.nextSegmentIndex >= this.path.size())
        {
            this.status = KingdomRoadStatus.COMPLETED;
        }
    }

    /**
     * A new route gets a random id, starts at index 0 as PLANNED, and has both its creation and
     * update time set to gameTime.
     */
    public static KingdomRoadRoute create(BlockPos start, BlockPos end, List<BlockPos> path, long gameTime, String reason)
    {
        return new KingdomRoadRoute(UUID.randomUUID(), start, end, path, KingdomRoadStatus.PLANNED, 0,
                gameTime, gameTime, reason);
    }

    public UUID getId()
    {
        return id;
    }

    public BlockPos getStart()
    {
        return start;
    }

    public BlockPos getEnd()
    {
        return end;
    }

    /**
     * Returns an unmodifiable copy so callers cannot edit the path behind the cursor.
     */
    public List<BlockPos> getPath()
    {
        return List.copyOf(path);
    }

    public KingdomRoadStatus getStatus()
    {
        return status;
    }

    public int getNextSegmentIndex()
    {
        return nextSegmentIndex;
    }

    public int getBuiltSegmentCount()
    {
        return nextSegmentIndex;
    }

    public int getTotalSegmentCount()
    {
        return path.size();
    }

    public int getProgressPercent()
    {
        if (path.isEmpty())
        {
            return 100;
        }

        // Integer division rounds down, e.g. 1 of 3 points built gives 33.
        return Math.min(100, nextSegmentIndex * 100 / path.size());
    }

    public long getCreatedGameTime()
    {
        return createdGameTime;
    }

    public long getLastUpdatedGameTime()
    {
        return lastUpdatedGameTime;
    }

    public String getReason()
    {
        return reason;
    }

    public boolean isOpen()
    {
        return status.isOpen();
    }

    public boolean isFinished()
    {
        return status.isFinished();
    }

    /**
     * Returns null once the cursor has passed the last point.
     */
    public BlockPos getNextSegment()
    {
        if (nextSegmentIndex < 0 || nextSegmentIndex >= path.size())
        {
            return null;
        }

        return path.get(nextSegmentIndex);
    }

    /**
     * A null status is ignored, with no time or reason update. Setting COMPLETED moves the cursor
     * to the end, while other statuses leave the cursor where it is.
     */
    public void setStatus(KingdomRoadStatus status, long gameTime, String reason)
    {
        if (status == null)
        {
            return;
        }

        this.status = status;
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
        this.reason = sanitizeReason(reason);

        if (status == KingdomRoadStatus.COMPLETED)
        {
            this.nextSegmentIndex = path.size();
        }
    }

    /**
     * Marks one more point as built. At the end the count stops rising, but the time is still
     * refreshed and the route is set to COMPLETED with a fixed reason, even if it was already
     * complete.
     */
    public void advance(long gameTime)
    {
        if (nextSegmentIndex < path.size())
        {
            nextSegmentIndex++;
        }

        this.lastUpdatedGameTime = Math.max(0L, gameTime);

        if (nextSegmentIndex >= path.size())
        {
            nextSegmentIndex = path.size();
            status = KingdomRoadStatus.COMPLETED;
            reason = "Every saved road segment was completed.";
        }
    }

    /**
     * Only a BLOCKED route changes; it returns to PLANNED with its cursor untouched, so building
     * resumes where it stopped.
     */
    public void resetBlocked(long gameTime)
    {
        if (status == KingdomRoadStatus.BLOCKED)
        {
            status = KingdomRoadStatus.PLANNED;
            lastUpdatedGameTime = Math.max(0L, gameTime);
            reason = "Blocked route returned to the road queue.";
        }
    }

    /**
     * Endpoints are flattened into prefixed int keys such as StartX, and path points become a list
     * of compounds with X, Y and Z.
     */
    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        putPos(tag, "Start", start);
        putPos(tag, "End", end);
        tag.putString("Status", status.name());
        tag.putInt("NextSegmentIndex", nextSegmentIndex);
        tag.putLong("CreatedGameTime", createdGameTime);
        tag.putLong("LastUpdatedGameTime", lastUpdatedGameTime);
        tag.putString("Reason", reason);

        ListTag pathTag = new ListTag();

        for (BlockPos point : path)
        {
            CompoundTag pointTag = new CompoundTag();
            pointTag.putInt("X", point.getX());
            pointTag.putInt("Y", point.getY());
            pointTag.putInt("Z", point.getZ());
            pathTag.add(pointTag);
        }

        tag.put("Path", pathTag);
        return tag;
    }

    /**
     * Returns null instead of throwing when the id or an endpoint is missing or no usable point
     * remains. Points missing any coordinate are skipped, and only the first 1024 valid points are
     * read. Absent numeric fields default to 0, and an absent reason reads as an empty string,
     * which sanitizeReason replaces with its default text; the constructor then applies all its
     * clamps.
     */
    public static KingdomRoadRoute load(CompoundTag tag)
    {
        if (tag == null || !tag.hasUUID("Id") || !hasPos(tag, "Start") || !hasPos(tag, "End"))
        {
            return null;
        }

        ListTag pathTag = tag.getList("Path", Tag.TAG_COMPOUND);
        List<BlockPos> path = new ArrayList<>();

        for (int index = 0; index < pathTag.size() && path.size() < MAX_SAVED_POINTS; index++)
        {
            CompoundTag point = pathTag.getCompound(index);

            if (point.contains("X", Tag.TAG_INT) && point.contains("Y", Tag.TAG_INT) && point.contains("Z", Tag.TAG_INT))
            {
                path.add(new BlockPos(point.getInt("X"), point.getInt("Y"), point.getInt("Z")));
            }
        }

        if (path.isEmpty())
        {
            return null;
        }

        return new KingdomRoadRoute(tag.getUUID("Id"), getPos(tag, "Start"), getPos(tag, "End"), path,
                KingdomRoadStatus.fromName(tag.getString("Status")),
                tag.contains("NextSegmentIndex", Tag.TAG_INT) ? tag.getInt("NextSegmentIndex") : 0,
                tag.contains("CreatedGameTime", Tag.TAG_LONG) ? tag.getLong("CreatedGameTime") : 0L,
                tag.contains("LastUpdatedGameTime", Tag.TAG_LONG) ? tag.getLong("LastUpdatedGameTime") : 0L,
                tag.getString("Reason"));
    }

    /**
     * Drops null points and consecutive duplicates, stores immutable copies so later changes to a
     * mutable position do not alter the route, and stops adding at MAX_SAVED_POINTS, e.g. A, A,
     * null, B, A becomes A, B, A.
     */
    private static List<BlockPos> copyPath(List<BlockPos> source)
    {
        List<BlockPos> copied = new ArrayList<>();

        for (BlockPos point : source)
        {
            if (point != null && copied.size() < MAX_SAVED_POINTS)
            {
                BlockPos immutable = point.immutable();

                if (copied.isEmpty() || !copied.get(copied.size() - 1).equals(immutable))
                {
                    copied.add(immutable);
                }
            }
        }

        if (copied.isEmpty())
        {
            throw new IllegalArgumentException("Road route contains no valid path points.");
        }

        return copied;
    }

    private static void putPos(CompoundTag tag, String prefix, BlockPos pos)
    {
        tag.putInt(prefix + "X", pos.getX());
        tag.putInt(prefix + "Y", pos.getY());
        tag.putInt(prefix + "Z", pos.getZ());
    }

    private static boolean hasPos(CompoundTag tag, String prefix)
    {
        return tag.contains(prefix + "X", Tag.TAG_INT)
                && tag.contains(prefix + "Y", Tag.TAG_INT)
                && tag.contains(prefix + "Z", Tag.TAG_INT);
    }

    private static BlockPos getPos(CompoundTag tag, String prefix)
    {
        return new BlockPos(tag.getInt(prefix + "X"), tag.getInt(prefix + "Y"), tag.getInt(prefix + "Z"));
    }

    private static int clamp(int value, int minimum, int maximum)
    {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * A null or blank reason gets a default text; any other reason is trimmed and cut to 240
     * characters so saved reasons stay bounded.
     */
    private static String sanitizeReason(String reason)
    {
        if (reason == null || reason.isBlank())
        {
            return "No road-route reason was recorded.";
        }

        String cleaned = reason.trim();
        return cleaned.length() <= 240 ? cleaned : cleaned.substring(0, 240);
    }
}
