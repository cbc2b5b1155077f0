/*
 * Holds the app's shared constants: string keys for system details, live pump readings, settings,
 * communicator values and display switches, plus integer message and class numbers, version
 * thresholds, millisecond spans and enums for roles, message kinds, historical columns and setting
 * choices. Alongside them, getDb keeps one lazily built Database in a static field, so the first
 * caller must pass a usable Context and every later caller gets that same object. Every static
 * final String, int, long, double and boolean here is a compile-time constant, and javac copies it
 * into each class that reads it, so changing a value means rebuilding those classes too. At run
 * time only the db field and the elements of the pump-rights array can change.
 */
package com.torvifen.base.utils;

import android.content.Context;

import com.torvifen.pump.db.Database;

/**
 * Only static members are declared, so no instance is needed and the class keeps no per-object
 * state.
 */
public class Global {
  /**
   * Null until the first getDb call; after that it holds the single Database that getDb returns,
   * and nothing in this class sets it back to null.
   */
  private static Database db;

  // Classes
  public static final int UNKNOWN_GENERATION = 0;
  /**
   * UNKNOWN_GENERATION through PS2_CLASS form one numbering from 0 to 4 with no repeats, so a
   * stored 3 reads as PSK2A_CLASS and a stored 4 as PS2_CLASS.
   */
  public static final int FIRST_GENERATION = 1;
  public static final int SECOND_GENERATION = 2;
  public static final int PSK2A_CLASS = 3;
  public static final int PS2_CLASS = 4;

  /**
   * These reuse 1 and 2, the same numbers as FIRST_GENERATION and SECOND_GENERATION, so a bare int
   * cannot tell which set it came from; the code holding it has to know which kind of class value
   * it is.
   */
  public static final int COMMUNICATOR_CLASS = 1;
  public static final int DM_CLASS = 2;

  /**
   * Builds the Database on the first call, using that call's context, and caches it in db. Every
   * later call skips construction and returns the cached object without using its own context
   * argument, so this method never yields a second Database.
   */
  public static Database getDb(final Context context) {
    // The null test makes construction happen once; assigning db unconditionally would build a new
    // Database on every call and replace the one earlier callers hold.
    if (db == null) {
      db = new Database(context);
    }
    return db;
  }

  /**
   * Nested enums are implicitly static, so the static modifier changes nothing here; ADMIN has
   * ordinal 0, USER 1 and GUEST 2, and reordering the list would shift those ordinals for any code
   * that stores them.
   */
  public static enum password_group {
      ADMIN, USER, GUEST
  }

  // System info keys
  public static final String SETTINGS = "settings";
  /**
   * Keys in this block mix snake case ("system_id", "system_uuid") with camel case ("systemName");
   * Java string comparison is case-sensitive, so a lookup should use the constant rather than
   * retyping its text.
   */
  public static final String SYSTEM_ID = "system_id";
  public static final String SYSTEM_UUID = "system_uuid";
  public static final String SYSTEM_NAME = "systemName";
  public static final String SYSTEM_LOCATION = "systemLocation";
  public static final String SYSTEM_LATITUDE = "systemLatitude";
  public static final String SYSTEM_LONGITUDE = "systemLongitude";
  public static final String SYSTEM_USEUSUNITS = "systemUseUsUnits";
  /**
   * Caption keys follow "systemPic" + n + "Caption" for n from 1 to 10; n = 4, for example, gives
   * "systemPic4Caption", the value of SYSTEM_PIC4_CAPTION.
   */
  public static final String SYSTEM_PIC1_CAPTION = "systemPic1Caption";
  public static final String SYSTEM_PIC2_CAPTION = "systemPic2Caption";
  public static final String SYSTEM_PIC3_CAPTION = "systemPic3Caption";
  public static final String SYSTEM_PIC4_CAPTION = "systemPic4Caption";
  public static final String SYSTEM_PIC5_CAPTION = "systemPic5Caption";
  public static final String SYSTEM_PIC6_CAPTION = "systemPic6Caption";
  public static final String SYSTEM_PIC7_CAPTION = "systemPic7Caption";
  public static final String SYSTEM_PIC8_CAPTION = "systemPic8Caption";
  public static final String SYSTEM_PIC9_CAPTION = "systemPic9Caption";
  public static final String SYSTEM_PIC10_CAPTION = "systemPic10Caption";

  /**
   * Image keys mirror the captions with a "Pic" ending, so SYSTEM_PICn_CAPTION and SYSTEM_PICn_PIC
   * share the same n; n = 10 gives "systemPic10Pic".
   */
  public static final String SYSTEM_PIC1_PIC = "systemPic1Pic";
  public static final String SYSTEM_PIC2_PIC = "systemPic2Pic";
  public static final String SYSTEM_PIC3_PIC = "systemPic3Pic";
  public static final String SYSTEM_PIC4_PIC = "systemPic4Pic";
  public static final String SYSTEM_PIC5_PIC = "systemPic5Pic";
  public static final String SYSTEM_PIC6_PIC = "systemPic6Pic";
  public static final String SYSTEM_PIC7_PIC = "systemPic7Pic";
  public static final String SYSTEM_PIC8_PIC = "systemPic8Pic";
  public static final String SYSTEM_PIC9_PIC = "systemPic9Pic";
  public static final String SYSTEM_PIC10_PIC = "systemPic10Pic";

  /**
   * The stored text is "systemSimId", shorter than the constant name; when keys are matched only
   * the string value counts, never the field name.
   */
  public static final String SYSTEM_SIMCARD_ID = "systemSimId";
  public static final String SYSTEM_CONTROLLER_ID = "systemControllerId";
  public static final String SYSTEM_COMMUNICATOR_ID = "systemCommunicatorId";
  public static final String SYSTEM_DATAMODULE_ID = "systemDataModuleId";
  public static final String SYSTEM_MOTOR_ID = "systemMotorId";
  public static final String SYSTEM_MODULE_SIZE = "systemModuleSize";
  public static final String SYSTEM_MODULES_PER_STRING = "systemModulesPerString";
  public static final String SYSTEM_NUMBER_OF_STRINGS = "systemNumberOfStrings";
  public static final String SYSTEM_PSU_ID = "systemPsuId";
  public static final String SYSTEM_PUMPEND_ID = "systemPumpendId";
  public static final String SYSTEM_MODULE_MANUFACTURER = "systemModuleManufacturer";
  public static final String SYSTEM_MODULE_MODEL = "systemModuleModel";
  public static final String SYSTEM_FILTER_TYPE = "systemFilterType";
  public static final String SYSTEM_PUMP_TYPE = "systemPumpType";
  public static final String SYSTEM_DATE_OF_INSTALLATION = "systemDateOfInstallation";
  public static final String SYSTEM_USER_ID = "systemUserId";

  /**
   * Five installed-component keys, each its own entry rather than bits of one combined value.
   */
  public static final String SYSTEM_WATER_SENSOR_INSTALLED = "systemWaterSensorInstalled";
  public static final String SYSTEM_DETECTION_SENSOR_INSTALLED = "systemDetectionSensorInstalled";
  public static final String SYSTEM_WELL_PROBE_INSTALLED = "systemWellProbeInstalled";
  public static final String SYSTEM_FILTER_INSTALLED = "systemFilterInstalled";
  public static final String SYSTEM_NRV_INSTALLED = "systemNRVInstalled";

  /**
   * Apart from the water source, each measured quantity has two keys, one for its unit and one for
   * its number, such as SYSTEM_TDH_UNIT with SYSTEM_TDH_VALUE; a number read without its matching
   * unit key carries no unit.
   */
  public static final String SYSTEM_WATER_SOURCE = "systemWaterSource";
  public static final String SYSTEM_WATER_TEMP_UNIT = "systemWaterTemperatureUnit";
  public static final String SYSTEM_WATER_TEMP = "systemWaterTemperature";
  public static final String SYSTEM_POOL_VOLUME_UNIT = "systemPoolVolumeUnit";
  public static final String SYSTEM_POOL_VOLUME = "systemPoolVolume";
  public static final String SYSTEM_TDH_UNIT = "systemTdhUnit";
  public static final String SYSTEM_TDH_VALUE = "systemTdhValue";
  public static final String SYSTEM_SUCTION_HEAD_UNIT = "systemSuctionHeadUnit";
  public static final String SYSTEM_SUCTION_HEAD = "systemSuctionHeadValue";
  public static final String SYSTEM_PEAK_FLOW_UNIT = "systemPeakFlowUnit";
  public static final String SYSTEM_PEAK_FLOW = "systemPeakFlowValue";

  // Appended PumpClass
  public enum appendedPump {
    /**
     * Ordinals run OLD_PS 0, PSK2 1, PS2 2, PSK2A 3, which do not match the int class numbers
     * above (PS2_CLASS is 4, PSK2A_CLASS is 3), so an ordinal of this enum cannot stand in for one
     * of those ints.
     */
    OLD_PS, PSK2, PS2, PSK2A;
  }

  // Error message stuff
  public static final String ERROR_LIST = "errorList";
  /**
   * Each ERROR_n holds "error" followed by n, for n from 1 to 40, so "error" + 7 equals ERROR_7; a
   * key built that way with n outside 1 to 40 matches none of these constants.
   */
  public static final String ERROR_1 = "error1";
  public static final String ERROR_2 = "error2";
  public static final String ERROR_3 = "error3";
  public static final String ERROR_4 = "error4";
  public static final String ERROR_5 = "error5";
  public static final String ERROR_6 = "error6";
  public static final String ERROR_7 = "error7";
  public static final String ERROR_8 = "error8";
  public static final String ERROR_9 = "error9";
  public static final String ERROR_10 = "error10";
  public static final String ERROR_11 = "error11";
  public static final String ERROR_12 = "error12";
  public static final String ERROR_13 = "error13";
  public static final String ERROR_14 = "error14";
  public static final String ERROR_15 = "error15";
  public static final String ERROR_16 = "error16";
  public static final String ERROR_17 = "error17";
  public static final String ERROR_18 = "error18";
  public static final String ERROR_19 = "error19";
  public static final String ERROR_20 = "error20";
  public static final String ERROR_21 = "error21";
  public static final String ERROR_22 = "error22";
  public static final String ERROR_23 = "error23";
  public static final String ERROR_24 = "error24";
  public static final String ERROR_25 = "error25";
  public static final String ERROR_26 = "error26";
  public static final String ERROR_27 = "error27";
  public static final String ERROR_28 = "error28";
  public static final String ERROR_29 = "error29";
  public static final String ERROR_30 = "error30";
  public static final String ERROR_31 = "error31";
  public static final String ERROR_32 = "error32";
  public static final String ERROR_33 = "error33";
  public static final String ERROR_34 = "error34";
  public static final String ERROR_35 = "error35";
  public static final String ERROR_36 = "error36";
  public static final String ERROR_37 = "error37";
  public static final String ERROR_38 = "error38";
  public static final String ERROR_39 = "error39";
  public static final String ERROR_40 = "error40";

