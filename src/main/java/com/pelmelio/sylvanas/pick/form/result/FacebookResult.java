/*
 * Holds the code string and one FacebookResultData page; PickResultHelper.orderResults reads its
 * item, album and topic lists.
 */
package com.pelmelio.sylvanas.pick.form.result;

/**
 * Response of /api/facebook/result: code "0" on success, data holds one page of results.
 */
public class FacebookResult {

    private String code;
    private FacebookResultData data;

    public String getCode() {
        return code;
    }

    public FacebookResultData getData() {
        return data;
    }
}
