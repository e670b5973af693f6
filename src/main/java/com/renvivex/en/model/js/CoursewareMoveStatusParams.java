package com.renvivex.en.model.js;

/**
 * The result of a move on the page; error_code 0 means it succeeded.
 */
public class CoursewareMoveStatusParams extends BaseParams {
    private int error_code;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
