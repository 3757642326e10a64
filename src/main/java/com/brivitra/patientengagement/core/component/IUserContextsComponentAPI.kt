/*
 * What the session offers about the users signed in to each organization.
 */
package com.brivitra.patientengagement.core.component

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.UserContext

interface IUserContextsComponentAPI : IComponentAPI {

    /**
     * The user signed in to the organization of the phonebook entry, or null when there is none.
     */
    fun getUserContext(phonebookEntry: IPEPhonebookEntry): UserContext?
}
