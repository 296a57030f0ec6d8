package com.ralvovel.moviesguide.Data_Models;

/**
 * One person in the grid: the name shown, the profile image path (vid) and the TMDB id.
 */
public class Data_Model_Videos_People {
    String title;
    String vid;
    String id;

    public Data_Model_Videos_People(String title, String vid, String id) {
        this.title = title;
        this.vid = vid;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getId() {
        return id;
    }
}
