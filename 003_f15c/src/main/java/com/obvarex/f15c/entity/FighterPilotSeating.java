/*
 * Moves a passenger onto a seat chosen by FighterSeatCoordinates, turns that seat into world space
 * with the aircraft's transform, and matches the passenger's body yaw to the aircraft.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

public final class FighterPilotSeating {
  private FighterPilotSeating() {
  }

  public static void position(AirplaneEntity aircraft, Entity passenger, Entity.MoveFunction updater) {
    if (!aircraft.hasPassenger(passenger)) {
      return;
    }

    // `count` is the passenger total minus one, and `index` is this passenger's place in the list;
    // a null result leaves the passenger where it is.
    int count = aircraft.getPassengers().size() - 1;
    int index = aircraft.getPassengers().indexOf(passenger);
    FighterSeatCoordinates.Position position = FighterSeatCoordinates.position(aircraft, passenger,
        aircraft.getVehicleData().getPassengerPositions(), count, index);
    if (position == null) {
      return;
    }

    Vec3 attachment = passenger.getAttachments().get(EntityAttachment.VEHICLE, 0, 0.0F);
    // Subtracting the vehicle attachment offset puts the passenger's attachment point, not its
    // origin, on the seat; w = 1 lets the transform's translation apply.
    var local = new Vector4f(position.x() - (float) attachment.x, position.y() - (float) attachment.y,
        position.z() - (float) attachment.z, 1.0F);
    local.mul(aircraft.getVehicleTransform());
    passenger.setPos(local.x, local.y, local.z);
    updater.accept(passenger, local.x, local.y, local.z);
    passenger.setYBodyRot(aircraft.getYRot());
    if (passenger instanceof LivingEntity living) {
      // Setting the previous body yaw as well keeps interpolation from swinging the body between
      // ticks.
      living.yBodyRotO = aircraft.yRotO;
    }
  }
}
