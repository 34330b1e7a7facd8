package se.dalrelix.coastweather.v2;

/**
 * One cell of the wind colour legend: a ColorChooser colour and the m/s range it stands for.
 */
public class WindGridItem {

    private int color;

    private String text;

    public void setColor(final int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
