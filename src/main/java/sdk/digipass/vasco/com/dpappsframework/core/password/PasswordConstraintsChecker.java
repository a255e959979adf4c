/*
 * Defines the keys that name password constraints, a map holding one value per key, and an
 * exception whose message names the failed constraint. The key strings are read from XStrings when
 * the nested constants class is first initialised.
 */
package sdk.digipass.vasco.com.dpappsframework.core.password;

import java.util.HashMap;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class PasswordConstraintsChecker {
	public static class PasswordConstraints {
		public static final String PASSWORD_MIN_LENGTH = XStrings.getPasswordMinLengthKey();
		public static final String PASSWORD_MAX_LENGTH = XStrings.getPasswordMaxLengthKey();
		public static final String PASSWORD_NUMERIC_ONLY = XStrings.getPasswordNumericOnlyKey();
		public static final String PASSWORD_ALPHA_ONLY = XStrings.getPasswordAlphaOnlyKey();
		public static final String PASSWORD_ALPHANUMERIC = XStrings.getPasswordAlphanumericKey();
		public static final String PASSWORD_CHECK_WEAKNESS = XStrings.getPasswordCheckWeaknessKey();
	}

	public class PasswordConstraintNotMetException extends Exception {
		private String failedConstraint;

		@Override
		public String getMessage() {
			// The text is built by passing failedConstraint to String.format with the XStrings
			// format string.
			return String.format(XStrings.getFailedConstraintFormat(), failedConstraint);
		}
	}
	protected HashMap<String, Object> constraints = new HashMap<String, Object>();
}