  // Keys to read from message map
  public static final String ACTUAL_POWER = "actualPower";
  /**
   * ACTUAL_IRRLIMIT and ACTUAL_PSU_IRRLIMIT differ only by the "PSU" inside their text,
   * "actualIrrlimit" against "actualPSUIrrlimit", so they address separate entries.
   */
  public static final String ACTUAL_IRRADIATION = "actualIrradiation";
  public static final String ACTUAL_IRRLIMIT = "actualIrrlimit";
  public static final String ACTUAL_PSU_IRRLIMIT = "actualPSUIrrlimit";
  public static final String ACTUAL_FLOW = "actualFlow";
  public static final String ACTUAL_TDH = "actualTdh";

  public static final String ACTUAL_VOLTAGE = "actualVoltage";
  public static final String ACTUAL_INPUT_CURRENT = "actualInputCurrent";
  public static final String ACTUAL_MOTOR_CURRENT = "actualMotorCurrent";
  public static final String ACTUAL_RPM = "actualRpm";
  public static final String ACTUAL_OVERTEMPERATURE = "actualOvertemperature";
  public static final String ACTUAL_TANK_FULL = "actualTankFull";
  /**
   * Constant names and key texts part ways from here: ACTUAL_TANKFULL_DELAY holds "tankFullDelay"
   * and ACTUAL_WEAK_GRID holds "psuWeakGrid", so a value cannot be rebuilt from its name by adding
   * an "actual" prefix.
   */
  public static final String ACTUAL_TANKFULL_DELAY = "tankFullDelay";
  public static final String ACTUAL_OVERLOAD = "actualOverload";
  public static final String ACTUAL_WELL_DRY = "actualWellDry";
  public static final String ACTUAL_WEAK_GRID = "psuWeakGrid";
  public static final String ACTUAL_BINARY_OUTPUT = "binaryOutputActive";

  public static final String ACTUAL_AC_CURRENT_SENSOR_OFFSET_FAULT = "actualAcCurrentSensorOffsetFault";

  public static final String ACTUAL_VOLTAGE_MEASUREMENT_MISMATCH = "actualVoltageMeasurementMismatch";
  public static final String ACTUAL_POWER_STAGE_ERROR = "actualPowerStageError";

  public static final String ACTUAL_MPPT_OVERCURRENT_SHUTDOWN = "actualMpptOverCurrentShutdown";
  public static final String ACTUAL_PWM_OVERCURRENT_SHUTDOWN = "actualPwmOverCurrentShutdown";

  /**
   * The key text is "mpptTempSensorError", without the "actual" prefix its neighbours carry.
   */
  public static final String ACTUAL_MPPT_TEMP_ERR = "mpptTempSensorError";
  public static final String ACTUAL_INTERNAL_POWER_SUPPLY_FAULT = "actualInternalPowerSupplyFault";
  public static final String ACTUAL_MOTOR_PHASE_DISCONNECTED = "actualMotorPhaseDisconnected";
  public static final String ACTUAL_DC_CURRENT_SENSOR_ERROR = "actualDcCurrentSensorError";
  public static final String ACTUAL_PWM_BOARD_FAULT = "actualPwmBoardFault";
  public static final String ACTUAL_INT_FAN_ERROR = "actualIntFanError";
  public static final String ACTUAL_EXT_FAN_ERROR = "actualExtFanError";
  public static final String ACTUAL_RISO_LOW = "actualRisoLow";
  public static final String ACTUAL_LVD = "actualLvd";

  /**
   * Most keys from here on drop the "actual" prefix, and one starts with a capital,
   * "BluetoothCommError"; since matching is case-sensitive, "bluetoothCommError" would not find
   * that entry.
   */
  public static final String ACTUAL_COMMUN_ERR_BLUETOOTH = "BluetoothCommError";
  public static final String ACTUAL_COMMUN_ERR_MPPT = "internalCommErrorMppt";
  public static final String ACTUAL_COMMUN_ERR_PSU = "internalCommErrorPsu";
  public static final String ACTUAL_COMMUTATION_LOST = "commutationLost";
  /**
   * The only key in this group written with underscores, "actual_credit_left".
   */
  public static final String ACTUAL_CREDIT_LEFT = "actual_credit_left";
  /**
   * The stored text is "leasingTimeLeftInSecond"; lookups compare that text, not the constant's
   * name.
   */
  public static final String ACTUAL_DAYS_LEFT = "leasingTimeLeftInSecond";
  public static final String ACTUAL_HIGH_VOLTAGE = "highVoltage";
  public static final String ACTUAL_IGBT_CLOSED = "psuIgbtClosed";
  public static final String ACTUAL_IGBT_CLOSE_REQ = "psuIgbtCloseRequest";
  public static final String ACTUAL_IGBT_OVERCURRENT = "igbtOverCurrent";
  public static final String ACTUAL_IGBT_OVERTEMP = "igbtOvertemp";
  public static final String ACTUAL_INPUT1_OUT_RANGE = "analogInput1outRange";
  /**
   * Each analog-input out-of-range key has a twin ending in "Hint", such as "analogInput1outRange"
   * and "analogInput1outRangeHint", giving two separate entries per input.
   */
  public static final String ACTUAL_INPUT1_OUT_RANGE_HINT = "analogInput1outRangeHint";
  public static final String ACTUAL_INPUT2_OUT_RANGE = "analogInput2outRange";
  public static final String ACTUAL_INPUT2_OUT_RANGE_HINT = "analogInput2outRangeHint";
  public static final String ACTUAL_INT_COMM_LED_ERR = "mpptLedCommError";
  public static final String ACTUAL_IRR_OUT_RANGE = "irradiationOutRange";
  /**
   * The text "leasingModeFlag" is also the value of V2_LEASING_MODE_ENABLED, so both constants
   * address the same entry wherever string keys are matched, and a write through either one is
   * what a read through the other sees.
   */
  public static final String ACTUAL_LEASING_MODE_FLAG = "leasingModeFlag";
  public static final String ACTUAL_MIN_SPEED_WAIT = "minSpeedWaitFlag";
  public static final String ACTUAL_MPPT_OVERCURRENT = "mpptOverCurrent";
  public static final String ACTUAL_MPPT_OVERTEMP = "mpptOverTemp";
  public static final String ACTUAL_MPPT_WRONG_VOLT = "mpptWrongVoltage";
  public static final String ACTUAL_PERM_CURRENT_SWITCH_OFF = "permCurrentSwitchOff";
  public static final String ACTUAL_PSU_CHARGING = "psuChargingFailed";
  public static final String ACTUAL_PSU_EXT_TEMP = "psuExtTempSensor";
  public static final String ACTUAL_PSU_HANDLING = "psuHandling";
  public static final String ACTUAL_PSU_INT_TEMP = "psuIntTempSensor";
  public static final String ACTUAL_PSU_OVERTEMP = "psuOverTempShutDown";
  public static final String ACTUAL_PSU_PERMANENTLY_OFF = "psuPermanentlyOff";
  public static final String ACTUAL_PSU_PHASE_MISSING = "psuPhaseMissing";
  public static final String ACTUAL_PSU_UART_CRC = "psuUartCrcFailed";
  public static final String ACTUAL_PSU_UART_NO_COMM = "psuUartNoComm";
  public static final String ACTUAL_PWM_COMM_ERROR = "actualPwmCommError";
  public static final String ACTUAL_SHORT_CIRCUIT_MOTORCABLE = "shortCircuitMotorCable";

  // stuff for special sensors
  public static final String ACTUAL_PUMP_ON = "actualPumpOn";
  /**
   * ACTUAL_PUMP_ON ("actualPumpOn") and ACTUAL_SYSTEM_ON further down ("actualSystemOn") are
   * different keys, not two names for one entry.
   */
  public static final String ACTUAL_CABLE_LOSS = "actualCableLoss";
  public static final String ACTUAL_ATMOSPHERIC_VALUE = "atmosphericValue";
  public static final String ACTUAL_WATER_DETECTION = "waterDetection";
  public static final String ACTUAL_DIFFERENTIAL_VALUE = "differentialValue";
  public static final String ACTUAL_PRESSURE_CONTROL = "actualPressureControl";
  public static final String ACTUAL_CONST_STOP = "constantValueStop";

  /**
   * Named with a RUNNING prefix, yet its text "actualRunningTime" uses the same "actual" style as
   * the live readings.
   */
  public static final String RUNNING_TIME = "actualRunningTime";

  public static final String ACTUAL_PSU_PCB_TEMP = "actualPsuPcbTemp";
  public static final String ACTUAL_PSU_COOL_TEMP = "actualPsuCoolTemp";
  public static final String ACTUAL_PSU_GRID_FREQ = "actualPsuGridFreq";
  /**
   * One voltage key per phase, L1 to L3, each a separate entry rather than an indexed list;
   * "actualPsuVolt" + "L" + n rebuilds them for n from 1 to 3.
   */
  public static final String ACTUAL_PSU_VOLT_L1 = "actualPsuVoltL1";
  public static final String ACTUAL_PSU_VOLT_L2 = "actualPsuVoltL2";
  public static final String ACTUAL_PSU_VOLT_L3 = "actualPsuVoltL3";

