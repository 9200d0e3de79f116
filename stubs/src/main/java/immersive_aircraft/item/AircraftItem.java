// Stand-in for Immersive Aircraft's AircraftItem (host mod); written from this project's callers.
package immersive_aircraft.item;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Places its aircraft where it is used on the ground. */
public class AircraftItem extends Item {
    private final AircraftConstructor constructor;

    public AircraftItem(Item.Properties properties, AircraftConstructor constructor) {
        super(properties);
        this.constructor = constructor;
    }

    /** Used on a block: the aircraft is placed on top of it, facing the player's way. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.getClickedPos();
        VehicleEntity vehicle = constructor.create(level);
        Player player = context.getPlayer();
        vehicle.moveTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, player == null ? 0.0F : player.getYRot(), 0.0F);
        level.addFreshEntity(vehicle);
        if (player == null || !player.isCreative()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @FunctionalInterface
    public interface AircraftConstructor {
        VehicleEntity create(Level level);
    }
}
