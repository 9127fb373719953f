package com.fenravo.common.Model;

/**
 * Body of GET about-us.
 */
public class AboutModel extends BaseResponse {
}
