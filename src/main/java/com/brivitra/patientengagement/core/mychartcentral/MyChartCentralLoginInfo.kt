/*
 * What a login remembers about MyChart Central: the username typed, whether a passkey was used,
 * and the member organization's phonebook entry the central login continues to.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

class MyChartCentralLoginInfo(
    val username: String?,
    var passkeyState: PasskeyState,
    val memberPhonebookEntry: IPEPhonebookEntry?,
    val isMyChartCentral: Boolean,
) {
    enum class PasskeyState {
        NONE,
        USED,
    }
}
