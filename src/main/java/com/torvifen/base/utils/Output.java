/*
 * Turns metric measurements into display text in either the metric or the US unit system, chosen
 * once in the constructor as row 0 or 1 of the unit tables. outputString drives the flow: it
 * converts a value through convertValue, rounds it with roundValue using a step from roundFactor,
 * formats it with one of the shared DecimalFormat instances, then appends the unit sign for the
 * value type. Helpers also map cable positions to codes and turn countdown seconds into text,
 * labels and colours.
 */
package com.torvifen.base.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import de.lorentz.pumpscanner.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * Converts all metric units to the chosen unit system.
 * Will be used to create the Text ready for output on the screen.
 */

public class Output {
	private static final String TAG = "Output";

	/**
	 * The ordinal is the column index into unitFactor and unitSign, so adding or reordering a
	 * constant needs a matching column in both rows of both tables, or the lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public enum ValueType {
		NONE, ROTATIONAL_SPEED, PSK2_SPEED, VOLTAGE_DC,  VOLTAGE_EC,
		CURRENT_DC, CURRENT_EC, POWER, FLOW_RATE,
		VOLUME, PERCENTAGE, WATTPERSQM, BOOLEAN, LENGTH_HEAD,
		PRESSURE, TEMPERATURE, CABLE_CROSSSECTION, TIME_SPAN, PULSE_SEQUENCE, WATER_LEVEL,
		DENSITY, VOLUME_PRECISE, FLOW_RATE_PRECISE, PRESSURE_PRECISE, PRESSURE_BAROMETRIC
	}

	/**
	 * Row index into unitFactor, unitSign and Global.unitSystem.values(); only 0 and 1 have rows
	 * in the tables.
	 */
	public int unitSetting = 0; // 0 = metric, 1 = Imperial
	private final boolean minimalSetting; // false = maximal, true = minimal precision

	// conversion factors per unit system - metric values are divided by them for display and multiplied by them to convert back
	//                                                  NON,  ROT, PSK2,  VDC,  VEC,  CDC,  CEC,PWR, FLR,  VOL,  PER,  WAT,  TIO, LGHD,  PRE, TEMP, CABC, TIM,    PUL,    LVL,   DEN,  VLOP,   FLOP,  PREP, PREB
	private final double[][] unitFactor = {{1,   1,   1,    1,    1,    1,   1,  1000, 1,    1, 1, 1,   1,   1, 1, 1, 1, 1, 10000, 1,     1,     1,     1,      1,     1   },
		{1,   1,   1,    1,    1,    1,   1,  1000, 0.227124672, 0.0037854112, 1, 1,   1,   0.3048, 0.0689475729, 1, 1, 1, 37854.112, 0.3048, 16.0256, 3.7854112, 0.227124672, 0.0689475729, 68.9474482549401}};
	//                                                      NON,      ROT,    PSK2,    VDC,    VEC,    CDC,    CEC,  PWR,    FLR,    VOL,    PER,      WAT,      TIO, LGHD,   PRE,  TEMP, CABC,   TIM,     PUL,    LVL,     DEN,      VLOP,     FLOP,    PREP,     PREB

	private final String[][] unitSign = {{"",    "rpm",  "Hz",   "V",    "V EC",     "A",    "A EC", "kW",       "m\u00b3/h", "m\u00b3", "%", "W/m\u00b2", "",      "m",    "bar",          "\u2103",       "mm\u00b2", "",      "l/imp.", "m",    "kg/m\u00b3", "liters", "m\u00b3/h",  "bar", "mbar"},
		{"",    "rpm",  "Hz",   "V",    "V EC",     "A",    "A EC", "kW",       "USG/min",              "USG",   "%", "W/m\u00b2", "",  "ft",   "psi",  "\u2109",   "AWG",      "",  "USG/imp.", "ft",   "lf/cbft",   "USG",   "USG/min",   "psi", "psi"}};

