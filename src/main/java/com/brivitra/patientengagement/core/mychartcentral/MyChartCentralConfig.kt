/*
 * How a member organization signs in through MyChart Central: the central authority's phonebook
 * entry the credentials go to, the client id the access token is asked for under, and the DXO id
 * the central login info is saved under.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

class MyChartCentralConfig(
    val centralAuthorityPBEntry: IPEPhonebookEntry?,
    val myChartCentralClientId: String?,
    val myChartCentralDxoId: String?,
)
