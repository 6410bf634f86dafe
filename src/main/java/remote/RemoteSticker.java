package remote;

/**
 * One sticker of a pack as the backend sends it (Gson model).
 */
public class RemoteSticker {
    private Integer id;
    private String imageUrl;

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
