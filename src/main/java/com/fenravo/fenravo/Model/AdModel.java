package com.fenravo.fenravo.Model;

/**
 * A home banner. A video ad opens its url in the video screen; any other ad opens the url as a
 * link. image is the picture shown in the slider.
 */
public class AdModel {

    public enum AdType {
        image, video
    }

    private String id;
    private AdType adType;
    private String url;
    private String image;

    public String getId() {
        return id;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
