// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.HashMap;
import java.util.Map;

/** An aircraft type's own data; a stat it does not list keeps the stat's default. */
public class VehicleData {
    private final Map<VehicleStat, Float> properties = new HashMap<>();

    public Map<VehicleStat, Float> getProperties() {
        return properties;
    }

    /** Seats by passenger count: row n holds the seats used when n + 1 passengers ride. */
    private final java.util.List<java.util.List<PositionDescriptor>> passengerPositions = new java.util.ArrayList<>();
    private final java.util.List<TrailDescriptor> trails = new java.util.ArrayList<>();
    private immersive_aircraft.entity.inventory.VehicleInventoryDescription inventoryDescription;
    private static final Map<net.minecraft.world.entity.EntityType<?>, VehicleData> BY_TYPE = new HashMap<>();

    public java.util.List<java.util.List<PositionDescriptor>> getPassengerPositions() {
        return passengerPositions;
    }

    public java.util.List<TrailDescriptor> getTrails() {
        return trails;
    }

    /** The inventory layout the data gives, or null when it gives none. */
    public immersive_aircraft.entity.inventory.VehicleInventoryDescription getInventoryDescription() {
        return inventoryDescription;
    }

    /**
     * The data of an entity type, read once from data/NS/aircraft/PATH.json on the class path:
     * "properties" (stat name to value), "passenger_positions" (rows of [x, y, z] seats), "trails"
     * ([x, y, z, rotate, size, length, gray] each) and "inventory" (slots {"type", "x", "y"}, indexed in order).
     * A type without a file gets empty data.
     */
    public static synchronized VehicleData forType(net.minecraft.world.entity.EntityType<?> type) {
        return BY_TYPE.computeIfAbsent(type, VehicleData::load);
    }

    private static VehicleData load(net.minecraft.world.entity.EntityType<?> type) {
        VehicleData data = new VehicleData();
        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String path = id == null ? null : "data/" + id.getNamespace() + "/aircraft/" + id.getPath() + ".json";
        try (var in = path == null ? null : VehicleData.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return data;
            }
            var json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("properties")) {
                for (var entry : json.getAsJsonObject("properties").entrySet()) {
                    data.properties.put(VehicleStat.byName(entry.getKey()), entry.getValue().getAsFloat());
                }
            }
            if (json.has("passenger_positions")) {
                for (var row : json.getAsJsonArray("passenger_positions")) {
                    java.util.List<PositionDescriptor> seats = new java.util.ArrayList<>();
                    for (var seat : row.getAsJsonArray()) {
                        var v = seat.getAsJsonArray();
                        seats.add(new PositionDescriptor(v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat()));
                    }
                    data.passengerPositions.add(seats);
                }
            }
            if (json.has("trails")) {
                for (var trail : json.getAsJsonArray("trails")) {
                    var v = trail.getAsJsonArray();
                    data.trails.add(new TrailDescriptor(v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat(),
                            v.get(3).getAsFloat(), v.get(4).getAsFloat(), v.get(5).getAsInt(), v.get(6).getAsFloat()));
                }
            }
            if (json.has("inventory")) {
                var description = new immersive_aircraft.entity.inventory.VehicleInventoryDescription();
                int index = 0;
                for (var slot : json.getAsJsonArray("inventory")) {
                    var o = slot.getAsJsonObject();
                    description.addSlot(new immersive_aircraft.entity.inventory.slots.SlotDescription(o.get("type").getAsString(),
                            index++, o.get("x").getAsInt(), o.get("y").getAsInt(), o));
                }
                data.inventoryDescription = description.build();
            }
            return data;
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read aircraft data " + path, e);
        }
    }
}