  /**
   * The plain ACTUAL_COOL_TEMPERATURE and ACTUAL_PCB_TEMPERATURE keys ("actualCoolTemperature",
   * "actualPcbTemperature") differ from the PSU ones above ("actualPsuCoolTemp",
   * "actualPsuPcbTemp"), so the two pairs never collide.
   */
  public static final String ACTUAL_DATA = "actualData";
  public static final String ACTUAL_COOL_TEMPERATURE = "actualCoolTemperature";
  public static final String ACTUAL_PCB_TEMPERATURE = "actualPcbTemperature";
  public static final String ACTUAL_AMOUNT_CONTROL = "amountControl";
  public static final String ACTUAL_TIMER_CONTROL = "timerControl";
  public static final String ACTUAL_CREDIT_CONTROL = "creditModeControl";
  public static final String ACTUAL_ANALOG_INPUT_1 = "actualAnalogInput1";
  public static final String ACTUAL_ANALOG_INPUT_2 = "actualAnalogInput2";
  public static final String ACTUAL_SYSTEM_ON = "actualSystemOn";
  public static final String ACTUAL_BATT_MODE_CONTROL = "batteryModeControl";

  //PWM temperatures
  public static final String ACTUAL_PWM_TEMP = "actualPwmTemp";

  // PS SPEED CONTROL
  public static final String ACTUAL_PS_SPEED_CONTROL = "pumpscannerSpeedControl";

  public static final String ACTUAL_PRESSURE = "actualPressure";
  /**
   * All three PID keys keep the "actualPid" text even though their constant names start with
   * RUNNING.
   */
  public static final String RUNNING_PID_ERROR = "actualPidError";
  public static final String RUNNING_PID_ERROR_SUM = "actualPidErrorSum";
  public static final String RUNNING_PID_OUTPUT = "actualPidOutput";

  /**
   * Held as a String of ten nines; it must be compared with equals, and its numeric value,
   * 9,999,999,999, is above the int maximum of 2,147,483,647, so Integer.parseInt would throw on
   * it while Long.parseLong would not.
   */
  public static final String DEFAULT_USER_ID = "9999999999";
  public static final String TIME_DIFFERENCE = "timeDifference";
  public static final String ONLINE_STATUS = "onlineStatus";
  public static final String ONLINE_ONSITE_STATUS = "onlineOnsiteStatus";

  /**
   * These text keys are separate from the numeric order codes further down, such as
   * MSG_ORDER_PING_DM (2) and MSG_ORDER_PING_COMM (4); a String key and an int code cannot be
   * swapped for each other.
   */
  public static final String PING_DM = "pingDM";
  public static final String PING_COMM = "pingCOMM";
  public static final String CONNECT_TO_PUMP = "connectToPump";
  public static final String NO_PROPER_FIRMWARE = "noProperFirmware";
  public static final String SETTINGS_SHOW_DEMO_PUMP = "showDemoPump";
  /**
   * SETTINGS_ONLINE_PUMP is snake case, "settings_online_pump", while SETTINGS_SHOW_DEMO_PUMP just
   * above is camel case, "showDemoPump", with no "settings" prefix in its text.
   */
  public static final String SETTINGS_ONLINE_PUMP = "settings_online_pump";

  public static final String DEVICE_NEW = "deviceNew";
  public static final String LIST_POSITION = "listPosition";
  public static final String SETTINGS_ACT_ID = "settings_act_id";
  public static final String SETTINGS_ACT_USER = "settings_act_user";
  /**
   * The password and its type have their own keys; SETTINGS_PUMP_PW_EDIT_TYPE further down is a
   * third, separate key.
   */
  public static final String SETTINGS_PUMP_PW = "settings_pump_pw";
  public static final String SETTINGS_PUMP_PW_TYPE = "settings_pump_pw_type";
  public static final String SETTINGS_USER_LANGUAGE = "user_language";
  public static final String SETTINGS_REMOVE_PW_DIALOG = "settings_remove_pw_dialog";
  /**
   * Four leasing keys, two for codes and two ending in "Byte"; the text "leasingContentofCodeByte"
   * has a lower-case "of", and a lookup must match it letter for letter.
   */
  public static final String LEASING_CODE = "leasingCode";
  public static final String LEASING_CODE_DASHBOARD = "leasingCodeDashboard";
  public static final String LEASING_CODE_RESULT_BYTE = "leasingCodeResultByte";
  public static final String LEASING_CONTENT_OF_CODE_BYTE = "leasingContentofCodeByte";
  public static final String SUPER_USER = "superUser";

  /**
   * APP_VERSION and CURRENT_VERSION_CODE are key names, not version numbers, unlike
   * COMM_SOFTWARE_VERSION below, whose string is itself a version.
   */
  public static final String APP_VERSION = "appVersion";
  public static final String CURRENT_VERSION_CODE = "currentVersionCode";
  public static final String COMM_IS_DEMO_COMM = "comm_is_demo_comm";
  public static final String PUMP_IS_DEMO_PUMP = "pump_is_demo_pump";

  /**
   * Four timestamp keys indexed 0 to 3; "timeStamp" + i rebuilds each one for i in that range.
   */
  public static final String TIME_STAMP_0 = "timeStamp0";
  public static final String TIME_STAMP_1 = "timeStamp1";
  public static final String TIME_STAMP_2 = "timeStamp2";
  public static final String TIME_STAMP_3 = "timeStamp3";

  public static final String PWM_TEMP_SWITCH = "pwm_temp_switch";
  public static final String MOTOR_CURRENT_SWITCH = "motor_current_switch";
  public static final String ENERGY_SWITCH = "energy_switch";
  public static final String EFFICIENCY = "efficiency";
  /**
   * TIME_CORRUPT holds "time_corrupt", but SETTINGS_CORRUPT holds "pump_settings_corrupt", with a
   * prefix its constant name lacks.
   */
  public static final String TIME_CORRUPT = "time_corrupt";
  public static final String SETTINGS_CORRUPT = "pump_settings_corrupt";

  //prevent software versions
  public static final String PREVENT_V2_PS2_SOFTWARE_VERSION_1_6_9 = "1.69";

  // specific settings
  public static final String SETTINGS_USE_US_UNITS = "settingsUseUsUnits";

  /**
   * SI has ordinal 0 and US 1. The two key texts for this choice differ, "systemUseUsUnits" in the
   * system block and "settingsUseUsUnits" just above, so they are separate entries that nothing in
   * this class keeps in step.
   */
  public enum unitSystem {
    SI, US
  }

  public static final String SETTINGS_USER_DB_VERSION = "settingsUserDbVersion";
  public static final String SETTINGS_LICENSE_ID = "settings_license_id";
  public static final String SETTINGS_TIME_STATUS = "settingsTimeStatus";

  /**
   * Ordinals follow declaration order, TIME_VALID 0, TIME_RESERVE 1, TIME_OVER 2, so any code that
   * compares or stores ordinals depends on this order staying as it is.
   */
  public enum timeStatus {
    TIME_VALID, TIME_RESERVE, TIME_OVER
  }

  /**
   * connectionCode also has a PASSWORD_CONFIG, but that is an enum value, while this is the String
   * "passwordConfig"; the two are different types and never equal each other.
   */
  public static final String PASSWORD_CONFIG = "passwordConfig";
  public static final String SETTINGS_DATE_LAST_USED = "settings_date_last_used";
  public static final String SETTINGS_DATE_LAST_OK = "settings_date_last_ok";
  public static final String SETTINGS_DEMO_PUMPS_FIRST_USAGE = "settings_demo_pumps_first_usage";
  /**
   * Unlike its neighbours, this key's text is in upper case and identical to its constant name.
   */
  public static final String SETTINGS_UNIQUE_BUILD_ID = "SETTINGS_UNIQUE_BUILD_ID";
  public static final String SETTINGS_COMPANY_NAME = "settings_company_name";
  public static final String SETTINGS_PUMP_USERNAME = "settings_username";
  public static final String SETTINGS_PUMP_PW_EDIT_TYPE = "settings_pump_pw_edit_type";

  public static final String SETTINGS_DOWNLOAD_FLAG = "settings_download_flag";

  // UserRoles
  public static final String USER_ROLE = "userRole";

  /**
   * The comma before the closing brace is legal Java and adds no constant; DEFAULT is ordinal 0,
   * and seven roles are declared in all.
   */
  public static enum userrole {
    DEFAULT, LORENTZNORMAL, LORENTZTECH, PARTNERNORMAL, PARTNERTECH, CUSTOMERNORMAL, CUSTOMERTECH,
  }

  //Languages
  public enum Languages {
    /**
     * ENGLISH, SPANISH and FRENCH hold ordinals 0, 1 and 2.
     */
    ENGLISH, SPANISH, FRENCH
  }

  /**
   * Both EULA keys and the introduction key name entries; they hold no version number themselves.
   */
  public static final String SETTINGS_INTRODUCTION_VERSION = "settings_introduction_version";
  public static final String SETTINGS_EULA_ACCEPTED = "settings_eula_accepted";
  public static final String SETTINGS_EULA_VERSION = "settings_eula_version";
  public static final String SETTINGS_IN_WHITELIST = "settings_in_whitelist";

