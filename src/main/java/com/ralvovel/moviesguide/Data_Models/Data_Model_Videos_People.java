package com.ralvovel.moviesguide.Data_Models;

/**
 * One person in the grid: the name shown, the profile image path (vid) and the TMDB id.
 */
public class Data_Model_Videos_People extends Data_Model_Videos {

    public Data_Model_Videos_People(String title, String vid, String id) {
        super(title, vid, id);
    }
}
