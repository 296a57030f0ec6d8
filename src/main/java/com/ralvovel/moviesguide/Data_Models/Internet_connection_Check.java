package com.ralvovel.moviesguide.Data_Models;

import android.content.Context;

/**
 * Made by every list fragment with its context; the fragments learn of a lost connection from a
 * null HttpConnectionHandler result instead.
 */
public class Internet_connection_Check {
    Context context;

    public Internet_connection_Check(Context context) {
        this.context = context;
    }
}
