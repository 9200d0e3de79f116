package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.PositionDescriptor;

import java.util.List;

import net.minecraft.world.entity.Entity;

/** Seat positions from the aircraft's passenger layout: row = passenger count - 1, column = seat. */
public final class FighterSeatCoordinates {
    public record Position(float x, float y, float z) {
    }

    private FighterSeatCoordinates() {
    }

    public static Position position(AirplaneEntity aircraft, Entity passenger, List<List<PositionDescriptor>> rows,
            int count, int index) {
        return fromRows(rows, count, seatIndex(aircraft, passenger, index));
    }

    /** Null when the layout has no such row or seat. */
    public static Position fromRows(List<List<PositionDescriptor>> rows, int count, int index) {
        if (rows == null || count < 0 || count >= rows.size() || index < 0) {
            return null;
        }
        List<PositionDescriptor> row = rows.get(count);
        if (row == null || index >= row.size()) {
            return null;
        }
        PositionDescriptor seat = row.get(index);
        return new Position(seat.x(), seat.y(), seat.z());
    }

    /** The passenger's seat, or -1 when it does not ride this aircraft. */
    public static int seatIndex(AirplaneEntity aircraft, Entity passenger, int index) {
        return index >= 0 && aircraft.hasPassenger(passenger) ? index : -1;
    }
}
