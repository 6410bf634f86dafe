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
}
