// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.util;

/** A value that eases toward each target it is given, a 1/steps share per update. */
public class InterpolatedFloat {
    private float steps;
    private float value;
    private float lastValue;

    public InterpolatedFloat(float steps) {
        this.steps = steps;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void update(float target) {
        lastValue = value;
        value += (target - value) / Math.max(1.0F, steps);
    }

    public float getSmooth() {
        return value;
    }

    /** Between the previous and the current value, for drawing between ticks. */
    public float getSmooth(float partialTick) {
        return lastValue + (value - lastValue) * partialTick;
    }
}
