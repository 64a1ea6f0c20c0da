/*
 * A value holder for one testimonial plus its id, store id and publish flag; the no-argument form
 * leaves all text empty and publish false.
 */
package com.quateno.admin.DataBase;

/**
 * One store testimonial: who wrote it, the text and the photo.
 */
public class Feedback {
    private String id = "", name = "", feedback = "", photoId = "", storeid = "";
    private boolean publish;

    public Feedback() {
    }

    /**
     * Argument order is name, text, image, id, storeid, publish; the image argument is kept as
     * photoId.
     */
    public Feedback(String name, String feedback, String image, String id, String storeid, boolean publish) {
        this.name = name;
        this.feedback = feedback;
        this.photoId = image;
        this.id = id;
        this.storeid = storeid;
        this.publish = publish;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public String getPhotoId() { return photoId; }
    public void setPhotoId(String photoId) { this.photoId = photoId; }
    public boolean isPublish() { return publish; }
    public void setPublish(boolean publish) { this.publish = publish; }
}
