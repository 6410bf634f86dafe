/*
 * Receives one pack from the backend's JSON through Gson, which fills the fields by name, and
 * exposes them only through getters. A key absent from the reply leaves its field null, so any
 * getter, including getId and getStickers, can return null. Compared with StickerPack it has no
 * trayImageFile or viewType, and its id is an Integer where StickerPack holds a String, so copying
 * one into the other needs a conversion.
 */
package remote;

import java.util.List;

/**
 * A sticker pack as the backend sends it (Gson model). Every field but the id arrives as text.
 */
public class RemotePack {
    /**
     * Boxed, so a missing id stays null, and unboxing it to int would throw NullPointerException.
     */
    private Integer id;
    private String name;
    private String publisher;
    private String trayImageUrl;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String created;
    private String downloads;
    private String size;
    private String user;
    private String userId;
    private String userImage;
    private String trusted;
    private String premium;
    private String animated;
    private String review;
    private String tags;
    private String updated;
    private String category;
    private String shareUrl;
    /**
     * Null rather than an empty list when the reply has no stickers key, so iterating it unchecked
     * would throw.
     */
    private List<RemoteSticker> stickers;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageUrl() {
        return trayImageUrl;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getCreated() {
        return created;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getSize() {
        return size;
    }

    public String getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getTrusted() {
        return trusted;
    }

    public String getPremium() {
        return premium;
    }

    public String getAnimated() {
        return animated;
    }

    public String getReview() {
        return review;
    }

    public String getTags() {
        return tags;
    }

    public String getUpdated() {
        return updated;
    }

    public String getCategory() {
        return category;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<RemoteSticker> getStickers() {
        return stickers;
    }
}
