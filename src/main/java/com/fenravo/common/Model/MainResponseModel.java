package com.fenravo.common.Model;

/**
 * Base of list responses. It adds nothing to BaseResponse's statusCode and message.
 */
public class MainResponseModel extends BaseResponse {
}
