/*
 * Carries the server's claim preview for one chunk to the client, where it becomes the current
 * claim preview state. A leading flag tells whether a preview is present; when it is absent, the
 * client state is set to null. The preview fields are written and read in one fixed order, so
 * encode and decode must change together, field by field.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.ClaimPreviewState;

/**
 * Server -> Client: claim preview for a chunk.
 * Nullable preview is represented by a boolean flag.
 */
public record S2CClaimPreviewPacket(Preview preview) {

    /**
     * Holds the status, owner, eligibility and cost figures for the chunk. The handler copies
     * every field into ClaimPreviewState in the same order and translates the status between the
     * two enums.
     */
    public record Preview(
            String dimId,
            int chunkX,
            int chunkZ,
            Status status,
            String ownerNationName,
            String ownerNationAbbr,
            int ownerNationColor,
            boolean isOutpostCenter,
            boolean eligibleRegularClaim,
            boolean eligibleOutpostCreate,
            boolean eligibleOutpostConvert,
            int regularCost,
            boolean discountApplied,
            boolean increaseApplied,
            int ownedInDiscountArea,
            int otherInIncreaseArea,
            int outpostCreateCost,
            int outpostConvertCost,
            String hint
    ) {
        /**
         * Adding a constant here stops the handler's switch from compiling, because that switch
         * has no default and must list every constant.
         */
        public enum Status { UNCLAIMED, OWNED_BY_US, OWNED_BY_OTHER }
    }

    public static void encode(S2CClaimPreviewPacket pkt, FriendlyByteBuf buf) {
        // A null preview is sent as just the false flag, with no fields after it.
        if (pkt.preview == null) {
            buf.writeBoolean(false);
            return;
        }
        buf.writeBoolean(true);

        // dimId is written as it is, with no empty-string substitute, so it must be non-null; its
        // 128 limit must match decode.
        buf.m_130072_(pkt.preview.dimId(), 128);
        buf.m_130130_(pkt.preview.chunkX());
        buf.m_130130_(pkt.preview.chunkZ());

        buf.m_130068_(pkt.preview.status());

        // A null owner name, abbreviation or hint is sent as an empty string, and decode does not
        // restore null, so the client sees "" instead. Each length limit (64, 8 and 256) is
        // repeated in decode and must stay equal.
        buf.m_130072_(pkt.preview.ownerNationName() == null ? "" : pkt.preview.ownerNationName(), 64);
        buf.m_130072_(pkt.preview.ownerNationAbbr() == null ? "" : pkt.preview.ownerNationAbbr(), 8);
        buf.writeInt(pkt.preview.ownerNationColor());

        buf.writeBoolean(pkt.preview.isOutpostCenter());

        buf.writeBoolean(pkt.preview.eligibleRegularClaim());
        buf.writeBoolean(pkt.preview.eligibleOutpostCreate());
        buf.writeBoolean(pkt.preview.eligibleOutpostConvert());

        buf.m_130130_(pkt.preview.regularCost());

        buf.writeBoolean(pkt.preview.discountApplied());
        buf.writeBoolean(pkt.preview.increaseApplied());
        buf.m_130130_(pkt.preview.ownedInDiscountArea());
        buf.m_130130_(pkt.preview.otherInIncreaseArea());

        buf.m_130130_(pkt.preview.outpostCreateCost());
        buf.m_130130_(pkt.preview.outpostConvertCost());

        buf.m_130072_(pkt.preview.hint() == null ? "" : pkt.preview.hint(), 256);
    }

    public static S2CClaimPreviewPacket decode(FriendlyByteBuf buf) {
        boolean present = buf.readBoolean();
        // Reads nothing more, matching the early return in encode.
        if (!present) return new S2CClaimPreviewPacket(null);

        String dim = buf.m_130136_(128);
        int cx = buf.m_130242_();
        int cz = buf.m_130242_();

        // The status is read back as a Preview.Status constant, at the same position where encode
        // wrote it.
        Preview.Status st = buf.m_130066_(Preview.Status.class);

        String on = buf.m_130136_(64);
        String oa = buf.m_130136_(8);
        int oc = buf.readInt();

        boolean outpost = buf.readBoolean();

        boolean eligReg = buf.readBoolean();
        boolean eligOutpost = buf.readBoolean();
        boolean eligConvert = buf.readBoolean();

        int regCost = buf.m_130242_();

        boolean disc = buf.readBoolean();
        boolean inc = buf.readBoolean();
        int ownedDisc = buf.m_130242_();
        int otherInc = buf.m_130242_();

        int outpostCost = buf.m_130242_();
        int convertCost = buf.m_130242_();

        String hint = buf.m_130136_(256);

        return new S2CClaimPreviewPacket(new Preview(
                dim, cx, cz,
                st,
                on, oa, oc,
                outpost,
                eligReg, eligOutpost, eligConvert,
                regCost,
                disc, inc,
                ownedDisc, otherInc,
                outpostCost, convertCost,
                hint
        ));
    }

    public static void handle(S2CClaimPreviewPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // An absent preview clears the shown state rather than leaving the earlier preview in
            // place.
            if (pkt.preview == null) {
                ClaimPreviewState.set(null);
                return;
            }

            // The two Status enums are separate types, so each constant is mapped to its namesake.
            ClaimPreviewState.Status st = switch (pkt.preview.status()) {
                case UNCLAIMED -> ClaimPreviewState.Status.UNCLAIMED;
                case OWNED_BY_US -> ClaimPreviewState.Status.OWNED_BY_US;
                case OWNED_BY_OTHER -> ClaimPreviewState.Status.OWNED_BY_OTHER;
            };

            ClaimPreviewState.set(new ClaimPreviewState(
                    pkt.preview.dimId(),
                    pkt.preview.chunkX(),
                    pkt.preview.chunkZ(),
                    st,
                    pkt.preview.ownerNationName(),
                    pkt.preview.ownerNationAbbr(),
                    pkt.preview.ownerNationColor(),
                    pkt.preview.isOutpostCenter(),
                    pkt.preview.eligibleRegularClaim(),
                    pkt.preview.eligibleOutpostCreate(),
                    pkt.preview.eligibleOutpostConvert(),
                    pkt.preview.regularCost(),
                    pkt.preview.discountApplied(),
                    pkt.preview.increaseApplied(),
                    pkt.preview.ownedInDiscountArea(),
                    pkt.preview.otherInIncreaseArea(),
                    pkt.preview.outpostCreateCost(),
                    pkt.preview.outpostConvertCost(),
                    pkt.preview.hint()
            ));
        });
        ctx.get().setPacketHandled(true);
    }
}