  /**
   * Every "_switch" key from here on is its own entry; the three PSU voltage switches use texts
   * such as "psu_voltage_1_switch" that differ from the live key "actualPsuVoltL1", so neither can
   * be derived from the other.
   */
  public static final String CONTROLLER_TEMP_SWITCH = "controller_temp_switch";
  public static final String POWER_SOURCE = "power_source";
  public static final String HEATSINK_TEMP_SWITCH = "heatsink_temp_switch";
  public static final String TDH_SWITCH = "tdh_switch";
  public static final String INPUT_VOLTAGE_SWITCH = "input_voltage_switch";
  public static final String INPUT_CURRENT_SWITCH = "input_current_switch";
  public static final String MOTOR_SPEED_SWITCH = "motor_speed_switch";
  public static final String INPUT_POWER_SWITCH = "input_power_switch";
  public static final String FLOW_SWITCH = "flow_switch";
  public static final String FLOW_RATE_SWITCH = "flow_rate_switch";
  public static final String ERRORS_SWITCH = "errors_switch";
  public static final String IRRADIATION_SWITCH = "irradiation_switch";
  public static final String PSU_VOLTAGE_1_SWITCH = "psu_voltage_1_switch";
  public static final String PSU_VOLTAGE_2_SWITCH = "psu_voltage_2_switch";
  public static final String PSU_VOLTAGE_3_SWITCH = "psu_voltage_3_switch";
  public static final String PSU_PCB_TEMP_SWITCH = "psu_pcb_temp_switch";
  public static final String PSU_COOLING_TEMP_SWITCH = "psu_cooling_temp_switch";
  public static final String PSU_GRID_FREQ_SWITCH = "psu_grid_freq_switch";

  /**
   * These flag texts, "atmosphericInput1" and "atmosphericInput2", are distinct from
   * ACTUAL_ATMOSPHERIC_VALUE ("atmosphericValue").
   */
  public static final String V2_ATMOSPHERIC_INPUT_1_FLAG = "atmosphericInput1";
  public static final String V2_ATMOSPHERIC_INPUT_2_FLAG = "atmosphericInput2";

  /**
   * One switch per analog input plus a combined one; ANALOG_INPUT_SWITCH_COMBI is a key of its
   * own, not computed from the other two.
   */
  public static final String ANALOG_INPUT_SWITCH_1 = "analog_input_switch_1";
  public static final String ANALOG_INPUT_SWITCH_2 = "analog_input_switch_2";
  public static final String ANALOG_INPUT_SWITCH_COMBI = "analog_input_switch_combi";
  public static final String CABLE_LOSS_SWITCH = "cable_loss_switch";
  public static final String BAROMETRIC_SWITCH = "barometric_switch";
  public static final String LIMITING_SETTINGS_SWITCH = "limiting_settings_switch";
  public static final String SAVINGS_SWITCH = "savings_switch";
  /**
   * These four are plain key texts like the rest; this class attaches no behaviour to them.
   */
  public static final String REPROCESSING_DATA = "reprocessing_data";
  public static final String OPEN_NEW_DASHBOARD = "open_new_dashboard";
  public static final String OPEN_SAVINGS_CALCULATOR = "open_savings_calculator";
  public static final String UPDATE_PUMP_LIST = "update_pump_list";

  /**
   * connectionCode.BARCODE_RESULT shares this name but is an enum value, while this field is the
   * String "barcode_result".
   */
  public static final String BARCODE_RESULT = "barcode_result";

  // Special Values
  public static final String BAROMETRIC_SENSOR_ERROR = "barometricSensorError";

  // Broadcast messages
  public enum messageCode {
    /**
     * The trailing comma is legal and adds nothing; CONNECTION has ordinal 0 and
     * LEASING_CODE_RESULT, the last of 26 constants, ordinal 25. COMM_ACTUAL sits at ordinal 8
     * here but at 18 in connectionCode, so ordinals from different enums cannot be mixed even
     * where names match.
     */
    CONNECTION, ACTUAL, SETTINGS, HISTORICAL, TIMESTAMP, PROGRAMMING, ERRORLIST, UPDATESIMULATION, COMM_ACTUAL, COMM_STATUS, COMM_SETTINGS, COMM_RSSI, COMM_RETRY, COMM_ONSITE, COMM_SIM, COMM_SERVER, COMM_ACK, COMM_NAK, ONSITE_CONNECTION, COMM_ONSITE_ACTUAL, COMM_ONSITE_STATUS, GSM_ERROR_CODE_LIST, RUNNING_TIME_MESSAGE, PUMP_STOP_READY, COMM_APN_SETTINGS, LEASING_CODE_RESULT,
  }
  /**
   * Ten constants with ordinals CONNECTED 0 through SEND_HEARTBEAT 9; adding one in the middle
   * renumbers all that follow it.
   */
  public enum statusMessage {
    CONNECTED, FAILED, LOST, DISCONNECTED, REFUSED, PASSWORD_DEACTIVE, PASSWORD_CORRECT, PASSWORD_NOT_READY, PASSWORD_DIALOG, SEND_HEARTBEAT
  }
  /**
   * 26 constants, ordinals 0 to 25, from CONNECT_BT to UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED;
   * BARCODE_RESULT, PASSWORD_CONFIG and COMM_ACTUAL reuse names of String fields or other enum
   * constants but are separate values of this type.
   */
  public enum connectionCode {
    CONNECT_BT, OPEN, DELETE, ENABLE_BT, OPEN_CONTEXT, VIEW_DATA, CHANGE_SETTINGS, PROGRAMM_FIRMWARE, RESET_DATAMODULE, DEBUG_VIEW, COMM_COMMANDS, COMM_IMMEDIATE_SAMPLE, COMM_RESCAN, ROUTINES, COMM_UPDATE, COMM_RESET_RETRY, COMM_CHANGE_COMMUNICATOR_SETTINGS, COMM_LOST, COMM_ACTUAL, COMM_ANTENNA, BARCODE_RESULT, SYSTEM_DETAIL, DASH_CONFIG, PASSWORD_CONFIG, LEASING_MODE, UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED
  }

  // HistoricalDataColumns
  public enum HistoricalDataColumns {
    /**
     * 53 constants with ordinals 0 to 52: _ID at 0, then YEAR through SECOND at 1 to 6. name()
     * returns each identifier exactly as written, so _ID yields "_ID", and inserting a constant
     * shifts the ordinal of every one after it.
     */
    _ID,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,
    SYSTEM_ON,
    OVERLOAD_CURRENT,
    SOURCE_LOW,
    TANK_FULL,
    OVERLOAD_TEMPERATURE,
    MOTOR_SPEED,
    INPUT_VOLTAGE,
    INPUT_CURRENT,
    MOTOR_CURRENT,
    SPEED_SETTING,
    FLOW_RATE,
    TOTAL_DYNAMIC_HEAD,
    CABLE_LOSS,
    PCB_TEMPERATURE,
    TIME_INTERVAL,
    PUMP_ON,
    IRRADIATION_LIMITATION,
    PRESSURE,
    ADD_ANALOG_1,
    ADD_ANALOG_2,
    EXPORTED_FLAG,
    ACTUAL_IRRADIATION,
    PSU_VOLTAGE_L1,
    PSU_VOLTAGE_L2,
    PSU_VOLTAGE_L3,
    PSU_GRID_FREQUENCY,
    PSU_PCB_TEMPERATURE,
    PSU_COOL_TEMPERATURE,
    PRESSURE_CONTROL,
    ANALOG_INPUT_1,
    ANALOG_INPUT_2,
    ANALOG_INPUT_SETTINGS_1,
    ANALOG_INPUT_SETTINGS_2,

    PUMP_OFF_REASON_1,
    PUMP_OFF_REASON_2,
    /**
     * ERROR_BYTE_1 to 3 take ordinals 42 to 44, while ERROR_BYTE_4 and 5 follow DIFFERENTIAL_VALUE
     * at 50 and 51; a run of five ordinals starting at ERROR_BYTE_1 would therefore reach
     * CREDIT_LEFT (45) and PWM (46), not the fourth and fifth error bytes.
     */
    ERROR_BYTE_1,
    ERROR_BYTE_2,
    ERROR_BYTE_3,
    CREDIT_LEFT,
    PWM,
    ATMO_PRESSURE,
    WATER_DETECTION,
    DIFFERENTIAL_VALUE,
    ERROR_BYTE_4,
    ERROR_BYTE_5,
    /**
     * PWM_TEMPERATURE is last, at ordinal 52; a new column appended after it leaves every existing
     * ordinal unchanged, while one inserted earlier shifts the rest.
     */
    PWM_TEMPERATURE
  }

  /**
   * NO_DATASET has ordinal 0 and ABORT ordinal 4, with the three dataset and export outcomes
   * between them.
   */
  public enum ExportCase {
    NO_DATASET, EXCESSIVE_DATASET, APPROPRIATE_DATASET, COMM_EXPORT_SUCCESS, ABORT
  }

  /**
   * YEAR through HOUR hold ordinals 0 to 3 and ALL_PERIOD 4; these differ from
   * HistoricalDataColumns, where YEAR is 1 and HOUR is 4, although the names match.
   */
  public enum dateArray {
      YEAR,
      MONTH,
      DAY,
      HOUR,
      ALL_PERIOD
  }

  /**
   * Sixteen names with ordinals 0 to 15: eight _MQ/_NQ pairs for A to D at 0 to 7, four _MI/_NI
   * names at 8 to 11, CORR_FACTOR at 12 and PARABOL_A to PARABOL_C at 13 to 15.
   */
  public enum coefficients {
    A_MQ, A_NQ, B_MQ, B_NQ, C_MQ, C_NQ, D_MQ, D_NQ, B_MI, B_NI, C_MI, C_NI, CORR_FACTOR, PARABOL_A, PARABOL_B, PARABOL_C
  }

  /**
   * NONE is ordinal 0; the four plain flow and pressure modes take 1 to 4, and the two EVO
   * variants come last at 5 and 6.
   */
  public enum constantValueSettings {
    NONE, CONSTANT_FLOW, CONSTANT_STOP_FLOW, CONSTANT_PRESSURE, CONSTANT_STOP_PRESSURE, CONSTANT_FLOW_EVO_1, CONSTANT_PRESSURE_EVO_1
  }

  /**
   * NO_SOURCE is ordinal 0, the single inputs 1 and 2, the three combinations of both inputs 3 to
   * 5, and BINARY_FLOW 6.
   */
  public enum source {
    NO_SOURCE, INPUT_1, INPUT_2, INPUT_1_MINUS_2, INPUT_2_MINUS_1, INPUT_1_PLUS_2, BINARY_FLOW
  }

