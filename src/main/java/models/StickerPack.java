/*
 * Holds one sticker pack as the app's lists display it, and also serves for header rows that carry
 * only a row kind. The long constructor copies 23 text fields in declaration order, while the
 * no-argument one leaves them all null, so reading a header row's name or publisher gives null.
 * Only name, publisher, tray URL and view type have getters, and setViewType returns the same
 * object for chaining.
 */
package models;

import java.util.ArrayList;
import java.util.List;

import remote.RemotePack;

/**
 * A sticker pack as the lists show it. The no-argument form makes header rows; viewType tells the
 * row kind (1 a pack, 2 the collections row, 5 the banners row).
 */
public class StickerPack {
    private String id;
    private String name;
    private String publisher;
    private String trayImageFile;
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
     * Starts at 1, so a pack built by the long constructor is already a pack row without any
     * further call.
     */
    private int viewType = 1;
    /**
     * Starts as an empty list rather than null. setStickers replaces the reference, so the
     * caller's list is the one held afterwards, and null can be stored.
     */
    private List<ImageItem> stickers = new ArrayList<>();
    /**
     * Public and set by neither constructor, so it stays null until a caller assigns it.
     */
    public RemotePack remotePack;

    public StickerPack() {
    }

    /**
     * All 23 parameters are Strings, so two swapped arguments still compile; the order must match
     * the fields one for one.
     */
    public StickerPack(String id, String name, String publisher, String trayImageFile,
                       String trayImageUrl, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, String created, String downloads, String size,
                       String user, String userId, String userImage, String trusted,
                       String premium, String animated, String review, String tags,
                       String updated, String category, String shareUrl) {
        this.id = id;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.trayImageUrl = trayImageUrl;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.created = created;
        this.downloads = downloads;
        this.size = size;
        this.user = user;
        this.userId = userId;
        this.userImage = userImage;
        this.trusted = trusted;
        this.premium = premium;
        this.animated = animated;
        this.review = review;
        this.tags = tags;
        this.updated = updated;
        this.category = category;
        this.shareUrl = shareUrl;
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

    public int getViewType() {
        return viewType;
    }

    /**
     * Returning this lets a header row be made and typed in one expression, for example new
     * StickerPack().setViewType(2) for the collections row.
     */
    public StickerPack setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public void setStickers(List<ImageItem> stickers) {
        this.stickers = stickers;
    }
}
