package com.torvifen.d3;

/**
 * The current motor speed with its limits for the speed gauge in the dashboard WebView,
 * serialised by Gson. The JSON keys are the field names: motorSpeed, minSpeed, maxSpeed,
 * minSetSpeed, maxSetSpeed, speedLimitFlag and minSpeedCheckFlag.
 */
public class MotorSpeedDataPoint {

    public final double motorSpeed;
    public final double minSpeed;
    public final double maxSpeed;
    public final double minSetSpeed;
    public final double maxSetSpeed;
    public final boolean speedLimitFlag;
    public final boolean minSpeedCheckFlag;

    public MotorSpeedDataPoint(double motorSpeed, double minSpeed, double maxSpeed, double minSetSpeed,
                               double maxSetSpeed, boolean speedLimitFlag, boolean minSpeedCheckFlag) {
        this.motorSpeed = motorSpeed;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minSetSpeed = minSetSpeed;
        this.maxSetSpeed = maxSetSpeed;
        this.speedLimitFlag = speedLimitFlag;
        this.minSpeedCheckFlag = minSpeedCheckFlag;
    }
}
