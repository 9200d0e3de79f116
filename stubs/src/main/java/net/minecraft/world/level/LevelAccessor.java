// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Player;

import java.util.List;

public interface LevelAccessor extends BlockGetter, LevelReader {
    List<? extends Player> players();
}
