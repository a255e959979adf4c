/*
 * Abstract base that adds nothing to ErrorInfo; the login error infos extend it, so one catch of
 * this type covers them all.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.error.ErrorInfo;

public abstract class LoginErrorInfo extends ErrorInfo {
}
