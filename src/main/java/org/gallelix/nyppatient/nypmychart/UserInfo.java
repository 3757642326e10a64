/*
 * Pairs the active patient with the full patient list, storing both references exactly as given.
 */
package org.gallelix.nyppatient.nypmychart;

import java.util.List;

class UserInfo {
    public PatientInfo currentUser; // Текущий активный пользователь
    public List<PatientInfo> userList; // Список пользователей

    public UserInfo(PatientInfo currentUser, List<PatientInfo> userList) {
        this.currentUser = currentUser;
        this.userList = userList;
    }
}
