/*
 * Carries the title, content and disclaimer text of a scratch-match result, each bound to the JSON
 * key of the same name and exposed through plain getters and setters. Any key missing from the
 * JSON leaves its field null.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScratchMatchGameResultMessage implements Serializable {

    private static final long serialVersionUID = -6228014118683423068L;

    @SerializedName("content")
    private String content;

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("title")
    private String title;

    public String getContent() {
        return content;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
