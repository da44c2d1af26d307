/*
 * Represents one proposal between two distinct kingdoms. Its id, parties, type and times never
 * change, while its status, resolution time and message do. The constructor validates the ids and
 * clamps or defaults the other inputs. pending creates new proposals under a random id, and
 * resolve moves a proposal out of the pending state. save and load convert a proposal to and from
 * NBT, and load also runs repairState. synchronizeResolutionFrom lets another instance with the
 * same id share its resolution.
 */
package kingdom.foreignrelations;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class KingdomDiplomaticProposal {
    private final UUID proposalId;
    private final UUID senderKingdomId;
    private final UUID recipientKingdomId;
    private final KingdomDiplomaticProposalType type;
    private final long createdGameTime;
    private final long expiresGameTime;
    private KingdomDiplomaticProposalStatus status;
    private long resolvedGameTime;
    private String message;

    /**
     * Throws on a missing id or when a kingdom proposes to itself. Type defaults to NON_AGGRESSION
     * and status to PENDING. Times are clamped so that created is at least 0 and expiry is never
     * before creation. For example, created -5 and expires -1 become 0 and 0, so a pending
     * proposal is already expired at time 0.
     */
    public KingdomDiplomaticProposal(UUID proposalId, UUID senderKingdomId, UUID recipientKingdomId,
        KingdomDiplomaticProposalType type, KingdomDiplomaticProposalStatus status, long createdGameTime,
        long expiresGameTime, long resolvedGameTime, String message) {
        if (proposalId == null || senderKingdomId == null || recipientKingdomId == null) {
            throw new IllegalArgumentException("Proposal, sender, and recipient UUIDs are required.");
        }
        if (senderKingdomId.equals(recipientKingdomId)) {
            throw new IllegalArgumentException("A diplomatic proposal cannot target its sender.");
        }
        this.proposalId = proposalId;
        this.senderKingdomId = senderKingdomId;
        this.recipientKingdomId = recipientKingdomId;
        this.type = type == null ? KingdomDiplomaticProposalType.NON_AGGRESSION : type;
        this.status = status == null ? KingdomDiplomaticProposalStatus.PENDING : status;
        this.createdGameTime = Math.max(0L, createdGameTime);
        this.expiresGameTime = Math.max(this.createdGameTime, expiresGameTime);
        this.resolvedGameTime = Math.max(0L, resolvedGameTime);
        this.message = sanitizeMessage(message);
    }

    /**
     * Creates a pending proposal under a random UUID, with resolution time 0.
     */
    public static KingdomDiplomaticProposal pending(UUID senderKingdomId, UUID recipientKingdomId,
        KingdomDiplomaticProposalType type, long gameTime, long expiresGameTime, String message) {
        return new KingdomDiplomaticProposal(UUID.randomUUID(), senderKingdomId, recipientKingdomId, type,
            KingdomDiplomaticProposalStatus.PENDING, gameTime, expiresGameTime, 0L, message);
    }

    public UUID getProposalId() {
        return proposalId;
    }

    public UUID getSenderKingdomId() {
        return senderKingdomId;
    }

    public UUID getRecipientKingdomId() {
        return recipientKingdomId;
    }

    public KingdomDiplomaticProposalType getType() {
        return type;
    }

    public KingdomDiplomaticProposalStatus getStatus() {
        return status;
    }

    public long getCreatedGameTime() {
        return createdGameTime;
    }

    public long getExpiresGameTime() {
        return expiresGameTime;
    }

    public long getResolvedGameTime() {
        return resolvedGameTime;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPending() {
        return status.isPending();
    }

    /**
     * Only pending proposals can expire, and the expiry tick itself counts. With expiry 1000, this
     * is false at 999 and true at 1000.
     */
    public boolean isExpired(long gameTime) {
        return isPending() && gameTime >= expiresGameTime;
    }

    /**
     * A null or pending status is ignored, so this can never reopen a proposal. It can overwrite
     * an earlier resolution, though. A blank message leaves the stored one unchanged.
     */
    public void resolve(KingdomDiplomaticProposalStatus status, long gameTime, String message) {
        if (status == null || status.isPending()) {
            return;
        }
        this.status = status;
        this.resolvedGameTime = Math.max(0L, gameTime);
        if (message != null && !message.isBlank()) {
            this.message = sanitizeMessage(message);
        }
    }

    /**
     * Does nothing when the ids differ. Otherwise it copies the status, resolution time and
     * message, and the message is sanitized again.
     */
    public void synchronizeResolutionFrom(KingdomDiplomaticProposal other) {
        if (other == null || !proposalId.equals(other.proposalId)) {
            return;
        }
        this.status = other.status;
        this.resolvedGameTime = other.resolvedGameTime;
        this.message = sanitizeMessage(other.message);
    }

    /**
     * Rebuilds through the constructor, so the copy keeps the same id and goes through the same
     * clamping and sanitizing.
     */
    public KingdomDiplomaticProposal copy() {
        return new KingdomDiplomaticProposal(proposalId, senderKingdomId, recipientKingdomId, type, status,
            createdGameTime, expiresGameTime, resolvedGameTime, message);
    }

    /**
     * Returns the number of fields it corrected, which is 0 when the state was already consistent.
     */
    public int repairState() {
        int repairs = 0;
        if (status == null) {
            status = KingdomDiplomaticProposalStatus.PENDING;
            repairs++;
        }
        // The constructor keeps the resolution time at 0 or above, so this fires only for a
        // resolved proposal at time 0 when creation is not 0. For example, created 500 and
        // resolved 0 gives resolved 500 and one repair.
        if (!status.isPending() && resolvedGameTime <= 0L && resolvedGameTime != createdGameTime) {
            resolvedGameTime = createdGameTime;
            repairs++;
        }
        String cleaned = sanitizeMessage(message);
        if (!cleaned.equals(message)) {
            message = cleaned;
            repairs++;
        }
        return repairs;
    }

    /**
     * Type and status are stored by enum name and read back through fromName on load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("ProposalId", proposalId);
        tag.putUUID("Sender", senderKingdomId);
        tag.putUUID("Recipient", recipientKingdomId);
        tag.putString("Type", type.name());
        tag.putString("Status", status.name());
        tag.putLong("CreatedGameTime", createdGameTime);
        tag.putLong("ExpiresGameTime", expiresGameTime);
        tag.putLong("ResolvedGameTime", resolvedGameTime);
        tag.putString("Message", message);
        return tag;
    }

    /**
     * Returns null when any UUID is missing, the type is unknown, or sender equals recipient.
     * Missing times load as 0. A status that resolves to null becomes PENDING
     * in the constructor.
     */
    public static KingdomDiplomaticProposal load(CompoundTag tag) {
        if (tag == null || !tag.hasUUID("ProposalId") || !tag.hasUUID("Sender")
            || !tag.hasUUID("Recipient")) {
            return null;
        }
        KingdomDiplomaticProposalType type = KingdomDiplomaticProposalType.fromName(tag.getString("Type"));
        if (type == null) {
            return null;
        }
        try {
            KingdomDiplomaticProposal proposal = new KingdomDiplomaticProposal(
                tag.getUUID("ProposalId"),
                tag.getUUID("Sender"),
                tag.getUUID("Recipient"),
                type,
                KingdomDiplomaticProposalStatus.fromName(tag.getString("Status")),
                tag.contains("CreatedGameTime", Tag.TAG_LONG) ? tag.getLong("CreatedGameTime") : 0L,
                tag.contains("ExpiresGameTime", Tag.TAG_LONG) ? tag.getLong("ExpiresGameTime") : 0L,
                tag.contains("ResolvedGameTime", Tag.TAG_LONG) ? tag.getLong("ResolvedGameTime") : 0L,
                tag.getString("Message")
            );
            // Repairs are applied to every loaded proposal, but the repair count is discarded.
            proposal.repairState();
            return proposal;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Null becomes an empty string. Otherwise the text is trimmed and cut to at most 240
     * characters, so a 300-character message keeps its first 240.
     */
    private static String sanitizeMessage(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.trim();
        if (cleaned.length() > 240) {
            return cleaned.substring(0, 240);
        }
        return cleaned;
    }
}
