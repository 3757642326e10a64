package com.brivitra.patientengagement.core.component;

/**
 * Names under which the component implementations are registered with ComponentAPIProvider.
 */
public enum ComponentAPIKey {
    Application,
    Appointment,
    Authentication,
    CareTeam,
    DeepLinkManager,
    Education,
    HappyTogether,
    HappyTogetherOrgPopup,
    HomePage,
    InfectionControl,
    Messages,
    MyChartNow,
    MyChartRef,
    MyDocuments,
    NativeMessages,
    Onboarding,
    QuestionnairesBridging,
    TestResultDetail,
    TestResults,
    ToDo,
    TrackMyHealth,
    UserContexts
}
