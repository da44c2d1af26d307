/*
 * Holds one kingdom's standing toward a single opponent: a relation score kept in -100..100, trust
 * kept in 0..100, the time of the last interaction, an expiry time for each treaty type, and a
 * proposal history capped at MAX_PROPOSAL_HISTORY. Setters and treaty or proposal changes stamp
 * the last interaction through touch, but bulk changes do so only when something actually changed.
 * Proposals are copied when added and when read back, and findProposal hands out the stored
 * instance. repairState brings loaded or inconsistent data back within these rules, and save and
 * load move the same data through NBT compound tags.
 */
package kingdom.foreignrelations;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class KingdomDiplomaticRelation {
    /**
     * Enforced by trimProposalHistory after addProposal, mirroredCopy and repairState, and by
     * load, which stops reading once this many proposals are kept.
     */
    public static final int MAX_PROPOSAL_HISTORY = 16;

    private final UUID opponentKingdomId;
    /**
     * A missing key means no treaty of that type, and a stored zero means a treaty that never
     * ends.
     */
    private final Map<KingdomTreatyType, Long> treatyExpiryGameTimes = new EnumMap<>(KingdomTreatyType.class);
    private final List<KingdomDiplomaticProposal> proposals = new ArrayList<>();
    private int relationScore;
    private int trust;
    private long lastInteractionGameTime;

    /**
     * Out-of-range values are clamped rather than rejected, so a score of 150 becomes 100 and
     * trust of -5 becomes 0; only a null opponent throws.
     */
    public KingdomDiplomaticRelation(UUID opponentKingdomId, int relationScore, int trust, long lastInteractionGameTime) {
        if (opponentKingdomId == null) {
            throw new IllegalArgumentException("Diplomatic opponent UUID cannot be null.");
        }

        this.opponentKingdomId = opponentKingdomId;
        this.relationScore = clamp(relationScore, -100, 100);
        this.trust = clamp(trust, 0, 100);
        this.lastInteractionGameTime = Math.max(0L, lastInteractionGameTime);
    }

    /**
     * Starts at a score of 0, mid-range trust of 50 and no recorded interaction.
     */
    public static KingdomDiplomaticRelation neutral(UUID opponentKingdomId) {
        return new KingdomDiplomaticRelation(opponentKingdomId, 0, 50, 0L);
    }

    public UUID getOpponentKingdomId() {
        return opponentKingdomId;
    }

    public int getRelationScore() {
        return relationScore;
    }

    public int getTrust() {
        return trust;
    }

    public long getLastInteractionGameTime() {
        return lastInteractionGameTime;
    }

    public void setRelationScore(int value, long gameTime) {
        this.relationScore = clamp(value, -100, 100);
        touch(gameTime);
    }

    /**
     * The delta is added before clamping, so a score of 95 adjusted by +10 lands on 100.
     */
    public void adjustRelationScore(int delta, long gameTime) {
        setRelationScore(this.relationScore + delta, gameTime);
    }

    public void setTrust(int value, long gameTime) {
        this.trust = clamp(value, 0, 100);
        touch(gameTime);
    }

    public void adjustTrust(int delta, long gameTime) {
        setTrust(this.trust + delta, gameTime);
    }

    /**
     * Negative times are stored as 0.
     */
    public void touch(long gameTime) {
        this.lastInteractionGameTime = Math.max(0L, gameTime);
    }

    public boolean hasActiveTreaty(KingdomTreatyType type, long gameTime) {
        if (type == null) {
            return false;
        }

        // An absent type yields null and therefore false; an expiry of 1000 is active at time 999
        // but not at 1000, which matches the point where expireTreaties removes it.
        Long expiryGameTime = treatyExpiryGameTimes.get(type);
        // An expiry of zero marks a treaty without an end.
        return expiryGameTime != null && (expiryGameTime <= 0L || expiryGameTime > gameTime);
    }

    /**
     * Returns 0 both for a missing treaty and for an open-ended one, so use hasActiveTreaty to
     * tell them apart.
     */
    public long getTreatyExpiryGameTime(KingdomTreatyType type) {
        if (type == null) {
            return 0L;
        }
        return treatyExpiryGameTimes.getOrDefault(type, 0L);
    }

    /**
     * Tests every enum constant against the current time, and the returned set cannot be modified.
     */
    public Set<KingdomTreatyType> getActiveTreaties(long gameTime) {
        Set<KingdomTreatyType> active = new HashSet<>();
        for (KingdomTreatyType type : KingdomTreatyType.values()) {
            if (hasActiveTreaty(type, gameTime)) {
                active.add(type);
            }
        }
        return Set.copyOf(active);
    }

    /**
     * A negative expiry is normalized to 0 and so becomes open-ended; returns true when the type
     * is new or its expiry changed, but touches the interaction time even when nothing changed.
     */
    public boolean addTreaty(KingdomTreatyType type, long expiryGameTime, long gameTime) {
        if (type == null) {
            return false;
        }

        long normalizedExpiry = Math.max(0L, expiryGameTime);
        Long previous = treatyExpiryGameTimes.put(type, normalizedExpiry);
        touch(gameTime);
        return previous == null || previous != normalizedExpiry;
    }

    public boolean removeTreaty(KingdomTreatyType type, long gameTime) {
        if (type == null) {
            return false;
        }

        boolean changed = treatyExpiryGameTimes.remove(type) != null;
        if (changed) {
            touch(gameTime);
        }
        return changed;
    }

    /**
     * The count includes treaties that have lapsed but have not yet been removed by
     * expireTreaties.
     */
    public int clearTreaties(long gameTime) {
        int cleared = treatyExpiryGameTimes.size();
        if (cleared > 0) {
            treatyExpiryGameTimes.clear();
            touch(gameTime);
        }
        return cleared;
    }

    /**
     * Iterates over a copy of the key set so that removing entries cannot disturb the loop;
     * open-ended treaties stored as 0 are never removed here.
     */
    public int expireTreaties(long gameTime) {
        int expired = 0;
        for (KingdomTreatyType type : new HashSet<>(treatyExpiryGameTimes.keySet())) {
            long expiryGameTime = treatyExpiryGameTimes.getOrDefault(type, 0L);
            if (expiryGameTime > 0L && gameTime >= expiryGameTime) {
                treatyExpiryGameTimes.remove(type);
                expired++;
            }
        }
        if (expired > 0) {
            touch(gameTime);
        }
        return expired;
    }

    /**
     * Null entries are skipped, and each proposal is copied so that callers cannot alter the
     * stored history through the returned list.
     */
    public List<KingdomDiplomaticProposal> getProposals() {
        List<KingdomDiplomaticProposal> copies = new ArrayList<>();
        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null) {
                copies.add(proposal.copy());
            }
        }
        return List.copyOf(copies);
    }

    /**
     * Returns the stored instance rather than a copy, so changes made to it apply directly to this
     * relation.
     */
    public KingdomDiplomaticProposal findProposal(UUID proposalId) {
        if (proposalId == null) {
            return null;
        }

        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null && proposalId.equals(proposal.getProposalId())) {
                return proposal;
            }
        }
        return null;
    }

    /**
     * A proposal whose id is already stored is rejected; otherwise a copy is appended as the
     * newest entry and the history is trimmed back to the cap.
     */
    public boolean addProposal(KingdomDiplomaticProposal proposal) {
        if (proposal == null || findProposal(proposal.getProposalId()) != null) {
            return false;
        }

        proposals.add(proposal.copy());
        trimProposalHistory();
        return true;
    }

    /**
     * Each proposal that reports itself expired at this time is resolved as EXPIRED, and the
     * interaction time is stamped only if at least one was.
     */
    public int expireProposals(long gameTime) {
        int expired = 0;
        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null && proposal.isExpired(gameTime)) {
                proposal.resolve(KingdomDiplomaticProposalStatus.EXPIRED, gameTime, "The diplomatic proposal expired.");
                expired++;
            }
        }

        if (expired > 0) {
            touch(gameTime);
        }
        return expired;
    }

    /**
     * Only pending proposals are resolved as CANCELLED, each with the caller's message.
     */
    public int cancelPendingProposals(long gameTime, String message) {
        int cancelled = 0;
        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null && proposal.isPending()) {
                proposal.resolve(KingdomDiplomaticProposalStatus.CANCELLED, gameTime, message);
                cancelled++;
            }
        }

        if (cancelled > 0) {
            touch(gameTime);
        }
        return cancelled;
    }

    public boolean hasPendingProposalType(KingdomDiplomaticProposalType type) {
        if (type == null) {
            return false;
        }

        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null && proposal.isPending() && proposal.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of fixes made: clamped fields, a negative time, treaty entries with a
     * missing or negative expiry, removed or repaired proposals, and proposals dropped when
     * trimming.
     */
    public int repairState(UUID ownerKingdomId) {
        int repairs = 0;
        int normalizedRelation = clamp(relationScore, -100, 100);
        if (normalizedRelation != relationScore) {
            relationScore = normalizedRelation;
            repairs++;
        }

        int normalizedTrust = clamp(trust, 0, 100);
        if (normalizedTrust != trust) {
            trust = normalizedTrust;
            repairs++;
        }

        if (lastInteractionGameTime < 0L) {
            lastInteractionGameTime = 0L;
            repairs++;
        }

        for (KingdomTreatyType type : new HashSet<>(treatyExpiryGameTimes.keySet())) {
            Long expiry = treatyExpiryGameTimes.get(type);
            if (type == null || expiry == null || expiry < 0L) {
                treatyExpiryGameTimes.remove(type);
                repairs++;
            }
        }

        // Walk backwards so the newest copy of a duplicated proposal is the one kept.
        Set<UUID> seenProposalIds = new HashSet<>();
        // Walking from the end also keeps index-based removal from skipping any entries.
        for (int index = proposals.size() - 1; index >= 0; index--) {
            KingdomDiplomaticProposal proposal = proposals.get(index);
            // A proposal is kept only if it is non-null, is the newest one with its id, and names
            // both the owner and this opponent as sender or recipient; a null owner therefore
            // removes every proposal.
            if (proposal == null
                    || !seenProposalIds.add(proposal.getProposalId())
                    || ownerKingdomId == null
                    || (!ownerKingdomId.equals(proposal.getSenderKingdomId())
                    && !ownerKingdomId.equals(proposal.getRecipientKingdomId()))
                    || (!opponentKingdomId.equals(proposal.getSenderKingdomId())
                    && !opponentKingdomId.equals(proposal.getRecipientKingdomId()))) {
                proposals.remove(index);
                repairs++;
                continue;
            }

            repairs += proposal.repairState();
        }

        // Entries dropped by trimming are counted as repairs too.
        int beforeTrim = proposals.size();
        trimProposalHistory();
        repairs += beforeTrim - proposals.size();
        return repairs;
    }

    /**
     * Builds the other side's view: the given owner id becomes the opponent, while score, trust,
     * time, treaties and copied proposals carry over; a null owner id throws from the constructor.
     */
    public KingdomDiplomaticRelation mirroredCopy(UUID ownerKingdomId) {
        KingdomDiplomaticRelation copy = new KingdomDiplomaticRelation(ownerKingdomId, relationScore, trust, lastInteractionGameTime);
        copy.treatyExpiryGameTimes.putAll(treatyExpiryGameTimes);
        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null) {
                copy.proposals.add(proposal.copy());
            }
        }
        copy.trimProposalHistory();
        return copy;
    }

    /**
     * Treaties are written as a list of compounds holding the enum name and expiry, and null
     * proposals are left out.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Opponent", opponentKingdomId);
        tag.putInt("RelationScore", relationScore);
        tag.putInt("Trust", trust);
        tag.putLong("LastInteractionGameTime", lastInteractionGameTime);

        ListTag treatyList = new ListTag();
        for (Map.Entry<KingdomTreatyType, Long> entry : treatyExpiryGameTimes.entrySet()) {
            CompoundTag treatyTag = new CompoundTag();
            treatyTag.putString("Type", entry.getKey().name());
            treatyTag.putLong("ExpiryGameTime", Math.max(0L, entry.getValue()));
            treatyList.add(treatyTag);
        }
        tag.put("Treaties", treatyList);

        ListTag proposalList = new ListTag();
        for (KingdomDiplomaticProposal proposal : proposals) {
            if (proposal != null) {
                proposalList.add(proposal.save());
            }
        }
        tag.put("Proposals", proposalList);
        return tag;
    }

    /**
     * Returns null when there is no opponent UUID; missing trust defaults to 50 and missing time
     * to 0, while the constructor clamps any stored values that are out of range.
     */
    public static KingdomDiplomaticRelation load(CompoundTag tag) {
        if (tag == null || !tag.hasUUID("Opponent")) {
            return null;
        }

        KingdomDiplomaticRelation relation = new KingdomDiplomaticRelation(
                tag.getUUID("Opponent"),
                tag.getInt("RelationScore"),
                tag.contains("Trust", Tag.TAG_INT) ? tag.getInt("Trust") : 50,
                tag.contains("LastInteractionGameTime", Tag.TAG_LONG) ? tag.getLong("LastInteractionGameTime") : 0L);

        ListTag treatyList = tag.getList("Treaties", Tag.TAG_COMPOUND);
        for (int index = 0; index < treatyList.size(); index++) {
            CompoundTag treatyTag = treatyList.getCompound(index);
            // Unknown or blank names resolve to null, and those treaties are dropped.
            KingdomTreatyType type = KingdomTreatyType.fromName(treatyTag.getString("Type"));
            if (type != null) {
                relation.treatyExpiryGameTimes.put(type,
                        treatyTag.contains("ExpiryGameTime", Tag.TAG_LONG)
                                ? Math.max(0L, treatyTag.getLong("ExpiryGameTime"))
                                : 0L);
            }
        }

        ListTag proposalList = tag.getList("Proposals", Tag.TAG_COMPOUND);
        // Keeps the first 16 distinct ids in saved order, which are the oldest entries, and skips
        // later duplicates; this differs from trimProposalHistory, which discards the oldest.
        for (int index = 0; index < proposalList.size() && relation.proposals.size() < MAX_PROPOSAL_HISTORY; index++) {
            KingdomDiplomaticProposal proposal = KingdomDiplomaticProposal.load(proposalList.getCompound(index));
            if (proposal != null && relation.findProposal(proposal.getProposalId()) == null) {
                relation.proposals.add(proposal);
            }
        }
        return relation;
    }

    // Drops the oldest resolved proposal first, and only the oldest pending one if none is resolved.
    private void trimProposalHistory() {
        // With 17 proposals whose first non-pending entry is at index 3, index 3 is removed and
        // the loop ends.
        while (proposals.size() > MAX_PROPOSAL_HISTORY) {
            int removableIndex = -1;
            for (int index = 0; index < proposals.size(); index++) {
                KingdomDiplomaticProposal proposal = proposals.get(index);
                if (proposal == null || !proposal.isPending()) {
                    removableIndex = index;
                    break;
                }
            }
            // When every proposal is pending, the oldest one at index 0 is removed.
            if (removableIndex < 0) {
                removableIndex = 0;
            }
            proposals.remove(removableIndex);
        }
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
