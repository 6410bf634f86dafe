package models;

import java.util.List;

/**
 * One sticker of a pack: its id, remote url, local file name and emojis.
 */
public class ImageItem {
    private final Integer id;
    private final String url;
    private final String fileName;
    private final List<String> emojis;

    public ImageItem(Integer id, String url, String fileName, List<String> emojis) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.emojis = emojis;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getEmojis() {
        return emojis;
    }
}
