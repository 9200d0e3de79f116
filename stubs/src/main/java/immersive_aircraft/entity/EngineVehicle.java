// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

public abstract class EngineVehicle extends InventoryVehicleEntity {
    public EngineVehicle(EntityType<? extends EngineVehicle> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    /** The throttle the pilot asks for, 0..1; the engine follows it. */
    private float engineTarget;

    public float getEngineTarget() {
        return engineTarget;
    }

    public void setEngineTarget(float engineTarget) {
        this.engineTarget = engineTarget;
    }

    /** The engine's actual output, 0..1: it spools toward the target by 0.05 a tick. */
    private float enginePower;

    public float getEnginePower() {
        return enginePower;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    public void tick() {
        enginePower = net.minecraft.util.Mth.approach(enginePower, engineTarget, 0.05F);
        super.tick();
        if (!level().isClientSide() && enginePower > 0.0F
                && (immersive_aircraft.config.Config.getInstance().burnFuelInCreative || !isPilotCreative())) {
            consumeFuel(getFuelConsumption());
        }
    }

    /** Fuel burning in the engine now; a boiler slot's item tops it up when it runs short. */
    private float fuel;

    public float getFuel() {
        return fuel;
    }

    /** Fuel per tick: the throttle times the vehicle's fuel stat. */
    public float getFuelConsumption() {
        return engineTarget * getProperties().get(immersive_aircraft.item.upgrade.VehicleStat.FUEL);
    }

    /** Burns this much fuel, taking boiler items as needed; returns the part that could not be burned. */
    public float consumeFuel(float amount) {
        if (amount <= 0.0F || !Float.isFinite(amount)) {
            return 0.0F;
        }
        while (fuel < amount && refuelFromBoiler()) {
        }
        float burned = Math.min(fuel, amount);
        fuel -= burned;
        return amount - burned;
    }

    private boolean refuelFromBoiler() {
        for (var slot : getInventoryDescription().getSlots(immersive_aircraft.entity.inventory.VehicleInventoryDescription.BOILER)) {
            var stack = getInventory().getItem(slot.index());
            int itemFuel = immersive_aircraft.util.Utils.getItemFuelTime(stack);
            if (itemFuel > 0) {
                var remainder = immersive_aircraft.cobalt.registration.CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(stack);
                stack.shrink(1);
                if (stack.isEmpty()) {
                    getInventory().setItem(slot.index(), remainder);
                }
                fuel += itemFuel;
                return true;
            }
            int fluidFuel = immersive_aircraft.cobalt.registration.CobaltFuelRegistry.INSTANCE.refuelFluid(getInventory(), slot.index());
            if (fluidFuel > 0) {
                fuel += fluidFuel;
                return true;
            }
        }
        return false;
    }

    private boolean hasBoiler() {
        return !getInventoryDescription().getSlots(immersive_aircraft.entity.inventory.VehicleInventoryDescription.BOILER).isEmpty();
    }

    /** 1 while the engine has fuel (or needs none), else 0. */
    public float getFuelUtilization() {
        if (!hasBoiler() || fuel > 0.0F) {
            return 1.0F;
        }
        for (var stack : getSlots(immersive_aircraft.entity.inventory.VehicleInventoryDescription.BOILER)) {
            if (immersive_aircraft.util.Utils.getFuelTime(stack) > 0) {
                return 1.0F;
            }
        }
        return 0.0F;
    }

    /** Low once the engine holds under 400 (20 seconds at full throttle) and the boilers hold nothing more. */
    public boolean isFuelLow() {
        return hasBoiler() && fuel < 400.0F && getSlots(immersive_aircraft.entity.inventory.VehicleInventoryDescription.BOILER)
                .stream().noneMatch(stack -> immersive_aircraft.util.Utils.getFuelTime(stack) > 0);
    }

    /** The throttle and engine travel with the rest of the vehicle's state between the sides. */
    @Override
    public void copySyncedStateFrom(Entity other) {
        super.copySyncedStateFrom(other);
        if (other instanceof EngineVehicle engine) {
            engineTarget = engine.engineTarget;
            enginePower = engine.enginePower;
        }
    }
}