  /**
   * NO_SENSOR has ordinal 0, PRESSURE_SENSOR 1, SENSOR_TDH 2 and WLM 3.
   */
  public enum analogInputSettings {
    NO_SENSOR, PRESSURE_SENSOR, SENSOR_TDH, WLM
  }

  /**
   * 2G is 1 and 3G is 2; no technology constant here takes 0.
   */
  public static final int NETWORK_TECHNOLOGY_2G = 1;
  public static final int NETWORK_TECHNOLOGY_3G = 2;

  /**
   * Every message number in this class, from 0 up to 106, is distinct; being plain ints, nothing
   * in Java enforces that, so a new number has to be checked by hand against all of them.
   */
  public static final int MSG_ORDER_GLOBAL_NAK = 0;

  // Order commands
  public static final int MSG_ORDER_RESET_HEARTBEAT = 1;
  /**
   * The two pings use 2 and 4, between the heartbeat reset at 1 and the programming orders that
   * start at 5.
   */
  public static final int MSG_ORDER_PING_DM = 2;
  public static final int MSG_ORDER_PING_COMM = 4;

  /**
   * The programming orders are 5, 7, 9 and 11 but are declared out of numeric order; for int
   * constants only the value matters, never the declaration order.
   */
  public static final int MSG_ORDER_PROGRAM_COMM = 11;
  public static final int MSG_ORDER_PROGRAM_DM_V2 = 5;
  public static final int MSG_ORDER_PROGRAM_PSK2A = 7;

  /**
   * Entering and leaving PS mode use the adjacent numbers 14 and 15.
   */
  public static final int MSG_ORDER_ENTER_PS_MODE = 14;
  public static final int MSG_ORDER_LEAVE_PS_MODE = 15;
  public static final int MSG_ORDER_PROGRAM_PS2 = 9;
  /**
   * PING_PS2 is 71, far from the other pings at 2 and 4.
   */
  public static final int MSG_ORDER_PING_PS2 = 71;

  public static final int MSG_ORDER_SAMPLE_NOW = 12;
  public static final int MSG_ORDER_RESCAN_NOW = 13;

  /**
   * Orders 16 through 22 run without gaps, from resetting error values to confirming stored data.
   */
  public static final int MSG_ORDER_RESET_ERROR_VALUES = 16;
  public static final int MSG_ORDER_COMM_FIRMWARE_FINISH = 17;
  public static final int MSG_ORDER_DM_FIRMWARE_FINISH = 18;
  public static final int MSG_ORDER_PSK2_FIRMWARE_FINISH = 19;
  public static final int MSG_ORDER_PS2_FIRMWARE_FINISH = 20;
  public static final int MSG_ORDER_FACTORY_RESET = 21;
  public static final int MSG_ORDER_CONFIRM_STORED_DATA = 22;

  // Request message numbers
  public static final int MSG_REQUEST_SEND_DM_FLASH_DATA = 23;
  /**
   * Request numbers continue from 23 and run up to 35 in this block.
   */
  public static final int MSG_REQUEST_SEND_DM_ACTUAL_DATA = 24;
  public static final int MSG_REQUEST_SEND_DM_BOTH_DATA = 25;
  public static final int MSG_REQUEST_SEND_DM_SETTINGS = 26;
  public static final int MSG_REQUEST_SEND_COMM_SETTINGS = 28;
  public static final int MSG_REQUEST_SEND_ERROR_VALUES = 29;
  public static final int MSG_REQUEST_SEND_COMM_ACTUAL_DATA = 30;
  public static final int MSG_REQUEST_SEND_COMM_STATUS_DATA = 31;
  public static final int MSG_REQUEST_SEND_GSM_INFO = 32;
  public static final int MSG_REQUEST_SEND_BT_INFO = 33;
  public static final int MSG_REQUEST_SEND_SIM_INFO = 34;
  public static final int MSG_REQUEST_SEND_STORED_DATA = 35;

  // Data module and PS2 message numbers
  public static final int MSG_DM_FLASH_DATA_TIMESTAMP = 36;
  /**
   * MSG_DM_ACTUAL_DATA (39) is declared before MSG_DM_FLASH_DATA_REMAINING (38); as ints their
   * order of declaration has no effect.
   */
  public static final int MSG_DM_ACTUAL_DATA = 39;
  public static final int MSG_DM_FLASH_DATA_REMAINING = 38;
  public static final int MSG_DM_SETTINGS = 40;
  public static final int MSG_DM_FEEDBACK = 43;
  public static final int MSG_DM_ERROR_VALUES = 45;
  /**
   * PS2 message numbers, 65, 74, 76 and 77, sit well apart from the data module numbers 36 to 45.
   */
  public static final int MSG_PS2_SETTINGS = 65;
  public static final int MSG_PS2_FLASH_DATA_TIMESTAMP = 74;
  public static final int MSG_PS2_FLASH_DATA_REMAINING = 76;
  public static final int MSG_PS2_ERROR_VALUES = 77;

  /**
   * MSG_COMM_FEEDBACK is 47, numerically between MSG_COMM_SETTINGS (46) and MSG_COMM_ERROR_VALUES
   * (48) even though it is declared in this block.
   */
  public static final int MSG_COMM_FEEDBACK = 47;
  public static final int MSG_REQUEST_SEND_PS2_SETTINGS = 69;
  public static final int MSG_REQUEST_SEND_PS2_FLASH_DATA = 73;
  /**
   * The APN request is 86, one above the APN settings message at 85, the reverse of the password
   * pair, where the request is 90 and the reply 91.
   */
  public static final int MSG_REQUEST_SEND_COMM_APN_SETTINGS = 86;

  // Communicator message numbers
  public static final int MSG_COMM_SETTINGS = 46;
  public static final int MSG_COMM_ERROR_VALUES = 48;
  public static final int MSG_COMM_STATUS_DATA = 49;
  public static final int MSG_COMM_ACTUAL_DATA = 50;
  public static final int MSG_COMM_ACTUAL_BUNDLE = 51;
  public static final int MSG_COMM_BT_INFO = 54;
  /**
   * SIM info (53) is declared after BT info (54); only the values matter.
   */
  public static final int MSG_COMM_SIM_INFO = 53;
  public static final int MSG_COMM_GSM_INFO = 55;
  public static final int MSG_COMM_APN_SETTINGS = 85;

  // Password info messages
  public static final int MSG_REQUEST_SEND_PW_INFO = 90;
  /**
   * The password request is 90 and the info reply one above it at 91.
   */
  public static final int MSG_PW_INFO = 91;

  // Firmware message numbers
  public static final int MSG_FIRMWARE_DATA = 57;

  // Leasing mode messages
  public static final int MSG_LEASING_CODE = 105;
  /**
   * The leasing pair follows the same request-then-result layout, 105 for the code and 106 for its
   * result.
   */
  public static final int MSG_LEASING_CODE_RESULT = 106;

  // Globals
  public static final double MIN_PW_PS2_SOFTWARE_VERSION = 1.41;
  /**
   * The 60L makes the whole product long: 60 × 24 × 3,600,000 = 5,184,000,000 ms, above the int
   * maximum of 2,147,483,647, so int arithmetic would wrap before the result was widened.
   */
  public static final long SIXTY_DAY_OFFSET = 60L * 24 * 3600000;
  /**
   * Computed in int: 24 × 3,600,000 = 86,400,000 ms, which fits, and only then is widened to long;
   * 3,600,000 ms is one hour.
   */
  public static final long ONE_DAY_OFFSET = 24 * 3600000;
  /**
   * Also int arithmetic: 7 × 24 × 3,600,000 = 604,800,000, still below 2,147,483,647; a span
   * longer than about 24.8 days needs the L suffix used in SIXTY_DAY_OFFSET.
   */
  public static final long ONE_WEEK_OFFSET = 7 * 24 * 3600000;

  /**
   * Version thresholds are held as doubles, so "1.8" and "1.80" parse to the same number, and
   * Double.parseDouble("1.44") equals the literal 1.44 because both round to the same nearest
   * double.
   */
  public static final double MIN_SPEED_POTI_SOFTWARE_VERSION = 1.44;
  public static final double MIN_PS2_TEMP_SENSOR_SOFTWARE_VERSION = 1.61;
  /**
   * Two thresholds share 1.61, the PS2 temperature sensor and the current switch-off, just as the
   * speed poti and PS2 density thresholds share 1.44.
   */
  public static final double MIN_CURRENT_SWITCH_OFF_SOFTWARE_VERSION = 1.61;
  public static final double MIN_PS2_DENSITY_SOFTWARE_VERSION = 1.44;
  /**
   * The PSK2A thresholds use a separate 4.xx series, two at 4.33 and MIN_PW_PSK2A_SOFTWARE_VERSION
   * at 4.30.
   */
  public static final double MIN_PSK2A_DENSITY_SOFTWARE_VERSION = 4.33;
  public static final double MIN_SPEED_LIMIT_SOFTWARE_VERSION = 4.33;
  public static final double MIN_PW_PSK2A_SOFTWARE_VERSION = 4.30;
  /**
   * Not a version: a plain numeric limit of 1000, stored as a double like the thresholds around
   * it.
   */
  public static final double MAX_SUN_SENSOR_STOP_BELOW_FOR_PS2_PSK_2 = 1000;
  public static final double MIN_PS2_ABSOLUTE_SENSOR_SOFTWARE_VERSION = 1.78;
  /**
   * Parsed as a double, the string V2_PS2_SOFTWARE_VERSION_VARIANT_0 ("1.80") equals this 1.80
   * exactly.
   */
  public static final double MIN_PS2_ANALOG_INPUTS_MA_ERROR_ACTIVE = 1.80;

