/*
 * Plain mutable holder for one set of pump values, with every field public and no behaviour. Most
 * fractional values are boxed Double and start as null until assigned. Flags, counters, error
 * bytes and date parts are int and start at 0, so an unset int cannot be told apart from a real
 * zero. Nothing in the class checks ranges or keeps fields consistent with each other.
 */
package com.torvifen.pump.messages;

public class PumpData {
    public Double pressure;
    public Double pcbTemperature;
    public Double coolTemperature;
    public Double inputVoltage;
    public Double inputCurrent;
    public Double flowRate;
    public Double revolutions;
    public Double totalDynamicHead;
    public Double motorCurrent;
    /**
     * Unlike the Double values around it, this is an int, so it reads 0 when never assigned.
     */
    public int highVoltage;
    public Double pwmTemp;
    public Double psuVoltL1;
    public Double psuVoltL2;
    public Double psuVoltL3;
    public Double psuCoolTemp;
    public Double psuGridFreq;
    public Double psuPcbTemp;
    public int waterDetection;
    public Double cableLoss;
    public int amountControl;
    public int pressureControl;
    public int minSpeedWaitFlag;
    public int pumpOn;
    /**
     * The date and time are held as six separate ints, day through second. This class neither
     * combines nor validates them.
     */
    public int day;
    public int month;
    public int year;
    public int hour;
    public int minute;
    public int second;
    public Double motorSpeed;
    public int systemOn;
    public int pwm;
    public int pwmBoardFault;
    public int pwmCommError;
    public int pwmOverCurrentShutDown;
    /**
     * The five error bytes are plain ints, and nothing here limits them to 0 to 255.
     */
    public int errorByte1;
    public int errorByte2;
    public int errorByte3;
    public int errorByte4;
    public int errorByte5;
    public int historicalProgress;
    public int psuHandling;
    /**
     * Four separate time stamp ints. Any joining of them into one value has to happen in the code
     * that reads this class.
     */
    public int timeStamp0;
    public int timeStamp1;
    public int timeStamp2;
    public int timeStamp3;
    /**
     * currentDatasets and totalDatasets are independent, and this class does not keep the first at
     * or below the second.
     */
    public int currentDatasets;
    public int totalDatasets;
    public int irradiationOutRange;
    public int voltageMeasurementMismatch;
    public int tankFull;
    public int tankFullDelay;
    public int motorPhaseDisconnected;
    public int commutationLost;
    public int mpptTempSensorError;
    public int mpptOverCurrent;
    public int mpptWrongVoltage;
    public int mpptOverCurrentShutDown;
    public int leasingTimeLeftInSecond;
    public int leasingModeFlag;
    public int timeInterval;
    public int creditModeControl;
    public Double creditLeft;
    public int pumpOffReason1;
    public int pumpOffReason2;
    public int remainingTime;
    public int batteryModeControl;
    public int psuUartNoComm;
    public int psuUartCrcFailed;
    public int psuPermanentlyOff;
    public int psuChargingFailed;
    public int psuIgbtClosed;
    public int psuIgbtCloseRequest;
    public int psuPhaseMissing;
    public int psuIrrlimit;
    public int psuOverTempShutDown;
    public int psuExtTempSensor;
    public int psuIntTempSensor;
    public int psuWeakGrid;
    public int irrlimit;
    public int sourceLow;
    public int mpptOverTemp;
    public int shortCircuitMotorCable;
    public int acCurrentSensorFault;
    public int dcCurrentSensorError;
    public int igbtOverCurrent;
    public int igbtOvertemp;
    public int powerStageError;
    public int intFanError;
    public int extFanError;
    public int mpptLedCommError;
    public int barometricSensorError;
    /**
     * A primitive double, so it reads 0.0 when never set, unlike the Double fields that read null.
     */
    public double atmoPressure;
    public Double actIrradiation;
    public int constantValueStop;
    public Double differentialValue;
    public int permCurrentSwitchOff;
    public int internalCommErrorMppt;
    public int risoLow;
    public int  internalCommErrorPsu;
    public int overloadTemperature;
    public int overloadCurrent;
    public Double rpmPotiPosition;
    public Double analogInputValue1;
    public Double analogInputValue2;
    public int analogInput1outRange;
    public int analogInput2outRange;
    public int analogInput1outRangeHint;
    public int analogInput2outRangeHint;
    public int analogInputSettings1;
    public int analogInputSettings2;
    public int binaryOutputActive;
    public int timerControl;
    public int pumpscannerSpeedControl;
    /**
     * This name starts with a capital letter, unlike the other fields. Reflection and name-based
     * JSON mapping see it exactly as written.
     */
    public int BluetoothCommError;
    public int intPowerSupplyFault;
}
