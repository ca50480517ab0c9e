/*
 * Holds one video row as Gson builds it from a feed or profile reply. Gson fills the private
 * fields straight from the JSON names given in @SerializedName, so the getters only read back what
 * the reply carried. Every field is a boxed type, so a key the reply leaves out stays null rather
 * than becoming 0 or false. The only value changed after parsing is the follow flag:
 * setIsfollowing updates it in memory, while the follow request itself goes through
 * ApiInterface.changeFollowingStatus.
 */
package com.dalvatix.khabriya.models;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a feed or of a user's list. Written in Java because callers use both the property
 * and the accessor form (isfollowing / setIsfollowing(), is_liked / is_liked()). A row whose id is
 * null is an ad slot in the feeds.
 */
public class AllVideosItem {

    @SerializedName("id")
    private Integer id;

    /**
     * Key of the video in the videos/code/{code} calls of ApiInterface (fetch, edit and delete).
     * It is separate from the numeric id.
     */
    @SerializedName("code")
    private String code;

    /**
     * The uploader's id as a number. The users/{userId} calls in ApiInterface take a String path,
     * so it has to be turned into text there.
     */
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("tags")
    private String tags;

    @SerializedName("category")
    private String category;

    @SerializedName("language")
    private String language;

    /** Feed the video belongs to: "News", "General" or "Classified". */
    @SerializedName("type")
    private String type;

    /** Path of the video file, relative to RetrofitClient.MEDIA_URL. */
    @SerializedName("url")
    private String url;

    /** Path of the cover image, relative to RetrofitClient.MEDIA_URL. */
    @SerializedName("thumbnail")
    private String thumbnail;

    /** "101" while the upload is still being processed. */
    @SerializedName("file_id")
    private String fileId;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("mime_type")
    private String mimeType;

    /** Size of the video file in bytes. */
    @SerializedName("size")
    private Long size;

    /**
     * The same flag that publishedVideo writes and that the profile video calls filter on through
     * their published query.
     */
    @SerializedName("published")
    private Boolean published;

    @SerializedName("location")
    private String location;

    /**
     * Coordinates arrive as JSON numbers, while the feed calls send lat and lng as strings.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    @SerializedName("views")
    private Integer views;

    @SerializedName("likes")
    private Integer likes;

    @SerializedName("reports")
    private Integer reports;

    /**
     * Kept as the raw timestamp text; nothing here parses it.
     */
    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("verified")
    private Boolean verified;

    @SerializedName("level")
    private Integer level;

    @SerializedName("stats_likes")
    private Boolean statsLikes;

    /** 1 when the requesting user likes the video. Read both as a field and through is_liked(). */
    @SerializedName("is_liked")
    public Integer is_liked;

    /** Distance in km from the requesting user's location; Integer.MAX_VALUE for an ad slot. */
    @SerializedName("distance")
    private Integer distance;

    @SerializedName("isfollowing")
    private Boolean isfollowing;

    /**
     * Gson calls this no-argument constructor and then sets the fields by reflection. That is why
     * any key missing from the reply leaves its field null.
     */
    public AllVideosItem() {
    }

    /**
     * Arguments are positional, and many neighbours share a type (runs of String, Integer and
     * Boolean). Two swapped neighbours, such as title and description or views and likes, still
     * compile and end up in the wrong fields.
     */
    public AllVideosItem(Integer id, String code, Integer userId, String title, String description,
                         String tags, String category, String language, String type, String url,
                         String thumbnail, String fileId, String fileName, String mimeType, Long size,
                         Boolean published, String location, Double lat, Double lng, Integer views,
                         Integer likes, Integer reports, String createdAt, String updatedAt,
                         String userName, String displayName, String avatar, Boolean verified,
                         Integer level, Boolean statsLikes, Integer is_liked, Integer distance,
                         Boolean isfollowing) {
        this.id = id;
        this.code = code;
        this.userId = userId;
        this.title = title;
        this.description = description;
        this.tags = tags;
        this.category = category;
        this.language = language;
        this.type = type;
        this.url = url;
        this.thumbnail = thumbnail;
        this.fileId = fileId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.published = published;
        this.location = location;
        this.lat = lat;
        this.lng = lng;
        this.views = views;
        this.likes = likes;
        this.reports = reports;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userName = userName;
        this.displayName = displayName;
        this.avatar = avatar;
        this.verified = verified;
        this.level = level;
        this.statsLikes = statsLikes;
        this.is_liked = is_liked;
        this.distance = distance;
        this.isfollowing = isfollowing;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Boxed, so this is null when the reply has no published key and must not be unboxed directly.
     */
    public Boolean getPublished() {
        return published;
    }

    public String getLocation() {
        return location;
    }

    public Integer getViews() {
        return views;
    }

    public Integer getLikes() {
        return likes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Boolean getVerified() {
        return verified;
    }

    public Integer getLevel() {
        return level;
    }

    public Boolean getStatsLikes() {
        return statsLikes;
    }

    /**
     * Returns the same value as the public field of the same name, since Java lets a field and a
     * method share a name. A null here, from a reply without the key, throws when compared as an
     * int, e.g. is_liked() == 1.
     */
    public Integer is_liked() {
        return is_liked;
    }

    /**
     * Kotlin reads this getter and setIsfollowing together as one var property named isfollowing.
     */
    public Boolean getIsfollowing() {
        return isfollowing;
    }

    /**
     * Changes only this in-memory row and sends nothing to the server.
     */
    public void setIsfollowing(Boolean isfollowing) {
        this.isfollowing = isfollowing;
    }
}