  /**
   * WLMS_25_MIN is 25.0; the four feature settings form an above-minimum pair and a below-minimum
   * pair, each with a _US twin holding a different number.
   */
  public static final double WLMS_25_MIN = 25.0;
  public static final double WLMS_25_FEATURE_SETTING_ABOVE_MIN = 0.8;
  public static final double WLMS_25_FEATURE_SETTING_ABOVE_MIN_US = 2.62;
  public static final double WLMS_25_FEATURE_SETTING_BELOW_MIN = 0.5;
  public static final double WLMS_25_FEATURE_SETTING_BELOW_MIN_US = 1.64;

  // V1 SOFTWARE VERSION
  public static final String PSK2_SOFTWARE_VERSION = "1.54";
  /**
   * Unlike the double thresholds, these versions are Strings, so comparing one with a threshold
   * needs parsing first.
   */
  public static final String V1_DM_SOFTWARE_VERSION = "2.27";

  /**
   * final fixes only the array reference; any code can still overwrite an element, and the change
   * is seen everywhere. An array is not a compile-time constant, so it is read at run time rather
   * than copied into callers. It holds ten entries, indices 0 to 9.
   */
  public static final String SETTINGS_PUMP_RIGHTS[] = new String[] {"not_used1", "oil_and_gas", "hr_short", "csf_and_cfg", "third_party_pump", "leach", "not_used3", "not_used4", "smart_psu", "prototypes"};
  /**
   * Ten constants, the same count as SETTINGS_PUMP_RIGHTS, so an ordinal of this enum, 0 to 9,
   * always falls inside that array's bounds.
   */
  public enum pump_rights {
      RIGHT1, OIL_AND_GAS, HR_SHORT, CSF_AND_CFG, THIRD_PARTY_PUMP, LEACH, PSK2, RIGHT8, SMART_PSU, PROTOTYPES
  }

  public static final String SYNCHRONIZE_TIME = "synchronizeTime";

  public static final String CURRENCY = "currency";  // currency ID
  public static final String PRICE_PER_UNIT = "price_per_unit";  // pricePerUnit

  // communicator specific settings
  public static final String COMM_NAME = "commName";
  /**
   * Communicator keys in camel case; COMM_NAME, COMM_NUMBER and COMM_SERIAL_NUMBER are three
   * separate entries.
   */
  public static final String COMM_NUMBER = "commNumber";
  public static final String COMM_SERIAL_NUMBER = "commSerialNumber";
  /**
   * Unlike the key names around it, this string is a version number, "5.20".
   */
  public static final String COMM_SOFTWARE_VERSION = "5.20";
  public static final String COMM_SETTINGS = "commSettings";
  public static final String COMM_SETTINGS_SAMPLE_RATE = "commSettingsSampleRate";
  /**
   * Sample rate and server address each have a "New" twin, so every such setting has two separate
   * entries.
   */
  public static final String COMM_SETTINGS_SAMPLE_RATE_NEW = "commSettingsSampleRateNew";
  public static final String COMM_SERVER = "commServer";
  public static final String COMM_SERVER_ADDRESS = "commServerAddress";
  public static final String COMM_SERVER_ADDRESS_NEW = "commServerAddressNew";

  public static final String COMM_SETTINGS_SOLAR_MODE = "commSettingsSolarMode";
  /**
   * The key text is "commSettigsLiveModeSeconds", and lookups must match it letter for letter.
   */
  public static final String COMM_SETTINGS_LIVE_MODE_SECONDS = "commSettigsLiveModeSeconds";
  //comm settings
  public static final String COMM_RETRY = "commRetry";
  public static final String COMM_RETRY_COUNT = "commRetryCount";
  public static final String COMM_APN_SETTINGS = "commAPNSettings";
  public static final String COMM_LOST = "commLost";
  public static final String COMM_GSM_TROUBLE = "commGsmTrouble";
  public static final String COMM_BT_INFO = "commBtInfo";
  public static final String COMM_SIM = "commSIM";
  public static final String COMM_SIM_ID = "commSIMid";
  /**
   * These country and network code keys differ from the COMM_STATUS ones below and from
   * V2_COMM_SETTINGS_MCC and V2_COMM_SETTINGS_MNC, so each of those pairs is a separate set of
   * entries.
   */
  public static final String COMM_MOBILE_COUNTRY_CODE = "commMobileCountryCode";
  public static final String COMM_MOBILE_NETWORK_CODE = "commMobileNetworkCode";

  /**
   * The single code, the list and the timestamp are three separate keys;
   * messageCode.GSM_ERROR_CODE_LIST is an enum value of the same name, not this String.
   */
  public static final String GSM_ERROR_CODE = "gsmErrorCode";
  public static final String GSM_ERROR_CODE_LIST = "gsmErrorCodeList";
  public static final String GSM_ERROR_CODE_TIMESTAMP = "gsmErrorCodeTimeStamp";

  // communicator actual values
  public static final String COMM_ACTUAL = "commActual";
  public static final String COMM_ACTUAL_BATTERY_STATUS = "commActualBatteryStatus";
  public static final String COMM_ACTUAL_CHARGE_VOLTAGE = "commActualChargeVoltage";
  public static final String COMM_ACTUAL_DEVICE_TEMPERATURE = "commActualDeviceTemperature";
  public static final String COMM_ACTUAL_DISCHARGE_VOLTAGE = "commActualDischargeVoltage";
  public static final String COMM_ACTUAL_INPUT_VOLTAGE = "commActualInputVoltage";
  public static final String COMM_ACTUAL_IRRADIATION = "commActualIrradiation";
  public static final String COMM_ACTUAL_OPEN_CIRCUIT_VOLTAGE = "commActualOpenCircuitVoltage";
  public static final String COMM_ACTUAL_SHORT_CIRCUIT_CURRENT = "commActualShortCircuitCurrent";
  public static final String COMM_ACTUAL_SAMPLE_COUNTER_1 = "commActualSampleCounter1";
  public static final String COMM_ACTUAL_SAMPLE_COUNTER_2 = "commActualSampleCounter2";
  /**
   * These texts begin "commAcutual"; the unsuffixed key and the eight numbered ones from 1 to 8
   * are nine separate entries.
   */
  public static final String COMM_ACTUAL_RSSI_BT = "commAcutualRSSIBT";
  public static final String COMM_ACTUAL_RSSI_BT_1 = "commAcutualRSSIBT1";
  public static final String COMM_ACTUAL_RSSI_BT_2 = "commAcutualRSSIBT2";
  public static final String COMM_ACTUAL_RSSI_BT_3 = "commAcutualRSSIBT3";
  public static final String COMM_ACTUAL_RSSI_BT_4 = "commAcutualRSSIBT4";
  public static final String COMM_ACTUAL_RSSI_BT_5 = "commAcutualRSSIBT5";
  public static final String COMM_ACTUAL_RSSI_BT_6 = "commAcutualRSSIBT6";
  public static final String COMM_ACTUAL_RSSI_BT_7 = "commAcutualRSSIBT7";
  public static final String COMM_ACTUAL_RSSI_BT_8 = "commAcutualRSSIBT8";

  // communicator status values
  public static final String COMM_STATUS = "commStatus";
  /**
   * Status keys start at "commStatus"; COMM_STATUS_CELL_ID ("commStatusCellID") is a separate key
   * from the indexed COMM_CELL_ID_n below.
   */
  public static final String COMM_STATUS_BEST_SIGNAL = "commStatusBestSignal";
  public static final String COMM_STATUS_CELL_ID = "commStatusCellID";
  public static final String COMM_STATUS_FIRMWARE_VERSION = "commStatusFirmwareVersion";
  public static final String COMM_STATUS_HARDWARE_VERSION = "commStatusHardwareVersion";
  public static final String COMM_STATUS_LOCAL_AREA_CODE = "commStatusLocalAreaCode";
  public static final String COMM_STATUS_MOBILE_COUNTRY_CODE = "commStatusMobileCountryCode";
  public static final String COMM_STATUS_MOBILE_NETWORK_CODE = "commStatusMobileNetworkCode";
  public static final String COMM_STATUS_NETWORK_MODE = "commStatusNetworkMode";
  public static final String COMM_STATUS_NETWORK_SIGNAL = "commStatusNetworkSignal";
  public static final String COMM_STATUS_PAIRED_DEVICES = "commStatusPairedDevices";

  /**
   * Cell ids are indexed 0 to 6, seven keys, and "commCellID" + i rebuilds each one for i in that
   * range.
   */
  public static final String COMM_CELL_ID_0 = "commCellID0";
  public static final String COMM_CELL_ID_1 = "commCellID1";
  public static final String COMM_CELL_ID_2 = "commCellID2";
  public static final String COMM_CELL_ID_3 = "commCellID3";
  public static final String COMM_CELL_ID_4 = "commCellID4";
  public static final String COMM_CELL_ID_5 = "commCellID5";
  public static final String COMM_CELL_ID_6 = "commCellID6";

  public static final String COMM_RSSI = "commRSSI";
  /**
   * Indexed 0 to 6 like the cell ids, and separate from the unsuffixed COMM_RSSI just above.
   */
  public static final String COMM_RSSI_0 = "commRSSI0";
  public static final String COMM_RSSI_1 = "commRSSI1";
  public static final String COMM_RSSI_2 = "commRSSI2";
  public static final String COMM_RSSI_3 = "commRSSI3";
  public static final String COMM_RSSI_4 = "commRSSI4";
  public static final String COMM_RSSI_5 = "commRSSI5";
  public static final String COMM_RSSI_6 = "commRSSI6";

  public static final String COMM_PUMP = "commPump";
  /**
   * Pump keys are indexed 1 to 8, unlike the 0-based cell id and RSSI keys, so "commPump" + 0
   * matches none of them.
   */
  public static final String COMM_PUMP_1 = "commPump1";
  public static final String COMM_PUMP_2 = "commPump2";
  public static final String COMM_PUMP_3 = "commPump3";
  public static final String COMM_PUMP_4 = "commPump4";
  public static final String COMM_PUMP_5 = "commPump5";
  public static final String COMM_PUMP_6 = "commPump6";
  public static final String COMM_PUMP_7 = "commPump7";
  public static final String COMM_PUMP_8 = "commPump8";

