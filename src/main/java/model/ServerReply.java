package model;

import java.util.List;

/**
 * The backend's reply to actions (device, messages, version check, user check): a status, a
 * message and key/value items.
 */
public class ServerReply {
    private Integer status;
    private String message;
    private List<Item> items;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
