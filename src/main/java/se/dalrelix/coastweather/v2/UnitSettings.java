/*
 * Converts the wind, water temperature and water level observations of every station into the
 * user's preferred units and records those preferences in UserSettings. calculate handles freshly
 * loaded stations, which it treats as m/s, Celsius and cm, and converts them when the saved
 * preference differs or none is saved. The public toX methods handle a later switch: each compares
 * with the saved preference, converts the Model's stations in place through changeUnit, and then
 * saves the new unit. Every conversion passes through updateIfReadingExist, which skips absent
 * readings and picks the arithmetic by an int code.
 */
package se.dalrelix.coastweather.v2;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class UnitSettings {
  /**
   * Knots per metre per second.
   */
  static final BigDecimal KNOTS_FACTOR = new BigDecimal("1.943844");
  /**
   * Inches per centimetre.
   */
  private static final BigDecimal CM_TO_INCH_FACTOR = new BigDecimal("0.39370");

  /**
   * These two values are used both as decimal places in scale and as codes in
   * updateIfReadingExist.
   */
  private static final int FORMAT_SCALE = 1;
  private static final int SCALE_TO_1 = 0;

  /**
   * Codes for updateIfReadingExist; they must stay distinct from SCALE_TO_1 (0) and FORMAT_SCALE
   * (1), which share the same switch.
   */
  private static final int TO_CELSIUS = 6;
  private static final int TO_CM = 7;
  private static final int TO_FARENHEIT = 3;
  private static final int TO_INCH = 5;
  private static final int TO_KNOTS = 2;
  private static final int TO_MS = 4;

  /**
   * Unit codes understood only by changeUnit.
   */
  private final int MS = 0;
  private final int KN = 1;
  private final int CM = 2;
  private final int IN = 3;
  private final int F = 4;
  private final int C = 5;

  private final Context context;
  private final UserSettings settings;
  /**
   * Put in front of zero and positive values by format.
   */
  private final String plusSign;

  public UnitSettings(final Context context) {
    this.context = context;
    this.settings = UserSettings.getInstance();
    plusSign = context.getString(R.string.plusSign);
  }

  private void savePreference(final int keyId, final int valueId) {
    settings.put(context.getString(keyId), context.getString(valueId));
  }

  /**
   * With no saved preference, calculate has stored knots, so converting here is correct in that
   * case too.
   */
  public void toMS() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitWindKey));
    if (!context.getString(R.string.unitMS).equals(savedUnit)) {
      changeUnit(MS);
      savePreference(R.string.userPreferredUnitWindKey, R.string.unitMS);
    }
  }

  /**
   * divide keeps the scale of the input, so "9.7" gives 9.7/1.943844 = 4.99, rounded to 5.0.
   */
  private String toMS(String value) {
    BigDecimal knots = new BigDecimal(value);
    BigDecimal mult = knots.divide(KNOTS_FACTOR, RoundingMode.HALF_UP);
    return scale(mult, FORMAT_SCALE).toString();
  }

  public void toKnots() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitWindKey));
    if (!context.getString(R.string.unitKnots).equals(savedUnit)) {
      // calculate has already put the values in this unit if none was saved.
      if (savedUnit != null) {
        changeUnit(KN);
      }
      savePreference(R.string.userPreferredUnitWindKey, R.string.unitKnots);
    }
  }

  /**
   * For example "5.0" gives 9.71922, which scales to "9.7".
   */
  private String toKnots(String value) {
    BigDecimal ms = new BigDecimal(value);
    BigDecimal mult = ms.multiply(KNOTS_FACTOR);
    return scale(mult, FORMAT_SCALE).toString();
  }

  public void toCelsius() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitTempKey));
    if (!context.getString(R.string.unitCelsius).equals(savedUnit)) {
      changeUnit(C);
      savePreference(R.string.userPreferredUnitTempKey, R.string.unitCelsius);
    }
  }

  /**
   * The division keeps the scale of the input; for example "59" gives (59-32)*5/9 = 15, which is
   * formatted with the plus sign.
   */
  private String toCelsius(String value) {
    BigDecimal f = new BigDecimal(value);
    BigDecimal half = f.subtract(new BigDecimal("32"));
    BigDecimal mul = half.multiply(new BigDecimal("5"));
    BigDecimal c = mul.divide(new BigDecimal("9"), RoundingMode.HALF_UP);
    BigDecimal result = scale(c, SCALE_TO_1);
    return format(result);
  }

  public void toFarenheit() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitTempKey));
    if (!context.getString(R.string.unitFarenheit).equals(savedUnit)) {
      // calculate has already put the values in this unit if none was saved.
      if (savedUnit != null) {
        changeUnit(F);
      }
      savePreference(R.string.userPreferredUnitTempKey, R.string.unitFarenheit);
    }
  }

  /**
   * For example "15.5" gives 139.5/5 = 27.9, plus 32 = 59.9, which scales to 60 and gets the plus
   * sign.
   */
  private String toFarenheit(String value) {
    BigDecimal c = new BigDecimal(value);
    BigDecimal mul = c.multiply(new BigDecimal("9"));
    BigDecimal div = mul.divide(new BigDecimal("5"), RoundingMode.HALF_UP);
    BigDecimal f = div.add(new BigDecimal("32"));
    BigDecimal result = scale(f, SCALE_TO_1);
    return format(result);
  }

  public void toCM() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitSIKey));
    if (!context.getString(R.string.unitCM).equals(savedUnit)) {
      changeUnit(CM);
      savePreference(R.string.userPreferredUnitSIKey, R.string.unitCM);
    }
  }

  /**
   * For example "3.9" gives 3.9/0.39370 = 9.9 at the input's scale, which rounds to 10.
   */
  private String toCM(String value) {
    BigDecimal inch = new BigDecimal(value);
    BigDecimal div = inch.divide(CM_TO_INCH_FACTOR, RoundingMode.HALF_UP);
    BigDecimal result = scale(div, SCALE_TO_1);
    return format(result);
  }

  public void toInch() {
    final String savedUnit = settings.get(context.getString(R.string.userPreferredUnitSIKey));
    if (!context.getString(R.string.unitInches).equals(savedUnit)) {
      // calculate has already put the values in this unit if none was saved.
      if (savedUnit != null) {
        changeUnit(IN);
      }
      savePreference(R.string.userPreferredUnitSIKey, R.string.unitInches);
    }
  }

  /**
   * For example "10" gives 3.93700, which scales to 3.9 and gets the plus sign.
   */
  private String toInch(final String value) {
    BigDecimal cm = new BigDecimal(value);
    BigDecimal mul = cm.multiply(CM_TO_INCH_FACTOR);
    BigDecimal result = scale(mul, FORMAT_SCALE);
    return format(result);
  }

  /**
   * Zero counts as non-negative, so it also gets the plus sign.
   */
  private String format(final BigDecimal result) {
    final float floatValue = result.floatValue();
    return (floatValue >= 0 ? padPlusSign(result.toString()) : result.toString());
  }

  private String padPlusSign(final String string) {
    return plusSign + string;
  }

  /**
   * Converts the stored values in place from their current unit. The public toX methods call this
   * only when the values are in the other unit, so a value is never converted twice.
   */
  private void changeUnit(final int unitEnum) {
    // Works on the stations held by the Model, not on a passed map, so it only affects stations
    // already stored there.
    final Map<Integer, Station> stations = Model.getInstance().getStations();
    for (Station s : stations.values()) {

      final Observation mean = s.getObservation(StationProperties.Medelvind.name());
      final Observation gust = s.getObservation(StationProperties.Byvind.name());
      final Observation waterLevel = s.getObservation(StationProperties.Vattenstånd.name());
      final Observation waterTemp = s.getObservation(StationProperties.Vattentemperatur.name());

      if (unitEnum == MS || unitEnum == KN) {
        switch (unitEnum) {
        case MS:
          updateIfReadingExist(mean, TO_MS);
          updateIfReadingExist(gust, TO_MS);
          break;
        case KN:
          updateIfReadingExist(mean, TO_KNOTS);
          updateIfReadingExist(gust, TO_KNOTS);
          break;
        }
      }

      if (unitEnum == C || unitEnum == F) {
        updateIfReadingExist(waterTemp, unitEnum == C ? TO_CELSIUS : TO_FARENHEIT);
      }

      if (unitEnum == CM || unitEnum == IN) {
        updateIfReadingExist(waterLevel, unitEnum == CM ? TO_CM : TO_INCH);
      }

    }

  }

  /**
   * Converts the map in place, so it must run exactly once per freshly loaded set; running it
   * twice would convert the values again. With no saved preference, each quantity falls into the
   * else branch, giving knots, Fahrenheit and inches.
   */
  public void calculate(final Map<Integer, Station> stations) {
    // Read the saved unit preferences.
    final String savedUnitWind = settings.get(context.getString(R.string.userPreferredUnitWindKey));
    final String savedUnitTemp = settings.get(context.getString(R.string.userPreferredUnitTempKey));
    final String savedUnitSI = settings.get(context.getString(R.string.userPreferredUnitSIKey));

    for (Station s : stations.values()) {
      final Observation mean = s.getObservation(StationProperties.Medelvind.name());
      final Observation gust = s.getObservation(StationProperties.Byvind.name());
      final Observation waterLevel = s.getObservation(StationProperties.Vattenstånd.name());
      final Observation waterTemp = s.getObservation(StationProperties.Vattentemperatur.name());

      if (context.getString(R.string.unitMS).equals(savedUnitWind)) {
        // Already ok.
        updateIfReadingExist(mean, SCALE_TO_1);
        updateIfReadingExist(gust, SCALE_TO_1);
      } else {
        // Change.
        updateIfReadingExist(mean, TO_KNOTS);
        updateIfReadingExist(gust, TO_KNOTS);
      }

      if (context.getString(R.string.unitCelsius).equals(savedUnitTemp)) {
        // Already ok.
        updateIfReadingExist(waterTemp, FORMAT_SCALE);
      } else {
        // Change.
        updateIfReadingExist(waterTemp, TO_FARENHEIT);
      }

      if (context.getString(R.string.unitCM).equals(savedUnitSI)) {
        // Already ok.
        updateIfReadingExist(waterLevel, FORMAT_SCALE);
      } else {
        // Change.
        updateIfReadingExist(waterLevel, TO_INCH);
      }
    }
  }

  /**
   * Observations without a reading are left untouched; an unknown code does nothing.
   */
  private void updateIfReadingExist(final Observation observation, final int direction) {
    if (hasReading(observation)) {
      switch (direction) {
      case SCALE_TO_1:
        // Rounds to one decimal: "5.14" becomes "5.1".
        observation.setValue(scale(new BigDecimal(observation.getValue()), 1).toString());
        break;
      case FORMAT_SCALE:
        // Rounds to a whole number with the plus sign: "12.6" becomes 13.
        observation.setValue(format(scale(new BigDecimal(observation.getValue()), 0)));
        break;
      case TO_KNOTS:
        observation.setValue(toKnots(observation.getValue()));
        break;
      case TO_FARENHEIT:
        observation.setValue(toFarenheit(observation.getValue()));
        break;
      case TO_MS:
        observation.setValue(toMS(observation.getValue()));
        break;
      case TO_INCH:
        observation.setValue(toInch(observation.getValue()));
        break;
      case TO_CELSIUS:
        observation.setValue(toCelsius(observation.getValue()));
        break;
      case TO_CM:
        observation.setValue(toCM(observation.getValue()));
        break;
      default:
        break;
      }
    }
  }

  /**
   * The value must not be empty. Values starting with '!', and a lone '-', are treated as having no
   * reading; negative numbers are readings.
   */
  private boolean hasReading(final Observation observation) {
    return observation != null && observation.getValue().charAt(0) != '!' && !observation.getValue().equals("-");
  }

  /**
   * HALF_UP rounds a trailing 5 away from zero: 2.45 at one decimal becomes 2.5.
   */
  private BigDecimal scale(final BigDecimal val, final int precision) {
    return val.setScale(precision, RoundingMode.HALF_UP);
  }
}
