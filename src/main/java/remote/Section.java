package remote;

/**
 * A category, banner or section as the backend sends it (Gson model). viewType is set by the
 * lists that show it and is not part of the reply.
 */
public class Section {
    private Integer id;
    private String title;
    private String image;
    private transient int viewType = 1;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getViewType() {
        return viewType;
    }

    public Section setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
