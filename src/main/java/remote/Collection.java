package remote;

/**
 * A collection shown in the home feed's collections row (Gson model).
 */
public class Collection {
    private Integer id;
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
