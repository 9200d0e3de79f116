package com.obvarex.camera_zoom;

/**
 * The camera framing edited by the settings screen: distance is the zoom offset, height and side
 * move the camera up and sideways, strength is the speed-based zoom strength.
 */
public record CameraProfile(double distance, double height, double side, double strength, Mode mode) {
    public enum Mode {
        SPEED
    }
}
