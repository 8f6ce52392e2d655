package nortera;

/**
 * RaiVideoUnit.java
 * One live stream of the list: its name, its address and the address of its logo.
 */
public class RaiVideoUnit {

    private String name;
    private String url;
    private String image;

    public RaiVideoUnit(String name, String url, String image) {
        this.name = name;
        this.url = url;
        // A stream with no logo has an empty image address; the view compares it with "".
        this.image = (image == null) ? "" : image;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    /**
     * The tree shows a stream by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
