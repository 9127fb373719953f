package com.fenravo.common.Model;

/**
 * Body of GET about-us.
 */
public class AboutModel extends BaseResponse {
    private String content;

    public String getContent() {
        return content;
    }
}
