/*
 * Record that carries a pilot's control bits, selected target id, contact flags, position,
 * orientation quaternion and control-surface values from client to server. encode and decode write
 * and read the fields in one fixed order. handle applies a packet only when its sender is the
 * plane's controlling passenger, passing the inputs to the entity first and then the snapshot.
 */
package cn.bellaren.mig29.network;

import cn.bellaren.mig29.entity.Mig29Entity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Pilot's controls and flight-state snapshot, sent each client tick while flying a MIG-29. */
public record FlightInputPacket(
        int planeId, int controls, int targetId,
        boolean grounded, boolean blockImpact, boolean unsafeLanding,
        double x, double y, double z,
        float qx, float qy, float qz, float qw,
        float speed, float throttle, float rudder, float stabilator, float aileron,
        boolean airborne, boolean stalled) {
    /**
     * Reads must mirror encode exactly, field for field and type for type: planeId and controls as
     * VarInts, targetId as a fixed four-byte int, then the booleans, doubles and floats. A change
     * on one side alone misaligns every later field.
     */
    public static FlightInputPacket decode(FriendlyByteBuf buffer) {
        return new FlightInputPacket(
                buffer.readVarInt(), buffer.readVarInt(), buffer.readInt(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readBoolean(), buffer.readBoolean());
    }

    public static void encode(FlightInputPacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.planeId);
        buffer.writeVarInt(packet.controls);
        buffer.writeInt(packet.targetId);
        buffer.writeBoolean(packet.grounded);
        buffer.writeBoolean(packet.blockImpact);
        buffer.writeBoolean(packet.unsafeLanding);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.qx);
        buffer.writeFloat(packet.qy);
        buffer.writeFloat(packet.qz);
        buffer.writeFloat(packet.qw);
        buffer.writeFloat(packet.speed);
        buffer.writeFloat(packet.throttle);
        buffer.writeFloat(packet.rudder);
        buffer.writeFloat(packet.stabilator);
        buffer.writeFloat(packet.aileron);
        buffer.writeBoolean(packet.airborne);
        buffer.writeBoolean(packet.stalled);
    }

    public static void handle(FlightInputPacket packet, CustomPayloadEvent.Context context) {
        // The sender is the ServerPlayer whose client sent the packet, and a null sender leaves
        // the packet unapplied.
        ServerPlayer player = context.getSender();
        if (player != null) {
            // The id is looked up in the sender's own level, so a plane in another dimension is
            // not found and the packet has no effect.
            Entity selected = player.level().getEntity(packet.planeId);
            // Packets naming an entity of another type, or a plane the sender is not piloting, are
            // ignored without any reply.
            if (selected instanceof Mig29Entity plane && plane.getControllingPassenger() == player) {
                plane.acceptPilotInput(packet.controls, packet.targetId, packet.grounded,
                        packet.blockImpact, packet.unsafeLanding);
                plane.acceptPilotSnapshot(packet.x, packet.y, packet.z,
                        packet.qx, packet.qy, packet.qz, packet.qw,
                        packet.speed, packet.throttle, packet.rudder, packet.stabilator, packet.aileron,
                        packet.airborne, packet.stalled);
            }
        }
        // Set on every path, including ignored packets, so each one counts as consumed.
        context.setPacketHandled(true);
    }
}