  // communicator onsite values
  public static final String COMM_ONSITE_ACTUAL = "commOnsiteActual";
  public static final String COMM_ONSITE_STATUS = "commOnsiteStatus";
  public static final String COMM_ONSITE_CORRECT_SIM = "commOnsiteCorrectSIM";
  public static final String COMM_ONSITE_NETWORK_CONNECTION = "commOnsiteNetworkConnection";
  public static final String COMM_ONSITE_SERVER_CONNECTION = "commOnsiteServerConnection";
  public static final String COMM_ONSITE_SIM_INSERTED = "commOnsiteSIMInserted";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION = "commOnsiteSuccessfulConnection";
  /**
   * Successful connection counts are indexed 1 to 8, matching the total connection keys below, so
   * index n of each pair describes the same slot.
   */
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_1 = "commOnsiteSuccessfulConnection1";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_2 = "commOnsiteSuccessfulConnection2";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_3 = "commOnsiteSuccessfulConnection3";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_4 = "commOnsiteSuccessfulConnection4";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_5 = "commOnsiteSuccessfulConnection5";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_6 = "commOnsiteSuccessfulConnection6";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_7 = "commOnsiteSuccessfulConnection7";
  public static final String COMM_ONSITE_SUCCESSFUL_CONNECTION_8 = "commOnsiteSuccessfulConnection8";
  public static final String COMM_ONSITE_TOTAL_CONNECTION = "commOnsiteTotalConnection";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_1 = "commOnsiteTotalConnection1";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_2 = "commOnsiteTotalConnection2";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_3 = "commOnsiteTotalConnection3";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_4 = "commOnsiteTotalConnection4";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_5 = "commOnsiteTotalConnection5";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_6 = "commOnsiteTotalConnection6";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_7 = "commOnsiteTotalConnection7";
  public static final String COMM_ONSITE_TOTAL_CONNECTION_8 = "commOnsiteTotalConnection8";

  // Firmwares
  public static final String FILENAME_PROG = "filename_prog";
  /**
   * The custom firmware key is tied to PSK2 by its text; FILENAME_PROG and LANGUAGE_HAS_CHANGED
   * are keys of their own.
   */
  public static final String CUSTOM_FIRMWARE_PSK2 = "custom_firmware_psk2";
  public static final String LANGUAGE_HAS_CHANGED = "language_has_changed";

  // Dashboard communication
  public static final String DASH_USER_GROUP = "dash_user_group";

  // data module settings
  public static final String V2_DEVICE_CLASS = "deviceClass";
  /**
   * Each analog input has four keys, factor, offset, range and range minimum; input 1 and input 2
   * texts differ only in that digit.
   */
  public static final String V2_DM_ANALOG_INPUT1_FACTOR = "DMAnalogInput1Factor";
  public static final String V2_DM_ANALOG_INPUT1_OFFSET = "DMAnalogInput1Offset";
  public static final String V2_DM_ANALOG_INPUT1_RANGE = "DMAnalogInput1Range";
  public static final String V2_DM_ANALOG_INPUT1_RANGE_MIN = "DMAnalogInput1RangeMin";
  public static final String V2_DM_ANALOG_INPUT2_FACTOR = "DMAnalogInput2Factor";
  public static final String V2_DM_ANALOG_INPUT2_OFFSET = "DMAnalogInput2Offset";
  public static final String V2_DM_ANALOG_INPUT2_RANGE = "DMAnalogInput2Range";
  public static final String V2_DM_ANALOG_INPUT2_RANGE_MIN = "DMAnalogInput2RangeMin";
  /**
   * The DM software and hardware version keys hold key names, not version values.
   */
  public static final String V2_DM_SOFTWARE_VERSION = "DMSoftwareVersion";
  public static final String V2_DM_HARDWARE_VERSION = "DMHardwareVersion";

  /**
   * Variants 0 and 3 share "1.80", and variants 1 and 4 share "1.76"; each suffix matches a
   * hardware variant string below.
   */
  public static final String V2_PS2_SOFTWARE_VERSION_VARIANT_0 = "1.80";
  public static final String V2_PS2_SOFTWARE_VERSION_VARIANT_1 = "1.76";
  public static final String V2_PS2_SOFTWARE_VERSION_VARIANT_3 = "1.80";
  public static final String V2_PS2_SOFTWARE_VERSION_VARIANT_4 = "1.76";
  /**
   * Hardware variants are Strings, "0", "1", "3", "4" and "255"; compared as text, "255" equals
   * neither "25" nor "0255", so they have to be compared with equals on exactly these texts.
   */
  public static final String V2_PS2_HARDWARE_VARIANT_VERSION_0 = "0";
  public static final String V2_PS2_HARDWARE_VARIANT_VERSION_1 = "1";
  public static final String V2_PS2_HARDWARE_VARIANT_VERSION_3 = "3";
  public static final String V2_PS2_HARDWARE_VARIANT_VERSION_4 = "4";
  public static final String V2_PS2_HARDWARE_VARIANT_VERSION_255 = "255";
  /**
   * Version values, not keys: the PSK2A version "2.30", the 100K variant "3.16" and the DM_V2
   * version "4.40".
   */
  public static final String V2_PSK2A_SOFTWARE_VERSION = "2.30";
  public static final String V2_PSK2A_100K_SOFTWARE_VERSION = "3.16";
  public static final String V2_DM_V2_SOFTWARE_VERSION = "4.40";

  // communicator v2 settings
  public static final String V2_COMM_APN_VALUE = "V2CommAPNValue";
  /**
   * Communicator v2 keys all begin with "V2Comm", with an upper-case V.
   */
  public static final String V2_COMM_RETRY_VALUE = "V2CommRetryValue";
  public static final String V2_COMM_NAME = "V2CommName";
  public static final String V2_COMM_SAMPLE_RATE = "V2CommSampleRate";
  public static final String V2_COMM_APN_OPTION = "V2CommAPNOption";
  public static final String V2_COMM_RETRY_SETTINGS = "V2CommRetrySettings";
  public static final String V2_COMM_SETTINGS_MCC = "V2CommMcc";
  public static final String V2_COMM_SETTINGS_MNC = "V2CommMnc";
  public static final String V2_COMM_SESSION_LIMIT = "V2CommSessionLimit";

  // pump values
  public static final String V2_AMOUNT_SETTING = "amountSetting";
  /**
   * Amount setting, value and reset time are three separate keys sharing the "amount" prefix.
   */
  public static final String V2_AMOUNT_VALUE = "amountValue";
  public static final String V2_AMOUNT_RESET_TIME = "amountResetTime";
  //EVO Values
  public static final String V2_CONSTANT_EVO_SETTINGS = "constantEvoSettings";
  /**
   * BT_MAC_ADDRESS is a key name only; it holds no address.
   */
  public static final String V2_BT_MAC_ADDRESS = "BTMacAddress";
  public static final String V2_TIMER_ON_VALUE = "timerOnValue";
  public static final String V2_TIMER_OFF_VALUE = "timerOffValue";
  /**
   * The current limit flag and its value are stored under two keys, "currentLimit" and
   * "currentLimitValue".
   */
  public static final String V2_CURRENT_LIMIT_FLAG = "currentLimit";
  public static final String V2_CURRENT_LIMIT_VALUE = "currentLimitValue";

  // Current switch off
  public static final String V2_CURRENT_SWITCH_OFF_ACTIVE = "currentSwitchOffActive";
  /**
   * The four current switch-off keys share the "currentSwitchOff" prefix;
   * V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG below is a separate key,
   * "releaseCurrentSwitchOffLockFlag".
   */
  public static final String V2_CURRENT_SWITCH_OFF_VALUE = "currentSwitchOffValue";
  public static final String V2_CURRENT_SWITCH_OFF_TOLERANCE_TIME = "currentSwitchOffToleranceTime";
  public static final String V2_CURRENT_SWITCH_OFF_RESET_TRIGGER = "currentSwitchOffResetTrigger";

  /**
   * Each credit, amount and constant-value source has its own key; none of them is shared with the
   * pressure control source further down.
   */
  public static final String V2_CONSTANT_SETTING = "constantSetting";
  public static final String V2_CREDIT_MODE_FLAG = "creditMode";
  public static final String V2_CREDIT_MODE_SOURCE = "creditModeSource";
  public static final String V2_DAILY_AMOUNT_SOURCE = "dailyAmountSource";
  public static final String V2_CONSTANT_VALUE_SOURCE = "constantValueSource";
  public static final String V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG = "releaseCurrentSwitchOffLockFlag";
  public static final String V2_CLOCK_TIMER_FLAG = "clockTimerFlag";
  public static final String V2_COUNTDOWN_TIMER_FLAG = "countdownTimerFlag";
  public static final String V2_STOP_FALSE_FLOW_PREVENTION = "stopFalseFlowPrevention";
  public static final String V2_PASSWORD_ACTIVE = "passwordActive";

  /**
   * Pump name, number and id are three keys, and the software and hardware versions two more.
   */
  public static final String V2_PUMP_NAME = "pumpName";
  public static final String V2_PUMP_NO = "pumpNo";
  public static final String V2_PUMP_ID = "pumpId";
  public static final String V2_PUMP_SOFTWARE_VERSION = "pumpSoftwareVersion";
  public static final String V2_PUMP_HARDWARE_VERSION = "pumpHardwareVersion";

  /**
   * Smart PSU keys all begin with "smartPSU"; the software and hardware versions here differ from
   * the pump ones above.
   */
  public static final String V2_SMART_PSU_SOFTWARE_VERSION = "smartPSUSoftwareVersion";
  public static final String V2_SMART_PSU_HARDWARE_VERSION = "smartPSUHardwareVersion";
  public static final String V2_TANKFULL_DELAY_FLAG = "tankFullDelayFlag";
  public static final String V2_MIN_SPEED_CHECK_FLAG = "minSpeedCheck";
  public static final String V2_MIN_SPEED_VALUE = "minSpeedValue";

