/*
 * Holds the display data for one patient account: name, account ID, nickname and a colour int from
 * the constructor, plus a photo string that setUserPhoto may set later.
 */
package org.gallelix.nyppatient.nypmychart;

class PatientInfo {
    public String name;
    public String userPhoto;
    public int userColor;
    public String accountID;
    public String nickName;
    public String getUserPhoto() { return userPhoto;}

    public void setUserPhoto(String userPhoto){
        this.userPhoto = userPhoto;
    }

    public PatientInfo(String name, String accountID, String nickName, int userColor) {
        this.name = name;
        this.accountID = accountID;
        this.nickName = nickName;
        this.userColor = userColor;
    }
}
