// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** A new entity on the server also appears on the client, as the host's entity tracking does. */
    @Override
    public boolean addFreshEntity(net.minecraft.world.entity.Entity entity) {
        boolean added = super.addFreshEntity(entity);
        standin.launcher.Host.serverEntityAdded(entity);
        return added;
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** A changed cell also changes on the client, with its block entity's update data. */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) {
            return false;
        }
        net.minecraft.world.level.Level client = net.minecraft.client.Minecraft.getInstance().level;
        if (client != null && client != this) {
            client.setBlock(pos, state, flags);
            sendBlockUpdated(pos, state, state, flags);
        }
        return true;
    }

    @Override
    public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
            net.minecraft.world.level.block.state.BlockState newState, int flags) {
        net.minecraft.world.level.Level client = net.minecraft.client.Minecraft.getInstance().level;
        var serverEntity = getBlockEntity(pos);
        var clientEntity = client == null || client == this ? null : client.getBlockEntity(pos);
        var packet = serverEntity == null ? null : serverEntity.getUpdatePacket();
        if (clientEntity != null && packet != null) {
            // The tag is applied to the client at once here. The game sends the packet to the
            // players watching that chunk.
            clientEntity.handleUpdateTag(packet.getTag(), net.minecraft.core.HolderLookup.Provider.EMPTY);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }
}
