package com.fenravo.fenravo.Model;

/**
 * A help topic; url is opened in the web view.
 */
public class HelpModel {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
