/*
 * Short ways for Kotlin code to reach the registered component implementations.
 */
package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IUserContextsComponentAPI

fun getRefApi(): IMyChartRefComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java]

val refApi: IMyChartRefComponentAPI?
    @JvmName("refApiValue") get() = getRefApi()

fun getHomePageApi(): IHomePageComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java]

fun getApplicationApi(): IApplicationComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.Application, IApplicationComponentAPI::class.java]

val applicationApi: IApplicationComponentAPI?
    @JvmName("applicationApiValue") get() = getApplicationApi()

fun getAuthenticationApi(): IAuthenticationComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java]

val authenticationApi: IAuthenticationComponentAPI?
    @JvmName("authenticationApiValue") get() = getAuthenticationApi()

fun getOnboardingApi(): IOnboardingComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java]

fun getDeepLinkManager(): IDeepLinkComponentAPI? =
    ComponentAPIProvider[ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java]

val userContextsApi: IUserContextsComponentAPI?
    get() = ComponentAPIProvider[ComponentAPIKey.UserContexts, IUserContextsComponentAPI::class.java]
