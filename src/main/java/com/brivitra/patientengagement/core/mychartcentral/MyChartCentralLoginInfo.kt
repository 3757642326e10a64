/*
 * What a login remembers about MyChart Central: the username typed, whether a passkey was used,
 * and the member organization's phonebook entry the central login continues to.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

class MyChartCentralLoginInfo @JvmOverloads constructor(
    var centralUsername: String? = null,
    var passkeyState: PasskeyState = PasskeyState.NONE,
    val memberPhonebookEntry: IPEPhonebookEntry? = null,
    val isMyChartCentral: Boolean = false,
) {
    enum class PasskeyState {
        NONE,
        EXISTS,
        USED,
    }
}
