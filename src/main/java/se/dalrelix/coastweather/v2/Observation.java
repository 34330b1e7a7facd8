package se.dalrelix.coastweather.v2;

/**
 * One reading of a station, as the station server sends it. The value is a number in text form,
 * or starts with '!' when the reading is missing; UnitSettings rewrites it in the user's units.
 * A quality other than "Ok" marks a doubtful reading.
 */
public class Observation {

    private String value;

    private String quality;

    private String time;

    public void setValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setQuality(final String quality) {
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
