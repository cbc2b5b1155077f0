package com.torvifen.d3;

/**
 * One value of a stored historical record, serialised by Gson. kind names the value that is set
 * ("voltage", "current", "flow", "speed" or "pressure"); the other value fields are 0. The JSON
 * keys are kind, time ("h:m:s", unpadded), voltage, current, flow, speed and pressure.
 */
public class StoredDataPoint {

    public final String kind;
    public final String time;
    public final double voltage;
    public final double current;
    public final double flow;
    public final double speed;
    public final double pressure;

    public StoredDataPoint(String kind, String time, double voltage, double current, double flow, double speed,
                           double pressure) {
        this.kind = kind;
        this.time = time;
        this.voltage = voltage;
        this.current = current;
        this.flow = flow;
        this.speed = speed;
        this.pressure = pressure;
    }
}
