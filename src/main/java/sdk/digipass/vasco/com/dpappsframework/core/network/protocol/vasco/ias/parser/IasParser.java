/*
 * Base JSONParser for this protocol family, holding the error code and error message key names
 * from XStrings. newParser builds a fresh instance and copyTo fills it, so each subclass overrides
 * newParser to keep its own type.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.parser;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.json.JSONParser;

public class IasParser extends JSONParser
{
    protected String errorCode = IasParserKeys.ERROR_CODE_KEY;
    protected String errorMessage = IasParserKeys.EROOR_MESSAGE_KEY;

    protected void copyTo(IasParser p)
    {
        // Applies the base class's configuration to the new parser first, then copies the two
        // error keys on top.
        super.configure(p);

        p.errorCode = this.errorCode;
        p.errorMessage = this.errorMessage;
    }

    @Override
    protected IasParser newParser()
    {
        IasParser parser = new IasParser();
        copyTo(parser);
        return parser;
    }

    private static class IasParserKeys
    {
        public static final String ERROR_CODE_KEY = XStrings.getErrorCodeKey();
        public static final String EROOR_MESSAGE_KEY = XStrings.getErrorMessageKey();
    }
}
