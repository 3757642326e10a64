package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.model.DeviceInfo;
import com.brivitra.patientengagement.authentication.model.OptInResponse;
import com.brivitra.patientengagement.authentication.model.SendCodeResponse;
import com.brivitra.patientengagement.authentication.model.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.model.ValidateCodeResponse;
import com.brivitra.patientengagement.authentication.model.VerificationResult;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Interface for Two Factor Authentication Web Services
 */
public interface TwoFactorWebServices {
    /**
     * Each factory returns a configured web service and does not run it; the caller runs the
     * request. Implementations read the user, its token and the organization, so userContext must
     * have both set.
     */
    IWebService<OptInResponse> createUpdateOptInStatusService(UserContext userContext);

    /**
     * @param recipient               An email address sent as the "Email" parameter.
     * @param destination             A phone number sent as the "Phone" parameter.
     * @param identityVerification    The password sent as the "Password" parameter.
     * @param isRecoveringAccount     Sent as the "IsForEnrollment" parameter.
     */
    IWebService<VerificationResult> createVerifyContactInfoService(
            UserContext userContext,
            String recipient,
            String destination,
            String identityVerification,
            boolean isRecoveringAccount);

    /**
     * In the default implementation id is sent as "Destination", appName as "AppID" and
     * isResendRequest as "ResendCode".
     */
    IWebService<SendCodeResponse> createSendCodeService(
            UserContext userContext,
            String id,
            String appName,
            boolean isResendRequest);

    /**
     * Legacy form of createValidateCodeService; it sends no reauthentication flag.
     */
    IWebService<ValidateCodeResponse> createValidateCodeLegacyService(
            UserContext userContext,
            String authenticationCode,
            boolean rememberDevice,
            DeviceInfo deviceInfo);

    IWebService<ValidateCodeResponse> createValidateCodeService(
            UserContext userContext,
            String authenticationCode,
            boolean rememberDevice,
            DeviceInfo deviceInfo,
            boolean isRecoveringAccount);

    /**
     * reloadDuringWorkflow is sent as the "ReloadDuringWorkflow" parameter.
     */
    IWebService<TwoFactorInfo> createGetInfoService(UserContext userContext, boolean reloadDuringWorkflow);

    /**
     * @param id                      Destination to receive the two-factor
     *                                authentication code
     * @param appName                 Sent as the "AppID" parameter
     * @param deviceId                Sent as the "DeviceID" parameter
     * @param shouldNotifyOnResend    true if the code is being resent
     */
    IWebService<SendCodeResponse> createSendCodeLegacyService(
            UserContext userContext,
            String id,
            String appName,
            String deviceId,
            boolean shouldNotifyOnResend);
}