	/**
	 * Display names in position order 0 to 32; each position is a key of CABLE_SIZE_MAP, so
	 * entries here and keys there must stay paired.
	 */
	public String[] cableSizeName = {"2.5 mm\u00b2", "4 mm\u00b2", "6 mm\u00b2", "8 mm\u00b2", "10 mm\u00b2",
		"16 mm\u00b2", "25 mm\u00b2", "#14 AWG", "#12 AWG", "#10 AWG", "#8 AWG", "#6 AWG", "#5 AWG",
		"#4 AWG", "#2 AWG", "#1 AWG", "#0 AWG", "#00 AWG", "#000 AWG", "#0000 AWG", "250 MCM", "300 MCM",
		"350 MCM", "400 MCM", "500 MCM", "35 mm\u00b2", "50 mm\u00b2", "75 mm\u00b2", "95 mm\u00b2", "120 mm\u00b2",
		"150 mm\u00b2","185 mm\u00b2", "240 mm\u00b2"};

	/**
	 * Maps each cable position to an integer code; all codes are distinct, so the reverse lookup
	 * in getCableSizePosition finds at most one match.
	 */
	private static final Map<Integer, Integer> CABLE_SIZE_MAP;
	static {
		Map<Integer, Integer> aMap = new HashMap<Integer, Integer>();
		aMap.put(0, 25);
		aMap.put(1, 40);
		aMap.put(2, 60);
		aMap.put(3, 80);
		aMap.put(4, 100);
		aMap.put(5, 160);
		aMap.put(6, 250);
		aMap.put(7, 21);
		aMap.put(8, 33);
		aMap.put(9, 53);
		aMap.put(10, 84);
		aMap.put(11, 133);
		aMap.put(12, 168);
		aMap.put(13, 212);
		aMap.put(14, 336);
		aMap.put(15, 424);
		aMap.put(16, 534);
		aMap.put(17, 674);
		aMap.put(18, 850);
		aMap.put(19, 1072);
		aMap.put(20, 1270);
		aMap.put(21, 1520);
		aMap.put(22, 1770);
		aMap.put(23, 2030);
		aMap.put(24, 2530);
		aMap.put(25, 350);
		aMap.put(26, 500);
		aMap.put(27, 750);
		aMap.put(28, 950);
		aMap.put(29, 1200);
		aMap.put(30, 1500);
		aMap.put(31, 1850);
		aMap.put(32, 2400);

		// Wrapped read-only so the shared static table cannot be changed through the field.
		CABLE_SIZE_MAP = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Same order as the first 15 entries of cableSizeName, so positions 0 to 14 mean the same
	 * cable in both lists.
	 */
	public String[] cableSizePS1Name = {"2.5 mm\u00b2", "4 mm\u00b2", "6 mm\u00b2", "8 mm\u00b2", "10 mm\u00b2",
		"16 mm\u00b2", "25 mm\u00b2", "#14 AWG", "#12 AWG", "#10 AWG", "#8 AWG", "#6 AWG", "#5 AWG", "#4 AWG", "#2 AWG"};

	/**
	 * Reverse lookup by linear scan over the map; returns 0 when no code matches, which looks the
	 * same as a match on the code 25 at position 0.
	 */
	public int getCableSizePosition(int cableSize){
		Integer returnValue = 0;
		for(Integer key : CABLE_SIZE_MAP.keySet()){
			if(CABLE_SIZE_MAP.get(key).equals(cableSize)){
				returnValue = key;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Unboxes the map entry, so a position outside 0 to 32 gets null and throws
	 * NullPointerException.
	 */
	public int getCableSize(int position){
		return CABLE_SIZE_MAP.get(position);
	}

	public Output(boolean isImperialSetting, boolean minimalSetting){
		if(isImperialSetting){
			unitSetting = 1;
		} else {
			unitSetting = 0;
		}
		this.minimalSetting = minimalSetting;
	}

	/**
	 * These formatters read the static formatSymbols declared below; static fields are set at
	 * class loading, before any instance field, so it is ready here. US symbols give a dot as
	 * decimal point and a comma as grouping separator on every device locale.
	 */
	private final DecimalFormat noDecimal    = new DecimalFormat("##0",             formatSymbols);
	private final DecimalFormat oneDecimal   = new DecimalFormat(",##0.0",          formatSymbols);
	private final DecimalFormat twoDecimal   = new DecimalFormat(",##0.00",         formatSymbols);
	/**
	 * Shows up to four fraction digits and drops trailing zeros, so 12.5 prints as 12.5 and 3.0 as
	 * 3.
	 */
	private final DecimalFormat minimalDecimal = new DecimalFormat("####0.####",    formatSymbols);
	public static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
	/**
	 * Pads to at least two digits, so 5 prints as 05, which the hh:mm form of TIME_SPAN relies on.
	 */
	public static DecimalFormat timeFormat = new DecimalFormat(",#00",              formatSymbols);

	/**
	 * With addValue false only the unit comes back, with addUnit false only the number. Most cases
	 * convert to the display unit first, then round and format with a pattern that depends on the
	 * type and on minimalSetting.
	 */
	public String outputString(double value, ValueType valueType, boolean addValue, boolean addUnit){
		String number="";
		String unit="";

		// PULSE_SEQUENCE converts this rounded value, so fractions
		// are dropped before the unit factor is applied.
		long valueLong=Math.round(value);

		switch (valueType){
			case PSK2_SPEED:
				if(minimalSetting){
					if(addValue){
						value = convertValue(value, valueType, false);
						number = minimalDecimal.format(value);
					}
				} else {
					if(addValue){
						value = convertValue(value, valueType, false);
						// The rounding factor picks the pattern: 100 gives two decimals, 10 one,
						// anything else none. PSK2_SPEED always yields 10, and no roundValue call
						// is made, so the format itself rounds to one decimal.
						switch ((int)roundFactor ( value, valueType )){
							case 100: number = twoDecimal.format(value); break;
							case   10: number = oneDecimal.format(value); break;
							default:   number = noDecimal.format(value); break;}
					}} break;

			case PULSE_SEQUENCE: if(addValue){
				// Imperial example: 75708.224 rounds to 75708, divided by 37854.112 gives about
				// 1.999994, which roundValue turns into 2, printed as 2 with unit USG/imp.
				value = convertValue(valueLong, valueType, false);
				number = minimalDecimal.format(roundValue(value, valueType));
			}break;
			case WATER_LEVEL:      if(addValue){
				value = convertValue(value, valueType, false);
				number = minimalDecimal.format(roundValue(value, valueType));
			} break;
			case PRESSURE:      if(addValue){
				value = convertValue(value, valueType, false);
				number = minimalDecimal.format(roundValue(value, valueType));
			}
				break;
			case PRESSURE_PRECISE:      if(addValue){
				value = convertValue(value, valueType, false);
				// Rounds to hundredths so twoDecimal always has two digits to show, e.g. 1.234 bar
				// becomes 1.23.
				number = twoDecimal.format(roundValue(value, valueType));
			}break;

			case VOLUME_PRECISE:    if(addValue){
				value = convertValue(value, valueType, false);
				// Rounds to whole units with factor 1 and prints without grouping or decimals.
				number = new DecimalFormat("#", formatSymbols).format(roundValue(value, valueType));
			}break;

			case FLOW_RATE_PRECISE:    if(addValue){
				value = convertValue(value, valueType, false);
				number = minimalDecimal.format(roundValue(value, valueType));
			} break;

			case PRESSURE_BAROMETRIC:  if(addValue){
				value = convertValue(value, valueType, false);
				// Imperial example: 1013 mbar divided by 68.947 gives about 14.69 psi, rounded to
				// tenths and shown as 14.7.
				number = oneDecimal.format(roundValue(value, valueType));
			} break;
			// The value is taken as minutes and is not converted. From 1440 up only whole hours
			// show (1500 gives 25 h); above 60 it shows hh:mm (90 gives 01:30 h); 60 and below
			// show plain minutes (45 gives 45 mins). Setting unit here means the unitSign lookup
			// at the end is skipped whenever addUnit is true.
			case TIME_SPAN:
				unit = "h";
				if (value >= 60 * 24) {
					if (addValue)
						number = timeFormat.format ( (int) (value / 60) );
					unit = (addUnit) ? "h" : "";}
				else if(value > 60) {
					if (addValue)
						number = timeFormat.format ( (int) (value / 60) ) + ":" + timeFormat.format ( (int) (value % 60) );
					unit = (addUnit) ? "h" : "";}
				else {
					if (addValue)
						number = String.valueOf ( (int) value );
					unit = (addUnit) ? "mins" : "";}
				break;
			// Minimal precision rounds with the same step but prints up to four decimals without
			// trailing zeros; otherwise the step also picks the pattern, as for PSK2_SPEED.
			default: if(minimalSetting){
				if(addValue){
					value = convertValue(value, valueType, false);
					number = minimalDecimal.format(roundValue(value, valueType));
				}
			} else {
				if(addValue){
					value = convertValue(value, valueType, false);
					switch ((int)roundFactor ( value, valueType )){
						case 100: number = twoDecimal.format(roundValue(value, valueType)); break;
						case   10: number = oneDecimal.format(roundValue(value, valueType)); break;
						default:   number = noDecimal.format(roundValue(value, valueType)); break;}
				}} break;
		}

		// Only fills the unit when the case above left it empty, which is every case except
		// TIME_SPAN.
		if(addUnit && unit.equals("")){
			unit = unitSign[unitSetting][valueType.ordinal()];
		}
		// A space is added only when both parts are present, e.g. 12.3 and m³/h give "12.3 m³/h",
		// while a lone number or unit has none.
		return number + (!number.equals("") && !unit.equals("") ? " " : "") + unit;
	}

	/**
	 * With backConversation true a display value goes back to metric by the inverse operation, so
	 * a round trip returns the input up to floating-point error.
	 */
	public double convertValue(double value, ValueType valueType, boolean backConversation){
		switch (valueType){
			case TEMPERATURE:
				// Temperature ignores unitFactor and applies the Fahrenheit formula only when the
				// setting's Global.unitSystem constant is US; any other constant leaves the value
				// as is. Example: 20 becomes 20 times 1.8 plus 32, which is 68.
				switch (Global.unitSystem.values() [unitSetting]){
					case US:
						if(backConversation){
							value -= 32;
							value /= 1.8;
						} else {
							value *= 1.8;
							value += 32;
						}
						break;
				} break;
			default:
				// Imperial FLOW_RATE example: 1 divided by 0.227124672 gives about 4.40 USG/min; a
				// factor of 1 leaves the value unchanged.
				if(backConversation){
					value *= unitFactor[unitSetting][valueType.ordinal()];
				} else {
					value /= unitFactor[unitSetting][valueType.ordinal()];
				}
				break;
		}
		return value;
	}

	/**
	 * Rounds to a multiple of 1/roundFactor: a factor of 10 turns 12.34 into 123.4, then 123, then
	 * 12.3; a factor of 0.2 turns 456 into 91.2, 91 and 455, so values land on multiples of 5.
	 */
	private double roundValue(double value, ValueType valueType){
		double roundFactor = roundFactor(value, valueType);
		value *= roundFactor;
		value = Math.round(value);
		value /= roundFactor;
		return value;
	}

	/**
	 * Returns the reciprocal of the rounding step, which outputString also reads to choose how
	 * many decimals to print.
	 */
	private double roundFactor(double value, ValueType valueType){
		double roundFactor = 0.1; // Default: round to multiples of ten
		switch (valueType){
			case PSK2_SPEED:
			case LENGTH_HEAD:
			case PRESSURE:
			case PRESSURE_BAROMETRIC:
			case FLOW_RATE_PRECISE:
				roundFactor = 10.0; break;
			case VOLUME_PRECISE:
			case TEMPERATURE:
				roundFactor = 1.0; break;
			case WATER_LEVEL:
			case PRESSURE_PRECISE:
				roundFactor = 100.0; break;
			case PULSE_SEQUENCE:
				roundFactor = 10000.0; break;
			// Keeps the 0.1 default, so speeds land on multiples of ten, e.g. 1234 rpm shows as
			// 1230.
			case ROTATIONAL_SPEED:
				break;

			// Steps by magnitude: above 100000 it is 1000, above 10000 it is 100, above 1000 it is
			// 10, above 100 it is 5, above 20 it is 0.5, above 1 it is 0.1, above 0 it is 0.01; a
			// boundary value itself falls into the finer band below.
			default: if (Math.abs(value) > 100000.0) {
				roundFactor = 0.001; }
			else if (Math.abs(value) > 10000.0) {
				roundFactor = 0.01; }
			else if (Math.abs(value) > 1000.0) {
				roundFactor = 0.1; }
			else if (Math.abs(value) > 100.0) {
				roundFactor = 0.2; }
			else if (Math.abs(value) > 20.0) {
				roundFactor = 2.0; }
			else if (Math.abs(value) > 1.0) {
				roundFactor = 10.0; }
			else if (Math.abs(value) > 0.0) {
				roundFactor = 100.0; }
			else {
				// Reached for zero; a factor of 0.001 still rounds zero to zero and makes
				// non-minimal output choose noDecimal.
				roundFactor = 0.001; }
			break;
		}
		// Caps percentages at one decimal, since a value such as 0.5 would otherwise get factor
		// 100.
		if(valueType == ValueType.PERCENTAGE)
			roundFactor = Math.min(10.0, roundFactor);

		return roundFactor;
	}

	/**
	 * Takes a signed count of seconds, splits its absolute value into days, hours, minutes and
	 * seconds and restores the sign as a leading minus; 90061 gives "1d 1h 1m 1s".
	 */
	public String getDayLeftString(int value){
		boolean isNegative = (value < 0);

		if(isNegative){
			value = Math.abs(value);
		}

		int leftMinutes = (value / 60) % 60;
		int leftHours = (value / 3600) % 24;
		int leftDays = ((value / 3600 )/ 24);
		int leftSeconds = value % 60;

		String outputString = leftDays + "d " + leftHours + "h " + leftMinutes + "m " + leftSeconds + "s";

		if(isNegative) {
			outputString = "-" + outputString;
		}

		return outputString;
	}

	/**
	 * Picks a label by the largest whole unit in the seconds left, with thresholds 86400 for days,
	 * 3600 for hours and 60 for minutes; zero or less returns the overdue text at once.
	 */
	public String getDayLeftTitleString(Context c, int value){
		String outputString ="";
		if (value <=0) {
			return c.getString(R.string.over_due);
		}
		else if (value >= 60 * 60 * 24) {
			outputString = c.getString(R.string.days_left);
		} else if (value >= 60 * 60 ) {
			outputString = c.getString(R.string.hours_left);
		} else if (value >= 60 ) {
			outputString = c.getString(R.string.minutes_left);
		} else {
			outputString = c.getString(R.string.seconds_left);
		}
		return outputString;
	}

	/**
	 * Red for zero or negative time left, black for any positive value.
	 */
	public int getTextColorForLeasingTimeLeft(Context c, int value) {
		int textColor = ContextCompat.getColor(c, R.color.lorentz_red);
		int blackText = ContextCompat.getColor(c, R.color.black);


		if (value > 0) {
			textColor = blackText;
		}

		return textColor;
	}
}
