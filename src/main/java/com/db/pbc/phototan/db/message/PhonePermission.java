/*
 * Holds one nullable Boolean phone call permission, exposed both as a public field and through
 * accessors.
 */
package com.db.pbc.phototan.db.message;

public class PhonePermission {

    /**
     * A boxed Boolean, so null means the value was never set, which is distinct from false.
     */
    public Boolean phoneCallPermission;

    public Boolean getPhoneCallPermission() {
        return phoneCallPermission;
    }

    public void setPhoneCallPermission(Boolean phoneCallPermission) {
        this.phoneCallPermission = phoneCallPermission;
    }
}
