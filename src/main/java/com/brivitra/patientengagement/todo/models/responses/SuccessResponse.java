/*
 * Gson-mapped response carrying only the "Success" flag, which reads false when the key is absent.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