  /**
   * Stop value, smartstart flag and value, and sun control flag are four separate keys.
   */
  public static final String V2_SMART_PSU_STOP_VALUE = "smartPSUStopValue";
  public static final String V2_SMART_PSU_SMARTSTART_FLAG = "smartPSUSmartstartFlag";
  public static final String V2_SMART_PSU_SMARTSTART_VALUE = "smartPSUSmartstartValue";
  public static final String V2_SMART_PSU_SUN_CONTROL_FLAG = "smartPSUSunControlFlag";

  /**
   * Each flag here ends in "Flag", and the running value and speed limit value are separate number
   * keys.
   */
  public static final String V2_SMART_PSU_RUNNING_VALUE = "smartPSURunningValue";
  public static final String V2_SMART_PSU_TIMER_CONTROL_FLAG = "smartPSUTimerControlFlag";
  public static final String V2_SMART_PSU_SPEED_LIMIT_FLAG = "smartPSUSpeedLimitFlag";
  public static final String V2_SMART_PSU_SPEED_LIMIT_VALUE = "smartPSUSpeedLimitValue";
  public static final String V2_SMART_PSU_AMOUNT_FLAG = "smartPSUAmountFlag";
  public static final String V2_SMART_PSU_PERMANENTLY_ON_FLAG = "smartPSUPermanentlyOnFlag";

  /**
   * The first pressure input control key has no digit, "pressureInputControlFlag", while the
   * second adds "2"; the same pattern holds for the switch control and delay keys below.
   */
  public static final String V2_PRESSURE_INPUT_CONTROL_1_FLAG = "pressureInputControlFlag";
  public static final String V2_PRESSURE_INPUT_CONTROL_2_FLAG = "pressureInputControl2Flag";
  public static final String V2_PRESSURE_CONTROL_SOURCE = "pressureControlSource";
  public static final String V2_POWER_LIMIT_FLAG = "powerLimit";
  public static final String V2_POWER_LIMIT_VALUE = "powerLimitValue";
  public static final String V2_SPEED_LIMIT_FLAG = "speedLimitFlag";
  public static final String V2_SPEED_LIMIT_VALUE = "speedLimitValue";
  public static final String V2_FLOW_METER_FLAG = "flowMeterFlag";
  public static final String V2_FLOW_METER_SWAP_UNIT_FLAG = "flowMeterSwapUnitFlag";
  public static final String V2_FLOW_METER_RANGE = "flowMeterRange";
  public static final String V2_PRESSURE_WLM_FLAG = "pressureWLMFlag";
  public static final String V2_MIN_SPEED_WAITING_TIME = "minSpeedWaitingTime";
  public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG = "pressureTDHOverrideFlag";
  /**
   * "pressureSwitchControlFlag" belongs to input 1 and V2_PRESSURE_SWITCH_CONTROL_2_FLAG below to
   * input 2.
   */
  public static final String V2_PRESSURE_SWITCH_CONTROL_1_FLAG = "pressureSwitchControlFlag";
  public static final String V2_PRESSURE_SENSOR_FLAG = "pressureSensorFlag";

  /**
   * A single set point key, not split per input.
   */
  public static final String V2_SET_POINT_VALUE = "setPointValue";

  /**
   * Delay keys follow the same pattern: none for input 1, "2" for input 2.
   */
  public static final String V2_PRESSURE_CONTROL_1_DELAY = "pressureControlDelay";
  public static final String V2_PRESSURE_CONTROL_2_DELAY = "pressureControl2Delay";
  public static final String V2_PRESSURE_SWITCH_CONTROL_2_FLAG = "pressureSwitchControl2Flag";
  public static final String V2_ANALOG_1_MA_ERROR_ACTIVE_FLAG = "analog1mAErrorActiveFlag";
  public static final String V2_ANALOG_2_MA_ERROR_ACTIVE_FLAG = "analog2mAErrorActiveFlag";

  /**
   * Each pressure input control has two value keys, Value1 and Value2, so the two inputs give four
   * keys in all.
   */
  public static final String V2_PRESSURE_INPUT_CONTROL_1_VALUE1 = "pressureInputControlValue1";
  public static final String V2_PRESSURE_INPUT_CONTROL_1_VALUE2 = "pressureInputControlValue2";
  public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE1 = "pressureInputControl2Value1";
  public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE2 = "pressureInputControl2Value2";
  // constant value settings
  public static final String V2_CONSTANT_MIN_RESTART_SETTINGS = "constantMinRestartSettings";
  /**
   * "stopValue" is the only key in this group without a "constant" prefix in its text.
   */
  public static final String V2_CONSTANT_MIN_STOP_VALUE = "stopValue";
  public static final String V2_CONSTANT_MIN_RESTART_VALUE = "constantMinRestartValue";
  public static final String V2_CONSTANT_MAX_RESTART_SETTINGS = "constantMaxRestartSettings";
  public static final String V2_CONSTANT_MAX_STOP_VALUE = "constantMaxStopValue";
  public static final String V2_CONSTANT_MAX_RESTART_VALUE = "constantMaxRestartValue";
  /**
   * The minimum and maximum accept times are separate keys, like the restart settings above.
   */
  public static final String V2_CONSTANT_MIN_ACCEPT_TIME = "constantMinAcceptTime";
  public static final String V2_CONSTANT_MAX_ACCEPT_TIME = "constantMaxAcceptTime";

  public static final String V2_WEAK_GRID_MODE = "weakGridMode";

  // tdh / pc
  public static final String V2_TDH_VALUE = "TDHValue";
  /**
   * The key text is "motorCharacteristicType", longer than the constant name.
   */
  public static final String V2_MOTOR_TYPE = "motorCharacteristicType";
  public static final String V2_CABLE_LENGTH_VALUE = "cableLengthValue";
  public static final String V2_CABLE_SIZE_VALUE = "cableSizeValue";
  public static final String V2_CONTROLLER_TYPE = "controllerType";
  public static final String V2_BATTERY_MODE_FLAG = "batteryModeFlag";
  public static final String V2_BATTERY_MODE_HIGH_RUN_FLAG = "batteryModeHighRun";
  /**
   * Lookups use the text "binaryOutputSettings", not the constant's name.
   */
  public static final String V2_BINARY_OUPUT_SETTINGS = "binaryOutputSettings";
  public static final String V2_ACTIVATE_UART_FLAG = "activateUart";

  //Flags

  public static final String V2_ABSOLUTE_PRESSURE_SENSOR_FLAG = "absolutePressureSensorFlag";
  /**
   * The first pressure, absolute and level sensor flags have no digit; each second-input version
   * adds "2".
   */
  public static final String V2_PRESSURE_SENSOR_FLAG2 = "pressureSensorFlag2";
  public static final String V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2 = "absolutePressureSensorFlag2";
  public static final String V2_ABSOLUTE_LEVEL_SENSOR_FLAG = "absoluteLevelSensorFlag";
  public static final String V2_ABSOLUTE_LEVEL_SENSOR_FLAG2 = "absoluteLevelSensorFlag2";
  public static final String V2_PRESSURE_WLM_FLAG2 = "pressureWLMFlag2";
  public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG2 = "pressureTDHOverrideFlag2";
  /**
   * The surface pump flag is a key like its neighbours, separate from the sensor flags.
   */
  public static final String V2_SURFACE_PUMP_FLAG = "surfacePumpFlag";

  /**
   * A compile-time constant boolean; in any class that reads it, branches guarded by it are
   * settled when that class is compiled.
   */
  public static final boolean IS_ABSOLUTE_PRESSURE_SENSOR_HIDDEN = true;

  /**
   * "atmosphericPossible" and "pumpOffFlag" are two separate key texts.
   */
  public static final String V2_ATMOSPHERIC_POSSIBLE = "atmosphericPossible";
  public static final String V2_PUMP_OFF_FLAG = "pumpOffFlag";

  /**
   * One flag per temperature sensor, 1 and 2.
   */
  public static final String V2_TEMP_SENSOR_1_FLAG = "tempSensor1Flag";
  public static final String V2_TEMP_SENSOR_2_FLAG = "tempSensor2Flag";
  public static final String V2_INTERNAL_APP_COUNTER_VERSION = "internalAppVersionCounter";
  /**
   * An int value, distinct from the key V2_INTERNAL_APP_COUNTER_VERSION just above, whose text is
   * "internalAppVersionCounter".
   */
  public static final int INTERNAL_APP_VERSION_COUNTER = 1;
  /**
   * One flag per speed poti, 1 and 2.
   */
  public static final String V2_SPEED_POTI_1_FLAG = "speedPoti1Flag";
  public static final String V2_SPEED_POTI_2_FLAG = "speedPoti2Flag";

  // flags
  public static final String V2_LEASING_MODE_ENABLED = "leasingModeFlag";
  /**
   * V2_LEASING_MODE_ENABLED holds "leasingModeFlag", the same text as ACTUAL_LEASING_MODE_FLAG, so
   * the two name the same entry; the value key here is separate.
   */
  public static final String V2_LEASING_MODE_VALUE = "leasingModeValue";
  /**
   * Sun switch flag, settings and two limit values are four separate keys.
   */
  public static final String V2_SUNSWITCH_FLAG = "sunswitchFlag";
  public static final String V2_SUNSWITCH_SETTINGS = "sunswitchSettings";
  public static final String V2_SUNSWITCH_LIMIT_VALUE1 = "sunswitchLimitValue1";
  public static final String V2_SUNSWITCH_LIMIT_VALUE2 = "sunswitchLimitValue2";
  /**
   * The modifier value and the serial number are two separate sun sensor keys.
   */
  public static final String V2_SUNSENSOR_MODIFIER_VALUE = "sunsensorModifierValue";
  public static final String V2_SUNSENSOR_SERIAL_NO = "sunsensorSerialNo";

  /**
   * A month and a year held as separate plain ints; nothing in this class combines them into a
   * date or checks their ranges.
   */
  public static final int VALID_MONTH = 11;
  public static final int VALID_YEAR = 2023;
}
